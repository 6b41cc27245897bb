package net.caldetra.mea.network.core

/**
 * Loading behavior to use when doing network calls
 */
enum class eLoadingType {
    VIEW,
    NOTIFICATION,
    NONE
}
