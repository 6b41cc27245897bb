/*
 * Wraps a user data fetch reply: a timestamp, the person and convention it belongs to, the nested
 * UserData payload and a RankingProfile.
 */
package net.caldetra.mea.model.refac.userdata.fetch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.caldetra.mea.model.refac.scanner.RankingProfile

/**
 * Missing keys fall back to defaults, so userData and rankingProfile are non-null unless the JSON
 * explicitly sends null.
 */
data class UserDataResponse (
        @Expose
        @SerializedName("unix_ts")
        val unixTimestamp: Long = -1,

        @Expose
        @SerializedName("person_id")
        val personId: String = "",

        @Expose
        @SerializedName("convention_id")
        val conventionId: Long = -1,

        @Expose
        @SerializedName("data")
        val userData: UserData = UserData(),

        @Expose
        @SerializedName("profile")
        val rankingProfile: RankingProfile = RankingProfile()
)
