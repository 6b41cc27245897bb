/*
 * Contract between a convention list screen and its controller. The controller sets up the view,
 * toggles refreshing and supplies items. The view reports clicks, pull-to-refresh, event-code
 * entry and two-factor requests through the listener.
 */
package net.caldetra.mea.view.fragments.convention.detail

import net.caldetra.mea.view.fragments.convention.detail.adapter.items.BaseConventionItem

interface IConventionListView {

    var viewListener: IConventionListViewListener?

    var isCommunity: Boolean

    fun initializeView(isTabletView: Boolean, conventionIds: String)
    fun toggleRefreshing(enable: Boolean)

    fun setItems(items: List<BaseConventionItem<*>>)

    interface IConventionListViewListener {

        fun onConventionClicked (id: Long)
        fun onSwipeToRefresh()
        fun onEnterEventCode()

        fun onTwoFactorClicked()
    }


}
