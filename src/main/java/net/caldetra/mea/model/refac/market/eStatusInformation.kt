/*
 * Status values that Gson reads from the JSON strings "ok", "can update" and "must update" through
 * SerializedName.
 */
package net.caldetra.mea.model.refac.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

enum class eStatusInformation {
    @Expose
    @SerializedName("ok")
    OK,
    @Expose
    @SerializedName("can update")
    CAN_UPDATE,
    @Expose
    @SerializedName("must update")
    MUST_UPDATE
}
