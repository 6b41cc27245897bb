/*
 * Carries one required success flag, read from a reply's success key.
 */
package net.caldetra.mea.model.refac

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SuccessResponse(
        @Expose
        @SerializedName("success")
        val success: Boolean
)
