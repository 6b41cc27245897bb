/*
 * Sends only an email address, serialized under the key person_email rather than email.
 */
package net.caldetra.mea.model.refac.general.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserRegistration(@Expose
                       @SerializedName("person_email")
                       val email: String)
