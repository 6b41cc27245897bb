/*
 * Downloads the offline data for one convention through a PCall and stores any non-empty payload
 * in OfflineData from the pre-success step. The success step then notifies registered listeners
 * and the caller, but only when the result has content. On error, the stored offline version for
 * that convention is set to -1 before the error code is passed on. Listeners live in one list
 * shared by every caller of this singleton.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.database.OfflineData
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Utils

object OfflineDataController {

    /**
     * Kept free of duplicates by the contains checks in setOfflineDataListener, and notified in
     * insertion order.
     */
    private val offlineDataListenerList = ArrayList<OfflineDataListener>()

    fun fetchOfflineData(conventionId: String, loadingType :eLoadingType, handler: (String) -> Unit, errorHandler: (Int?) -> Unit){

        PCall(NetworkController.api.fetchOfflineData(conventionId))
                .apply { this.loadingType = loadingType }
                .onPreSuccess { code, data ->
                    if(Utils.hasContent(data)){
                        // conventionId must parse as a Long, or toLong() throws
                        // NumberFormatException.
                        OfflineData().insertOfflineData(data, conventionId.toLong())
                    }
                    null
                }
                .onSuccess { code, initDate ->
                    if (Utils.hasContent(initDate)) {
                        // Listeners run before the caller's handler. Neither runs when the result
                        // is empty.
                        notifyListeners()
                        handler(initDate)
                    }
                }
                .onError {code, _, _ ->
                    resetVersionCode(conventionId)
                    errorHandler(code)
                }
                .enqueue()

    }

    private fun resetVersionCode(conventionId: String) {
        // Stores -1 as the offline version for this convention.
        GlobalPreferences.getInstance().setVersionOffline(-1, conventionId)
    }


    fun setOfflineDataListener(listener: OfflineDataListener) {
        if (!offlineDataListenerList.contains(listener)) {
            offlineDataListenerList.add(listener)
        }
    }

    fun removeOfflineDataListener(listener: OfflineDataListener) {
        if (offlineDataListenerList.contains(listener)) {
            offlineDataListenerList.remove(listener)
        }
    }

    private fun notifyListeners() {
        offlineDataListenerList.forEach {
            it.offlineDataRequestIsFinished()
        }
    }

}
