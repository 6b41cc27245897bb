/*
 * Smooth scroller whose vertical scrolls end with the target view aligned to the list's top edge.
 */
package net.caldetra.mea.view.adapter.extensions

import android.content.Context
import android.support.v7.widget.LinearSmoothScroller

class TopScroller (val mContext: Context) : LinearSmoothScroller(mContext) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
