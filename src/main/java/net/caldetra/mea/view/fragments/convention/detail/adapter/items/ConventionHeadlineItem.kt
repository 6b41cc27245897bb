/*
 * Shows a section headline row whose text and divider visibility are fixed when the item is built.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.convention.detail.views.ConventionHeadlineItemView

class ConventionHeadlineItem(val headline: String = "", val dividerVisible: Boolean = false) : BaseConventionItem<ConventionHeadlineItemView>(R.layout.item_convention_headline) {

    override fun getViewType(): Int = TYPE_HEADLINE

    override fun onBindView(view: ConventionHeadlineItemView) {
        // With the default values, the row has empty text and no divider.
        view.dividerVisible = dividerVisible
        view.headline = headline
    }
}
