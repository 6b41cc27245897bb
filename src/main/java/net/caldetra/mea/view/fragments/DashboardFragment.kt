/*
 * Shows the dashboard as tiles read from DashboardQueries, laid out either full width or in pairs
 * of half-width slots. onCreateView registers for color and notification updates and reads whether
 * the screen was opened from sync. onStart creates the TileCreator, may redirect to convention
 * privacy setup, then either checks the app version or pulls notifications before building the
 * tiles in updateView. A successful notification pull rebuilds the tiles again, and
 * notification-opened events start another pull. onPause pauses the tile runnables, and
 * onDestroyView kills them and undoes the registrations from onCreateView.
 */
package net.caldetra.mea.view.fragments

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.constants.NotificationConst
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.NotificationController
import net.caldetra.mea.controll.manager.UpdateManager
import net.caldetra.mea.database.customQueries.DashboardQueries
import net.caldetra.mea.database.customQueries.NotificationQueries
import net.caldetra.mea.interfaces.INotification
import net.caldetra.mea.interfaces.UpdateColorsNotifier
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.TileCreator
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

class DashboardFragment : MeaFragment(), UpdateColorsNotifier, INotification.INotificationView {

    private val TAG = DashboardFragment::class.java.simpleName
    private val mDashboardQueries = DashboardQueries.getInstance()
    private var mTileCreator: TileCreator? = null
    /**
     * Read from the "fromSyncscreen" argument; onStart uses it to choose between pulling
     * notifications and checking the app version.
     */
    private var mFromSync = false
    /**
     * mFrame and mTileSlot carry the open two-slot row and its current slot from one loop pass in
     * updateView to the next.
     */
    private lateinit var mFrame: LinearLayout
    private lateinit var mTileSlot: LinearLayout
    /**
     * Half the screen width divided by 1.231, truncated; for example a screenWidth of 1080 gives
     * 540 / 1.231 = 438.67, so 438 px.
     */
    private val mTileHeight = ((AppSettings.screenWidth / 2).toDouble() / 1.231).toInt()

    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Color listener added here is removed in onDestroyView; updateAll applies the current
        // colors immediately.
        allowColoringStatusBarByParent = false
        mColors.addUpdateColorsNotifier(this);
        mColors.updateAll()

        // Paired with removeNotificationViewListener in onDestroyView.
        NotificationController.getInstance().addNotificationViewListener(this)

        val bundle = arguments
        if (bundle != null)
            mFromSync = bundle.getBoolean("fromSyncscreen", false)

