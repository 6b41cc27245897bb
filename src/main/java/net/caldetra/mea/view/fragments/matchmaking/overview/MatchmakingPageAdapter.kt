/*
 * Maps page keys to fragments for the matchmaking pager. The key "mmList" yields a list fragment,
 * and any other key yields a bubble fragment built with groupIds. The constructor publishes
 * persons to a companion-level list. As a result, every reader of getPersons sees the list from
 * the most recently created adapter, and the list tab's title counts it.
 */
package net.caldetra.mea.view.fragments.matchmaking.overview

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.matchmaking.bubble.MatchMakingBubbleFragment
import net.caldetra.mea.view.fragments.matchmaking.list.MatchMakingListFragment

class MatchmakingPageAdapter(pages:List<String>, persons: List<Person>, private val groupIds: Array<String>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var mTabbedNavigation: List<String> = emptyList()

    companion object {
        // Shared by all instances and replaced each time an adapter is constructed.
        var personList: List<Person> = ArrayList<Person>()

        fun getPersons(): List<Person> {
            return personList
        }
    }

    init {
        personList = persons
        mTabbedNavigation = pages
    }

    override fun getCount(): Int {
        return mTabbedNavigation.size
    }

    override fun getItem(position: Int): Fragment {
        return if(mTabbedNavigation[position] == "mmList") {
            MatchMakingListFragment()
        } else {
            MatchMakingBubbleFragment.newInstance(groupIds)
        }
    }

    /**
     * "mmList" appends the shared person count, so 12 persons give the label followed by " (12)".
     * Unknown keys get an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence = when (mTabbedNavigation[position]) {
        "mmTag" -> L.get(LKey.MATCHMAKING_LBL_DISTRIBUTION)
        "mmList" -> L.get(LKey.MATCHMAKING_LBL_MATCHES) + " (${personList.size})"
        else -> ""
    }
}
