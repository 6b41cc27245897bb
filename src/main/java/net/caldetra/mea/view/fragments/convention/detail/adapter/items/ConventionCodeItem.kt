/*
 * Shows the event-code row, with view type TYPE_EVENT_CODE, and reports a tap on the whole view to
 * the listener.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.convention.detail.views.ConventionCodeItemView

class ConventionCodeItem: BaseConventionItem<ConventionCodeItemView>(R.layout.item_convention_code) {

    override fun getViewType(): Int = TYPE_EVENT_CODE

    override fun onBindView(view: ConventionCodeItemView) {
        // The key CLICK_EVENT_CODE_DIALOG is sent with null data, and each bind sets the handler
        // again.
        view.onClick {
            listener?.onItemClicked(CLICK_EVENT_CODE_DIALOG)
        }
    }

    companion object {
        const val CLICK_EVENT_CODE_DIALOG = "openEventCodeDialog"
    }

}