        return inflater.inflate(R.layout.dashboard_fragment, container, false)

    }

    override fun onStart() {
        Log.d(TAG, "onStart")
        super.onStart()

        mPiwikTracker.trackScreenView("dashboard", null, mActivity.applicationContext)

        setTitle(L.get(LKey.DASHBOARD_NAV_ITEM_TITLE))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = mActivity.getWindow()
            window.statusBarColor = mColors.corporateColorDark
        }


        val layoutInflater = mActivity.layoutInflater
        // Recreated on every onStart and bound to tilesContainer; view!! requires onCreateView to
        // have returned a view.
        mTileCreator = TileCreator(layoutInflater,
                view!!.findViewById<View>(R.id.tilesContainer) as LinearLayout,
                mActivity)

        // A logged-in profile without a convention setup timestamp is sent to
        // SetupConventionPrivacy, and the return skips tile building and the beacon steps.
        if (UserManager.isLoggedIn()){
            val profile: Profile = UserPreferences.profile!!
            if(profile.conventionSetupCompleteUnixTS == null){
                mViewController.changeFragment(SetupConventionPrivacy(), false, true)
                return
            }
        }

        // After sync, notifications are pulled and the tiles are rebuilt when the pull succeeds;
        // otherwise only the version check runs.
        if (!mFromSync) {
            UpdateManager.checkVersion()
        } else {
            sendNotificationRequest()
        }

        // Builds the tiles from local data at once, without waiting for any network result.
        updateView()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            reInitBeaconController()
        }
        showBeaconPopUps()
    }

    private fun updateView() {
        Log.d(TAG, "updateView")
        // Guards calls arriving from network callbacks after the view is gone.
        if (view == null)
            return

        enableMenuButton()

        // Tiles of these types span the full width and go straight into tilesContainer; every
        // other type is placed in a slot of a two-tile row frame.
        val tileTypesWithoutAlignment =
                listOf("header", "exhibitor", "person", "persons", "notification", "custom_2x1")

        view!!.findViewById<LinearLayout>(R.id.tilesContainer)!!.setBackgroundColor(mColors.dashboardBackgroundColor)
        // Clearing the container and killing the old runnables first lets repeated rebuilds start
        // from an empty container instead of stacking new tiles onto the old ones.
        view!!.findViewById<LinearLayout>(R.id.tilesContainer)!!.removeAllViews()
        mTileCreator?.killAllRunnables()
        if (view == null || mActivity.isDestroyed) {
            return
        }
        val dashboardItems = mDashboardQueries.dashboard
        // true while a frame's left slot is filled and its right slot awaits the next tile
        var rowOpen = false

        for (i in dashboardItems.indices) {
            val tile = dashboardItems[i]

            // use 2 Slots - create here
            if (!tileTypesWithoutAlignment.contains(tile.type)) {
                //Row Tile left
                if (!rowOpen) {
                    val layoutInflater = mActivity.layoutInflater
                    mFrame = layoutInflater.inflate(R.layout.dashboard_2_tiles_frame,
                            view!!.findViewById<View>(R.id.dashboardLayout) as ViewGroup, false) as LinearLayout
                    mFrame.layoutParams.height = mTileHeight
                    mTileSlot = mFrame.findViewById<View>(R.id.leftTile) as LinearLayout
                    // The row stays open for a right-hand partner only if this sort is even, a
                    // next item exists, its sort is exactly one higher, and it is also a slot
                    // type. Example: agenda tiles at sorts 4 and 5 share one frame. A tile at sort
                    // 5 followed by sort 6 sits alone in a left slot, because its sort is odd.
                    rowOpen = tile.sort % 2 == 0 && i < dashboardItems.size - 1 && tile.sort + 1 == dashboardItems[i + 1].sort &&
                            !tileTypesWithoutAlignment.contains(dashboardItems[i + 1].type)
                    // row tile right
                } else {
                    // The second tile of a pair fills the right slot, and the row closes.
                    mTileSlot = mFrame.findViewById<View>(R.id.rightTile) as LinearLayout
                    rowOpen = false
                }
            }

            when (tile.type) {
                "header" -> view!!.findViewById<LinearLayout>(R.id.tilesContainer).addView(mTileCreator?.createHeaderTile(tile))
                "qrcode" -> mTileSlot.addView(mTileCreator?.createQRCodeTile(tile))
                "exhibitor", "person" -> view!!.findViewById<LinearLayout>(R.id.tilesContainer).addView(mTileCreator?.createSliderTile(tile))
                "agenda" -> mTileSlot.addView(mTileCreator?.createScheduleTile(tile))
                "notification" -> view!!.findViewById<LinearLayout>(R.id.tilesContainer).addView(mTileCreator?.createNotificationTile(tile))
                "sponsors" -> mTileSlot.addView(mTileCreator?.createSponsorTile(tile))
                "gallery" -> mTileSlot.addView(mTileCreator?.createGalleryTile(tile))
                "voting" -> mTileSlot.addView(mTileCreator?.createVotingTile(tile))
                "custom" -> mTileSlot.addView(mTileCreator?.createCustomTile(tile))
                "custom_2x1" -> view!!.findViewById<LinearLayout>(R.id.tilesContainer).addView(mTileCreator?.createCustomTile(tile))
                "html" -> mTileSlot.addView(mTileCreator?.createHtmlTile(tile))
            }

            // add the finished row frame to the container
            if (!tileTypesWithoutAlignment.contains(tile.type) && !rowOpen) {
                // A frame is attached once its row is closed: either after a left tile that has no
                // partner, or after the right tile is filled.
                view!!.findViewById<LinearLayout>(R.id.tilesContainer).addView(mFrame)
            }

        }
    }

    /**
     * Pulls only when canPullNotifications allows it and a current convention is set, and records
     * the pull time before the request. Pending read statuses are sent first instead of a fetch.
     * Either success callback rebuilds the tiles, and failures are ignored.
     */
    private fun sendNotificationRequest() {
        mGlobalPreferences.getLastNotificationPull(mGlobalPreferences.getCurrentConventionString())
        if (mGlobalPreferences.canPullNotifications() && !mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            mGlobalPreferences.setLastNotificationPull(mGlobalPreferences.getCurrentConventionString())
            if (NotificationQueries.getInstance().needSyncNotifications.size > 0) {
                net.caldetra.mea.controll.refac.NotificationController.sendNotificationReadStatus(
                    mGlobalPreferences.currentConventionString,
                    { updateView() },
                    { }
                )
            } else {
                net.caldetra.mea.controll.refac.NotificationController.fetchNotifications(
                    mGlobalPreferences.currentConventionString,
                    { updateView() },
                    { }
                )
            }
        }
    }

    @Deprecated("iBeacons officially not supported - since v2.35")
    private fun showBeaconPopUps() {
        // The positioning info needs a Bluetooth adapter and is shown once, because
        // isBeaconInfoShowed is set before the fragment is added.
        if (mGlobalPreferences.isBeaconEnabled && BluetoothAdapter.getDefaultAdapter() != null && !mGlobalPreferences.isBeaconInfoShowed) {
            mGlobalPreferences.isBeaconInfoShowed = true
            // Re-enables the menu button when the positioning info is dismissed.
            val positioningFragment = PositioningFragment(DialogInterface.OnDismissListener { enableMenuButton() })
            mViewController.addFragment(positioningFragment, false, false, false)
        }
    }


    @Deprecated("iBeacons officially not supported - since v2.35")
    private fun reInitBeaconController() {
        // Reinitializes only when Main reports that the beacon controller is not yet initialized.
        if (!(Controller.getInstance().currentApplication as Main).isBeaconControllerInit) {
            (Controller.getInstance().currentApplication as Main).reInitBeaconController()
        }
    }

    override fun onNotificationOpened(viewType: NotificationConst.NotificationViewType?) {
        // Posted to the UI thread because a successful pull leads to updateView, which changes
        // views.
        mActivity.runOnUiThread { sendNotificationRequest() }
    }

    override fun onNotificationClosed(viewType: NotificationConst.NotificationViewType?) {

    }

    override fun onNotificationViewAlreadyInUse(viewType: NotificationConst.NotificationViewType?) {

    }

    /**
     * Pauses the tile runnables; killAllRunnables is left to updateView and onDestroyView.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        hideSmallSpinner()
        mTileCreator?.pauseAllRunnables()
        super.onPause()
    }

    /**
     * Undoes the listener registrations made in onCreateView, kills the tile runnables, and
     * unblocks all notifications.
     */
    override fun onDestroyView() {
        mColors.removeUpdateColorsNotifier(this);
        mTileCreator?.killAllRunnables()
        NotificationController.getInstance().unblockAllNotifications()
        NotificationController.getInstance().removeNotificationViewListener(this)
        MainMenuFragment.removeMenuNotifier(this)
        super.onDestroyView()
    }
}
