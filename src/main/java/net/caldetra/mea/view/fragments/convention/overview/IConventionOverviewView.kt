/*
 * This is the contract between the convention overview view and whoever drives it. The view offers
 * setup calls for the toolbar, pager, tabs and dropdown, and reports taps and page changes back
 * through the nested listener.
 */
package net.caldetra.mea.view.fragments.convention.overview

import android.support.v4.app.FragmentManager

import net.caldetra.mea.view.fragments.MeaFragment

interface IConventionOverviewView {

    var viewListener: IConventionOverviewViewListener?

    fun initializeView(manager: FragmentManager?)
    fun insertDropdown()
    fun toggleDropdownAnimation()
    fun initToolbar(fragment: MeaFragment)
    fun initPager(pagerTabs: MutableList<Int>, conventionIds: String)
    fun initTabs()
    fun hideTabs()
    fun getPagerTitle(position: Int): String
    fun enableProfileButton(fragment: MeaFragment)
    fun disableProfileButton(fragment: MeaFragment)

    interface IConventionOverviewViewListener {

        fun onProfileClicked()
        fun onBackClicked()
        fun onImprintClicked()
        fun onPrivacyClicked()
        fun onCookieClicked()
        fun onTermsClicked()
        // The listener receives the selected position together with the adapter's title for that
        // page.
        fun onPageSelected(position: Int, pageTitle: String)
        fun onSettingsClicked()

    }
}
