package net.caldetra.mea.controll.refac

import net.caldetra.mea.network.core.PCall

/**
 * Sets up a call's response handling (loading type and callbacks) in one block and hands the call
 * back, so it can be enqueued right after.
 */
fun <T> PCall<T>.onResponse(setup: PCall<T>.() -> Unit): PCall<T> = apply(setup)
