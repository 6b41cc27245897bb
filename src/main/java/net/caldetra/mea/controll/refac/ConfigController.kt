/*
 * Fetches the global and per-convention configuration through PCall, stores any non-empty response
 * with ConfigurationData, refreshes MeaColor and then passes the raw response to the caller. On
 * failure, the stored config version for that scope is set to -1 before the error callback runs.
 * The global scope uses the empty string as its convention id.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.database.ConfigurationData
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils

object ConfigController {
    /**
     * Lets Java callers omit errorHandler.
     */
    @JvmOverloads
    fun fetchGlobalConfig(successHandler: (String) -> Unit, errorHandler: (() -> Unit)? = null) {
        val call = PCall(NetworkController.api.fetchGlobalConfiguration())
        // Session recovery is switched off only for the global fetch; the convention fetch keeps
        // the PCall default.
        call.canTriggerSessionRecovery = false
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { _, data ->
            if (Utils.hasContent(data)) {
                val confData = ConfigurationData()
                // The empty id is the same key resetVersionCode uses for the global scope.
                confData.insertConfiguration(data, "")
                MeaColor.getInstance().updateAll()
                // The splashscreen image is downloaded only when the preference holds content, and
                // only after a non-empty response.
                if (Utils.hasContent(GlobalPreferences.getInstance().splashscreenImage)) {
                    FileDownloadController.downloadFileFromCMS(GlobalPreferences.getInstance().splashscreenImage, eFileType.IMAGE)
                }
            }
            successHandler(data)
        }

        // Without an errorHandler no error callbacks are registered, so a failure leaves the
        // stored version unchanged.
        if (errorHandler != null) {
            call.onError { _, _, _ ->
                resetVersionCode("")
                errorHandler.invoke()
            }

            call.onExecutionError {
                resetVersionCode("")
                errorHandler.invoke()
            }
        }

        call.enqueue()
    }

    fun fetchConventionConfig(
            loadingType: eLoadingType,
            conventionId: String,
            successHandler: (String) -> Unit,
            errorHandler: () -> Unit
    ) {
        val call = PCall(NetworkController.api.fetchConventionConfiguration(conventionId))
        call.loadingType = loadingType
        call.onSuccess { _, data ->
            if (Utils.hasContent(data)) {
                val confData = ConfigurationData()
                confData.insertConfiguration(data, conventionId)
                // conventionId must parse as a Long, or toLong throws after insertConfiguration
                // has already stored the data.
                confData.insertDaysFromConfiguration(data, conventionId.toLong())
                confData.insertMenuFromConfiguration(data, conventionId.toLong())
                confData.insertDashboard(data, conventionId.toLong())
                MeaColor.getInstance().updateAll()
            }
            // As in fetchGlobalConfig, successHandler is called even for an empty response.
            successHandler(data)
        }

        // Both an error and an execution error reset the version and reach errorHandler.
        call.onError { _, _, _ ->
            resetVersionCode(conventionId)
            errorHandler.invoke()
        }

        call.onExecutionError {
            resetVersionCode(conventionId)
            errorHandler.invoke()
        }

        call.enqueue()
    }

    private fun resetVersionCode(conventionId: String) {
        // Stores -1 as the config version for the given scope, for example "" for global or "42"
        // for convention 42.
        GlobalPreferences.getInstance().setVersionConfig(-1, conventionId)
    }
}
