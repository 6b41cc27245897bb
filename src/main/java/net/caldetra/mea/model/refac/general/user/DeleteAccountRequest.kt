/*
 * Gson body for account deletion; the password is sent under the key current_password.
 */
package net.caldetra.mea.model.refac.general.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeleteAccountRequest (
		@Expose
        @SerializedName("current_password")
		val password: String
        )
