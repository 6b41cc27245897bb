/*
 * Gson model pairing a challenge_id with its secret, both required and mapped to those JSON keys.
 */
package net.caldetra.mea.model.refac.twofactor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RedeemableChallenge(
    @Expose
    @SerializedName("challenge_id") val challengeId: String,
    @Expose
    @SerializedName("secret") val secret: String
)
