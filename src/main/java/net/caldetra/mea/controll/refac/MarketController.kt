/*
 * Talks to the market API through PCall requests: checking whether the app needs an update,
 * refreshing stored instances from their saved codes, and redeeming an event code for an instance.
 * Each method builds a PCall, turns off session recovery, attaches callbacks and then enqueues it,
 * so results arrive in handlers rather than return values. Received instances pass through
 * InstanceQueries.importInstances before the caller's handler runs. The saved code list lives in
 * InstanceSettings, not here.
 */
package net.caldetra.mea.controll.refac

import com.google.gson.reflect.TypeToken
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.InstanceQueries
import net.caldetra.mea.model.refac.market.Codes
import net.caldetra.mea.model.refac.market.EventCode
import net.caldetra.mea.model.refac.market.Instance
import net.caldetra.mea.model.refac.market.eStatusInformation
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.InstanceSettings
import net.caldetra.mea.util.Mapper
import net.caldetra.mea.view.activities.MainActivity
import net.caldetra.mea.view.fragments.MeaUpdateFragment

object MarketController {
    fun fetchVersion(){
        val call = PCall(
            NetworkController.marketApi.fetchVersion()
        )
        call.canTriggerSessionRecovery = false
        // Only CAN_UPDATE and MUST_UPDATE lead to a screen; any other status does nothing.
        call.onSuccess {_, response ->
            when(response.status){
                eStatusInformation.CAN_UPDATE -> {
                    // The optional update screen is skipped once MainActivity reports it was
                    // already shown, while MUST_UPDATE below adds the forced screen every time.
                    if(!(Controller.getInstance().currentActivity as MainActivity).wasAppUpdatePossibilityAlreadyShown()){
                        ViewController.getInstance().addFragment(
                            MeaUpdateFragment.newInstance(
                                false
                            ), true, true, true
                        )
                    }
                }
                eStatusInformation.MUST_UPDATE -> {
                    ViewController.getInstance().addFragment(
                        MeaUpdateFragment.newInstance(
                            true
                        ), true, true, true
                    )
                }
            }
        }
        call.enqueue()
    }

    fun fetchInstances(successHandler: () -> Unit){
        val instanceCodes: ArrayList<String> = arrayListOf()
        // Held as a JSON array string; when it is empty no parsing happens and the request still
        // goes out with an empty code list.
        val instanceCodeStringList = InstanceSettings.instanceCodeList
        if(instanceCodeStringList.isNotEmpty()){
            instanceCodes.addAll(Mapper.defGson.fromJson(instanceCodeStringList, object : TypeToken<ArrayList<String>>() {}.type))
        }
        val instanceCodeList = Codes(instanceCodes)
        val call = PCall(
            NetworkController.marketApi.fetchInstances(instanceCodeList)
        )
        call.canTriggerSessionRecovery = false
        // Fixed here, whereas redeemEventCode takes its loading type from the caller.
        call.loadingType = eLoadingType.NONE
        call.onSuccess { _, list ->
            InstanceQueries.get().importInstances(list, false)
            // Runs only after the import and only on success; no error callback is set, so a
            // failed fetch never calls it.
            successHandler()
        }
        call.enqueue()
    }

    fun redeemEventCode(code: String, loadingType: eLoadingType, successHandler: () -> Unit, errorHandler: () -> Unit){
        //redeem event code for success and error result
        val call = PCall(
            NetworkController.marketApi.redeemEventCode(EventCode(code))
        )
        call.canTriggerSessionRecovery = false
        call.loadingType = loadingType
        // The single redeemed instance is wrapped in a one-item list to reuse the import path of
        // fetchInstances, with the flag true instead of false.
        call.onSuccess { _, instance ->
            InstanceQueries.get().importInstances(arrayListOf<Instance>(instance),
                true
            )
            successHandler()
        }
        call.onError { _, _, _ ->
            errorHandler()
        }
        // Execution failures go to the same errorHandler as server errors, so the caller hears of
        // either kind.
        call.onExecutionError {
            errorHandler()
        }
        call.enqueue()
    }

}
