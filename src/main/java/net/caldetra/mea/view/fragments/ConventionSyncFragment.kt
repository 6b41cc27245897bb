/*
 * Shows the screen that syncs a convention's data before entering it, with three circular progress
 * indicators for app structure, event data and person data. onStart restores each step's stored
 * percentage from global preferences and styles the views; onResume then decides, step by step,
 * whether that step is already done or must be fetched. Fetching runs as a chain: offline data,
 * then versions, then persons. Each update method stores its progress and marks its step finished
 * at 100. redirectToDashboard acts only once all three flags are set: it records the convention as
 * synced and, after a three-second countdown, replaces this screen with the dashboard.
 */
package net.caldetra.mea.view.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.joshdholtz.sentry.Sentry

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.controll.refac.OfflineDataController
import net.caldetra.mea.controll.refac.PersonController
import net.caldetra.mea.controll.refac.VersionController
import net.caldetra.mea.controll.refac.user.UserDataController
import net.caldetra.mea.database.customQueries.NewsQueries
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.interfaces.EnteringConventionCallback
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.EnterConventionProfileHelper
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.CircularProgressBar
import net.caldetra.mea.view.customViews.text.MeaMediumTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment

/**
 * enterCallback is optional. enteringComplete is called when the countdown opens the dashboard,
 * and enteringFailed when the user leaves through a snackbar's convention-list action. Both calls
 * are skipped when the callback is null.
 */
class ConventionSyncFragment(var enterCallback: EnteringConventionCallback? = null) : MeaFragment(), BackButtonListener {

    private val TAG = ConventionSyncFragment::class.java.simpleName

    /**
     * These are the last known percentages, 0 to 100, for the three steps. onStart loads them from
     * global preferences, so a screen recreated mid-sync starts from the stored values rather than
     * from zero.
     */
    private var mAppProgress : Int = 0
    private var mEventProgress : Int = 0
    private var mPersonProgress : Int = 0

    /**
     * This is set to true when the user taps Retry on a snackbar. If the next failure arrives
     * while it is true, a server-error snackbar is shown whose only action leads back to the
     * convention list, so each step gets one retry. Successful offline and version fetches reset
     * it to false.
     */
    var mIsRetry : Boolean = false

    /**
     * redirectToDashboard requires all three flags to be true. onResume sets them directly when a
     * step is known to be done. The update methods also set them at progress 100 or above, but
     * only while the fragment is visible.
     */
    private var mAppProgressFinished : Boolean = false
    private var mEventProgressFinished : Boolean = false
    private var mPersonProgressFinished : Boolean = false

    /**
     * This flag stops redirectToDashboard from starting a second countdown. onPause clears it
     * together with the timer, so a later onResume can start the redirect again.
     */
    private var mRedirectStarted : Boolean = false
    /**
     * This holds the countdown Handler so that onPause can drop its pending ticks.
     */
    private var mRedirectTimer : Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sync_conventiondata_layout, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Each getter returns the value that the matching update method last stored with its
        // setter.
        mAppProgress = mGlobalPreferences.getSyncProgressAppData()
        mEventProgress = mGlobalPreferences.getSyncProgressOfflineData()
        mPersonProgress = mGlobalPreferences.getSyncProgressPersonData()

        view!!.findViewById<MeaRegularTextView>(R.id.syncLabel).setTextColor(mColors!!.corporateLinkColor)
        view!!.findViewById<MeaRegularTextView>(R.id.syncLabel).setTypeface(TypeFaces.mBold)
        view!!.findViewById<MeaRegularTextView>(R.id.syncLabel).setText(L.get(LKey.GENERAL_LBL_SYNC))

        AccessibilityHelper.requestFocus(view!!.findViewById(R.id.syncLabel))

        view!!.findViewById<MeaRegularTextView>(R.id.pleaseWaitLabel).setTextColor(mColors!!.corporateLinkColor)
        view!!.findViewById<MeaRegularTextView>(R.id.pleaseWaitLabel).setTypeface(TypeFaces.mItalic)
        view!!.findViewById<MeaRegularTextView>(R.id.pleaseWaitLabel).setText(L.get(LKey.GENERAL_LBL_PLEASE_WAIT))

        // Only the indeterminate drawable is tinted, because the top spinner has no determinate
        // progress.
        view!!.findViewById<ProgressBar>(R.id.syncProgressCircle).indeterminateDrawable.setColorFilter(mColors!!.corporateLinkColor, PorterDuff.Mode.SRC_ATOP)

