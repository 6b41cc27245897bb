/*
 * Hosts the matchmaking pages in a non-swipeable pager under a colored tab strip. initializeView
 * sets up the pager and tab colors and registers a listener that recolors tab titles whenever a
 * page is selected. setPages then builds the adapter, binds it to the pager and the strip, and
 * highlights the first tab. The recoloring walks the strip's tab views, so it only has effect once
 * setPages has created them.
 */
package net.caldetra.mea.view.fragments.matchmaking.overview

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.ogaclejapan.smarttablayout.SmartTabLayout

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.SmartTabUtil
import net.caldetra.mea.view.customViews.MEAViewPager

class MatchMakingOverviewViewImpl @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr), IMatchMakingOverviewView {
    override var viewListener: IMatchMakingOverviewView.MatchMakingOverviewViewListener? = null

    private var adapter: MatchmakingPageAdapter? = null

    // Child views are looked up on every access
    private val matchmakingViewPager: MEAViewPager
        get() = findViewById(R.id.matchmakingViewPager) as MEAViewPager

    private val viewpagertab: SmartTabLayout
        get() = findViewById(R.id.viewpagertab) as SmartTabLayout

    override fun initializeView() {
        // Keeps one page on each side of the current one retained, so switching between
        // neighboring tabs reuses their fragments.
        matchmakingViewPager.offscreenPageLimit = 1
        matchmakingViewPager.setPagingEnabled(false)

        viewpagertab.setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)

        viewpagertab.setDividerColors(MeaColor.getInstance().separatorColor)
        viewpagertab.setSelectedIndicatorColors(MeaColor.getInstance().corporateBackgroundColor)

        viewpagertab.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                changeTextColor(viewpagertab, position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun setPages(pages: List<String>, persons: List<Person>, groupIds: Array<String>?, childFragmentManager: FragmentManager) {
        // groupIds must be non-null here, because a null array throws at the !! before any page is
        // built.
        adapter = MatchmakingPageAdapter(pages, persons, groupIds!!, childFragmentManager)
        matchmakingViewPager.adapter = adapter
        viewpagertab.setViewPager(matchmakingViewPager)
        // The listener only reacts to later selections, so the starting tab is colored here, after
        // setViewPager has created the tab views.
        changeTextColor(viewpagertab, 0)
        SmartTabUtil.setTypeface(viewpagertab)
    }

    /**
     * Gives the tab at position the full font color and every other tab a copy with its saturation
     * scaled by 0.25f. For example, with three tabs and position 1, tab 1 is full color while tabs
     * 0 and 2 are muted. The strip's first child must be a LinearLayout whose children are all
     * TextViews, or the casts throw.
     */
    private fun changeTextColor(tabStrip: SmartTabLayout, position: Int) {
        val linearLayout: LinearLayout = tabStrip.getChildAt(0) as LinearLayout
        for (i in 0 until linearLayout.childCount) {
            val tab: TextView = linearLayout.getChildAt(i) as TextView
            if (i == position) {
                tab.setTextColor(MeaColor.getInstance().fontColor)
            } else {
                tab.setTextColor(MeaColor.getInstance().changeColorSaturation(MeaColor.getInstance().fontColor, 0.25f))
            }
        }

    }
}
