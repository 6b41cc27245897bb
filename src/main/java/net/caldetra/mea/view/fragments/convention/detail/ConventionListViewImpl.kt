/*
 * A swipe-to-refresh container that holds the convention RecyclerView and passes its pull gestures
 * and item clicks on to viewListener. initializeView must run after inflation, because it looks up
 * the conventionList child and creates the adapter and layout manager. Until then setItems does
 * nothing, since both are still null. Each setItems call hands the same list to the layout manager
 * and the adapter.
 */
package net.caldetra.mea.view.fragments.convention.detail

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import net.caldetra.mea.R
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.convention.detail.adapter.ConventionLayoutManager
import net.caldetra.mea.view.fragments.convention.detail.adapter.ConventionsAdapter
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.BaseConventionItem

class ConventionListViewImpl : SwipeRefreshLayout, IConventionListView {

    private val colors = MeaColor.getInstance()
    private val globalPreferences = GlobalPreferences.getInstance()

    override var viewListener: IConventionListView.IConventionListViewListener? = null

    override var isCommunity = false

    private var isTablet = false

    private var adapter: ConventionsAdapter? = null
    private var gridManager: ConventionLayoutManager? = null

    /**
     * Maps item click type strings to listener calls and ignores unknown types;
     * "conventionClicked" needs data to be a Long, or the cast throws.
     */
    private val itemsListener = object : BaseConventionItem.ItemsListener {
        override fun onItemClicked(type: String, data: Any?) {
            when (type) {
                "openEventCodeDialog" -> viewListener?.onEnterEventCode()
                "conventionClicked" -> viewListener?.onConventionClicked(data as Long)
                "twoFactorClicked" -> viewListener?.onTwoFactorClicked()
            }
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun initializeView(isTabletView: Boolean, conventionIds: String) {
        this.isTablet = isTabletView

        setBackgroundColor(colors.backgroundColor)

        initConventionList()
        initSwipeToRefresh()
    }

    override fun toggleRefreshing(enable: Boolean) {
        super.setRefreshing(enable)
    }

    override fun setItems(items: List<BaseConventionItem<*>>) {
        gridManager?.items = items
        adapter?.items = items
    }

    private fun initConventionList() {
        adapter = ConventionsAdapter(context).apply {
            listener = itemsListener
        }

        // A two-span grid whose tablet flag comes from Utils.isTablet, not from the isTabletView
        // argument.
        gridManager = ConventionLayoutManager(context, 2).apply {
            isTablet = Utils.isTablet(context)
        }

        // The inflated layout must contain a RecyclerView with id conventionList, or this block
        // throws.
        findViewById<RecyclerView>(R.id.conventionList).apply {
            layoutManager = gridManager
            // The qualified this is needed because inside apply a plain adapter would refer to the
            // RecyclerView's own property.
            adapter = this@ConventionListViewImpl.adapter
        }
    }

    private fun initSwipeToRefresh(){
        // Pull gestures go straight to the listener; stopping the spinner is left to the fragment
        // through toggleRefreshing.
        this.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewListener?.onSwipeToRefresh()
            }
        })
    }
}
