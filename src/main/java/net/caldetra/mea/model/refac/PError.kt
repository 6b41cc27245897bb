/*
 * Holds an error reply as Gson reads it: the error text defaults to empty, and every other field
 * may be absent and stays null.
 */
package net.caldetra.mea.model.refac

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PError(
        @Expose
        @SerializedName("error")
        val error: String = "",
        @Expose
        @SerializedName("message")
        val message: String? = null,
        @Expose
        @SerializedName("url")
        val url: String? = null,
        @Expose
        @SerializedName("locked_until")
        val lockedUntil: String? = null,
        @Expose
        @SerializedName("suggestion")
        val suggestion: String? = null
)
