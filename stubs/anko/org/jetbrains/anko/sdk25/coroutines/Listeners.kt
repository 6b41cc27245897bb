/*
 * Stand-in for Anko's coroutine click listener (org.jetbrains.anko.sdk25.coroutines.onClick);
 * Anko is a Kotlin helper library not served in a version fitting this app. A click starts the
 * handler as a coroutine in the given context (the main thread by default); it begins at once,
 * inside the click, and resumes in that context after any suspension.
 */
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.CoroutineStart
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.launch
import kotlin.coroutines.experimental.CoroutineContext

fun View.onClick(
        context: CoroutineContext = Dispatchers.Main,
        handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v ->
        GlobalScope.launch(context, CoroutineStart.UNDISPATCHED) {
            handler(v)
        }
    }
}
