/*
 * Grid layout manager whose span sizes depend on the assigned item list and tablet flag. The sizes
 * assume a span count of two, so only tablet convention items share a row.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.BaseConventionItem

class ConventionLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {


    var items: List<BaseConventionItem<*>>? = null
    var isTablet: Boolean = false

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                items?. let {
                    // With two spans on a tablet, two convention items sit side by side and every
                    // other type fills the row. On phones every item gets 2 spans.
                    return if (it[position].getViewType() == BaseConventionItem.TYPE_CONVENTION && isTablet) 1 else 2
                }

                // Until items is set, each position gets a single span.
                return 1
            }

        }
    }

}
