/*
 * Wraps a deserialized profile response with its status, tokens and password-expiry flag; mapToDb
 * hands persistence mapping to the nested Profile.
 */
package net.caldetra.mea.model.refac.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import net.caldetra.mea.model.refac.eStatus

data class ProfileResponse(
    @Expose @SerializedName("status") var status: eStatus? = null,
    @Expose @SerializedName("identifier") var identifier: String? = null,
    @Expose @SerializedName("refresh_token") var refreshToken: String? = null,
    @Expose @SerializedName("password_expired") var passwordExpired: String? = null,
    @Expose @SerializedName("profile") var profile: Profile? = null
) : Serializable {
    /**
     * True only for the exact string "yes"; null, empty or any other value gives false.
     */
    fun isPasswordExpired(): Boolean{
        return this.passwordExpired?.isNotEmpty() ?: false && this.passwordExpired ==  "yes"
    }

    fun mapToDb(){
        // Does nothing when no profile is present.
        profile?.mapToDb()
    }
}
