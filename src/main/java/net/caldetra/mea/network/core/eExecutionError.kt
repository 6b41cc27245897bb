/*
 * Names failure kinds: no internet, server error, cancellation and timeout.
 */
package net.caldetra.mea.network.core

enum class eExecutionError {
    NO_INTERNET,
    SERVER_ERROR,
    CANCELED,
    TIMEOUT
}
