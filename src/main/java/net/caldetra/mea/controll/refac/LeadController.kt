/*
 * Submits a lead for the current convention through a PCall and folds every outcome into two
 * callbacks. Server errors forward their code and error object, while execution errors report code
 * 0 with no error object. All handlers are attached before enqueue starts the call.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.lead.LeadRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.settings.GlobalPreferences

object LeadController {
    fun createLead(request: LeadRequest, successHandler: (() -> Unit), errorHandler: ((Int, PError?, Boolean)->Unit)){

        val call = PCall(NetworkController.api.createLead(request, GlobalPreferences.getInstance().currentConventionString))

        call.onSuccess { _, _ ->
            successHandler.invoke()
        }

        call.onError { code, error, _ ->
            errorHandler.invoke(code,error,false)
        }

        // Execution errors other than NO_INTERNET reach the error handler with code 0 and false.
        call.onExecutionError { error ->
            when(error){
                eExecutionError.NO_INTERNET -> {
                    // NO_INTERNET is the only case that passes true as the third argument, so
                    // callers can tell a missing connection apart from other failures.
                    errorHandler.invoke(0,null,true)
                }
                else -> {
                    errorHandler.invoke(0,null,false)
                }
            }
        }

        call.enqueue()
    }
}
