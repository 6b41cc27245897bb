/*
 * Sends account-deletion and account-data-change requests through PCall and routes each outcome to
 * handlers the caller supplies. Server errors reach errorHandler with executionError false. A
 * missing connection reaches it with code 0, a null PError and executionError true. A successful
 * deletion runs onSuccess, which wipes local user state and returns to the splash screen. A
 * successful change runs onAccountChangeSuccess before the caller's successHandler.
 */
package net.caldetra.mea.controll.refac.user

import android.widget.Toast
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.user.AccountChangeData
import net.caldetra.mea.model.refac.general.user.DeleteAccountRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment

object AccountController {
    fun deleteAccount(password: String, errorHandler: (errorCode: Int?, error: PError?, executionError: Boolean?) -> Unit) {
        val request = DeleteAccountRequest(password = password)
        val call = PCall(NetworkController.api.deleteAccount(request))
        call.onSuccess { _, _ ->
            onSuccess()
        }
        call.onError { errorCode, error, _ ->
            errorHandler(errorCode, error, false)
        }
        // Only NO_INTERNET is mapped to errorHandler here; other execution errors call no handler.
        call.onExecutionError { executionError ->
            when (executionError) {
                eExecutionError.NO_INTERNET -> {
                    errorHandler(0, null, true)
                }
            }
        }
        call.enqueue()
    }

    fun changeAccountData(request: AccountChangeData, successHandler: () -> Unit, errorHandler: (errorCode: Int?, error: PError?, executionError: Boolean?) -> Unit) {
        val call = PCall(NetworkController.api.changeAccountData(request))
        call.onSuccess{ _, _ ->
            onAccountChangeSuccess(request.email)
            successHandler()
        }
        call.onError { errorCode, error, _ ->
            errorHandler(errorCode, error, false)
        }
        call.onExecutionError {
            when (it) {
                eExecutionError.NO_INTERNET -> {
                    errorHandler(0, null, true)
                }
            }
        }
        call.enqueue()
    }

    internal fun onSuccess() {
        val controller = Controller.getInstance()
        Toast.makeText(controller.currentActivity, L.get(LKey.USER_LBL_DELETION_SUCCESSFUL), Toast.LENGTH_LONG).show()

        // Logout comes first, then localization, global shared preferences and every DAO's rows
        // are cleared, so the splash screen starts from empty local state.
        UserManager.logout()

        L.resetLocalization()
        GlobalPreferences.getInstance().deleteSharedPreferences()

        val daos = DatabaseController.mDaoSession.allDaos
        for (dao in daos) {
            dao.deleteAll()
        }

        //jump back to splash screen
        ViewController.getInstance().changeFragment(SplashscreenGlobalFragment(), false, false)
    }

    internal fun onAccountChangeSuccess(email: String?) {
        // The notice appears only when the request carries an email, the user stays logged in, and
        // that email differs from the stored profile's; resending the current address shows
        // nothing.
        if (email != null && UserPreferences.stayLogged) {
            val profile = UserPreferences.getProfile()
            if (email != profile!!.personEmail) {
                val controller = Controller.getInstance()
                Toast.makeText(controller.currentActivity, L.get(LKey.USER_LBL_MAIL_CHANGE_INFO), Toast.LENGTH_LONG).show()
            }
        }
    }
}
