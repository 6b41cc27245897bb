/*
 * Tracks whether a user session is active and drives login, restoration, logout and switching of
 * the per-user preference store. login records the profile, switches to its person id and marks
 * the session active only when a session id is available; logout returns to the guest id
 * "standardUser", deletes notification and user data on the UI thread and shows the splash screen.
 * switchUser is the step they share: it clears the previous real user's data, initialises
 * preferences for the new id, refreshes push registration and notifies listeners.
 */
package net.caldetra.mea.user

import com.joshdholtz.sentry.Sentry
import android.support.v7.app.AlertDialog
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.FCMController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.controll.refac.user.ProfileController
import net.caldetra.mea.database.customQueries.NotificationQueries
import net.caldetra.mea.database.customQueries.UserQueries
import net.caldetra.mea.helper.UserProfileToPerson
import net.caldetra.mea.interfaces.UserListener
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.SentryHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.util.profile.InternalUserSync
import net.caldetra.mea.view.fragments.MainMenuFragment
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment

object UserManager {
    /**
     * Set once the expired-session dialog has been shown and never reset here, so logout shows
     * that dialog at most once per process.
     */
    private var mIsDialogShown: Boolean = false
    /**
     * Held only in memory; restoreLogin rebuilds it from the stored session id and profile.
     */
    private var mLoggedIn: Boolean = false
    /**
     * Listeners are only ever added and are called synchronously on each user switch.
     */
    private val userListeners = mutableListOf<UserListener>()

    private val TAG = UserManager::class.java.simpleName

    // Read both as a property and as isLoggedIn() by the app's Kotlin code; Java calls isLoggedIn().
    val isLoggedIn: Boolean
        @JvmName("isLoggedInProperty") get() = mLoggedIn

    fun isLoggedIn(): Boolean = mLoggedIn
    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    fun startGuestSession() {
        switchUser( "standardUser")
    }

    /**
     * The person is created and the user switched before the session check, so a login without any
     * session id still switches users and then calls logout. Example: login(null, p) with stored
     * session "abc" reuses "abc" and returns true.
     */
    fun login(sessionId: String?, profileData: Profile): Boolean {
        val builder = SentryHelper.BreadCrumbBuilder()
        builder.add("login")

        var sessionId = sessionId
        if (!Utils.hasContent(sessionId) && Utils.hasContent(UserPreferences.sessionIdentifier)) {
            // Don't overwrite session id if it is not empty
            sessionId = UserPreferences.sessionIdentifier
            Log.d(TAG, "*** Restored previous session id after setup-connection ***")
        }

        UserProfileToPerson.createPersonFromProfile(profileData)

        //make sure there is user with ID in DB
        switchUser(profileData.personId ?: throw NullPointerException())

        // store session id
        if (sessionId != null && sessionId.isNotEmpty()) {

            mLoggedIn = true

            GlobalPreferences.getInstance().setMemberIdForService(profileData.personId)

            UserPreferences.profile = (profileData)
            UserPreferences.sessionIdentifier = (sessionId)

            Sentry.addBreadcrumb("Sync", "sync db with profile")
            // The sync callback is empty, so the result of the database sync is not awaited or
            // checked.
            InternalUserSync.syncDbWithProfile(InternalUserSync.InternalUserSyncCb { })

            builder.add("login success")

            Log.d(TAG, "*** Login Success ***")
            return true
        } else {
            builder.add("no session id found")

            // Dangerous situation
            Log.d(TAG, "*** Login Failed | Profile response did not contain session id ***")

            // logout only acts when already logged in; on a first login without a session id it
            // merely logs an error.
            logout()
        }

        return false
    }

    fun restoreLogin(): Boolean {
        val sessionId = UserPreferences.sessionIdentifier
        val profile = UserPreferences.profile
        // Throws NullPointerException when no profile is stored; a successful restore also fetches
        // a fresh profile.
        val loggedIn = login(sessionId, profile ?: throw NullPointerException())

        if (loggedIn) {
            updateProfile()
        }
        Sentry.addBreadcrumb("User", "restore login " + loggedIn)
        Log.d(TAG, "*** Restore Login: $loggedIn ***")
        return loggedIn
    }

    fun updateProfile() {
        // An empty convention string selects the global profile, any other value the convention
        // profile; both fetches pass an empty callback.
        val convention = GlobalPreferences.getInstance().currentConventionString
        if (convention.isEmpty()) {
            ProfileController.fetchGlobalProfile({ }, null)
        } else {
            ProfileController.fetchConventionProfile({ }, null)
        }
    }

