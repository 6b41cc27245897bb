/*
 * Holds a registration mail reply read from JSON: status and the email from person_email, both
 * nullable.
 */
package net.caldetra.mea.model.refac.general.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MailResponse(@Expose
                        @SerializedName("status")
                        val status: String? = null,
                        @Expose
                        @SerializedName("person_email")
                        val mail: String? = null) {
    /**
     * Outside the constructor, so equality and copy ignore it.
     */
    var generatedDeepLink:String? = null
}
