/*
 * Runs the two-factor steps against the server: request a challenge for a phone number, resend its
 * code by challenge id, and redeem it with the secret. Each method builds a request body, wraps
 * the API call in a PCall, registers its callbacks and only then enqueues it. Request and redeem
 * report failures through the same errorHandler shape: a status, an optional PError and a
 * no-internet flag.
 */
package net.caldetra.mea.controll.refac

import android.widget.Toast
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.twofactor.Challenge
import net.caldetra.mea.model.refac.twofactor.ChallengeResponse
import net.caldetra.mea.model.refac.twofactor.PhoneNumber
import net.caldetra.mea.model.refac.twofactor.RedeemableChallenge
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

object TwoFactorController
{
    fun requestChallenge(
        phoneNumber: String,
        successHandler: (ChallengeResponse) -> Unit,
        errorHandler: (Int, PError?, Boolean) -> Unit
    ) {
        val body = PhoneNumber(phoneNumber)

        val call = PCall(NetworkController.api.requestChallenge(body))
        call.onSuccess { _, data -> successHandler(data) }
        // The Boolean is false for server errors; only the NO_INTERNET case below passes true,
        // with status 0 and no PError.
        call.onError { status, error, _ -> errorHandler(status, error, false) }
        call.onExecutionError { error ->
            when (error) {
                // Any other execution error reaches neither handler.
                eExecutionError.NO_INTERNET -> errorHandler(0, null, true)
                else -> {}
            }
        }

        call.enqueue()
    }

    // Only success is handled here, with a long toast on the current activity; no error callback
    // is registered.
    fun resendChallenge(challengeId: String) {
        val body = Challenge(challengeId)

        val call = PCall(NetworkController.api.resendChallenge(body))
        // a failed resend must not start a session recovery
        call.canTriggerSessionRecovery = false
        call.onSuccess { _, _ ->
            Toast.makeText(
                Controller.getInstance().currentActivity,
                L.get(LKey.TF_LBL_RESEND_CODE_SUCCESS), Toast.LENGTH_LONG
            ).show()
        }

        call.enqueue()
    }

    fun redeemChallenge(
        challengeId: String,
        secret: String,
        successHandler: () -> Unit,
        errorHandler: (Int, PError?, Boolean) -> Unit
    ) {
        val body = RedeemableChallenge(challengeId, secret)

        val call = PCall(NetworkController.api.redeemChallenge(body))
        call.canTriggerSessionRecovery = false
        call.onSuccess { _, data ->
            // store the new session only when no user is logged in yet
            if (!UserManager.isLoggedIn())
            {
                // In this branch the response must carry both values, since a null one throws
                // before successHandler runs.
                UserPreferences.refreshToken = data.refreshToken!!
                UserPreferences.sessionIdentifier = data.sessionId!!
            }
            // Called whether or not the session was stored.
            successHandler()
        }
        call.onError { status, error, _ -> errorHandler(status, error, false) }
        call.onExecutionError { error ->
            when (error) {
                eExecutionError.NO_INTERNET -> errorHandler(0, null, true)
                else -> {}
            }
        }

        call.enqueue()
    }
}
