/*
 * NetworkController calls this to recover a session after an invalid-session response.
 */
package net.caldetra.mea.network.core

interface SessionRecoveryListener {
    fun trySessionRecovery(call: PCall<*>)
}
