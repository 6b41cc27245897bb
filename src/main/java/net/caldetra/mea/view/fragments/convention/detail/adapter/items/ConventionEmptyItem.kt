/*
 * Shows the empty-state row as a static layout with view type TYPE_EMPTY.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.convention.detail.views.ConventionEmptyItemView

class ConventionEmptyItem : BaseConventionItem<ConventionEmptyItemView>(R.layout.item_convention_empty) {

    override fun getViewType(): Int = BaseConventionItem.TYPE_EMPTY

    /**
     * Binding does nothing, since the row has no data.
     */
    override fun onBindView(view: ConventionEmptyItemView) {
    }
}
