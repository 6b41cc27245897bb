/*
 * Sends a rating for one event of a convention and reports back through two callbacks. A PCall
 * wraps the API call, is given the notification loading type, gets its success and error handlers,
 * and is enqueued only after that.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.GamificationController
import net.caldetra.mea.model.refac.event.EventRatingRequest
import net.caldetra.mea.model.refac.scanner.RankingProfile
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Mapper
import org.json.JSONObject

object EventRatingController {
    fun sendEventRating(conventionId: String, eventRating: EventRatingRequest, successHandler: (response: String) -> Unit, errorHandler: (errorCode: Int) -> Unit) {
        var pCall = PCall(NetworkController.api.sendEventRating(conventionId, eventRating))
        pCall.loadingType = eLoadingType.NOTIFICATION
        // Only when the user is logged in and ranking is enabled is the reply's "profile" object
        // mapped to a RankingProfile and passed to GamificationController. This happens before
        // successHandler runs.
        pCall.onSuccess(handler = { _, response ->
            // the response may carry an updated ranking profile
            if (UserManager.isLoggedIn && GlobalPreferences.getInstance().isRankingEnabled) {
                // Any parse or mapping failure is only printed, so successHandler still gets the
                // raw response.
                try {
                    val reply = JSONObject(response)
                    GamificationController.handleRankingProfile(Mapper.gson.fromJson<RankingProfile>(reply.optJSONObject("profile").toString(), RankingProfile::class.java))

                } catch (e2: Exception) {
                    e2.printStackTrace()
                }

            }
            successHandler(response)
        })
        // Only the error code reaches the caller, and the other two values are dropped.
        pCall.onError { errorCode, error, flag ->
            errorHandler(errorCode)
        }
        pCall.enqueue()
    }
}
