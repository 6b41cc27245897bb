/*
 * Hosts the matchmaking bubble screen for a set of person groups. newInstance stores the group ids
 * in the arguments, and onCreate reads them back. onCreateView inflates the layout as
 * MatchMakingBubbleViewImpl and attaches the listener. onViewCreated counts each tag of the
 * current convention across those groups, then hands the counts, their maximum and the group ids
 * to the view. The bubble picker is resumed and paused along with the fragment.
 */
package net.caldetra.mea.view.fragments.matchmaking.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.kienht.bubblepicker.rendering.BubblePicker

import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.database.customQueries.MatchmakingQueries
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.model.greenDao.TagDao
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.view.fragments.MeaFragment

class MatchMakingBubbleFragment : MeaFragment() {
    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {
    }

    companion object{
        /**
         * Bundle key shared by newInstance, which writes the ids, and onCreate, which reads them.
         */
        private const val ARG_GROUP_IDS = "args.groupIds"

        @JvmStatic
        fun newInstance(groupIds: Array<String>): MatchMakingBubbleFragment{
            var fragment = MatchMakingBubbleFragment()

            val bundle = Bundle()
            bundle.putStringArray(ARG_GROUP_IDS, groupIds)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Null until onCreate reads the arguments; onViewCreated dereferences it with !!, so the
     * fragment has to be built through newInstance.
     */
    private var groupIds: Array<String>? = null
    private var view: IMatchMakingBubbleView? = null

    private val viewListener = object : IMatchMakingBubbleView.MatchMakingBubbleViewListener{

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            groupIds = it.getStringArray(ARG_GROUP_IDS)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_matchmaking_bubble, container, false) as MatchMakingBubbleViewImpl
        view?.initializeView()

        view?.viewListener = this.viewListener

        return view as MatchMakingBubbleViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        val tagMap = HashMap<Tag, Long>()
        // Holds the largest counter seen and stays 0 when there are no tags or every count is 0;
        // the view scales bubble sizes against it.
        var highestCount: Long = 0

        // Only tags whose convention id equals the current convention string are counted.
        for (tag in DatabaseController.getDaoSession().tagDao.queryBuilder().where(TagDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString)).list()) {

            var tagCounter = MatchmakingQueries.getTagCounterForPersonGroups(tag.id, groupIds!!.toList())
            tagMap[tag] = tagCounter

            if (tagCounter > highestCount) {
                highestCount = tagCounter
            }
        }

        view?.setTags(tagMap, highestCount)
        view?.setGroups(groupIds!!.toList())


    }

    override fun onResume() {
        super.onResume()
        // getView is non-null here because onResume runs after onCreateView has returned the view.
        val picker = getView()!!.findViewById<BubblePicker>(R.id.picker)
        picker.onResume()
    }

    override fun onPause() {
        super.onPause()
        val picker = getView()!!.findViewById<BubblePicker>(R.id.picker)
        picker.onPause()
    }
}
