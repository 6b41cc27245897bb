/*
 * Reads a reply's status from either a status or success key, else UNKNOWN.
 */
package net.caldetra.mea.model.refac

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StatusResponse (

        @Expose
        @SerializedName(value = "status", alternate = ["success"])
        val status: eStatus = eStatus.UNKNOWN

)
