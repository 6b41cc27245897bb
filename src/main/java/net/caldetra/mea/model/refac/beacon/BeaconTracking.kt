/*
 * Describes a beacon region event as JSON: the region's uuid, whether it was entered or left, and
 * a token set after construction.
 */
package net.caldetra.mea.model.refac.beacon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BeaconTracking (
        @Expose
        @SerializedName("uuid")
        var regionID: String,

        @Expose
        @SerializedName("tracking_type")
        var trackingType: Type){

        /**
         * Declared outside the constructor, so copy and equality ignore it.
         */
        @Expose
        @SerializedName("token")
        var token: String? = null

        enum class Type {
                @Expose
                @SerializedName("enter")
                ENTER,

                @Expose
                @SerializedName("leave")
                LEAVE

        }

}
