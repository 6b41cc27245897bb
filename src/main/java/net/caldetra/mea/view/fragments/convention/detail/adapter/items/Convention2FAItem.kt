/*
 * Shows the two-factor row, with view type TYPE_TWO_FACTOR, and reports taps on its two-factor
 * control to the listener.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.convention.detail.views.Convention2FAItemView

class Convention2FAItem: BaseConventionItem<Convention2FAItemView>(R.layout.item_convention_2fa) {

    override fun getViewType(): Int = TYPE_TWO_FACTOR

    override fun onBindView(view: Convention2FAItemView) {
        // Each bind sets the handler again, and no data is sent with the key.
        view.onTwoFactorClicked {
            listener?.onItemClicked(CLICK_TWO_FACTOR)
        }
    }

    companion object {
        const val CLICK_TWO_FACTOR = "twoFactorClicked"
    }
}