        view!!.findViewById<RelativeLayout>(R.id.bottomLayout).setBackgroundColor(mColors!!.corporateBackgroundColor)

        //App Structure Progress
        view!!.findViewById<MeaMediumTextView>(R.id.appStructureLabel).setText(L.get(LKey.GENERAL_LBL_APP_STRUCTURE))
        view!!.findViewById<MeaMediumTextView>(R.id.appStructureLabel).setTextColor(mColors!!.corporateContrastColor)

        view!!.findViewById<CircularProgressBar>(R.id.appStructureProgressBar).setProgressbarColor(mColors!!.corporateContrastColor)
        view!!.findViewById<MeaRegularTextView>(R.id.appStructureProgressLabel).setTextColor(mColors!!.corporateContrastColor)
        view!!.findViewById<ImageView>(R.id.appStructureCheckmark).setColorFilter(mColors!!.corporateContrastColor, PorterDuff.Mode.SRC_ATOP)
        // At 100 the checkmark replaces the numeric label, so it is given the same value as its
        // accessibility text.
        view!!.findViewById<ImageView>(R.id.appStructureCheckmark).contentDescription = "100"

        // This stores the value again and redraws the bar. The drawing happens only when isVisible
        // is true, but the value is stored either way.
        updateAppStructureProgress(mAppProgress)

        // Event Progress
        view!!.findViewById<MeaMediumTextView>(R.id.eventLabel).setText(L.get(LKey.GENERAL_LBL_EVENT_DATA))
        view!!.findViewById<MeaMediumTextView>(R.id.eventLabel).setTextColor(mColors!!.corporateContrastColor)
        view!!.findViewById<CircularProgressBar>(R.id.eventProgressBar).setProgressbarColor(mColors!!.corporateContrastColor)
        view!!.findViewById<MeaRegularTextView>(R.id.eventProgressLabel).setTextColor(mColors!!.corporateContrastColor)
        view!!.findViewById<ImageView>(R.id.eventCheckmark).setColorFilter(mColors!!.corporateContrastColor, PorterDuff.Mode.SRC_ATOP)
        view!!.findViewById<ImageView>(R.id.eventCheckmark).contentDescription = "100"

        updateEventDataProgress(mEventProgress)

        // Person Progress
        view!!.findViewById<MeaMediumTextView>(R.id.personLabel).setText(L.get(LKey.GENERAL_LBL_PERSON_DATA))
        view!!.findViewById<MeaMediumTextView>(R.id.personLabel).setTextColor(mColors!!.corporateContrastColor)
        view!!.findViewById<CircularProgressBar>(R.id.personProgressBar).setProgressbarColor(mColors!!.corporateContrastColor)
        view!!.findViewById<MeaRegularTextView>(R.id.personProgressLabel).setTextColor(mColors!!.corporateContrastColor)
        view!!.findViewById<ImageView>(R.id.personCheckmark).setColorFilter(mColors!!.corporateContrastColor, PorterDuff.Mode.SRC_ATOP)
        view!!.findViewById<ImageView>(R.id.personCheckmark).contentDescription = "100"

        updatePersonDataProgress(mPersonProgress)

        // The slide-out menu is disabled while syncing. redirectToDashboard rebuilds the main menu
        // before leaving.
        ViewController.getInstance().setSlideOutMenuEnabled(false)

        var topLayout : RelativeLayout = view!!.findViewById<RelativeLayout>(R.id.topLayout)
        var topParams = topLayout.layoutParams
        // The top area takes 40% of the screen height and the bottom area 60%. For example, on a
        // 1920-pixel screen they get 768 and 1152 pixels.
        topParams.height = (AppSettings.screenHeight * 0.4).toInt()

        var bottomParams = view!!.findViewById<RelativeLayout>(R.id.bottomLayout).layoutParams
        bottomParams.height = (AppSettings.screenHeight * 0.6).toInt()

        var imageView : ImageView = view!!.findViewById<ImageView>(R.id.cloudsImageView)

