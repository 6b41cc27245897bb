/*
 * Gson-mapped preview image strings for each density bucket, with currentPreview picking the one
 * named by AppSettings.densityName.
 */
package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.settings.AppSettings

data class PreviewImage(
        @Expose
        @SerializedName("mdpi")
        val mdpi: String? = null,

        @Expose
        @SerializedName("hdpi")
        val hdpi: String? = null,

        @Expose
        @SerializedName("xhdpi")
        val xhdpi: String? = null,

        @Expose
        @SerializedName("xxhdpi")
        val xxhdpi: String? = null,

        @Expose
        @SerializedName("xxxhdpi")
        val xxxhdpi: String? = null
) {

    /**
     * Evaluated on each access, so it follows later changes to AppSettings.densityName.
     */
    val currentPreview: String?
        get() {

            // Exact string match with no fallback: "xhdpi" returns xhdpi even when that field is
            // null.
            when (AppSettings.densityName) {
                "mdpi" -> return mdpi
                "hdpi" -> return hdpi
                "xhdpi" -> return xhdpi
                "xxhdpi" -> return xxhdpi
                "xxxhdpi" -> return xxxhdpi
            }
            // Any other density name yields no preview.
            return null
        }
}
