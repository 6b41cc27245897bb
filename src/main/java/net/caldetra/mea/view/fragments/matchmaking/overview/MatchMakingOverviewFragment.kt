/*
 * Hosts the matchmaking overview screen for a set of group ids. newInstance stores the ids as
 * arguments and onCreate reads them back. onCreateView inflates and initializes the overview view.
 * onViewCreated loads the persons whose tags match those ids and hands them to the view, together
 * with two fixed tab keys and the child fragment manager. onStart enables the menu button and sets
 * the localized title.
 */
package net.caldetra.mea.view.fragments.matchmaking.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment

class MatchMakingOverviewFragment : MeaFragment() {

    private var name = ""
    private var groupIds: Array<String>? = null

    private var view: IMatchMakingOverviewView? = null

    companion object {
        private const val ARG_GROUP_IDS = "args.groupIds"

        @JvmStatic
        fun newInstance(groupIds: Array<String>): MatchMakingOverviewFragment {
            val fragment = MatchMakingOverviewFragment()
            val args = Bundle()
            args.putStringArray(ARG_GROUP_IDS, groupIds)
            fragment.arguments = args

            return fragment
        }

    }


    private val viewListener = object : IMatchMakingOverviewView.MatchMakingOverviewViewListener {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // groupIds stays null when the fragment was created without newInstance, and
            // onViewCreated then throws.
            groupIds = it.getStringArray(ARG_GROUP_IDS)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        view = inflater.inflate(R.layout.fragment_matchmaking_overview, container, false) as MatchMakingOverviewViewImpl
        view?.initializeView()
        view?.viewListener = viewListener

        // Returns the same instance that is stored in view, so later calls reach the inflated
        // layout.
        return view as MatchMakingOverviewViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        val possibleTabTitles: MutableList<String> = ArrayList()

        possibleTabTitles.add("mmList")
        possibleTabTitles.add("mmTag")

        val personQueries = PersonQueries()

        // Group ids arrive as strings and are parsed to Long, so a non-numeric id throws
        // NumberFormatException.
        val persons = personQueries.getPersonsWithMatchingTags(groupIds!!.map { it.toLong() })
        view?.setPages(possibleTabTitles, persons, groupIds, childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        enableMenuButton()
        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_MATCHMAKING))
    }

    override fun getName(): String {
        return name
    }

    override fun setName(name: String?) {
        // A null name throws here rather than being stored.
        this.name = name!!
    }
}
