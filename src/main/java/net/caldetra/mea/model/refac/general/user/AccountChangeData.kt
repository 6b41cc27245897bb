/*
 * Gson payload for changing account details: the current password is required, while new password,
 * email and username default to null, so a request can set only the fields being changed.
 */
package net.caldetra.mea.model.refac.general.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AccountChangeData (
		@Expose
		@SerializedName("current_password")
		val currentPassword: String,


		@Expose
		@SerializedName("new_password")
		val newPassword: String? = null,


		@Expose
        @SerializedName("email")
        val email: String? = null,

        @Expose
        @SerializedName("username")
        val username: String? = null
)
