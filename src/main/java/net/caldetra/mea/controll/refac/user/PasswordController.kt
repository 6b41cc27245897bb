/*
 * Sends the two password-reset requests, one to trigger a forgotten-password flow and one to
 * submit a new password, through the shared network API, and reports each outcome to callbacks the
 * caller supplies. Each method wraps the API call in a PCall, turns off session recovery,
 * registers success, error and execution-error handlers, and then enqueues the call. Enqueuing
 * comes last, so all handlers are in place before the request runs. Error callbacks always receive
 * a status code, an optional PError and a no-internet flag.
 */
package net.caldetra.mea.controll.refac.user

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.general.user.PasswordRequest
import net.caldetra.mea.model.refac.general.user.UsernameRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError

object PasswordController {
    fun triggerForgotPassword(
        username: String,
        successHandler: (StatusResponse) -> Unit,
        errorHandler: (httpStatusCode: Int, error: PError?, noInternet: Boolean) -> Unit
    ) {
        val call: PCall<StatusResponse> =
            PCall(NetworkController.api.triggerForgotPassword(UsernameRequest(username)))
        call.canTriggerSessionRecovery = false

        call.onSuccess { _, response ->
            successHandler(response)
        }

        call.onError { httpStatusCode, error, _ ->
            errorHandler(httpStatusCode, error, false)
        }

        // Execution errors arrive as status 0 with a null error: NO_INTERNET with true, TIMEOUT and
        // SERVER_ERROR with false. A CANCELED call calls neither handler.
        call.onExecutionError {
            when (it) {
                eExecutionError.NO_INTERNET -> errorHandler(0, null, true)
                eExecutionError.TIMEOUT, eExecutionError.SERVER_ERROR -> errorHandler(0, null, false)
            }
        }

        call.enqueue()
    }

    fun sendNewPassword(
        password: PasswordRequest,
        successHandler: (StatusResponse) -> Unit,
        errorHandler: (httpStatusCode: Int, error: PError?, noInternet: Boolean) -> Unit
    ) {
        val call: PCall<StatusResponse> = PCall(NetworkController.api.sendNewPassword(password))
        call.canTriggerSessionRecovery = false

        call.onSuccess { _, response ->
            successHandler(response)
        }

        // Unlike the forgotten-password path, this one remaps the status it passes on. For
        // example, an error whose message is "password already used" reaches errorHandler as 4241,
        // while a null error keeps the original HTTP code.
        call.onError { httpStatusCode, error, _ ->
            errorHandler(onNewPasswordError(httpStatusCode, error), error, false)
        }

        call.onExecutionError {
            // This uses the same execution-error mapping as triggerForgotPassword.
            when (it) {
                eExecutionError.NO_INTERNET -> errorHandler(0, null, true)
                eExecutionError.TIMEOUT, eExecutionError.SERVER_ERROR -> errorHandler(0, null, false)
            }
        }

        call.enqueue()
    }

    // Maps known password rejection messages to app-specific status codes
    private fun onNewPasswordError(httpStatusCode: Int, error: PError?): Int {
        return if (error != null) {
            // Any non-null error with an unrecognized message becomes 424, so the HTTP code is
            // dropped whenever an error body is present.
            when (error.message) {
                "not dictionary attack safe" -> 4242
                "password already used" -> 4241
                else -> 424
            }
        } else {
            // Without a parsed error, the original HTTP status is returned unchanged.
            httpStatusCode
        }
    }
}
