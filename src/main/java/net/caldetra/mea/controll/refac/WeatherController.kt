/*
 * Requests weather JSON for a convention asynchronously, with notification-style loading. A
 * non-empty response is cached in GlobalPreferences under that convention id and then handed to
 * successHandler. HTTP errors forward their code to errorHandler.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Utils

object WeatherController {
    fun fetchWeather(conventionId: String, successHandler: (String) -> Unit, errorHandler: (Int) -> Unit) {
        val call = PCall(NetworkController.api.fetchWeather(conventionId))
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { _, jsonString ->
            if(Utils.hasContent(jsonString)) {
                GlobalPreferences.getInstance().setLastWeatherData(jsonString, conventionId)
                successHandler.invoke(jsonString)
            }
        }
        call.onError { code, _, _ -> errorHandler.invoke(code) }
        // A call that fails to execute has no HTTP code, so it is reported as 0.
        call.onExecutionError { errorHandler.invoke(0) }
        call.enqueue()
    }
}
