/*
 * Wraps a single string under the JSON key "code" for Gson mapping.
 */
package net.caldetra.mea.model.refac.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventCode(
        @Expose
        @SerializedName("code")
        val code: String
)
