/*
 * Contract the list fragment drives: initializeView first, then setPersons with a fragment
 * manager.
 */
package net.caldetra.mea.view.fragments.matchmaking.list

import android.support.v4.app.FragmentManager

interface IMatchMakingListView {
    fun initializeView()
    fun setPersons(childFragmentManager: FragmentManager)

    var viewListener: MatchMakingListViewListener?

    interface MatchMakingListViewListener
}
