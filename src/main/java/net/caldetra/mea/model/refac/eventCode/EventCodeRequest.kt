/*
 * Gson request body carrying one required event code under the JSON key "event_code".
 */
package net.caldetra.mea.model.refac.eventCode

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventCodeRequest(
        @SerializedName("event_code")
        @Expose
        val eventCode: String
)
