/*
 * Keeps this device's Firebase messaging token registered with the app's backend, driven by
 * instance and convention callbacks. When the object is first used, it subscribes itself to both
 * controllers. Entering an instance checks play services on the current activity, then fetches and
 * caches the token. Leaving an instance sends an unregister call, and a convention change resends
 * the registration. Unregister and update depend on the cached token, so they only send anything
 * after register has stored a non-empty one.
 */
package net.caldetra.mea.controll

import com.google.firebase.iid.FirebaseInstanceId
import net.caldetra.mea.interfaces.ConventionListener
import net.caldetra.mea.model.refac.push.PushRegistration
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.activities.MainActivity

object FCMController : InstanceController.InstanceListener, ConventionListener.ConventionState {
    private val TAG = FCMController::class.java.simpleName

    /**
     * Set only by register and read by sendFCMRequest; it stays null until register has run.
     */
    private var mRegistrationToken: String? = null

    /**
     * Subscribing happens here, so no callbacks arrive until the object is first referenced.
     */
    init {
        // register for callbacks
        InstanceController.get().addInstanceLister(this)
        ConventionController.addConventionStateListener(this)
    }

    /**
     * called once an instance has been entered.
     */
    fun registerWithPlayServicesCheck() {
        Log.d(TAG, "register FCM")
        // The cast throws if the current activity is null or not a MainActivity.
        val currentActivity = Controller.getInstance().currentActivity as MainActivity

        if(currentActivity.checkPlayServices()) {
            register(false)
        }else {
            Log.w(TAG, "Google play services check failed")
        }
    }

    fun register(isUpdate: Boolean) {
        // Register

        mRegistrationToken = FirebaseInstanceId.getInstance().token

        Log.i(TAG, "get registration id " + mRegistrationToken)

        // This value is only logged; the branch below repeats the check itself.
        val needsToRegister = !Utils.hasContent(mRegistrationToken)
        Log.w(TAG, "needs to register " + needsToRegister)

        if (Utils.hasContent(mRegistrationToken)) {
            sendFCMRequest(false, isUpdate)
        } else{
            // With no token yet, only the flag is recorded and no request is sent.
            GlobalPreferences.getInstance().setUserTriedToRegisterPush(true)
        }
    }

    fun unregister() {
        Log.i(TAG, "### unregister FCM")
        sendFCMRequest(true, false)
    }

    fun updateCMSRegistration() {
        Log.i(TAG, "### update cms push registration")
        sendFCMRequest(false, true)
    }

    internal fun sendFCMRequest(unregister: Boolean, isUpdate: Boolean) {

        // Unregister or update calls made before a token is cached return here without a request.
        if (!Utils.hasContent(mRegistrationToken)) {
            Log.e(TAG, "mRegistrationToken is empty!")
            return
        }

        if (unregister) {
            val call = PCall(NetworkController.api.unregisterPush(mRegistrationToken!!))
            call.canTriggerSessionRecovery = false
            call.loadingType = eLoadingType.NOTIFICATION
            call.onError { code, _, _ ->

                // retry unless the request itself was rejected
                if (code != 400 && code != 401) {
                    // Re-enters with the same arguments, so unregistering repeats until it
                    // succeeds or fails with 400 or 401.
                    sendFCMRequest(unregister, isUpdate)
                }

            }
            call.enqueue()
        } else {
            val pushRegistration = PushRegistration(mRegistrationToken!!)
            val conventionId = GlobalPreferences.getInstance().getCurrentConventionString()
            // A blank convention id leaves conventionId unset on the registration.
            if (!conventionId.isBlank()) {
                pushRegistration.conventionId = conventionId
            }

            // A present session uses the session endpoint; the sessionless call turns session
            // recovery off.
            if (!UserPreferences.sessionIdentifier.isBlank()) {

                val registerCall = PCall(NetworkController.api.registerPushWithSession(pushRegistration))
                registerCall.loadingType = eLoadingType.NOTIFICATION
                registerCall.enqueue()
            } else {
                val registerCall = PCall(NetworkController.api.registerPush(pushRegistration))
                registerCall.loadingType = eLoadingType.NOTIFICATION
                registerCall.canTriggerSessionRecovery = false
                registerCall.enqueue()
            }
        }
    }

    override fun onEnterInstance(instanceId: Long) {
        registerWithPlayServicesCheck()
    }

    override fun onLeaveInstance(instanceId: Long) {
        unregister()
    }

    /**
     * Both ids are ignored; every change resends the current registration.
     */
    override fun onConventionStateChanged(oldConventionId: Long?, newConventionId: Long?) {
        Log.e(TAG, "convention has changed to $newConventionId")
        updateCMSRegistration()
    }
}
