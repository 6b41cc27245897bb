/*
 * Shows the convention list screen and keeps its items in step with ConventionController. On
 * start, and after a swipe refresh, a redeemed event code or a finished profile fetch, the list is
 * rebuilt from the current conventionIds and isCommunity. The fragment inflates
 * ConventionListViewImpl and gives it viewListener. It answers the view's clicks by opening
 * convention details, the event code dialog or two-factor setup. conventionIds and isCommunity
 * come from the constructor used, are replaced by guest ids when no user is logged in, and are
 * carried across recreation in the saved state.
 */
package net.caldetra.mea.view.fragments.convention.detail

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.constants.Const
import net.caldetra.mea.controll.refac.user.ProfileController
import net.caldetra.mea.database.ConfigurationData
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.model.refac.eventCode.EventCodeResponse
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.Setup2FAFragment
import net.caldetra.mea.view.fragments.convention.ConventionController

class ConventionListFragment : MeaFragment {
    private var conventionQueries = ConventionQueries.getInstance()

    private var view: IConventionListView? = null
    /**
     * Gate for swipe refresh: cleared when a refresh starts, and set again after
     * Const.PULL_TO_REFRESH_TIMER, in onCreate, and after a redeemed event code.
     */
    private var ableToRefresh = true
    /**
     * "all" is the default, and updateAccessibleConventions treats it specially: for a logged-in
     * user it sends a profile request instead of narrowing the ids.
     */
    private var conventionIds = "all"
    private var isCommunity = false

    private val viewListener = object : IConventionListView.IConventionListViewListener {
        override fun onConventionClicked(id: Long) {
            ConventionController.onConventionClicked(id)
        }

        override fun onEnterEventCode() {
            openEventCodeDialog()
        }

        override fun onTwoFactorClicked() {
            mViewController.changeFragment(Setup2FAFragment(), false, false)
        }

        override fun onSwipeToRefresh() {
            if (ableToRefresh) {
                ableToRefresh = false
                //simple timer not to spam with the refresh request
                Handler().postDelayed({ ableToRefresh = true }, Const.PULL_TO_REFRESH_TIMER)


                // No new fetch is started while ConventionController reports one running.
                if (!ConventionController.isRunning) {
                    if (UserManager.isLoggedIn) {

                        // The profile fetch has its own callback that rebuilds the list,
                        // separately from the convention fetch below.
                        sendSetupRequest()
                    }
                    // The list is rebuilt from the controller only after the fetch succeeds; the
                    // spinner is stopped on both success and failure.
                    ConventionController.fetchConventions(eLoadingType.NOTIFICATION, { s ->
                        view?.toggleRefreshing(false)
                        view?.setItems(ConventionController.createConventionList(isCommunity, conventionIds))
                        Unit
                    }, {
                        view?.toggleRefreshing(false)
                        Unit
                    })
                }
            } else {
                // A swipe inside the timer window only stops the spinner, so the gesture does not
                // leave the indicator running.
                view?.toggleRefreshing(false)
            }
        }
    }

    /**
     * Community mode showing "all", unless the guest preference ids replace it.
     */
    constructor() {
        this.isCommunity = true

        if (!UserManager.isLoggedIn) {
            conventionIds = GlobalPreferences.getInstance().guestConventionIds
        }
    }

    /**
     * Limits the list to the given ids outside community mode; a guest user gets the stored guest
     * ids instead, so newConventionIds is discarded.
     */
    constructor(newConventionIds: String) {
        conventionIds = newConventionIds
        this.isCommunity = false

        if (!UserManager.isLoggedIn) {
            conventionIds = GlobalPreferences.getInstance().guestConventionIds
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mColors.updateAll()
        if (savedInstanceState != null) {
            // Restored values win over the constructor's, because Android recreates fragments
            // through the no-arg constructor, which would reset them to community mode.
            conventionIds = savedInstanceState.getString("conventionIds", conventionIds)
            isCommunity = savedInstanceState.getBoolean("isCommunity", isCommunity)
        }
        ableToRefresh = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("conventionIds", conventionIds)
        outState.putBoolean("isCommunity", isCommunity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a ConventionListViewImpl, or this cast throws.
        view = inflater.inflate(R.layout.fragment_convention_list, container, false) as ConventionListViewImpl
        view?.viewListener = viewListener

        return view as ConventionListViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        view?.isCommunity = isCommunity
        view?.initializeView(Utils.isTablet(context), conventionIds)
    }

    override fun onStart() {
        super.onStart()
        this.conventionQueries = ConventionQueries.getInstance()
        mPiwikTracker.trackScreenView("convention-list", null, mActivity.applicationContext)
        // Rebuilds the list on every start from what the controller already holds, without a
        // network request.
        view?.setItems(ConventionController.createConventionList(isCommunity, conventionIds))
    }

    override fun onPause() {
        // Stops the spinner on leaving so it is not still spinning when the screen returns.
        view?.toggleRefreshing(false)
        super.onPause()
    }

    override fun onResume() {
        ConfigurationData.setCancelImport(false)
        super.onResume()
    }

    override fun getName(): String? {
        return mName
    }

    override fun setName(name: String) {
        mName = name
    }

    /**
     * Only a successful profile fetch rebuilds the list; no failure callback is given.
     */
    fun sendSetupRequest() {
        ProfileController.fetchGlobalProfile({
            view?.setItems(ConventionController.createConventionList(isCommunity, conventionIds))
            Unit
        }, null)
    }

    fun openEventCodeDialog() {
        // Needs the fragment to be attached, since context!! throws otherwise.
        val dialog = EventCodeDialog.createDialog(context!!) { code ->
            redeemEventCode(code)
        }
        dialog.show()
    }

    private fun redeemEventCode(code: String) {
        // A failed redemption runs an empty callback, so nothing on screen changes.
        ConventionController.redeemEventCode(code, { data ->
            //event redeemed successfully
            ableToRefresh = true

            EventCodeDialog.dismiss()
            updateAccessibleConventions(data)

            Unit
        }, { })
    }

    private fun updateAccessibleConventions(data: EventCodeResponse) {
        // For a logged-in user with "all", the profile fetch decides what becomes visible.
        // Otherwise, for example for a guest with stored ids, new ids are derived from the current
        // ids and the response, and the list is rebuilt at once.
        if (conventionIds == "all" && UserManager.isLoggedIn) {
            sendSetupRequest()
        } else {
            conventionIds = ConventionController.updateVisibleConventions(conventionIds, data)
            val list = ConventionController.createConventionList(isCommunity, conventionIds)
            view?.setItems(list)
        }
    }

    companion object {

        private val TAG = "Convention"
        /**
         * Held in the companion object, so every instance shares it: setName on one fragment
         * changes getName for all.
         */
        private var mName: String? = null
    }
}