        // The clouds image is centred on the line between the two areas, at 40% of the screen
        // height. On tablets the drawable's own height is used. On phones its height is first
        // scaled to the screen width.
        if (Utils.isTablet(Controller.getInstance().currentActivity)) {
            var params = imageView.layoutParams as RelativeLayout.LayoutParams
            var dim = imageView.drawable
            params.topMargin = ((AppSettings.screenHeight * 0.4) - (dim.intrinsicHeight / 2)).toInt()
        } else {
            var d = imageView.drawable
            // height of the clouds image when scaled to the screen width
            val Height = d.intrinsicHeight * AppSettings.screenWidth / d.intrinsicWidth

            var params = imageView.layoutParams as RelativeLayout.LayoutParams
            // Worked example: screen 1080x1920 and drawable 540x200 gives Height = 200*1080/540 =
            // 400, so the top margin is 768 - 200 = 568.
            params.topMargin = ((AppSettings.screenHeight * 0.4) - (Height / 2)).toInt()
        }
    }



    override fun onResume() {
        super.onResume()

        // With no current convention there is nothing to sync, so the overview is shown instead.
        if (GlobalPreferences.getInstance().currentConventionLong == null){
            mViewController!!.changeFragment(ConventionOverviewFragment(), false, false)
        } else {

            // If the convention config is not marked synced, the app-structure step counts as done
            // only when its stored progress is exactly 100. Otherwise it is left as is, and
            // nothing in this method starts a fetch for it.
            if (!GlobalPreferences.getInstance().isConventionConfigSync(GlobalPreferences.getInstance().currentConventionString)){
                if (GlobalPreferences.getInstance().syncProgressAppData.equals(100)){
                    mAppProgress = 100
                    mAppProgressFinished = true
                    updateAppStructureProgress(mAppProgress)
                }
            } else {
                mAppProgress = 100
                mAppProgressFinished = true
                updateAppStructureProgress(mAppProgress)
            }

            // When versionOffline equals -1 and the stored event progress is not 100, the fetch
            // chain starts here. Any other versionOffline value, or a stored 100, marks the event
            // step done without a request.
            if (GlobalPreferences.getInstance().versionOffline.equals(-1)) {
                if (!GlobalPreferences.getInstance().syncProgressOfflineData.equals(100)) {
                    sendOfflineDataRequest()
                } else {
                    mEventProgress = 100
                    mEventProgressFinished = true
                    updateEventDataProgress(mEventProgress)
                }
            } else {
                mEventProgress = 100
                mEventProgressFinished = true
                updateEventDataProgress(mEventProgress)
            }

            val personQuery = PersonQueries ()

            // Person data counts as present when the database has a timestamp for the current
            // convention.
            if (!personQuery.ConventionTimestampExists(GlobalPreferences.getInstance().currentConventionLong)){
                if (!GlobalPreferences.getInstance().syncProgressPersonData.equals(100)) {
                    // The person fetch starts here only if the event step was marked finished
                    // above. Otherwise it runs later, at the end of the chain started by
                    // sendOfflineDataRequest.
                    if (mEventProgressFinished) {
                        sendPersonRequest()
                    }
                } else {
                    mPersonProgress = 100
                    mPersonProgressFinished = true
                    // The person branches pass their value to updatePersonDataProgress, which
                    // persists it as the person progress.
                    updatePersonDataProgress(mPersonProgress)
                }
            } else {
                mPersonProgress = 100
                mPersonProgressFinished = true
                updatePersonDataProgress(mPersonProgress)
            }
            // Tries the redirect once the person step is settled; it does nothing until all three
            // steps are finished.
            redirectToDashboard()

            //convention already synced: mark all 3 progressbars as finished
            if (GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().currentConventionString)){
                mPersonProgress = 100
                mAppProgress = 100
                mEventProgress = 100

                mAppProgressFinished= true
                mPersonProgressFinished= true
                mEventProgressFinished= true

                // For an already-synced convention, a logged-in user's profile is requested first.
                // A failure leads back to the overview and a success redirects. The three flags
                // are set just above, so the redirect passes its all-finished check.
                if(UserManager.isLoggedIn()){
                    EnterConventionProfileHelper.sendProfileRequest(object : EnterConventionProfileHelper.RequestFeedback {
                        override fun onFailed() {
                            ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, false)
                        }

                        override fun onSuccess() {
                            redirectToDashboard()
                        }
                    })

                }else{
                    redirectToDashboard()
                }
            }
        }
    }

    /**
     * Leaving the screen cancels any pending countdown tick. It also resets the started flag so
     * the redirect can run again on the next onResume instead of staying blocked.
     */
    override fun onPause() {
        super.onPause()
        mRedirectTimer?.removeCallbacksAndMessages(null)
        mRedirectTimer = null
        mRedirectStarted = false
    }

    /**
     * This fetches the convention's offline data with the NOTIFICATION loading type. On success it
     * clears mIsRetry and continues with sendVersionRequest. An error code of 400 or 401 returns
     * straight to the overview. Any other error shows an indefinite snackbar: the first offers
     * Retry, and a failure after a retry offers only the way back to the convention list.
     */
    fun sendOfflineDataRequest(){
        OfflineDataController.fetchOfflineData(GlobalPreferences.getInstance().currentConventionString, eLoadingType.NOTIFICATION,
                { _ ->
                    mIsRetry = false
                    sendVersionRequest()
                }
                , { errorCode ->
            if (errorCode != 400 && errorCode != 401) {

                if (!mIsRetry) {
                    val snackbar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.syncLayout), L.get(LKey.LOGIN_ALERT_MSG_NO_SERVER), Snackbar.LENGTH_INDEFINITE)

                    snackbar.setAction(L.get(LKey.GENERAL_BTN_RETRY), object : View.OnClickListener {
                        override fun onClick(view: View) {

                            mIsRetry = true
                            sendOfflineDataRequest()
                        }
                    })
                    snackbar.show()

                } else {
                    val snackbar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.syncLayout), L.get(LKey.LOGIN_ALERT_MSG_SERVER_ERROR), Snackbar.LENGTH_INDEFINITE)

                    snackbar.setAction(L.get(LKey.GENERAL_BTN_TO_CONVENTION_LIST), object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The convention-list action does something only while a current
                            // convention string is set. It clears the convention history and the
                            // current convention, refreshes colors and localization, reports
                            // enteringFailed and shows the overview. A second tap after the
                            // convention was cleared does nothing.
                            if(mGlobalPreferences.getCurrentConventionString().length != 0){
                                mGlobalPreferences.clearConventionHistory()
                                mGlobalPreferences.setCurrentConvention("")
                                MeaColor.getInstance().updateAll()
                                L.resetLocalization()
                                enterCallback?.enteringFailed()

                                mViewController!!.changeFragment(ConventionOverviewFragment(), false, false)

                            }
                        }
                    })
                    snackbar.show()
                }

            } else {
                ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, false)
            }
        }

        )
    }

    /**
     * This is the second link of the chain and has the same error handling as
     * sendOfflineDataRequest. On success it clears mIsRetry and moves on to sendPersonRequest.
     */
    fun sendVersionRequest(){
        Log.d(TAG ,"sendVersionRequest")
        VersionController.fetchConventionVersions(GlobalPreferences.getInstance().currentConventionString, { _ ->
            mIsRetry = false
            sendPersonRequest()
        }, { errorCode ->

            if (errorCode != 400 && errorCode != 401) {

                if (!mIsRetry) {
                    val snackbar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.syncLayout), L.get(LKey.LOGIN_ALERT_MSG_NO_SERVER), Snackbar.LENGTH_INDEFINITE)

                    snackbar.setAction(L.get(LKey.GENERAL_BTN_RETRY), object : View.OnClickListener {
                        override fun onClick(view: View) {
                            mIsRetry = true
                            sendVersionRequest()
                        }
                    })
                    snackbar.show()
                } else {
                    val snackbar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.syncLayout), L.get(LKey.LOGIN_ALERT_MSG_SERVER_ERROR), Snackbar.LENGTH_INDEFINITE)

                    snackbar.setAction(L.get(LKey.GENERAL_BTN_TO_CONVENTION_LIST), object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (mGlobalPreferences.getCurrentConventionString().length != 0) {
                                mGlobalPreferences.clearConventionHistory()
                                mGlobalPreferences.setCurrentConvention("")
                                MeaColor.getInstance().updateAll()
                                L.resetLocalization()
                                enterCallback?.enteringFailed()

                                mViewController!!.changeFragment(ConventionOverviewFragment(), false, false)

                            }
                        }

                    })
                    snackbar.show()
                }
            } else {
                ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, false)
            }
        })
    }

    /**
     * This is the last link of the chain, with the same 400/401 and retry handling as the others.
     * On success, a logged-in user's profile is requested before redirecting, and a profile
     * failure returns to the overview. redirectToDashboard still does nothing unless all three
     * finished flags are set.
     */
    fun sendPersonRequest(){
        Log.d(TAG ,"sendPersonRequest")
        PersonController.fetchPersons(mGlobalPreferences.getCurrentConventionString(), { _ ->
            if(UserManager.isLoggedIn()){
                EnterConventionProfileHelper.sendProfileRequest(object : EnterConventionProfileHelper.RequestFeedback {
                    override fun onFailed() {
                        ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, false)
                    }

                    override fun onSuccess() {
                        redirectToDashboard()
                    }
                })

            }else{
                redirectToDashboard()
            }

        }, { errorCode ->

            if (errorCode != 400 && errorCode != 401) {

                if (!mIsRetry) {
                    val snackbar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.syncLayout), L.get(LKey.LOGIN_ALERT_MSG_NO_SERVER), Snackbar.LENGTH_INDEFINITE)

                    snackbar.setAction(L.get(LKey.GENERAL_BTN_RETRY), object : View.OnClickListener {
                        override fun onClick(view: View) {

                            mIsRetry = true
                            sendPersonRequest()
                        }
                    })
                    snackbar.show()
                } else {
                    val snackbar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.syncLayout), L.get(LKey.LOGIN_ALERT_MSG_SERVER_ERROR), Snackbar.LENGTH_INDEFINITE)

                    snackbar.setAction(L.get(LKey.GENERAL_BTN_TO_CONVENTION_LIST), object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (mGlobalPreferences.getCurrentConventionString().length != 0) {
                                mGlobalPreferences.clearConventionHistory()
                                mGlobalPreferences.setCurrentConvention("")
                                MeaColor.getInstance().updateAll()
                                L.resetLocalization()
                                enterCallback?.enteringFailed()

                                mViewController!!.changeFragment(ConventionOverviewFragment(), false, false)

                            }
                        }
                    })
                    snackbar.show()
                }
            } else {
                ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, false)
            }
        })
    }

    /**
     * The progress is stored before the visibility check, so it survives even if nothing is drawn.
     * The views are then updated through Utils.runInUiThread. For example, 45 sets the bar to 45
     * and the label to "45". A value of 100 or more hides the label, shows the checkmark, sets the
     * finished flag and tries the redirect. Unlike the event and person versions, this method
     * calls redirectToDashboard itself.
     */
    fun updateAppStructureProgress(progress: Int) {
        mGlobalPreferences.setSyncProgressAppData(progress)
        if(isVisible && view!!.findViewById<CircularProgressBar>(R.id.appStructureProgressBar) != null) {
            Utils.runInUiThread(Runnable {
                view!!.findViewById<CircularProgressBar>(R.id.appStructureProgressBar).setProgress(progress.toFloat())
                view!!.findViewById<MeaRegularTextView>(R.id.appStructureProgressLabel).setText(progress.toString())

                if (progress >= 100) {
                    view!!.findViewById<MeaRegularTextView>(R.id.appStructureProgressLabel).setVisibility(View.GONE)
                    view!!.findViewById<ImageView>(R.id.appStructureCheckmark).setVisibility(View.VISIBLE)
                    mAppProgressFinished = true
                    redirectToDashboard()
                }
            })
        }
    }

    /**
     * From 100 up, the bar is drawn at 100 even if a larger value is passed, for example 120. The
     * stored value is the raw progress. Below 100, the bar and label show the value as given.
     * Reaching 100 sets the finished flag but does not redirect; that is left to the callers.
     */
    fun updateEventDataProgress(progress: Int) {
        mGlobalPreferences.setSyncProgressOfflineData(progress)
        if(isVisible && view!!.findViewById<CircularProgressBar>(R.id.eventProgressBar) != null) {
            Utils.runInUiThread(Runnable {
                // The checkmark is switched on whenever progress reaches 100, including the
                // finished state set by onResume before calling this.
                if (progress >= 100) {
                    view!!.findViewById<CircularProgressBar>(R.id.eventProgressBar).setProgress(100f)
                    view!!.findViewById<MeaRegularTextView>(R.id.eventProgressLabel).setVisibility(View.GONE)
                    view!!.findViewById<ImageView>(R.id.eventCheckmark).setVisibility(View.VISIBLE)
                    mEventProgressFinished = true
                } else {
                    view!!.findViewById<CircularProgressBar>(R.id.eventProgressBar).setProgress(progress.toFloat())
                    view!!.findViewById<MeaRegularTextView>(R.id.eventProgressLabel).setText(progress.toString())
                }
            })
        }
    }

    /**
     * This follows the same rules as updateEventDataProgress: it stores the raw value, caps the
     * drawn bar at 100, sets the finished flag at 100 or more and does not redirect.
     */
    fun updatePersonDataProgress(progress: Int) {
        mGlobalPreferences.setSyncProgressPersonData(progress)
        if(isVisible && view!!.findViewById<CircularProgressBar>(R.id.personProgressBar) != null) {
            Utils.runInUiThread(Runnable {
                if (progress >= 100) {
                    view!!.findViewById<CircularProgressBar>(R.id.personProgressBar).setProgress(100f)
                    view!!.findViewById<MeaRegularTextView>(R.id.personProgressLabel).setVisibility(View.GONE)
                    view!!.findViewById<ImageView>(R.id.personCheckmark).setVisibility(View.VISIBLE)
                    mPersonProgressFinished = true
                } else {
                    view!!.findViewById<CircularProgressBar>(R.id.personProgressBar).setProgress(progress.toFloat())
                    view!!.findViewById<MeaRegularTextView>(R.id.personProgressLabel).setText(progress.toString())
                }
            })
        }
    }

    fun redirectToDashboard() {
        // Every call path lands here, including each progress update at 100. The all-finished
        // check and the started flag below limit the redirect to a single run once the full sync
        // is done.
        if(isVisible) {
            // The checks happen in this order: the fragment must be visible, all three steps must
            // be finished, and no redirect may have started yet. Setting the flag first stops a
            // second call from starting another countdown.
            if (mAppProgressFinished && mEventProgressFinished && mPersonProgressFinished && !mRedirectStarted) {
                mRedirectStarted = true
                Utils.runInUiThread(Runnable { view!!.findViewById<ProgressBar>(R.id.syncProgressCircle).setVisibility(View.GONE) })

                // If the main menu was already built it is reset first, so setupMenu always builds
                // it for the convention being entered.
                if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                    MainMenuFragment.getInstance().resetMenu()
                    MainMenuFragment.reset()
                }
                MainMenuFragment.getInstance().setupMenu()

                if (UserManager.isLoggedIn()) {
                    // This requires a stored profile whenever the user is logged in. Its setup
                    // timestamp sets the initial read status of the news.
                    val withTime = UserPreferences.getProfile()!!.setupCompleteTimestamp

                    NewsQueries.getInstance().initialNewsReadStatus(withTime)
                    UserDataController.syncUserData()
                    mGlobalPreferences.setNeedNewsSync(mGlobalPreferences.getCurrentConventionString(), false)
                }

                // Both marks are stored before the countdown. A later onResume for this convention
                // therefore takes the already-synced path, and the app-structure check sees the
                // config as synced.
                mGlobalPreferences.setConventionSync(true, mGlobalPreferences.getCurrentConventionString())
                mGlobalPreferences.setConventionConfigSync(true, mGlobalPreferences.getCurrentConventionString())

                val myTimer = Handler()
                mRedirectTimer = myTimer
                // The countdown runs at once and then once a second. With counter starting at 3,
                // the ticks append 3, 2 and 1 to the redirect label. The fourth tick, about three
                // seconds in, finds 0 and switches to the dashboard. onPause removes the pending
                // ticks, so leaving early cancels the switch.
                myTimer.post(object : Runnable {
                    var counter = 3
                    override fun run() {
                        if (counter != 0) {
                            val syncLabel = view!!.findViewById<MeaRegularTextView>(R.id.syncLabel)
                            if (syncLabel != null) {
                                syncLabel.setText(L.get(LKey.GENERAL_LBL_SYNC_COMPLETE))
                            }

                            val pleaseWaitLabel = view!!.findViewById<MeaRegularTextView>(R.id.pleaseWaitLabel)
                            if (pleaseWaitLabel != null) {
                                pleaseWaitLabel.setText(L.get(LKey.GENERAL_LBL_REDIRECT) + counter)
                            }
                            counter--
                            myTimer.postDelayed(this, 1000)
                        } else {
                            Sentry.addBreadcrumb("ConventionSync", "close ConventionSyncFragment")
                            // The back stack is cleared before the dashboard is shown. The
                            // dashboard receives fromSyncscreen = true in its arguments, and
                            // enteringComplete is reported after the switch.
                            mViewController!!.clearBackStack()

                            val bundle = Bundle()

                            val df = DashboardFragment()
                            bundle.putBoolean("fromSyncscreen", true)
                            df.arguments = bundle

                            mViewController!!.changeFragment(df, false, false)
                            enterCallback?.enteringComplete()
                        }
                    }
                })
            }
        }
    }

    /**
     * The back button only logs a message, so it cannot leave the sync screen while syncing is
     * under way.
     */
    override fun backButtonPressed() {
        Log.d(TAG, "do nothing")
    }

    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {
    }
}
