/*
 * Gson request body pairing a question and its questioner with an event id, serialized under the
 * key "id".
 */
package net.caldetra.mea.model.refac.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventQuestionRequest(
        @SerializedName("id")
        @Expose
        var eventId: Long = -1,

        @SerializedName("questioner")
        @Expose
        var questioner:String = "",

        @SerializedName("question")
        @Expose
        var question: String = ""
)
