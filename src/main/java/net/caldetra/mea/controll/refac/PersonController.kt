/*
 * Syncs the person list of one convention. If a last-sync timestamp is stored, only changes since
 * then are requested; otherwise the full list is requested. Non-empty responses are stored
 * together with the current login state. On error, both the persons version and the stored sync
 * timestamp are set to -1 before the error code is passed on.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.database.PersonData
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Utils

object PersonController {

    fun fetchPersons(conventionId: String, successHandler: (String) -> Unit, errorHandler: (Int?) -> Unit) {

        // Fetch List By Timestamp to get deltas from Server
        val timestamp: String = PersonQueries().getTimestampOfLastSyncPersonList(conventionId.toLong())

        val pCall: PCall<String>

        // resetVersionCode stores the timestamp as "-1", which is not blank. So if the query
        // returns that value, the next fetch still takes this delta branch, with "-1" as the
        // timestamp.
        if (!timestamp.isBlank()) {
            pCall = PCall(
                    NetworkController.api.fetchPersonsByTimestamp(conventionId, timestamp)
            )
        } else {
            pCall = PCall(
                    NetworkController.api.fetchPersons(conventionId)
            )
        }

        pCall.loadingType = eLoadingType.NOTIFICATION

        // Unlike OfflineDataController, successHandler gets the result even when it has no
        // content.
        pCall
                .onPreSuccess { code, data ->
                    if(Utils.hasContent(data)){
                        // The login flag is passed with the data, so what is stored can depend on
                        // whether a user is signed in.
                        PersonData().insertPersons(data, UserManager.isLoggedIn(), conventionId.toLong())
                    }
                    null
                }.onSuccess { code, result -> successHandler(result) }
                .onError { code, _, _ ->
                    resetVersionCode(conventionId)
                    errorHandler(code)
                }
                .enqueue()
    }

    private fun resetVersionCode(conventionId: String) {
        GlobalPreferences.getInstance().setVersionPersons(-1, conventionId)
        PersonQueries().insertOrUpdateTimestampOfPersonListSync(conventionId.toLong(), "-1")
    }
}
