/*
 * Models one reminder record decoded by Gson. It ties a person and a convention to an optional
 * block and an optional individual appointment, with a remind span and a sent marker.
 */
package net.caldetra.mea.model.refac.userdata.fetch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and keys missing
 * from the JSON keep these defaults.
 */
data class UserDataReminders (
        @Expose
        @SerializedName("reminder_id")
        val reminderId: Long = -1,

        @Expose
        @SerializedName("person_id")
        val personId: String = "",

        @Expose
        @SerializedName("convention_id")
        val conventionId: Long = -1,

        @Expose
        @SerializedName("block_id")
        val blockId: Long? = null,

        @Expose
        @SerializedName("individual_appointments_id")
        val individualAppointmentsId: Long? = null,

        @Expose
        @SerializedName("remind_span")
        val remindSpan: Int = -1,

        @Expose
        @SerializedName("sent")
        val sent: String = "no"
) {
}
