/*
 * Maps status strings to constants: ok, success and 200 all become OK, and failed becomes FAILED.
 */
package net.caldetra.mea.model.refac

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

enum class eStatus {
    @Expose
    @SerializedName(value = "ok", alternate = ["success", "200"])
    OK,
    @Expose
    @SerializedName("failed")
    FAILED,
    UNKNOWN
}
