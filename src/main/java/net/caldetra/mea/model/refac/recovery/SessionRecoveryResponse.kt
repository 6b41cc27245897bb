/*
 * Maps the JSON key identifier to sessionIdentifier, which is null when the field is absent.
 */
package net.caldetra.mea.model.refac.recovery

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SessionRecoveryResponse(@SerializedName("identifier")
                                   @Expose
                                   val sessionIdentifier: String? = null)
