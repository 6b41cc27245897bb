/*
 * Uploads locally recorded location visits that still need syncing and marks them as synced once
 * the server answers. Matching rows are read from the DAO session and each becomes a LocationVisit
 * inside one LocationVisitRequest, which is enqueued through PCall. The success callback writes
 * needSync=false back in one transaction. For logged-in users with ranking enabled, it also passes
 * any returned ranking profile to GamificationController before calling successHandler.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.GamificationController
import net.caldetra.mea.model.greenDao.LocationsDao
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.scanner.RankingProfile
import net.caldetra.mea.model.refac.visit.LocationVisit
import net.caldetra.mea.model.refac.visit.LocationVisitRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Mapper
import net.caldetra.mea.util.Utils
import org.json.JSONException
import org.json.JSONObject

object VisitController {
    fun sendLocationVisit(conventionId: String, successHandler: (String) -> Unit, errorHandler: (Int) -> Unit) {
        val daoSession = DatabaseController.getDaoSession()
        // Only rows that are flagged for sync, have a visit timestamp and belong to the convention
        // stored in GlobalPreferences are picked; the conventionId argument is passed only to the
        // API call.
        val locationList = daoSession.locationsDao.queryBuilder().where(
                LocationsDao.Properties.NeedSync.eq(true),
                LocationsDao.Properties.Visited_ts.isNotNull(),
                LocationsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString)
        ).list()

        // With no matching rows, no request is sent and neither handler is called.
        if (locationList.size > 0) {
            val visitNetworkRequest = LocationVisitRequest()
            val locationNetworkItems = ArrayList<LocationVisit>()
            for (localLocation in locationList) {
                val locationNetworkItem = LocationVisit()
                locationNetworkItem.locationId = localLocation.id
                locationNetworkItem.timestamp = localLocation.visited_ts
                locationNetworkItems.add(locationNetworkItem)
            }
            visitNetworkRequest.locations = locationNetworkItems

            val call = PCall(NetworkController.api.sendLocationVisit(conventionId, visitNetworkRequest))
            call.loadingType = eLoadingType.NOTIFICATION
            // A blank response leaves the rows flagged and skips successHandler, so the same
            // visits are sent again on the next call.
            call.onSuccess { code: Int, response: String ->
                if (Utils.hasContent(response)) {
                    // mark the sent visits as synced
                    for (l in locationList) {
                        l.needSync = false
                    }
                    // The entity objects from the query are updated, so the write touches exactly
                    // the rows that were sent.
                    DatabaseController.getDaoSession().locationsDao.updateInTx(locationList)
                    if (UserManager.isLoggedIn && GlobalPreferences.getInstance().isRankingEnabled) {
                        // If the response is not valid JSON, the ranking update is skipped but
                        // successHandler still runs.
                        try {
                            val obj = JSONObject(response)
                            val profileJson = obj.optJSONObject("profile")
                            if (profileJson != null) {
                                val profile = Mapper.gson.fromJson(profileJson.toString(), RankingProfile::class.java)
                                GamificationController.handleRankingProfile(profile)
                            }
                        } catch (e: JSONException) {
                        }
                    }
                    successHandler(response)
                }
            }
            // Only the HTTP code reaches errorHandler, and the rows stay flagged for a later send.
            call.onError {code: Int, error: PError?, alreadyHandled: Boolean ->
                errorHandler(code)
            }
            call.enqueue()
        }
    }
}
