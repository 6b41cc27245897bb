/*
 * Exchanges the stored refresh token for a new session identifier when a session has lapsed.
 * Ordinary recovery starts from a failed network call and reports through sessionRecoveryCallback.
 * SAML recovery passes no call and reports through the success and error lambdas it was given. One
 * breadcrumb builder is kept on the object: it is created when a recovery starts and cleared once
 * the outcome is sent to Sentry.
 */
package net.caldetra.mea.network

import com.joshdholtz.sentry.Sentry

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.recovery.SessionRecoveryRequest
import net.caldetra.mea.model.refac.recovery.SessionRecoveryResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.SessionRecoveryCallback
import net.caldetra.mea.network.core.SessionRecoveryListener
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.SentryHelper

object SessionRecoveryImpl : SessionRecoveryListener {

    /**
     * Holds breadcrumbs for the recovery in progress. startRecovery replaces it, and both outcome
     * handlers null it after building.
     */
    private var breadCrumbBuilder: SentryHelper.BreadCrumbBuilder? = null
    const val TAG = "SessionRecoveryImpl"

    var sessionRecoveryCallback: SessionRecoveryCallback? = null

    override fun trySessionRecovery(call: PCall<*>) {

        // Recovery runs only when the user chose to stay logged in and is still logged in.
        // Otherwise nothing happens, and no callback fires for this call.
        if (UserPreferences.stayLogged && UserManager.isLoggedIn()) {
            // Try to recover session
            startRecovery(call)
        }
    }

    fun trySamlSessionRecovery(successHandler: () -> Unit, errorHandler: () -> Unit) {
        startRecovery(null, successHandler, errorHandler)
    }

    // A null call means the recovery was started for SAML authentication
    private fun startRecovery(call: PCall<*>?, successHandler: (() -> Unit)? = null, errorHandler: (() -> Unit)? = null) {

        // This flag decides later which way the result is reported.
        val isSamlAuth = call == null
        val refreshToken = UserPreferences.refreshToken
        val request = SessionRecoveryRequest(refreshToken)
        val recoveryCall = PCall(NetworkController.api.recoverSession(request.refreshToken))

        breadCrumbBuilder = SentryHelper.BreadCrumbBuilder()
        breadCrumbBuilder?.add("Session recovery started. SAML = $isSamlAuth")

        recoveryCall.onSuccess { _, response ->
            onRecoverySuccess(response, call, isSamlAuth, successHandler)
        }

        recoveryCall.onError { httpStatusCode: Int, error: PError?, _ ->
            onRecoveryError(httpStatusCode, error, isSamlAuth, errorHandler)
        }

        recoveryCall.enqueue(true)
    }

    internal fun onRecoverySuccess(response: SessionRecoveryResponse,
                                   call: PCall<*>?,
                                   isSamlAuth: Boolean,
                                   successHandler: (() -> Unit)? = null) {

        val sessionIdentifier = response.sessionIdentifier
        // The response must carry a session identifier. A null one throws here, before any
        // breadcrumb, log or callback.
        UserPreferences.sessionIdentifier = sessionIdentifier!!
        breadCrumbBuilder?.add("Session recovery success")
        Sentry.addBreadcrumb("Network", breadCrumbBuilder?.build())

        Log.d(TAG, "*** Session recovery | re-login success | New session id: $sessionIdentifier ***")

        breadCrumbBuilder = null

        // SAML recoveries skip the shared callback and rely on successHandler alone. Otherwise the
        // call that triggered recovery is handed back.
        if (!isSamlAuth) {
            sessionRecoveryCallback?.onRecoveryFinished(true, call)
        }
        successHandler?.invoke()
    }

    internal fun onRecoveryError(httpStatusCode: Int,
                                 error: PError?,
                                 isSamlAuth: Boolean,
                                 errorHandler: (() -> Unit)? = null) {

        // Every failure logs the user out before reporting, whatever the status code or error.
        UserManager.logout()
        breadCrumbBuilder?.add("Session recovery failed")
        Sentry.addBreadcrumb("Network", breadCrumbBuilder?.build())
        breadCrumbBuilder = null

        if (!isSamlAuth) {
            // On failure, null is passed in place of the triggering call.
            sessionRecoveryCallback?.onRecoveryFinished(false, null)
        }
        errorHandler?.invoke()
    }
}
