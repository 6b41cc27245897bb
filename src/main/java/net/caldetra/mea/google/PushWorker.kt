/*
 * Turns queued push JSON back into PushData and checks whether its news, block or custom event is
 * already stored on the device. When it is missing, the worker starts an offline or user-data sync
 * and returns RETRY, so WorkManager runs the job again later. Reminders only trigger a
 * notification-center fetch. Other pushes are saved as temporary notifications and are either
 * shown as system notifications or broadcast to the running app. The two sync flags stop a worker
 * instance from starting a second sync of the same kind until the matching callback clears them.
 */
package net.caldetra.mea.google

import android.content.Intent

import androidx.work.Worker

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import net.caldetra.mea.Main
import net.caldetra.mea.constants.IntentDefinitions
import net.caldetra.mea.constants.NotificationConst.eNotificationType
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager
import net.caldetra.mea.controll.refac.NotificationController
import net.caldetra.mea.controll.refac.OfflineDataController
import net.caldetra.mea.controll.refac.user.UserDataController
import net.caldetra.mea.controll.refac.user.UserDataListener
import net.caldetra.mea.database.customQueries.BlockQueries
import net.caldetra.mea.database.customQueries.CustomEventQueries
import net.caldetra.mea.database.customQueries.NewsQueries
import net.caldetra.mea.database.customQueries.NotificationQueries
import net.caldetra.mea.model.dataStructures.PushData
import net.caldetra.mea.model.greenDao.News
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Mapper
import net.caldetra.mea.util.Utils

class PushWorker : Worker() {
    /**
     * This is cleared by both callbacks of fetchOfflineData.
     */
    private var mIsSyncingOffline: Boolean = false
    /**
     * This is cleared by the one-shot listener registered in sync.
     */
    private var mIsSyncingUserData: Boolean = false

    companion object {
        const val KEY_PUSH = "key.Push"
    }

    private val TAG = PushWorker::class.java.simpleName

    override fun doWork(): Worker.Result {
        val jsonString: String? = inputData.getString(KEY_PUSH)
        // A missing input string leaves RETRY in place, so the job is rescheduled.
        var result: Worker.Result = Worker.Result.RETRY

        Log.w(TAG, "DoWork: " + jsonString);

        if (jsonString != null) {
            val pushData: PushData = Mapper.getDefGson().fromJson(jsonString, PushData::class.java)
            result = handlePushData(pushData)
        }

        return result
    }

    private fun handlePushData(push: PushData): Worker.Result {
        var pushData: PushData? = null
        var result: Worker.Result = Worker.Result.RETRY
        val context = Main.getContext()

        // needSync changes push in place and returns the same object, so push and pushData refer
        // to one instance.
        pushData = needSync(push)
        if (pushData.needSync()) {
            Log.w(TAG, "needSync " + push.mReferenceId)
            // The push is dropped with RETRY still set, and the retried job finds the synced data
            // present.
            sync(push)
            pushData = null
        } else if (checkRestrictions(pushData) == null) {
            Log.w(TAG, "restricted no access " + push.mReferenceId)
            pushData = null
        }

        if (pushData != null) {
            // Reminders report SUCCESS right after starting the fetch, with no temporary
            // notification and no system notification.
            if (pushData.mType == eNotificationType.REMINDER) {
                sendNotificationCenterRequest(pushData.mConventionId.toString())
                return Worker.Result.SUCCESS
            }

            NotificationQueries.getInstance().insertTempNotification(pushData)

            // display notification if screen is locked or if we're running in a different app
            if ((Utils.isScreenLocked(context) || !Utils.isInForeground(context))
                    && GlobalPreferences.getInstance().getUserEnabledPush()) {
                if (pushData.mType != null) {
                    when (pushData.mType) {
                        // Chat notifications use the notification id and the extra JSON, and news
                        // notifications use the title copied from the stored News.
                        eNotificationType.CHAT -> MeaSystemNotificationManager.displayChatNotification(pushData.mNotificationId, pushData.mConventionId, pushData.mMessage, pushData.mOriginMsg, pushData.mExtraPushDataJson, context)
                        eNotificationType.NEWS -> MeaSystemNotificationManager.displayNewsNotification(pushData.mReferenceId, pushData.mConventionId, pushData.mTitle, context)
                        else -> MeaSystemNotificationManager.displayNotification(pushData.mReferenceId, pushData.mConventionId, pushData.mMessage, context)
                    }
                } else {
                    MeaSystemNotificationManager.displayNotification(pushData.mReferenceId, pushData.mConventionId, pushData.mMessage, context)
                }

                result = Worker.Result.SUCCESS
            } else {
                // broadcast push info if we're running in this app
                val intent: Intent = Intent(IntentDefinitions.Push.ACTION)

                // push_id holds the notification id for chat and the reference id for every other
                // type.
                if (pushData.mType == eNotificationType.CHAT) {
                    intent.putExtra("push_id", pushData.mNotificationId)
                } else {
                    intent.putExtra("push_id", pushData.mReferenceId)
                }

                intent.putExtra("convention_id", pushData.mConventionId)
                intent.putExtra("type", pushData.mType.name)
                context.sendBroadcast(intent)

                result = Worker.Result.SUCCESS
            }
        }

        return result
    }

