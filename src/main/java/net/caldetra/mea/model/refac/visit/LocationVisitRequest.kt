/*
 * Wraps a list of visits so they can be sent as one object.
 */
package net.caldetra.mea.model.refac.visit

import com.google.gson.annotations.Expose

/**
 * With no SerializedName, the JSON key is the property name, locations; the list defaults to
 * empty.
 */
data class LocationVisitRequest (
        @Expose
        var locations: List<LocationVisit> = emptyList()
)
