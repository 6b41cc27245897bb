/*
 * Runs a chain of data refreshes driven by a version check, and turns a reported app version into
 * a stored update notification. checkVersion marks a run as started and fetches version flags into
 * the need fields. It then starts the first flagged step, and each step's success callback picks
 * the next one in the fixed order config, offline, person, chat, user data. Every error callback,
 * and a step with nothing left to do, calls notifyListenersUpdateEnded, while a user-data sync
 * ends the run through onUserDataSyncFinished instead. The need flags and isCurrentlyRunning are
 * shared by all steps, so each step reads the flags written by the latest version fetch.
 */
package net.caldetra.mea.controll.manager

import net.caldetra.mea.constants.NotificationConst
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.PushController
import net.caldetra.mea.controll.refac.ChatController
import net.caldetra.mea.controll.refac.ConfigController
import net.caldetra.mea.controll.refac.OfflineDataController
import net.caldetra.mea.controll.refac.PersonController
import net.caldetra.mea.controll.refac.VersionController
import net.caldetra.mea.controll.refac.user.UserDataController
import net.caldetra.mea.controll.refac.user.UserDataListener
import net.caldetra.mea.model.greenDao.Notifications
import net.caldetra.mea.model.greenDao.NotificationsDao
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MainMenuFragment

/**
 * Singleton, so its init block runs once on first access and registers it as a user-data listener
 * for the life of the process.
 */
object UpdateManager : UserDataListener {

    private val TAG = UpdateManager::class.java.simpleName

    // the user-data step ends the chain when its sync is done
    init { UserDataController.addUserDataListener(this) }

    /**
     * Fires for every user-data sync this object is told about, so a sync started elsewhere also
     * ends a run in progress.
     */
    override fun onUserDataSyncFinished() = notifyListenersUpdateEnded()

    /**
     * Guards checkVersion against a second run. It is set in notifyListenersUpdateStarted and
     * cleared in notifyListenersUpdateEnded, so every path of a run must reach the latter or later
     * checks are ignored.
     */
    private var isCurrentlyRunning = false
    /**
     * Once set, checkAppUpdate does nothing for the rest of the process, since nothing in this
     * object clears it.
     */
    private var updateAlertAlreadyShowing = false

    /**
     * A HashSet, so adding the same listener twice registers it once, and listeners are notified
     * in no fixed order.
     */
    private val updateListeners = HashSet<UpdateListener>()

    /**
     * Flags from the latest version response, read by each step to pick the next one; the global
     * path writes only the config, offline and person flags.
     */
    private var needConfigUpdate = false
    private var needPersonUpdate = false
    private var needChatUpdate = false
    private var needUserDataUpdate = false
    private var needOfflineUpdate= false

    /**
     * Calls made while a run is active are dropped without notifying any listener.
     */
    fun checkVersion() {

        if (!isCurrentlyRunning) {

            notifyListenersUpdateStarted()

            val globalPrefs = GlobalPreferences.getInstance()

            // With no current convention, only global versions are fetched and config is the only
            // step that can run; needConfigUpdate false ends the run at once.
            if (!Utils.hasContent(globalPrefs.currentConventionString)) {
                VersionController.fetchGlobalVersions({
                    versionResponse ->

                    needConfigUpdate = versionResponse.needConfigUpdate
                    needOfflineUpdate = versionResponse.needOfflineUpdate
                    needPersonUpdate = versionResponse.needPersonUpdate

                    if (needConfigUpdate) {
                        downloadConfig()
                    } else {
                        notifyListenersUpdateEnded()
                    }
                }) { notifyListenersUpdateEnded() }
            } else {
                // The first flagged step starts the chain; for example, flags config false,
                // offline false, person true, chat true, user data false start downloadPerson,
                // which then runs downloadChat and ends.
                VersionController.fetchConventionVersions(GlobalPreferences.getInstance().currentConventionString, {
                    versionResponse ->

                    needConfigUpdate = versionResponse.needConfigUpdate
                    needOfflineUpdate = versionResponse.needOfflineUpdate
                    needPersonUpdate = versionResponse.needPersonUpdate
                    needChatUpdate = versionResponse.needChatUpdate
                    needUserDataUpdate = versionResponse.needUserDataUpdate

                    if (needConfigUpdate) {
                        downloadConfig()
                    } else if (needOfflineUpdate) {
                        downloadOffline()
                    } else if (needPersonUpdate) {
                        downloadPerson()
                    } else if (needChatUpdate) {
                        downloadChat()
                    } else if (needUserDataUpdate){
                        // No end notification here; onUserDataSyncFinished ends the run when the
                        // sync is done.
                        UserDataController.syncUserData()
                    } else {
                        notifyListenersUpdateEnded()
                    }
                }) { notifyListenersUpdateEnded() }
            }
        }
    }

