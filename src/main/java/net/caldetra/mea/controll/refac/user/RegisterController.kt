/*
 * Sends a registration request for the user's email through a PCall with session recovery turned
 * off, and routes the outcome to the two callbacks. Server errors reach errorHandler with the
 * dialog flag false; a missing connection reaches it with status 0, no PError and the flag true.
 */
package net.caldetra.mea.controll.refac.user

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.general.register.UserRegistration
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError

object RegisterController {

    fun register(user: UserRegistration,
                 successHandler:(statusJson: StatusResponse) -> Unit,
                 errorHandler:(statusCode: Int, pError: PError?, showErrorDialog:Boolean) -> Unit
    ) {

        val call = PCall(NetworkController.api.register(user.email))
        call.canTriggerSessionRecovery = false
        call.onSuccess{_, response -> successHandler(response)}
        call.onError{statusCode, error, _ -> errorHandler(statusCode, error, false)}
        // Only NO_INTERNET is matched, so any other execution error calls neither handler.
        call.onExecutionError{ error ->
            when (error) {
                eExecutionError.NO_INTERNET -> errorHandler(0, null, true)
            }
        }

        call.enqueue()

    }
}
