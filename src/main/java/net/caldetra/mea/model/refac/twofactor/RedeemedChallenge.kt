/*
 * Gson model of a redeemed challenge: a status plus optional session_id and refresh_token, each
 * null when absent.
 */
package net.caldetra.mea.model.refac.twofactor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.refac.eStatus

data class RedeemedChallenge(
    @Expose
    @SerializedName(value="status", alternate=["success"]) val status : eStatus = eStatus.UNKNOWN,
    @Expose
    @SerializedName("session_id") val sessionId : String? = null,
    @Expose
    @SerializedName("refresh_token") val refreshToken : String? = null
)
