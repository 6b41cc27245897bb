/*
 * Hosts the matchmaking list screen. onCreateView inflates a layout whose root is the list view
 * implementation, initializes it and attaches an empty listener. onViewCreated then passes the
 * child fragment manager so the view can fill its list.
 */
package net.caldetra.mea.view.fragments.matchmaking.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.MeaFragment

class MatchMakingListFragment: MeaFragment() {

    override fun setName(mName: String?) {
    }

    override fun getName(): String {
        return ""
    }

    private var view : IMatchMakingListView? = null

    private val viewListener = object : IMatchMakingListView.MatchMakingListViewListener {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws if the layout's root is not a MatchMakingListViewImpl.
        view = inflater.inflate(R.layout.fragment_matchmaking_list, container, false) as MatchMakingListViewImpl
        view?.initializeView()
        view?.viewListener = viewListener

        return view as MatchMakingListViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        view?.setPersons(childFragmentManager)
    }
}
