/*
 * Gson-mapped request body holding a list of Long values under the JSON key "read".
 */
package net.caldetra.mea.model.refac.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NotificationReadRequest (
        @Expose
        @SerializedName("read")
        val read: ArrayList<Long>
)
