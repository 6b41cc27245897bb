/*
 * Static accessibility helpers shared by views; only the enabled check keeps state, caching its
 * first answer in the companion object for the rest of the process.
 */
package net.caldetra.mea.util

import android.content.Context
import android.os.Handler
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class AccessibilityHelper {

    companion object {
        private var isAccessibility: Boolean = false
        private var alreadyChecked = false

        /**
         * The first call with a non-null context queries touch exploration and freezes the answer,
         * so later changes are never seen; a null context before that returns false and leaves the
         * check pending.
         */
        fun isAccessibilityEnabled(context: Context?): Boolean {
            if (!alreadyChecked) {
                if (context != null) {
                    val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                    isAccessibility = manager.isTouchExplorationEnabled
                    alreadyChecked = true
                }
            }
            return isAccessibility
        }

        fun requestFocus(view: View) {
            // Handler() binds to the calling thread's Looper, so this must run on a looper thread;
            // the focus event fires 500 ms later.
            val handler = Handler()
            handler.postDelayed({ view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }, 500)
        }

        fun blockFocus(view: View) {
            ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
        }

        fun setEllipsizedTextToContentDescription(textView: MeaRegularTextView) {
            // once laid out, an ellipsized text is read out in full via the content description
            textView.setOnLayoutListener(MeaRegularTextView.OnLayoutListener {
                val layout = textView.layout
                // Only the last line's ellipsis count is tested; a match stores the full text.
                if (layout != null && layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0) {
                    textView.contentDescription = textView.text
                }
            })
        }
    }
}