    /**
     * For news, the stored title, text and thumbnail are copied into the push, and null is
     * returned when the lookup finds no entry. Other types pass through unchanged.
     */
    private fun checkRestrictions(pushData: PushData): PushData? {
        when (pushData.mType) {
            eNotificationType.NEWS -> {
                // don't display notification for news msg we have no access to
                val news: News = NewsQueries.getInstance().getNewsById(pushData.mReferenceId, pushData.mConventionId, true)
                        ?: return null

                // we already have news in this device, just update values
                pushData.mTitle = news.title
                pushData.mMessage = news.getText()
                pushData.mImagePath = news.thumbnailPath
            }
            else -> {
                // ignore
            }
        }

        return pushData
    }

    /**
     * Sets the sync flag for each case. For example, a REMINDER with meta "block" and no stored
     * block of that id sets needOfflineSync to true. A REMINDER with any other meta and no stored
     * custom event sets needUserDataSync to true. Types other than NEWS and REMINDER set no flag
     * here.
     */
    private fun needSync(pushData: PushData): PushData {
        when (pushData.mType) {
            eNotificationType.NEWS -> {
                val newsEntry: News? = NewsQueries.getInstance().getNewsById(pushData.mReferenceId, pushData.mConventionId)

                if (newsEntry == null) {
                    pushData.needOfflineSync = true
                } else {
                    pushData.needOfflineSync = false

                    // we already have news in this device, just update values
                    pushData.mTitle = newsEntry.title
                    pushData.mMessage = newsEntry.text
                    pushData.mImagePath = newsEntry.thumbnailPath
                }
            }

            eNotificationType.REMINDER -> {
                // Only the exact meta "block" selects the block table, and any other content falls
                // back to custom events.
                if (Utils.hasContent(pushData.mMeta) && pushData.mMeta.equals("block")) {
                    if (BlockQueries.getInstance().getBlockById(pushData.mReferenceId.toLong(), pushData.mConventionId.toString()) != null) {
                        pushData.needOfflineSync = false
                    } else {
                        pushData.needOfflineSync = true     // there's no block with this id
                    }
                } else {
                    if (CustomEventQueries.getInstance().getCustomEvent(pushData.mReferenceId.toLong(), pushData.mConventionId.toString()) != null) {
                        pushData.needUserDataSync = false
                    } else {
                        pushData.needUserDataSync = true     // there's no custom event with this id
                    }
                }
            }
            else -> {
                // do nothing
            }
        }

        return pushData
    }

    /**
     * The offline fetch runs on a fresh executor with zero delay. Calling shutdown right after
     * scheduling still lets the already-queued task run, because by default
     * ScheduledThreadPoolExecutor runs existing delayed tasks after shutdown.
     */
    private fun sync(pushData: PushData) {
        if (!mIsSyncingOffline && pushData.needOfflineSync) {
            mIsSyncingOffline = true
            val taskTimer = ScheduledThreadPoolExecutor(AppSettings.maxCores)
            taskTimer.schedule(Runnable { sendOfflineDataReq(pushData.mConventionId) }, 0, TimeUnit.SECONDS)
            taskTimer.shutdown()
        }

        if (!mIsSyncingUserData && pushData.needUserDataSync) {
            mIsSyncingUserData = true
            // The listener removes itself when the sync finishes, so it fires once and clears the
            // flag for later syncs.
            UserDataController.addUserDataListener(object : UserDataListener {
                override fun onUserDataSyncFinished() {
                    mIsSyncingUserData = false
                    UserDataController.removeUserDataListener(this)
                }
            })
            // The convention id is passed as its string form, so a null id becomes "null".
            UserDataController.syncUserData(pushData.mConventionId.toString())
        }
    }

    // OFFLINE
    private fun sendOfflineDataReq(conventionId: Long?) {
        // The success and failure callbacks both clear the flag, so a failed fetch does not block
        // later offline syncs.
        OfflineDataController.fetchOfflineData(
                conventionId.toString(),
                eLoadingType.NOTIFICATION,
                {
                    mIsSyncingOffline = false
                },
                {
                    mIsSyncingOffline = false
                })
    }

    private fun sendNotificationCenterRequest(conventionId: String) {
        // The fetched result is not used, and both callbacks do nothing.
        NotificationController.fetchNotifications(
                conventionId,
                returnValue@{ result ->
                    return@returnValue Unit
                },
                { })
    }
}
