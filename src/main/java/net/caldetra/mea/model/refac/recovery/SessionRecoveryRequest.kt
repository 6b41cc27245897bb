/*
 * Carries a refresh token under the JSON key refresh_token in a session-recovery request.
 */
package net.caldetra.mea.model.refac.recovery

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SessionRecoveryRequest(@SerializedName("refresh_token")
                             @Expose
                             val refreshToken: String)
