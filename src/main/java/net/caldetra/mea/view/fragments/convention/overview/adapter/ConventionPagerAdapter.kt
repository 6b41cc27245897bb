/*
 * Gives a view pager one ConventionListFragment per entry of tabbedNavigation. Each entry's Const
 * value decides how that fragment is constructed and which title its tab shows. The page count
 * equals the list size.
 */
package net.caldetra.mea.view.fragments.convention.overview.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import net.caldetra.mea.constants.Const
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.convention.detail.ConventionListFragment

class ConventionPagerAdapter(fm: FragmentManager, private var tabbedNavigation: List<Int>, private val conventionIds: String) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return tabbedNavigation.size
    }

    override fun getItem(position: Int): android.support.v4.app.Fragment {

        // Only a SHOW_CONVENTION entry passes conventionIds to the fragment. SHOW_COMMUNITY or any
        // other value gets the no-argument fragment.
        return if (tabbedNavigation.isNotEmpty() && tabbedNavigation[position] == Const.SHOW_CONVENTION) {
            ConventionListFragment(conventionIds)
        } else {
            ConventionListFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // An empty list gets the convention label, and so does any entry other than
        // SHOW_COMMUNITY, because the else branch repeats the SHOW_CONVENTION case.
        return if (tabbedNavigation.isEmpty()) {
            L.get(LKey.GENERAL_LBL_CONVENTION)
        } else {
            when (tabbedNavigation[position]) {
                Const.SHOW_COMMUNITY -> L.get(LKey.GENERAL_LBL_COMMUNITY)
                Const.SHOW_CONVENTION -> L.get(LKey.GENERAL_LBL_CONVENTION)
                else -> L.get(LKey.GENERAL_LBL_CONVENTION)
            }
        }
    }

}
