/*
 * Holds one note change for an event as a Gson-mapped payload, pairing the note text with its Unix
 * modification timestamp and an action string.
 */
package net.caldetra.mea.model.refac.userdata.send

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The numeric fields default to -1 and text defaults to null, so an instance built without
 * arguments refers to no event until eventId is set.
 */
data class UserDataUpdateNotes(@Expose
                               @SerializedName("event_id")
                               var eventId: Long = -1,
                               @Expose
                               @SerializedName("text")
                               var text: String? = null,
                               @Expose
                               @SerializedName("modified_unix_ts")
                               var modifiedTimestamp: Long = -1,
                               @Expose
                               @SerializedName("action")
                               var action: String = "") {

}
