package net.caldetra.mea.model.refac.visit

/**
 * Batch of visits sent together; an empty list is the default, not null.
 */
data class LocationVisitRequest (
        var locations: List<LocationVisit> = emptyList()
)
