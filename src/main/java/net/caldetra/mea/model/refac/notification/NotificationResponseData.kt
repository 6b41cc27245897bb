package net.caldetra.mea.model.refac.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One notification of a notification pull. "deleted" is "yes" or "no"; the sender fields are only
 * sent for chat notifications.
 */
data class NotificationResponseData(
        @Expose
        @SerializedName("notification_id")
        val notificationId: Long? = null,
        @Expose
        @SerializedName("unix_ts")
        val unixTimestamp: Long? = null,
        @Expose
        @SerializedName("type")
        val type: String = "",
        @Expose
        @SerializedName("title")
        val title: String? = null,
        @Expose
        @SerializedName("message")
        val message: String? = null,
        @Expose
        @SerializedName("image")
        val image: String? = null,
        @Expose
        @SerializedName("link")
        val link: String? = null,
        @Expose
        @SerializedName("deleted")
        val deleted: String = "no",
        @Expose
        @SerializedName("version")
        val version: String? = null,
        @Expose
        @SerializedName("reference_id")
        val referenceId: String? = null,
        @Expose
        @SerializedName("key")
        val key: String? = null,
        @Expose
        @SerializedName("meta")
        val meta: String? = null,
        @Expose
        @SerializedName("read_ts")
        val readTimestamp: String? = null,
        @Expose
        @SerializedName("convention_id")
        val conventionId: Long? = null,
        @Expose
        @SerializedName("groups")
        val groups: List<Long>? = null,
        @Expose
        @SerializedName("from_id")
        val fromId: String? = null,
        @Expose
        @SerializedName("from_firstname")
        val fromFirstName: String? = null,
        @Expose
        @SerializedName("from_lastname")
        val fromLastName: String? = null
)
