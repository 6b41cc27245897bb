/*
 * Shows a convention overview pager whose tabs depend on the stored communities, the conventions
 * and whether a current convention is set. Navigation requests from the view (profile, imprint
 * pages, settings, back) reach this fragment through a listener object. onCreateView inflates the
 * view and connects it, and onViewCreated then adds the overflow button, builds the pager and sets
 * up the toolbar. conventionIds, from the constructor or a deep link, is handed to the pager on
 * each initPager call. mTitleName is shared by page selection, closing the modal and onStart.
 */
package net.caldetra.mea.view.fragments.convention.overview

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.constants.Const
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.interfaces.ModalListener
import net.caldetra.mea.interfaces.UpdateColorsNotifier
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.view.fragments.ImprintFragment
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.ProfileFragment
import net.caldetra.mea.view.fragments.SettingsFragment
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment

class ConventionOverviewFragment() : MeaFragment(), BackButtonListener, UpdateColorsNotifier {

    /**
     * Tab type constants, cleared and rebuilt on every initPager call.
     */
    private val pagerTabs = ArrayList<Int>()
    private var view: IConventionOverviewView? = null
    /**
     * Comma-separated ids taken from a deep link, or "all"; passed as-is to the view's pager.
     */
    private var conventionIds: String = "all"
    private var currentSelection = 0

    constructor(conventionIds: String?) : this() {
        // keep "all" unless a usable id list was passed
        if (conventionIds != null && conventionIds != "null" && conventionIds.isNotEmpty()) {
            this.conventionIds = conventionIds
        }
    }

    /**
     * Registered only when settings opens with no current convention. It unregisters itself on
     * close, so it fires once per settings visit, and rebuilds the pager and title only if the
     * language changed.
     */
    val modalListener: ModalListener = object : ModalListener {
        override fun onModalIsReady() {
        }

        override fun onModalIsClosed() {
            ViewController.getInstance().removeModalListener(this)
            if(mGlobalPreferences.hasLanguageChanged("")){
                initPager()
                setTitle(mTitleName)
            }
        }
    }

    private val viewListener = object: IConventionOverviewView.IConventionOverviewViewListener {
        override fun onProfileClicked() {
            view?.disableProfileButton(this@ConventionOverviewFragment)

            mViewController.changeFragment(ProfileFragment(), true, false)

            // The profile button comes back after 2000 ms, so repeated taps during the transition
            // cannot stack several profile fragments.
            Handler().postDelayed({ view?.enableProfileButton(this@ConventionOverviewFragment) }, 2000)
        }

        override fun onBackClicked() {
            // With an empty back stack there is nothing to pop, so the splash screen replaces this
            // fragment instead.
            if (fragmentManager!!.backStackEntryCount == 0) {
                mViewController.changeFragment(SplashscreenGlobalFragment(), false, true, true)
            } else {
                fragmentManager!!.popBackStack()
            }
        }

        override fun onPageSelected(position: Int, pageTitle: String) {
            currentSelection = position
            mTitleName = pageTitle
            setTitle(mTitleName)
        }

        override fun onImprintClicked() {
            mViewController.changeFragment(ImprintFragment(false), true, true, false)
        }

        override fun onPrivacyClicked() {
            mViewController.changeFragment(ImprintFragment(Const.SHOW_POLICY), true, true, false)
        }

        override fun onTermsClicked() {
            mViewController.changeFragment(ImprintFragment(Const.SHOW_TERMS), true, true, false)
        }

        override fun onCookieClicked() {
            mViewController.changeFragment(ImprintFragment(Const.SHOW_COOKIE), true, true, false)
        }

        override fun onSettingsClicked() {
            if(mGlobalPreferences.currentConventionString.isEmpty()){
                ViewController.getInstance().addModalListener(modalListener)
            }
            mViewController.addFragment(SettingsFragment(), true,true, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity.setBackButtonListener(this)
        mColors.updateMainColors()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be a ConventionOverviewViewImpl, or this cast throws.
        view = inflater.inflate(R.layout.convention_overview_fragment,container,false) as ConventionOverviewViewImpl
        view?.viewListener = viewListener
        view?.initializeView(childFragmentManager)
        return view as ConventionOverviewViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        // The overflow icon only toggles the view's dropdown menu.
        enableRightMultiPurposeButton(R.drawable.ic_more_vert_white_24dp,object : View.OnClickListener{
            override fun onClick(v: View) {
                this@ConventionOverviewFragment.view?.toggleDropdownAnimation()
            }
        })

        initPager()
        view?.initToolbar(this@ConventionOverviewFragment)
    }

    override fun onStart() {
        super.onStart()
        if (UserManager.isLoggedIn()) {
            val profile = UserPreferences.getProfile()
            // On every start this stamps the logged-in profile with the current time in
            // milliseconds, and it throws if the profile is null.
            profile!!.setupCompleteUnixTimestamp = System.currentTimeMillis()
        }
        setTitle(mTitleName)
    }

    override fun onDestroy() {
        mActivity.removeBackButtonListener(this)
        super.onDestroy()
    }

    override fun initDeepLinkParams(query: String): Boolean {
        if (query.contains("/")) {
            // Trailing empty parts from a final slash are dropped; for example, "x/12-15" gives
            // ["x","12-15"], and its second part becomes "12,15".
            val strings = query.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strings.size > 1) {
                conventionIds = strings[1]
                conventionIds = conventionIds.replace("-", ",")
            }
        }
        return super.initDeepLinkParams(query)
    }

    override fun backButtonPressed() {
        // Only a logged-out user at the root goes to the splash screen. Otherwise the listener is
        // removed before delegating, so the activity's back handling does not come back here.
        if (fragmentManager!!.backStackEntryCount == 0 && !UserManager.isLoggedIn()) {
            mViewController.changeFragment(SplashscreenGlobalFragment(), false, true, true)
        } else {
            mActivity.removeBackButtonListener(this)
            mActivity.onBackPressed()
        }

    }

    override fun setName(name: String) {
        mTitleName = name
    }

    override fun getName(): String? {
        return null
    }

    internal fun initPager() {
        val communities = ConventionQueries.getInstance().communities
        val conventionList = ConventionQueries.getInstance().conventionList

        pagerTabs.clear()
        // For example, with 3 communities, no current convention and 2 conventions, the tabs are
        // [COMMUNITY, CONVENTION]. With communities but a current convention set and no
        // conventions, no tabs are added.
        if (communities.size > 0) {
            if(GlobalPreferences.getInstance().currentConventionString.isEmpty()){
                pagerTabs.add(Const.SHOW_COMMUNITY) //add community tab
            }

        }
        // With no communities and no current convention, a convention tab is added even when the
        // convention list is empty.
        if (communities.size == 0 && GlobalPreferences.getInstance().currentConventionString.isEmpty()) {
            pagerTabs.add(Const.SHOW_CONVENTION)
        } else if (conventionList.size > 0) {
            pagerTabs.add(Const.SHOW_CONVENTION)
        }

        view?.initPager(pagerTabs, conventionIds)

        // Tabs appear only for more than one tab with communities present, and the slide-out menu
        // is then disabled so swipes reach the pager.
        if (communities.size > 0 && pagerTabs.size > 1) {
            mViewController.setSlideOutMenuEnabled(false)
            view?.initTabs()
        } else {
            view?.hideTabs()
        }

        // The title defaults to the first page's title, and it is null if the view is absent.
        mTitleName = view?.getPagerTitle(0)
    }

    companion object {
        private val TAG = ConventionOverviewFragment::class.java.getSimpleName()
    }
}