    fun logout() {

        // Calling logout while logged out changes nothing and only logs an error.
        if (mLoggedIn) {

            val builder = SentryHelper.BreadCrumbBuilder()
            builder.add("logout")

            Log.d(TAG, "*** Logout ***")

            // Clear session
            mLoggedIn = false
            // Switching to the guest id first clears the previous user's stored preferences before
            // the data deletion below.
            switchUser("standardUser")

            // This only happens in convention mode
            if (!GlobalPreferences.getInstance().currentConventionString.isNullOrEmpty() && MainMenuFragment.isMainMenuFragmentInitialized()){
                MainMenuFragment.getInstance().resetMenu()
                MainMenuFragment.reset()
            }

            //Execute DB RM on UI Thread because it's gonna start some UI elements

            Utils.runInUiThread(Runnable {

                    // Runs inside the Runnable passed to Utils.runInUiThread, so this cleanup may
                    // happen after logout has returned.
                    NotificationQueries.getInstance().deleteNotifications()
                    GlobalPreferences.getInstance().resetNewsSync()
                    UserQueries.getInstance().deleteAllUserData()

                // This only happens in convention mode
                if (!GlobalPreferences.getInstance().currentConventionString.isNullOrEmpty()) {
                    MainMenuFragment.clearMenuNotifiers()

                    // Have we ever been initialized?
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        // Make menu sync as soon as session is killed
                        GlobalPreferences.getInstance().setNeedProfileDBSync(true)
                        MainMenuFragment.getInstance().resetMenu()
                        MainMenuFragment.reset()
                    }

                    MeaColor.getInstance().updateAll()

                    GlobalPreferences.getInstance().clearConventionHistory()
                    GlobalPreferences.getInstance().setCurrentConvention("")
                }

                if (!mIsDialogShown) {
                    val activity = Controller.getInstance().getCurrentActivity()
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(L.get(LKey.PERSONS_LBL_EXPIRED_SESSION))
                            .setNegativeButton(L.get(LKey.GENERAL_BTN_OK), { _, _ -> })

                    val alert = builder.create()
                    alert.show()

                    mIsDialogShown = true
                }

                // Localization is reset and the back stack cleared before the splash screen is
                // shown without adding to the stack.
                L.resetLocalization()
                ViewController.getInstance().clearBackStack()
                ViewController.getInstance().changeFragment(SplashscreenGlobalFragment(), false, false)

                Log.d(TAG, "*** Session Ultimately Lost ***")

            })

        } else {
            Log.e(TAG, "User was not logged in")
        }
    }

    /**
     * Ignored while logged out. Throws NullPointerException if logged in but no profile is stored,
     * and silently drops data whose person id differs from the current one.
     */
    fun updateProfileData(loginData: Profile) {
        if (!mLoggedIn) {

            return
        }

        val newProfileId = loginData.personId
        val currentProfleId = (UserPreferences.profile ?: throw NullPointerException()).personId

        if (newProfileId == currentProfleId) {
            Sentry.addBreadcrumb("User", TAG + " update profile data")
            UserPreferences.profile = (loginData)
        }
    }

    /**
     * Does nothing when the id is unchanged. Listeners receive the previous id, which may be "" or
     * "standardUser".
     */
    fun switchUser(newMemberId: String) {
        val currentUserId = UserPreferences.getCurrentUserId()

        if (currentUserId != newMemberId) {
            Log.d("UserManager", "switch user to " + newMemberId)


            // "" (no user yet) and the guest id have no data to delete, so only a real previous
            // user is cleared.
            if (currentUserId != "" && currentUserId != "standardUser") {
                // Don't delete user data if user is standardUser
                UserPreferences.clearUser()
            }

            // Init DB
            UserPreferences.initUserPreferences(newMemberId)

            // Register CMS-live Push
            FCMController.updateCMSRegistration()

            // Called after the new user's preferences are initialised, so listeners can read the
            // new store.
            userListeners.forEach { it.userHasChanged(currentUserId, newMemberId) }

        }
    }


    fun addUserListener(listener: UserListener) {
        userListeners.add(listener)
    }

    /**
     * Matches against the expanded set, so membership in a child group also counts for each of its
     * ancestor groups.
     */
    fun isInGroup(userProfile: Profile, groupId: Long?): Boolean {
        val groupIds = resolveGroupIdsFromProfile(userProfile)
        return groupIds.contains(groupId)
    }

    /**
     * Returns an empty list when the profile is null or has no groups; otherwise each group id
     * plus all ancestors, each once.
     */
    fun resolveGroupIdsFromProfile(userProfile: Profile?): MutableList<Long?> {
        val groupIds: MutableList<Long?> = mutableListOf()

        userProfile?.groups?.takeIf { it.any() }?.also { groups ->
            for (group in groups) {
                val groupToStart = group.toLong()
                val groupIsInRelDao = DatabaseController.getDaoSession().groupIsInGroupDao
                getResolvedGroupIds(groupToStart, groupIsInRelDao, groupIds)
            }
        }

        return groupIds
    }

    /**
     * Depth-first walk upward: if group 5 has a row with parentID 2 and group 2 one with parentID
     * 1, starting at 5 yields [5, 2, 1]. The contains check skips ids already visited, so cyclic
     * relations still terminate.
     */
    private fun getResolvedGroupIds(currentGroupId: Long?, dao: GroupIsInGroupDao, _idStorage: MutableList<Long?>?) {

        // With a null list a fresh one is used and the result is lost; resolveGroupIdsFromProfile
        // always passes its list.
        val storage = _idStorage ?: mutableListOf()

        if (!storage.contains(currentGroupId)) {
            Utils.addWithoutDuplicates(currentGroupId, storage)

            val superGroups = dao.queryBuilder()
                    .where(GroupIsInGroupDao.Properties.GroupID.eq(currentGroupId))
                    .list()

            for (superGroup in superGroups) {
                getResolvedGroupIds(superGroup.parentID, dao, storage)
            }
        }
    }
}
