/*
 * Gson-mapped notification payload with three timestamps, a convention id and a list of
 * NotificationResponseData under "data".
 */
package net.caldetra.mea.model.refac.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each number defaults to -1 and the list to an empty ArrayList when the constructor gets no value
 * for it.
 */
data class NotificationResponse(
        @Expose
        @SerializedName("timestamp")
        val timestamp: Long = -1,
        @Expose
        @SerializedName("old_unix_ts")
        val oldUnixTimestamp: Long = -1,
        @Expose
        @SerializedName("date_unix_ts")
        val dateUnixTimestamp: Long = -1,
        @Expose
        @SerializedName("convention_id")
        val conventionId: Long = -1,
        @Expose
        @SerializedName("data")
        val notifications: ArrayList<NotificationResponseData> = ArrayList()
)