    /**
     * Turns a newer reported app version into one stored system notification and a pending push.
     * Null, empty or the literal text "null" are ignored.
     */
    fun checkAppUpdate(result: String?) {
        if (!updateAlertAlreadyShowing && result != null && result.isNotEmpty() && result != "null") {

            var currentVersionString = Controller.getInstance().fullVersion

            // cut first version point
            var newVersionString = result.replaceFirst("\\.".toRegex(), "")
            // Both strings lose only their first dot, so "2.3.1" becomes "23.1" and can parse as a
            // float.
            currentVersionString = currentVersionString.replaceFirst("\\.".toRegex(), "")

            var currentVersion = -1f
            var newVersion = -1f

            // Pads the shorter string with a dot if it has none, then zeros until the lengths
            // match; current "23" against new "23.1" becomes "23.0".
            while (newVersionString.length > currentVersionString.length) {
                if (!currentVersionString.contains(".")) {
                    currentVersionString += "."
                }
                currentVersionString += "0"
            }

            while (newVersionString.length < currentVersionString.length) {
                if (!newVersionString.contains(".")) {
                    newVersionString += "."
                }
                newVersionString += "0"
            }

            // A string that still fails to parse leaves its value at -1, which skips the alert
            // below; the floats serve only this check.
            try {
                newVersion = java.lang.Float.parseFloat(newVersionString)
                currentVersion = java.lang.Float.parseFloat(currentVersionString)
            } catch (ex: Exception) {
            }

            if (currentVersion != -1f && newVersion != -1f) {
                // The comparison that decides the alert works on the original dotted strings, part
                // by part.
                if (isNewerVersion(result, Controller.getInstance().fullVersion)) {
                    updateAlertAlreadyShowing = true
                    val text = L.get(LKey.UPDATER_ALERT_MSG_NEW_VERSION).replaceFirst("\\%@".toRegex(), result)
                    val daoSession = DatabaseController.getDaoSession()
                    val notificationDao = daoSession.notificationsDao
                    // Reuses a stored notification for this version when one exists, so a later
                    // process refreshes its timestamp and title instead of adding a second row.
                    val results = notificationDao.queryBuilder().where(NotificationsDao.Properties.Version.eq(result)).list()

                    val notification: Notifications
                    if (results.size > 0) {
                        notification = results[0]
                    } else {
                        notification = Notifications()
                        // A new entry gets -1 ids, the reference "appupdate", the stored app link
                        // and the SYSTEM notification type.
                        notification.notification_id = -1
                        notification.reference_id = "appupdate"
                        notification.convention_id = -1
                        notification.message = text
                        notification.link = GlobalPreferences.getInstance().appLink
                        notification.deleted = false
                        notification.json = null
                        notification.type = NotificationConst.eNotificationType.SYSTEM.name
                        notification.version = result
                    }

                    // Seconds since the epoch, refreshed for reused entries as well as new ones.
                    notification.unix_ts = System.currentTimeMillis() / 1000L
                    notification.title = L.get(LKey.UPDATER_ALERT_TITLE_NEW_VERSION)

                    notificationDao.insertOrReplace(notification)

                    PushController.addToPending(notification, true, false)


                    // The menu counter is refreshed only when the fragment has already been
                    // created.
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().updateMenuCounter()
                    }
                }
            }
        }
    }

    /**
     * Compares dot-separated parts as numbers from the left, treating missing or non-numeric parts
     * as 0. For example, "2.10" against "2.9" gives 10 > 9, so true; "2.0" against "2" has no
     * differing part, so false.
     */
    private fun isNewerVersion(newVersion: String, currentVersion: String): Boolean {
        val newParts = newVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val currentParts = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(newParts.size, currentParts.size)) {
            val n = newParts.getOrElse(i) { 0 }
            val c = currentParts.getOrElse(i) { 0 }
            if (n != c) return n > c
        }
        return false
    }

    /**
     * Without a convention, the global config fetch ends the run on success; with one, success
     * hands over to the next flagged step.
     */
    internal fun downloadConfig() {
        if (!Utils.hasContent(GlobalPreferences.getInstance().currentConventionString)) {
            ConfigController.fetchGlobalConfig({
                notifyListenersUpdateEnded()
            }) {
                // error
                GlobalPreferences.getInstance().setVersionConfig(-1, "")
                notifyListenersUpdateEnded()
            }
        } else {
            ConfigController.fetchConventionConfig(eLoadingType.NOTIFICATION, GlobalPreferences.getInstance().currentConventionString, {

                // The chain continues only on success. On error, the stored version is reset and
                // listeners are notified that the update ended.
                if (needOfflineUpdate) {
                    downloadOffline()
                } else if (needPersonUpdate) {
                    downloadPerson()
                } else if (needChatUpdate) {
                    downloadChat()
                } else if (needUserDataUpdate) {
                    UserDataController.syncUserData()
                } else {
                    notifyListenersUpdateEnded()
                }
            }){
                GlobalPreferences.getInstance().setVersionConfig(-1, GlobalPreferences.getInstance().currentConventionString)
                notifyListenersUpdateEnded()
            }
        }
    }

    /**
     * Fetches offline data for the current convention; on failure it stores -1 as that
     * convention's offline version and ends the run.
     */
    internal fun downloadOffline() {
        OfflineDataController.fetchOfflineData(GlobalPreferences.getInstance().currentConventionString, eLoadingType.NOTIFICATION, {

            // If the convention is cleared while the fetch runs, the chain stops here and
            // listeners are notified that the update ended.
            if (Utils.hasContent(GlobalPreferences.getInstance().currentConventionString)) {
                if (needPersonUpdate) {
                    downloadPerson()
                } else if (needChatUpdate) {
                    downloadChat()
                } else if (needUserDataUpdate) {
                    UserDataController.syncUserData()
                } else {
                    notifyListenersUpdateEnded()
                }
            } else {
                notifyListenersUpdateEnded()
            }
        }) {
            GlobalPreferences.getInstance().setVersionOffline(-1, GlobalPreferences.getInstance().currentConventionString)
            notifyListenersUpdateEnded()
        }
    }

    /**
     * Continues only with chat or user data, since steps earlier in the order are not revisited;
     * on failure it stores -1 as the persons version.
     */
    internal fun downloadPerson() {
        PersonController.fetchPersons(GlobalPreferences.getInstance().currentConventionString, {

            if (Utils.hasContent(GlobalPreferences.getInstance().currentConventionString)) {
                if (needChatUpdate) {
                    downloadChat()
                } else if (needUserDataUpdate) {
                    UserDataController.syncUserData()
                } else {
                    notifyListenersUpdateEnded()
                }
            } else {
                notifyListenersUpdateEnded()
            }
        }) {
            GlobalPreferences.getInstance().setVersionPersons(-1, GlobalPreferences.getInstance().currentConventionString)
            notifyListenersUpdateEnded()
        }
    }

    /**
     * Last download step; on failure it stores -1 as the chat timestamp for the current convention
     * and ends the run.
     */
    internal fun downloadChat() {
        ChatController.fetchChatOverview({

            if (Utils.hasContent(GlobalPreferences.getInstance().currentConventionString)) {
                // If user data needs syncing, listeners are notified when that sync finishes.
                if (needUserDataUpdate) {
                    UserDataController.syncUserData()
                } else {
                    notifyListenersUpdateEnded()
                }
            } else {
                notifyListenersUpdateEnded()
            }
        }) {
            GlobalPreferences.getInstance().setChatTimestamp(-1, GlobalPreferences.getInstance().currentConventionString)
            notifyListenersUpdateEnded()
        }
    }

    /**
     * Sets the running flag before notifying, so a listener that calls checkVersion from
     * updateStarted is ignored.
     */
    private fun notifyListenersUpdateStarted() {
        isCurrentlyRunning = true
        for (listener in updateListeners) {
            listener.updateStarted()
        }
    }

    /**
     * Clears the flag before notifying, so a listener may start a new checkVersion from
     * updateFinished.
     */
    internal fun notifyListenersUpdateEnded() {
        isCurrentlyRunning = false
        for (listener in updateListeners) {
            listener.updateFinished()
        }
    }

    /**
     * Removing an absent listener does nothing. Changing the set from inside updateStarted or
     * updateFinished would modify it during iteration, which HashSet iterators reject with
     * ConcurrentModificationException.
     */
    fun removeListener(listener: UpdateListener) {
        if (updateListeners.contains(listener)) {
            updateListeners.remove(listener)
        }
    }

    /**
     * Null is accepted and ignored.
     */
    fun addListener(listener: UpdateListener?) {
        if (listener != null) {
            updateListeners.add(listener)
        }
    }
}
