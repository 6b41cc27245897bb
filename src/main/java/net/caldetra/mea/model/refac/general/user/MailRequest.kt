/*
 * Gson body carrying one email address, written under the JSON key email.
 */
package net.caldetra.mea.model.refac.general.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MailRequest (
		@Expose
        @SerializedName("email")
		val mail: String
        )
