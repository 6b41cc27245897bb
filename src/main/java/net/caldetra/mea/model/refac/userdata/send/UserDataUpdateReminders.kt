/*
 * Holds one reminder change for a block as a Gson-mapped payload, with an optional remind span and
 * an optional individual appointment id alongside the block id and action.
 */
package net.caldetra.mea.model.refac.userdata.send

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * remindSpan and individualAppointmentsId are nullable and default to null, while blockId is
 * non-null and defaults to -1. Every parameter has a default, so Kotlin also generates a
 * no-argument constructor.
 */
data class UserDataUpdateReminders(@Expose
                                   @SerializedName("remind_span")
                                   var remindSpan: Int? = null,
                                   @Expose
                                   @SerializedName("block_id")
                                   var blockId: Long = -1,
                                   @Expose
                                   @SerializedName("individual_appointments_id")
                                   var individualAppointmentsId: Long? = null,
                                   @Expose
                                   @SerializedName("action")
                                   var action: String = "") {

}
