/*
 * Gson-mapped status holder; status stays null when the JSON has no mappable value.
 */
package net.caldetra.mea.model.refac.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StatusInformation(
        @Expose
        @SerializedName("status")
        val status: eStatusInformation? = null
)
