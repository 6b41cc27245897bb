/*
 * One user appointment as Gson reads it from JSON, tied to a day by dayId.
 */
package net.caldetra.mea.model.refac.userdata.fetch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Missing keys leave -1 ids or empty strings, except end, which stays null; the Unix timestamp is
 * kept as a string here.
 */
data class UserDataAppointments(

        @Expose @SerializedName("appointment_id") val appointmentId: Long = -1,
        @Expose @SerializedName("day_id") val dayId: Long = -1,
        @Expose @SerializedName("title") val title: String = "",
        @Expose @SerializedName("text") val text: String = "",
        @Expose @SerializedName("start") val start: String = "",
        @Expose @SerializedName("end") val end: String? = null,
        @Expose @SerializedName("modified_unix_ts") val modifiedTimestamp: String = ""



)
