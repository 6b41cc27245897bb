/*
 * Receives Firebase data messages and hands each one that carries a recognised type to a
 * background PushWorker job. A message with an empty data map is reported to Sentry instead of
 * being processed. When no activity is current, the controller environment is set up before
 * parsing. The "type" entry picks the notification type, and the whole data map is wrapped in
 * PushData. Non-flagged pushes are serialized to JSON and queued as a one-time WorkManager request
 * that PushWorker reads back under the same key.
 */
package net.caldetra.mea.google

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.joshdholtz.sentry.Sentry

import org.json.JSONObject

import net.caldetra.mea.constants.NotificationConst.eNotificationType
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.model.dataStructures.PushData
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Mapper
import net.caldetra.mea.util.Utils

class MeaFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        val TAG = MeaFirebaseMessagingService::class.java.simpleName

        /**
         * Key names and the interval can be read from outside, but the private setters allow only
         * the companion to reassign them.
         */
        var PUSH_EXTRAS_MESSAGE = "message"
            private set
        var PUSH_EXTRAS_DATA = "data"
            private set
        var MESSAGE_ID = "message_id"
            private set
        var CONVENTION_ID = "convention_id"
            private set
        var TYPE = "type"
            private set

        var MIN_INTERVAL = 3000
            private set
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "On message received")

        if (remoteMessage != null) {
            // Only messages with at least one data entry continue; an empty map goes to the Sentry
            // branch below.
            if (remoteMessage.data?.size!! > 0) {            // check if there is actually a push object

                // Setting up the environment here lets the later parsing and queuing run even when
                // the app has no activity on screen.
                if (Controller.getInstance().currentActivity == null) {
                    Controller.getInstance().initEnvironment()
                }

                // This is null when "type" is absent or does not resolve to a notification type,
                // and then the message is dropped without a log.
                val pushData = extractPushData(remoteMessage)

                // initialize new background worker to process push data
                if (pushData != null) {
                    // Pushes flagged inValidPush are only logged and are never queued.
                    if(!pushData.inValidPush) {
                        startWork(pushData)
                    }
                    else {
                        Log.w(TAG, "received invalid push")
                    }
                }
            }
            else {
                Log.e(TAG, "FCM: no push payload")
                sendSentry(remoteMessage.data)
            }
        }
    }

    private fun debugOutput(json: JSONObject, receivedMsg: HashMap<String, Long>) {
    }

    private fun extractPushData(remoteMessage: RemoteMessage): PushData? {
        // The type comes from the "type" entry alone, while PushData receives the full data map.
        val pushType = determinePushType(remoteMessage.data.get("type"))
        if (pushType != null) {
            return PushData(pushType, remoteMessage.data, null)
        }

        return null
    }

    private fun determinePushType(typeString: String?): eNotificationType? {
        if (typeString != null) {
            // "general" is mapped to "push" before upper-casing, so "general" becomes "PUSH" and
            // "news" becomes "NEWS", and the enum is then looked up by that name.
            val typeUpperCase = (if (typeString.equals("general")) "push" else typeString).toUpperCase()
            return Utils.getEnumFromString(eNotificationType::class.java, typeUpperCase)
        }

        return null
    }

    // schedule background work to process the push data
    private fun startWork(data: PushData) {
        // The same Gson mapper is used by PushWorker to deserialize this string, and the map key
        // below must equal PushWorker.KEY_PUSH.
        val jsonString = Mapper.getDefGson().toJson(data)

        val inputData = mapOf("key.Push" to jsonString)
        val workManagerData: Data;
        val builder = Data.Builder()
        builder.putAll(inputData)
        workManagerData = builder.build()
        // WorkManager caps the size of Data, so an oversized serialized push makes build() throw.
        val workerRequest = OneTimeWorkRequest.Builder(PushWorker::class.java).setInputData(workManagerData).build();
        val workManagerInst = WorkManager.getInstance()
        // No unique name or constraints are set, so every push becomes its own job, even when it
        // duplicates an earlier one.
        workManagerInst?.enqueue(workerRequest)
        Log.w(TAG, "Queuing job")
    }

    private fun sendSentry(data: MutableMap<String, String>?) {
        val sExtras = "\nExtras " + data

        val eventBuilder = Sentry.SentryEventBuilder()
        // The extras map is appended through its toString form, so the Sentry event shows the data
        // as received.
        eventBuilder.setMessage("FCM: NULL on intent Extras - no push payload" + sExtras)
        eventBuilder.setLevel(Sentry.SentryEventLevel.FATAL)

        Sentry.captureEvent(eventBuilder);
    }
}
