/*
 * Keeps the local notification store in step with the server for a convention and drives the badge
 * counter and on-screen prompts that follow. fetchNotifications enqueues a call whose success
 * handler stores the response, recomputes or resets the missed counter, may raise a summary
 * prompt, then saves the server timestamp and pull marker before calling the caller's handler.
 * sendNotificationReadStatus stamps pending notifications with a read time and writes them back
 * once the server accepts them, or at once when no user is logged in. GlobalPreferences holds the
 * counter, keep flag and timestamp that these steps share.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.constants.NotificationConst
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.PushController
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager
import net.caldetra.mea.database.NotificationData
import net.caldetra.mea.database.customQueries.NotificationQueries
import net.caldetra.mea.model.greenDao.Notifications
import net.caldetra.mea.model.refac.notification.NotificationReadRequest
import net.caldetra.mea.model.refac.notification.NotificationResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MainMenuFragment

object NotificationController {

    /**
     * Results arrive asynchronously through the handlers; errorHandler gets only the status code,
     * and the error path leaves the database and preferences untouched.
     */
    fun fetchNotifications(conventionId: String, successHandler: (NotificationResponse) -> Unit, errorHandler: (code: Int) -> Unit) {
        val call: PCall<NotificationResponse> = PCall(NetworkController.api.fetchNotification(conventionId))
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { code, response ->
            //update data
            val notificationData = NotificationData()
            val result = notificationData.insertNotifications(response.notifications)
            val globalPrefs = GlobalPreferences.getInstance()
            val app = Controller.getInstance().currentApplication as Main
            // Newly inserted notifications count toward the badge only while the screen is locked
            // or the keep flag is set.
            val checkInserted = (Utils.isScreenLocked(app) || globalPrefs.notificationKeepMissedCounter)
            //only increase badge counter when inserted a new one or updated one
            if (checkInserted && result.insertedEntitiesList.size > 0 || result.updatedEntitiesList.size > 0) {
                // The count is taken against the timestamp stored by the previous pull, because
                // the new one is saved only after this branch.
                globalPrefs.setNotificationMissedCounter(NotificationQueries.getInstance().getMissedNotificationCounter(globalPrefs.notifcationTimestamp))
                if (globalPrefs.notificationKeepMissedCounter) {
                    showUnreadNotifications()
                }
                // The keep flag is cleared once this branch has used it, so later pulls only keep
                // counting if it is set again.
                globalPrefs.notificationKeepMissedCounter = false
            } else {
                if (Utils.isInForeground(app) && !Utils.isScreenLocked(app)) {
                    //reset counter while the app is in the foreground and the screen is unlocked
                    globalPrefs.setNotificationMissedCounter(0)
                }
            }
            globalPrefs.setNotificationTimestamp(response.timestamp.toString(), response.conventionId.toString())
            showGamificationNotifications()
            GlobalPreferences.getInstance().setLastNotificationPull(conventionId)
            successHandler(response)
        }
        call.onError { code, error, flag ->
            errorHandler(code)
        }
        call.enqueue()
    }

    /**
     * Each pending notification's read_ts becomes whole seconds since the epoch as text; integer
     * division drops milliseconds, e.g. 1500 ms gives "1".
     */
    fun sendNotificationReadStatus(conventionId: String, successHandler: (String) -> Unit, errorHandler: (code: Int) -> Unit) {
        val needSyncNotifications: MutableList<Notifications> = NotificationQueries.getInstance().needSyncNotifications
        val notificationIds: ArrayList<Long> = ArrayList();
        needSyncNotifications.forEach {
            notificationIds.add(it.notification_id)
            it.read_ts = (((System.currentTimeMillis() / 1000).toString()))
        }
        // The request carries only the ids; the read times stay local.
        val request = NotificationReadRequest(notificationIds)
        val call: PCall<String> = PCall(NetworkController.api.sendNotificationReadStatus(conventionId, request))
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { code, response ->

            DatabaseController.getDaoSession().notificationsDao.updateInTx(needSyncNotifications)
            needSyncNotifications.clear()
            // The menu counter is refreshed only when the fragment reports that it is initialized.
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().updateMenuCounter()
            }

            successHandler(response)

        }
        call.onError { code, error, flag ->
            errorHandler(code)
        }
        // Without a login the server call is skipped and the read times are saved locally right
        // away, followed by the same menu refresh as on success.
        if (UserManager.isLoggedIn()) {
            call.enqueue()
        } else {
            DatabaseController.getDaoSession().notificationsDao.updateInTx(needSyncNotifications)
            needSyncNotifications.clear()
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().updateMenuCounter()
            }
        }

    }

    /**
     * In the foreground with the screen unlocked, the stored gamification notification is queued
     * for in-app display, but only while the current activity is alive; otherwise it is shown as a
     * system notification. If there is none, nothing happens.
     */
    private fun showGamificationNotifications() {

        val gamificationNotification: Notifications? = NotificationQueries.getInstance().gamificationNotification
        if (gamificationNotification != null) {

            val app = Controller.getInstance().getCurrentApplication() as Main
            val currentAct = Controller.getInstance().currentActivity
            if(Utils.isInForeground(app) && !Utils.isScreenLocked(app)) {
                // only while the current activity is still alive
                if (currentAct != null && !currentAct.isDestroyed) {
                    PushController.addToPending(gamificationNotification,true, true, false)
                }
            } else {
                gamificationNotification.message = gamificationNotification.message
                MeaSystemNotificationManager.displayTempNotification(gamificationNotification, true, app);

            }
        }


    }


    private fun showUnreadNotifications() {

        //show a system notification summarizing the missed notifications
        val currentAct = Controller.getInstance().getCurrentActivity()
        if (currentAct != null && !currentAct.isDestroyed) {
            // A summary is raised only for more than one missed notification, only in the
            // foreground with a live activity and a non-empty convention id; e.g. a count of 3
            // puts "3" in place of "%@" in the localized label.
            if (GlobalPreferences.getInstance().notifcationMissedCounter > 1) {

                if (Utils.isInForeground(currentAct)) {
                    val conId = GlobalPreferences.getInstance().currentConventionString
                    if (!conId.isEmpty()) {
                        var systemPush = Notifications()
                        systemPush.reference_id = ("missedNot")
                        systemPush.convention_id = (GlobalPreferences.getInstance().currentConventionLong)
                        systemPush.type = (NotificationConst.eNotificationType.SYSTEM.name)
                        val message = L.get(LKey.NOTIFICATION_LBL_MISSED_NOTIFICATIONS).replace("%@", GlobalPreferences.getInstance().notifcationMissedCounter.toString());
                        systemPush.message = (message)
                        // The link opens the current convention's notification center through the
                        // app's custom scheme.
                        val schemeUri = currentAct.resources.getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().currentConventionString + "/notification-center"
                        systemPush.link = (schemeUri)

                        PushController.addToPending(systemPush, true, false)
                        // The counter is reset after queuing, so a later pull starts counting from
                        // zero.
                        GlobalPreferences.getInstance().setNotificationMissedCounter(0)
                    }
                }
            }
        }
    }
}
