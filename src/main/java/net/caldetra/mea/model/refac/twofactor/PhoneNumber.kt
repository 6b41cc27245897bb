/*
 * Gson model wrapping a single phone value under the key phone.
 */
package net.caldetra.mea.model.refac.twofactor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PhoneNumber (
    @Expose
    @SerializedName("phone") val phone : String
)
