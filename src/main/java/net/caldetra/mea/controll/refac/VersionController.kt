/*
 * Fetches version information from two endpoints, one global and one per convention. Each result
 * is tagged with its version type and passed through saveData. saveData compares the server's
 * versions and timestamps with those kept in GlobalPreferences and sets need-update flags on the
 * response. It then stores the server's versions, and only after that do callers get the response;
 * failures reach them only as an error code.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.general.VersionResponse
import net.caldetra.mea.model.refac.version.eVersionType
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Utils

object VersionController {

    /**
     * The response is tagged GLOBAL and run through saveData inside onSuccess, so successHandler
     * receives it with the update flags already set.
     */
    fun fetchGlobalVersions(successHandler: (response: VersionResponse) -> Unit, errorHandler: (errorCode: Int) -> Unit){
        val versionCallGlobal: PCall<VersionResponse> = PCall(NetworkController.api.fetchGlobalVersions())
        versionCallGlobal.loadingType = eLoadingType.NOTIFICATION
        // Only the global call switches off session recovery; the convention call keeps whatever
        // PCall uses by default.
        versionCallGlobal.canTriggerSessionRecovery = false

        versionCallGlobal.onSuccess { _, response ->
            response.versionName = eVersionType.GLOBAL
            saveData(response)
            successHandler(response)
        }
        versionCallGlobal.onError { errorCode, _, _ ->
            errorHandler(errorCode)
        }
        versionCallGlobal.enqueue()
    }

    fun fetchConventionVersions(conventionId: String, successHandler: (response: VersionResponse) -> Unit, errorHandler: (errorCode: Int) -> Unit){
        val versionCall = PCall(NetworkController.api.fetchConventionVersions(conventionId))
        versionCall.loadingType = eLoadingType.NOTIFICATION

        // Here tagging and saveData run in onPreSuccess, whose lambda returns the same modified
        // response object that onSuccess later hands to successHandler.
        versionCall.onPreSuccess { _, response ->
            response.versionName = eVersionType.CONVENTION
            saveData(response)
            response
        }
        versionCall.onSuccess { _, response ->
            successHandler(response)
        }
        versionCall.onError { errorCode, _, _ ->
            errorHandler(errorCode)
        }
        versionCall.enqueue()
    }

    /**
     * All flags are computed before the setters at the end; reversing that order would compare
     * each server value with itself and raise no flags.
     */
    private fun saveData(data: VersionResponse) {

        val settingsGlobal = GlobalPreferences.getInstance()

        // A stored value of -1 marks a missing version and always flags an update; e.g. stored 3
        // against server 4 sets needConfigUpdate, while 4 against 4 leaves the flag untouched.
        if (settingsGlobal.versionConfig != -1) {
            if (settingsGlobal.versionConfig < data.configVersion) {
                data.needConfigUpdate = true
            }
        } else {
            data.needConfigUpdate = true
        }

        // Offline, person, chat and user data checks run only when Utils.hasContent accepts the
        // current convention string; the config check and the saving below run either way.
        if (Utils.hasContent(settingsGlobal.currentConventionString)) {
            if (settingsGlobal.versionOffline != -1) {
                if (settingsGlobal.versionOffline < data.offlineVersion) {
                    data.needOfflineUpdate = true
                }
            } else {
                data.needOfflineUpdate = true
            }


            if (settingsGlobal.versionPersons != -1) {
                if (settingsGlobal.versionPersons < data.personVersion) {
                    data.needPersonUpdate = true
                }
            } else {
                data.needPersonUpdate = true
            }

            // A timestamp missing from the response skips this check, while a missing stored
            // timestamp flags an update.
            if (data.chatTimestamp != null) {
                val timeStamp = data.chatTimestamp!!
                if (settingsGlobal.chatTimestamp != null) {
                    if (settingsGlobal.chatTimestamp!! < timeStamp) {
                        data.needChatUpdate = true
                    }
                } else {
                    data.needChatUpdate = true
                }
            }

            if (data.userDataTimestamp != null) {
//                TODO everything in seconds
                val timeStamp = data.userDataTimestamp!!
                if (settingsGlobal.userDataTimestamp != null) {
                    // The stored value is multiplied by 1000 first: stored 5 against server 4999
                    // gives 5000 < 4999, so no update is flagged.
                    if (settingsGlobal.userDataTimestamp!! * 1000 < timeStamp) {
                        data.needUserDataUpdate = true
                    }
                } else {
                    data.needUserDataUpdate = true
                }
            }
        }

        // Versions are saved under the current convention string whether or not the convention
        // checks above ran.
        settingsGlobal.setVersionOffline(data.offlineVersion, settingsGlobal.currentConventionString)
        settingsGlobal.setVersionConfig(data.configVersion, settingsGlobal.currentConventionString)
        settingsGlobal.setVersionPersons(data.personVersion, settingsGlobal.currentConventionString)
        GlobalPreferences.getInstance().setLastVersionCheck()
        settingsGlobal.setAppVersion(data.androidVersion)
        settingsGlobal.setAppLink(data.androidLink)
    }

}
