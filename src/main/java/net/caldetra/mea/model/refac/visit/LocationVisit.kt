/*
 * Pairs a location id with a Unix-style timestamp for one visit, read from and written to the JSON
 * keys location_id and timestamp.
 */
package net.caldetra.mea.model.refac.visit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both fields default to -1 when no value is given.
 */
data class LocationVisit (
        @SerializedName("location_id")
        @Expose
        var locationId: Long = -1,

        @SerializedName("timestamp")
        @Expose
        var timestamp: Long = -1

)
