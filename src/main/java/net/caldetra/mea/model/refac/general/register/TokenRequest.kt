/*
 * Wraps a single required token string sent as JSON under the key token.
 */
package net.caldetra.mea.model.refac.general.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TokenRequest(@Expose
                        @SerializedName("token")
                        val token: String)
