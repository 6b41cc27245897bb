/*
 * Gson model of a challenge reply: status, challenge_id and mobile all have defaults, so keys
 * missing from the JSON leave UNKNOWN or null.
 */
package net.caldetra.mea.model.refac.twofactor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.refac.eStatus

data class ChallengeResponse(
    @Expose
    @SerializedName("status") val status : eStatus = eStatus.UNKNOWN,
    @Expose
    @SerializedName("challenge_id") val challengeId: String?  = null,
    @Expose
    @SerializedName("mobile") val mobile: String? = null
)
