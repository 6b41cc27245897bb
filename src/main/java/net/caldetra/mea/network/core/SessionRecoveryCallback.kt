/*
 * Reports the recovery outcome; on success NetworkController restarts the given call.
 */
package net.caldetra.mea.network.core

interface SessionRecoveryCallback {
    fun onRecoveryFinished(success: Boolean, callToRedo: PCall<*>?)
}
