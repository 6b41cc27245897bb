/*
 * A ConstraintLayout that builds a convention overview screen: a tab bar bound to a view pager, a
 * button in the toolbar's left slot, and a slide-down "more" dropdown of imprint, privacy, terms,
 * cookie and settings items. initializeView has to run first, because it stores the
 * FragmentManager that initPager dereferences and it builds the two dropdown animations. initPager
 * then has to run before initTabs and getPagerTitle, so the pager has an adapter. User actions go
 * out through viewListener; if it is null, a dropdown click still closes the dropdown. Whether the
 * dropdown is open is read from moreLayout's visibility, which the slide-out animation sets back
 * to GONE when it ends.
 */
package net.caldetra.mea.view.fragments.convention.overview

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ogaclejapan.smarttablayout.SmartTabLayout

import net.caldetra.mea.R
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.SmartTabUtil
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.convention.overview.adapter.ConventionPagerAdapter

class ConventionOverviewViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), IConventionOverviewView {

    private var mFragmentManager: FragmentManager? = null
    private var mPagerAdapter: ConventionPagerAdapter? = null
    private val mColors: MeaColor = MeaColor.getInstance()
    private val mGlobalPreferences: GlobalPreferences = GlobalPreferences.getInstance()
    /**
     * These slide animations for moreLayout are created in createAnimators and stay null until
     * initializeView has run.
     */
    private var mAnimTopIn: TranslateAnimation? = null
    private var mAnimTopOut: TranslateAnimation? = null

    override var viewListener: IConventionOverviewView.IConventionOverviewViewListener? = null

    override fun initializeView(manager: FragmentManager?) {
        this.mFragmentManager = manager
        setBackgroundColor(mColors.backgroundColor)

        createAnimators()
    }

    /**
     * Each item notifies the listener and then closes the dropdown through checkMoreLayout. The
     * terms and cookie rows are hidden when their prepared content is empty.
     */
    override fun insertDropdown() {
        val clickToHideMoreButton = findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
        // This is the overlay shown while the dropdown is open; tapping it closes the dropdown.
        clickToHideMoreButton.setOnClickListener { view -> checkMoreLayout() }

        val imprintItem = findViewById<MeaRegularTextView>(R.id.imprintItem)
        imprintItem.text = L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_IMPRINT)
        imprintItem.disableColorChange()
        imprintItem.setOnClickListener { view ->
            viewListener?.onImprintClicked()
            checkMoreLayout()
        }

