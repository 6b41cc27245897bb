/*
 * Requests a forgot-username mail for an address and turns the call's outcomes into two callbacks:
 * success passes on the StatusResponse, a server error passes its code and PError, and no internet
 * passes code 0 with networkError true.
 */
package net.caldetra.mea.controll.refac.user

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.general.user.MailRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError

object ForgotUsernameController {

    fun triggerForgotUsername(mail: String, successHandler: (StatusResponse) -> Unit, errorHandler: (code: Int, pError: PError?, networkError: Boolean) -> Unit) {

        val mailRequest = MailRequest(mail)

        val call = PCall(NetworkController.api.triggerForgotUsername(mailRequest))
        call.canTriggerSessionRecovery = false
        // The HTTP code is ignored here; only the parsed response is forwarded.
        call.onSuccess { code, statusResponse ->
            successHandler(statusResponse)
        }
        // alreadyHandled from the call is dropped: server errors always reach errorHandler with
        // false.
        call.onError { code, pError, alreadyHandled ->
            errorHandler(code, pError, false)
        }
        // Only NO_INTERNET is mapped; any other execution error reaches neither handler.
        call.onExecutionError { executionError ->
            when (executionError) {
                eExecutionError.NO_INTERNET -> errorHandler(0, null, true)
            }
        }
        call.enqueue()

    }
}
