/*
 * Gson request body sending an integer rating for an event, whose id goes out under the key
 * "event".
 */
package net.caldetra.mea.model.refac.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventRatingRequest(

        @SerializedName("event")
        @Expose
        var eventId: Long = -1,

        @SerializedName("rating")
        @Expose
        var rating: Int = 0
)
