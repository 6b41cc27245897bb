/*
 * Receives a failed PCall and answers a Boolean check on a call.
 */
package net.caldetra.mea.network.core

interface HttpErrorListener {
    fun onHttpError(call: PCall<*>)

    fun validateDynamicError(call: PCall<*>): Boolean
}
