/*
 * Stores each refreshed Firebase token in GlobalPreferences and re-registers it through
 * FCMController. What it passes depends on whether a token was stored before.
 */
package net.caldetra.mea.google

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import net.caldetra.mea.controll.FCMController
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Log

class MeaInstanceIdService : FirebaseInstanceIdService() {
    val TAG = MeaInstanceIdService::class.java.getSimpleName()

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()        // Get updated InstanceID token.
        // This is read before the new token is saved, because the comparison below needs the
        // previous value.
        var oldToken: String? = GlobalPreferences.getInstance().getUserCurrentPushToken()
        GlobalPreferences.getInstance().setUserCurrentPushToken(refreshedToken)

        // No old token and an earlier registration attempt clears the flag and calls
        // register(false). An existing old token calls register with true only when the token
        // changed. No old token and no attempt registers nothing.
        if (oldToken.isNullOrEmpty() && GlobalPreferences.getInstance().userTriedToRegisterPush) {
            GlobalPreferences.getInstance().userTriedToRegisterPush = false
            FCMController.register(false)
        } else if(!oldToken.isNullOrEmpty()) {
            FCMController.register(oldToken != refreshedToken)
        }

        Log.d(TAG, "Refreshed token: " + refreshedToken!!)
    }
}
