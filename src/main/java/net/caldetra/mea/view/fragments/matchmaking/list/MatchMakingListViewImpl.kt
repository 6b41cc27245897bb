/*
 * Root layout of the matchmaking list screen, which shows persons in a vertical RecyclerView.
 * initializeView colours the list and gives it a layout manager. setPersons then builds a
 * MatchMakingAdapter from the persons held by MatchmakingPageAdapter's companion and the fragment
 * manager it receives.
 */
package net.caldetra.mea.view.fragments.matchmaking.list

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.fragment_matchmaking_list.view.*

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.fragments.matchmaking.overview.MatchmakingPageAdapter

import org.jetbrains.anko.backgroundColor

class MatchMakingListViewImpl @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(mContext, attrs, defStyleAttr),
        IMatchMakingListView {
    private var adapter: MatchMakingAdapter? = null

    override var viewListener: IMatchMakingListView.MatchMakingListViewListener? = null

    companion object {}

    override fun initializeView() {
        matchmakingRecyclerView.backgroundColor = MeaColor.getInstance().backgroundColor
        // This has to be set before setPersons attaches the adapter, because a RecyclerView
        // without a layout manager lays out nothing.
        matchmakingRecyclerView.layoutManager = LinearLayoutManager(mContext)
    }

    override fun setPersons(childFragmentManager: FragmentManager) {
        adapter = MatchMakingAdapter(MatchmakingPageAdapter.Companion.getPersons(), childFragmentManager)
        matchmakingRecyclerView.adapter = adapter
    }
}
