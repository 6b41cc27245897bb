/*
 * Holds one voting's id, name, start and end Unix timestamps, participation mode and convention
 * id, each mapped by Gson to a snake_case JSON key.
 */
package net.caldetra.mea.model.refac.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * When no value is given, the numbers default to -1, the name to an empty string and participation
 * to "once".
 */
data class VotingGeneral (
        @SerializedName("voting_id")
        @Expose
        val id: Int = -1,
        @SerializedName("voting_name")
        @Expose
        val name: String = "",
        @SerializedName("start_time_unix_ts")
        @Expose
        val startTimestamp: Long = -1,
        @SerializedName("end_time_unix_ts")
        @Expose
        val endTimestamp: Long = -1,
        @SerializedName("voting_participation")
        @Expose
        val participation: String = "once",
        @SerializedName("convention_id")
        @Expose
        val conventionId: Long = -1
)
