/*
 * Gson-mapped push token registration; only the token comes from the constructor.
 */
package net.caldetra.mea.model.refac.push

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PushRegistration(@Expose @SerializedName("token") val token: String) {
    /**
     * Assigned after construction and, as a body property, left out of equals and hashCode.
     */
    @Expose @SerializedName("convention_id") var conventionId: String? = null
    @Expose @SerializedName("environment") val environment = "production"
    @Expose @SerializedName("type") val type = "fcm"
    @Expose @SerializedName("device") val device = "android"
}
