/*
 * Contract for the overview view: after initializeView, the fragment passes tab keys, matching
 * persons, group ids and a fragment manager to setPages.
 */
package net.caldetra.mea.view.fragments.matchmaking.overview

import android.support.v4.app.FragmentManager

import net.caldetra.mea.model.greenDao.Person

interface IMatchMakingOverviewView {
    fun initializeView()
    var viewListener: MatchMakingOverviewViewListener?
    fun setPages(
            pages: List<String>,
            persons: List<Person>,
            groupIds: Array<String>?,
            childFragmentManager: FragmentManager
    )

    interface MatchMakingOverviewViewListener
}
