/*
 * Holds version data: Gson reads three version numbers, the Android version and link, and chat and
 * user-data Unix timestamps; the type and five need-update flags have no Gson annotations.
 */
package net.caldetra.mea.model.refac.general

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.refac.version.eVersionType

/**
 * With every parameter defaulted, a key absent from JSON leaves -1, an empty string or null, and
 * each flag stays false until set.
 */
data class VersionResponse(

    var versionName: eVersionType = eVersionType.GLOBAL,
    var needOfflineUpdate: Boolean = false,
    var needConfigUpdate: Boolean = false,
    var needPersonUpdate: Boolean = false,
    var needChatUpdate: Boolean = false,
    var needUserDataUpdate: Boolean = false,

    @SerializedName("version_persons")
    @Expose
    val personVersion: Int = -1,

    @SerializedName("version_offline")
    @Expose
    val offlineVersion: Int = -1,

    @SerializedName("version_config")
    @Expose
    val configVersion: Int = -1,

    //android
    @Expose
    @SerializedName("android_version")
    val androidVersion: String = "",

    @Expose
    @SerializedName("android_link")
    val androidLink: String = "",

    @Expose
    @SerializedName("chat_unix_ts")
    val chatTimestamp: Long? = null,

    @Expose
    @SerializedName("user_data_unix_ts")
    val userDataTimestamp: Long? = null

)
