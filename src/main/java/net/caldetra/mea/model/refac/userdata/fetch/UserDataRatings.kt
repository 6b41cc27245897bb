/*
 * Holds one rating record decoded from JSON: the event it belongs to and its integer rating.
 */
package net.caldetra.mea.model.refac.userdata.fetch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserDataRatings (
        @Expose
        @SerializedName("event_id")
        var eventId: Long = -1,

        @Expose
        @SerializedName("er_rating")
        var rating: Int = 0
)
