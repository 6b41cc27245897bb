/*
 * Pairs a token with a type string in one JSON body; both fields are required, so neither may be
 * null.
 */
package net.caldetra.mea.model.refac.general.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TokenValidationRequest(@Expose
                                  @SerializedName("token")
                                  val token: String,
                                  @Expose
                                  @SerializedName("type")
                                  val type: String)
