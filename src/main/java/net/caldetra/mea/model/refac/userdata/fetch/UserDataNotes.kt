/*
 * One user note on an event, as Gson reads it from JSON.
 */
package net.caldetra.mea.model.refac.userdata.fetch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Carries both a modified string and a numeric Unix timestamp; missing keys leave -1 or empty
 * strings.
 */
data class UserDataNotes(
        @Expose @SerializedName("event_id") val eventId: Long = -1,
        @SerializedName("modified") @Expose val modified: String = "",
        @Expose @SerializedName("text") val text: String = "",
        @Expose @SerializedName("modified_unix_ts") val modifiedTimestamp: Long = -1
)
