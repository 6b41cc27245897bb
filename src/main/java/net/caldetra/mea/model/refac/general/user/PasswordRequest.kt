/*
 * Gson body pairing a token with a new password and its confirmation, serialized as token,
 * password and password_confirm.
 */
package net.caldetra.mea.model.refac.general.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PasswordRequest (
        @Expose
        @SerializedName("token")
        val token: String,

        @Expose
        @SerializedName("password")
        val password: String,

        @Expose
        @SerializedName("password_confirm")
        val passwordConfirm: String
        )
