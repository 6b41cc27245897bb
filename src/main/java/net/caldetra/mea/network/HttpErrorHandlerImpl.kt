/*
 * Reacts to failed HTTP calls by turning specific status codes into app-wide actions. onHttpError
 * picks a handler by status code: forbidden, EM setup incomplete or invalid 2FA.
 * validateDynamicError only recognises an expired password, which needs both a matching code and
 * an exact message, and reports whether it handled the error. The handlers act on the Controller's
 * current activity. They post their UI work to its UI thread and skip it when the activity is
 * destroyed or flags its state as saved.
 */
package net.caldetra.mea.network

import android.os.Bundle
import android.widget.Toast

import java.util.Timer

import kotlin.concurrent.schedule

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.network.core.HttpErrorListener
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eStandardNetworkCodes
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.view.activities.MainActivity
import net.caldetra.mea.view.fragments.EmSetupIncompleteFragment

object HttpErrorHandlerImpl : HttpErrorListener {

    /**
     * 423 alone is not enough: isPwExpiredError also requires the message to equal
     * EXPIRED_PASSWORD_MESSAGE exactly.
     */
    const val EXPIRED_PASSWORD = 423
    const val EXPIRED_PASSWORD_MESSAGE = "password expired"

    /**
     * A null errorResult, or any code other than the three listed, is ignored. The forbidden and
     * EM-setup branches assert error with !!, so a missing error there throws.
     */
    override fun onHttpError(call: PCall<*>) {
        val errorResult = call.errorResult
        errorResult?.let {
            val httpCode = errorResult.httpCode
            if (httpCode == eStandardNetworkCodes.FORBIDDEN.getHttpCode()) {
                handleForbidden(errorResult.error!!)
            } else if (httpCode == eStandardNetworkCodes.EM_SETUP_INCOMPLETE.getHttpCode()) {
                handleEmSetupIncomplete(errorResult.error!!)
            } else if(httpCode == eStandardNetworkCodes.INVALID_2FA_AUTH.getHttpCode()){
                handleInvalid2FAAuth()
            }
        }
    }

    /**
     * Returns true only after an expired-password error has been routed to handlePasswordExpired.
     * It returns false otherwise, including when errorResult is null. The !! throws if an
     * errorResult carries no error.
     */
    override fun validateDynamicError(call: PCall<*>): Boolean {
        val errorResult = call.errorResult
        errorResult?.let {
            val pError = errorResult.error!!
            if(isPwExpiredError(errorResult.httpCode, pError)) {
                handlePasswordExpired()
                return true
            }
        }
        return false
    }

    private fun isPwExpiredError(httpCode : Int, pError: PError) : Boolean {

        return (httpCode == EXPIRED_PASSWORD && pError.message == EXPIRED_PASSWORD_MESSAGE)
    }

    private fun handleForbidden(error: PError) {
        // The current convention's stored data is deleted first, using currentConventionLong,
        // before the user is told.
        ConventionQueries.getInstance().deleteConventionAndAllRelations(GlobalPreferences.getInstance().currentConventionLong)
        val context = Controller.getInstance().currentActivity
        // Network results arrive off the main thread: the toast and the views need the UI thread.
        Controller.getInstance().currentActivity.runOnUiThread {
            Toast.makeText(context, Controller.getInstance().currentActivity.resources.getString(R.string.errorConvention), Toast.LENGTH_LONG).show()
        }
        // The one-second delay gives the toast time to appear before leaving.
        Timer().schedule(1000) {
            Controller.getInstance().currentActivity.runOnUiThread { ConventionController.leaveToGlobal() }
        }
    }

    private fun handlePasswordExpired(){
        // The cast assumes the current activity is a MainActivity; any other activity throws
        // ClassCastException.
        val activity = Controller.getInstance().currentActivity as MainActivity
        if (!activity.isDestroyed && !activity.isActivityStateIsSaved) {
            activity.runOnUiThread {
                var url = ""
                // With no current convention the global profile path is used. Otherwise the
                // convention string becomes the first path segment, e.g. "x" gives
                // ".../x/profile/pw-expired".
                if(GlobalPreferences.getInstance().currentConventionLong == null){
                    url = "net.caldetra.mea.cfg://profile/pw-expired"

                } else {
                    url = "net.caldetra.mea.cfg://${GlobalPreferences.getInstance().currentConventionString}/profile/pw-expired"
                }
                ViewController.getInstance().deepLinkNavigation(url)
            }
        }
    }

    private fun handleEmSetupIncomplete(error: PError) {
        // A null url becomes an empty string, so the fragment always receives a "url" argument.
        val url = if (error.url != null) error.url!! else ""
        val activity = Controller.getInstance().currentActivity as MainActivity
        if (!activity.isDestroyed && !activity.isActivityStateIsSaved) {
            activity.runOnUiThread {
                val bundle = Bundle()
                bundle.putString("url", url)
                val emSetupIncompleteFragment = EmSetupIncompleteFragment()
                emSetupIncompleteFragment.arguments = bundle
                ViewController.getInstance().addFragment(emSetupIncompleteFragment, false, false, false)
            }
        }
    }

    private fun handleInvalid2FAAuth() {
        // The login check means an invalid-2FA response for a user already logged out does
        // nothing.
        if (UserManager.isLoggedIn()) {
            UserManager.logout()
        }
    }
}
