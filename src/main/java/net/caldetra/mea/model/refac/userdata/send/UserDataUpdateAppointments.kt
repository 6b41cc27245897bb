/*
 * Describes one appointment entry in the update body, pairing optional content fields with a
 * modification timestamp and an action string.
 */
package net.caldetra.mea.model.refac.userdata.send

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Under Gson's default settings the nullable fields are left out of the JSON when unset, while
 * modifiedTimestamp and action are still written, as -1 and an empty string, if never assigned.
 */
data class UserDataUpdateAppointments (

    @Expose
    @SerializedName("day_id")
    var dayId: Long? = null,


    @Expose
    @SerializedName("appointment_id")
    var appointmentId: Long? = null,

    @Expose
    @SerializedName("start")
    var start: String? = null,


    @Expose
    @SerializedName("end")
    var end: String? = null,


    @Expose
    @SerializedName("title")
    var title: String? = null,

    @Expose
    @SerializedName("text")
    var text: String? = null,


    @Expose
    @SerializedName("modified_unix_ts")
    var modifiedTimestamp: Long = -1,

    @Expose
    @SerializedName("action")
    var action: String = ""

) {
}
