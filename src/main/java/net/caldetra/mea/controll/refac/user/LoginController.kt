/*
 * Drives the user's session against the network API. login sends the credentials, and the status
 * code of a successful reply decides whether login finishes with the returned profile or the
 * two-factor code screen opens. A profile with an expired password is stored and its session
 * started, and the app then deep-links to the password screen instead of calling successHandler.
 * logout only tells the server, while internalLogout wipes local notifications, user data,
 * preferences and convention state and returns to the splash screen. Errors reach callers as
 * (code, error, showOffline), where showOffline is true only for a missing connection, which is
 * reported with code 0.
 */
package net.caldetra.mea.controll.refac.user

import android.os.Bundle

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.NotificationQueries
import net.caldetra.mea.database.customQueries.UserQueries
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.login.Login2FAResponse
import net.caldetra.mea.model.refac.general.login.UserLogin
import net.caldetra.mea.model.refac.profile.ProfileResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Mapper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.view.fragments.MainMenuFragment
import net.caldetra.mea.view.fragments.Setup2FACodeFragment
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment

object LoginController {

    /**
     * Success codes of the login reply; any other success code matches no branch in login, so
     * neither handler runs.
     */
    const val LOGIN_SUCCESS = 200
    const val LOGIN_2FA_NEEDED = 202

    fun login(
        user: UserLogin,
        successHandler: (profileResponse: ProfileResponse) -> Unit,
        errorHandler: (Int?, PError?, showOffline: Boolean) -> Unit
    ) {
        PCall(NetworkController.api.login(user.username, user.password))
            .apply {
                canTriggerSessionRecovery = false
                onSuccess { code, data ->
                    when (code) {
                        LOGIN_SUCCESS -> onLoginSuccess(data, successHandler)
                        // This path never calls successHandler; the flow continues in the
                        // two-factor fragment.
                        LOGIN_2FA_NEEDED -> onLogin2FANeeded(data)
                    }
                }
                onError { code, error, _ ->
                    errorHandler(code, error, false)
                }
                // Only NO_INTERNET reaches errorHandler; other execution errors call neither
                // handler.
                onExecutionError { error ->
                    if (error == eExecutionError.NO_INTERNET) {
                        errorHandler(0, null, true)
                    }
                }
                enqueue()
            }
    }

    /**
     * Both handlers are optional. This call only ends the server session, and internalLogout is
     * what clears local state.
     */
    fun logout(successHandler: (() -> Unit)? = null, errorHandler: ((Int?, PError?, Boolean) -> Unit)? = null) {
        PCall(NetworkController.api.logout())
            .apply {
                onSuccess { _, _ ->
                    successHandler?.invoke()
                }
                onError { code, error, _ ->
                    errorHandler?.invoke(code, error, false)
                }
                onExecutionError { error ->
                    if (error == eExecutionError.NO_INTERNET) {
                        errorHandler?.invoke(0, null, true)
                    }
                }
                enqueue()
            }
    }

    internal fun onLoginSuccess(data: String, successHandler: (profileResponse: ProfileResponse) -> Unit) {
        // The profile is written to the database before the password check, so it is stored on
        // both branches.
        val profileResponse = Mapper.getGson().fromJson(data, ProfileResponse::class.java)
        profileResponse?.let {
            it.mapToDb()
        }

        if (profileResponse.isPasswordExpired()) {
            ViewController.hideLoadingScreen()
            // the profile deep link needs the session: the password is changed with it
            UserManager.login(profileResponse.identifier, profileResponse.profile!!)
            // The link is the custom_schema string resource followed by ://profile/pw-expired.
            val deeplinkUrl = Main.getContext().getString(R.string.custom_schema) + "://profile/pw-expired"
            ViewController.getInstance().deepLinkNavigation(deeplinkUrl)
        } else {
            successHandler(profileResponse)
        }
    }

    internal fun onLogin2FANeeded(data: String) {
        val response2FA = Mapper.getGson().fromJson(data, Login2FAResponse::class.java)

        ViewController.hideLoadingScreen()

        // Whatever reads the fragment's arguments must use these exact keys.
        val arguments = Bundle().apply {
            putString("2FAPhoneNumber", response2FA.mobile)
            putString("2FAChallengeId", response2FA.challengeId)
        }
        val fragment = Setup2FACodeFragment()
        fragment.arguments = arguments
        ViewController.getInstance().changeFragment(fragment, false, true)
    }

    /**
     * Clears the stored notifications, news sync, user rows, the in-memory user and the saved user
     * before any UI is reset, so nothing of the old account is left for the next login.
     */
    fun internalLogout() {
        NotificationQueries.getInstance().deleteNotifications()
        GlobalPreferences.getInstance().resetNewsSync()
        UserQueries.getInstance().deleteAllUserData()
        UserManager.logout()
        UserPreferences.clearUser()

        // Convention state is reset only when a convention is selected. The menu is reset, and a
        // profile DB sync is flagged, only if the menu fragment was already initialized.
        if (GlobalPreferences.getInstance().currentConventionString.isNotEmpty()) {
            MainMenuFragment.clearMenuNotifiers()
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                GlobalPreferences.getInstance().setNeedProfileDBSync(true)
                MainMenuFragment.getInstance().resetMenu()
                MainMenuFragment.reset()
            }

            MeaColor.getInstance().updateAll()
            // Emptying the history and the current convention means the next start begins with no
            // convention chosen.
            GlobalPreferences.getInstance().clearConventionHistory()
            GlobalPreferences.getInstance().setCurrentConvention("")
        }
        L.resetLocalization()

        // The back stack is cleared first, so Back cannot return to screens of the logged-out
        // user.
        ViewController.getInstance().clearBackStack()
        ViewController.getInstance().changeFragment(SplashscreenGlobalFragment(), false, false)
    }
}
