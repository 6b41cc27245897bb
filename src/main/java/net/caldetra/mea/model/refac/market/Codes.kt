/*
 * Gson-mapped holder for a nullable list of strings under the JSON key "codes".
 */
package net.caldetra.mea.model.refac.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Codes(
        @Expose
        @SerializedName("codes")
        val codes: ArrayList<String>? = null
)
