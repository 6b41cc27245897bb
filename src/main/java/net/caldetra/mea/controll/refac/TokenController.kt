/*
 * Sends two token requests, one to validate a token and one to change the mail address, and
 * reports the outcome through callbacks. Each method wraps an API call in PCall, turns off session
 * recovery, registers success, error and execution-error handlers, then enqueues the call. Server
 * errors reach errorHandler with isOffline false. A no-internet failure reaches it with code 0 and
 * isOffline true, and other execution errors call neither handler.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.register.MailResponse
import net.caldetra.mea.model.refac.general.register.TokenRequest
import net.caldetra.mea.model.refac.general.register.TokenValidationRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError

object TokenController {

    // Mail Handling
    fun validateToken(
        token: TokenValidationRequest,
        successHandler: (mailResponse: MailResponse) -> Unit,
        errorHandler: (code: Int?, error: PError?, isOffline: Boolean?) -> Unit
    ) {

        val call = PCall(NetworkController.api.validateToken(token))
        call.canTriggerSessionRecovery = false

        call.onSuccess { code, response ->
            response.generatedDeepLink = "${token.type}/${token.token}/${response.mail}"
            successHandler(response)
        }
        call.onError { code, error, _ ->
            errorHandler(code, error, false)
        }
        call.onExecutionError { error ->
            when (error) {
                eExecutionError.NO_INTERNET -> {
                    errorHandler(0, null, true)
                }
                else -> {
                }
            }
        }

        // All handlers are registered first, so they are in place before the call is enqueued.
        call.enqueue()
    }

    fun changeMail(
        token: String,
        successHandler: (MailResponse) -> Unit,
        errorHandler: (code: Int?, error: PError?, isOffline: Boolean?) -> Unit
    ) {
        // The raw token string is wrapped in a request body for the API call.
        val payload = TokenRequest(token = token)
        val call = PCall(NetworkController.api.changeMail(payload))
        call.canTriggerSessionRecovery = false

        call.onSuccess { code, response ->
            successHandler(response)
        }
        call.onError { code, error, _ ->
            errorHandler(code, error, false)
        }
        call.onExecutionError { error ->
            when (error) {
                eExecutionError.NO_INTERNET -> {
                    errorHandler(0, null, true)
                }
                else -> {
                }
            }
        }

        call.enqueue()
    }
}