        val privacyItem = findViewById<MeaRegularTextView>(R.id.privacyItem)
        privacyItem.text = L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_POLICY)
        privacyItem.disableColorChange()
        privacyItem.setOnClickListener { view ->
            viewListener?.onPrivacyClicked()
            checkMoreLayout()
        }

        val termsItem = findViewById<MeaRegularTextView>(R.id.termsItem)
        // createAnimators repeats this same emptiness check, so the slide distance follows the
        // number of rows actually shown.
        if (Utils.prepareContent(mGlobalPreferences.terms).toString().isEmpty()) {
            termsItem.visibility = View.GONE
        } else {
            termsItem.text = L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_TERMS)
            termsItem.disableColorChange()
            termsItem.setOnClickListener { view ->
                viewListener?.onTermsClicked()
                checkMoreLayout()
            }
        }

        val cookieItem = findViewById<MeaRegularTextView>(R.id.cookieItem)
        if (Utils.prepareContent(mGlobalPreferences.cookie).toString().isEmpty()) {
            cookieItem.visibility = View.GONE
        } else {
            cookieItem.text = L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_COOKIES)
            cookieItem.disableColorChange()
            cookieItem.setOnClickListener { view ->
                viewListener?.onCookieClicked()
                checkMoreLayout()
            }
        }

        val settingsItem = findViewById<MeaRegularTextView>(R.id.settingsItem)
        settingsItem.text = L.get(LKey.SETTINGS_NAV_ITEM_TITLE)
        settingsItem.disableColorChange()
        settingsItem.setOnClickListener { view ->
            viewListener?.onSettingsClicked()
            checkMoreLayout()
        }
    }

    /**
     * Opening makes the layout and the overlay visible before sliding in. Closing leaves both
     * visible until mAnimTopOut ends, and its listener then hides them.
     */
    override fun toggleDropdownAnimation() {
        val moreLayout = findViewById<LinearLayout>(R.id.moreLayout)
        if (moreLayout.visibility == View.GONE) {
            moreLayout.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.clickToHideMoreButton).visibility = View.VISIBLE
            // Clearing any running animation first means the new slide starts from a reset state
            // instead of mixing with the one in progress.
            moreLayout.clearAnimation()
            moreLayout.startAnimation(mAnimTopIn)
        } else {
            moreLayout.clearAnimation()
            moreLayout.startAnimation(mAnimTopOut)
        }
    }

    /**
     * An empty current convention string disables the menu button and wires the dropdown. The left
     * button then shows the profile icon when the user is logged in and either loginEnabled or
     * loginProvider is set; otherwise it shows a back button. A non-empty string only enables the
     * menu button.
     */
    override fun initToolbar(fragment: MeaFragment) {
        val globalPreferences = GlobalPreferences.getInstance()
        val convId = globalPreferences.currentConventionString

        if (convId.isEmpty()) {
            fragment.disableMenuButton()
            insertDropdown()

            if (UserManager.isLoggedIn()) {
                if (mGlobalPreferences.loginEnabled) {
                    enableProfileButton(fragment)
                    // Returning here keeps the back button from replacing the profile button in
                    // the same left slot.
                    return
                } else if (mGlobalPreferences.loginProvider) {
                    enableProfileButton(fragment)
                    return
                }
            }

            fragment.enableLeftMultiPurposeButton(R.drawable.back_icon) { view ->
                viewListener?.onBackClicked()
            }
        } else {
            fragment.enableMenuButton()
        }
    }

    override fun initPager(pagerTabs: MutableList<Int>, conventionIds: String) {
        // This throws if initializeView was not called, or was called with a null manager.
        this.mPagerAdapter = ConventionPagerAdapter(this.mFragmentManager!!, pagerTabs, conventionIds)
        findViewById<ViewPager>(R.id.conventionViewPager).adapter = mPagerAdapter
    }

    /**
     * Binding to the pager needs the adapter that initPager sets. Tab 0 starts out highlighted and
     * clicked, and each later page selection recolors the tabs and reports the page's title.
     */
    override fun initTabs() {
        val conventionTabBar = findViewById<SmartTabLayout>(R.id.conventionTabBar)
        val conventionViewPager = findViewById<ViewPager>(R.id.conventionViewPager)

        conventionTabBar.setBackgroundColor(mColors.lighterBackgroundColor)
        conventionTabBar.setDistributeEvenly(true)
        conventionTabBar.setViewPager(conventionViewPager)
        conventionTabBar.setDividerColors(mColors.separatorColor)
        conventionTabBar.setSelectedIndicatorColors(mColors.corporateBackgroundColor)

        conventionTabBar.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                changeTextColor(conventionTabBar, position)
                viewListener?.onPageSelected(position, getPagerTitle(position))
            }
        })

        // Tab 0 is colored as selected, clicked so the pager starts on the first page, and then
        // colored again after the click.
        changeTextColor(conventionTabBar, 0)
        conventionTabBar.getTabAt(0).callOnClick()
        changeTextColor(conventionTabBar, 0)
        SmartTabUtil.setTypeface(conventionTabBar)
    }

    override fun hideTabs() {
        findViewById<SmartTabLayout>(R.id.conventionTabBar).visibility = View.GONE
    }

    override fun getPagerTitle(position: Int): String {
        // The !! throws when initPager has not run or when the adapter returns a null title.
        val tabTitle = mPagerAdapter?.getPageTitle(position)!!

        return tabTitle.toString()
    }

    override fun enableProfileButton(fragment: MeaFragment) {
        fragment.enableLeftMultiPurposeButton(R.drawable.profile) { view ->
            viewListener?.onProfileClicked()
        }
    }

    /**
     * The profile icon stays in place, but its click listener does nothing.
     */
    override fun disableProfileButton(fragment: MeaFragment) {
        fragment.enableLeftMultiPurposeButton(R.drawable.profile, View.OnClickListener { })
    }

    /**
     * The slide distance is a fraction of moreLayout's own height: 0.5, reduced by 0.1 for each
     * hidden row. Example: terms empty and cookie present gives 0.4, so the slide-in starts at
     * -0.4 × height and the slide-out ends there. Both animations take 300 ms.
     */
    private fun createAnimators() {
        var MULTI = 0.5f
        if (Utils.prepareContent(mGlobalPreferences.terms).toString().isEmpty()) {
            MULTI = MULTI - 0.1f
        }

        if (Utils.prepareContent(mGlobalPreferences.cookie).toString().isEmpty()) {
            MULTI = MULTI - 0.1f
        }

        mAnimTopIn = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -MULTI, Animation.RELATIVE_TO_SELF, 0.0f)

        mAnimTopIn?.duration = 300

        mAnimTopOut = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -MULTI)

        mAnimTopOut?.duration = 300

        // Only the slide-out hides the layout and the overlay, and only when it ends, so they stay
        // visible while sliding.
        mAnimTopOut?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.moreLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.clickToHideMoreButton).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    /**
     * This does nothing when the dropdown is already closed (GONE), so item clicks never start a
     * stray slide-out.
     */
    private fun checkMoreLayout() {
        val moreLayout = findViewById<LinearLayout>(R.id.moreLayout)
        if (moreLayout.visibility == View.VISIBLE) {
            moreLayout.clearAnimation()
            moreLayout.startAnimation(mAnimTopOut)
        }
    }

    /**
     * The tab strip's first child is cast to a LinearLayout, and each of its children to a
     * TextView; any other structure throws a ClassCastException. The selected tab gets fontColor,
     * and the others get fontColor with its saturation changed by 0.25.
     */
    private fun changeTextColor(tabStrip: SmartTabLayout, position: Int) {
        val layout = tabStrip.getChildAt(0) as LinearLayout

        for (i in 0 until layout.childCount) {
            val textView = layout.getChildAt(i) as TextView
            if (i == position) {
                textView.setTextColor(mColors.fontColor)
                continue
            }

            val fadedColor = mColors.changeColorSaturation(mColors.fontColor, 0.25f)
            textView.setTextColor(fadedColor)
        }
    }

    companion object
}
