/*
 * Outcome of PCall.execute; NetworkController handles HTTP_ERROR, SERVER_ERROR and NO_INTERNET
 * specially.
 */
package net.caldetra.mea.network.core

enum class eExecutionResult {
    OK,
    CANCELED,
    TIMEOUT,
    HTTP_ERROR,
    NO_INTERNET,
    SERVER_ERROR,
    UNKNOWN
}
