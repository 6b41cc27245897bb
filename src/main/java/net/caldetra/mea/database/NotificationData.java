/*
 * Merges a batch of notification responses into the Notifications table and reports which
 * notification ids were added or changed. Each response becomes a Notifications row. Its text,
 * link or reference id is rewritten for app updates and for the location, passwordExpiration and
 * gamification keys. The row then either replaces a matching stored row of the same convention, or
 * updates a row with the same primary key only when some field differs. Deletes, updates, inserts
 * and user-group links are written in batches after the loop. New unread reminders and a new
 * unread password-expiration notice are then queued for display.
 */
package net.caldetra.mea.database;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.model.greenDao.NotificationsHaveUserGroup;
import net.caldetra.mea.model.refac.notification.NotificationResponseData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.BasicActivity;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData extends DatabaseController {

    private final static String TAG = "NotificationData";

    /**
     * Set while handling one item and consumed only when that item is new. It is reset at the
     * start of each item, so it does not carry over to a later item.
     */
    private boolean isPwExpirationNotification = false;
    /**
     * Holds the last new, unread, non-deleted password-expiration notification; it is shown with a
     * profile link after the batch write. Nothing in this class sets it back to null, so it stays
     * set across later calls on the same instance.
     */
    private Notifications pwExpirationNotification = null;

    /**
     * New unread reminders waiting to be queued as pending in-app notifications. Nothing in this
     * class clears the list, so entries from earlier calls on the same instance stay in it.
     */
    private List<Notifications> notificationsToDisplay = new ArrayList<>();

    public NotificationData() {
        super();
    }

    /**
     * Returns a DatabaseResult with the ids of inserted rows (replacements included) and of
     * updated rows.
     */
    public DatabaseResult insertNotifications(List<NotificationResponseData> notificationResponseDataList) {

        Sentry.addBreadcrumb("Imports", "insert notification data ");

        DatabaseResult dbResult;
        long timeBefore = System.currentTimeMillis();
        List<Notifications> notificationsInsertList = new ArrayList<Notifications>();
        List<Notifications> notificationsUpdateList = new ArrayList<>();
        List<Notifications> notificationsToDelete = new ArrayList<>();
        List<NotificationsHaveUserGroup> notificationsHaveUserGroups = new ArrayList<>();

        for (NotificationResponseData notificationResponseData : notificationResponseDataList) {
            isPwExpirationNotification = false;
            // Sender fields are stored as a JSON string; without a sender id the stored value is
            // the empty object '{}'.
            JSONObject from = new JSONObject();
            if (notificationResponseData.getFromId() != null) {
                try {
                    from.put("from_id", notificationResponseData.getFromId());
                    from.put("from_firstname", notificationResponseData.getFromFirstName());
                    from.put("from_lastname", notificationResponseData.getFromLastName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Type is upper-cased, a null message becomes empty, the 'yes'/'no' deleted value
            // becomes a boolean, and a missing convention id becomes -1. The lookups below filter
            // on that convention id.
            Notifications notification = new Notifications(
                    notificationResponseData.getNotificationId(),
                    notificationResponseData.getUnixTimestamp(),
                    notificationResponseData.getType().toUpperCase(),
                    notificationResponseData.getTitle(),
                    notificationResponseData.getMessage() == null ? "" : notificationResponseData.getMessage(),
                    notificationResponseData.getImage(),
                    notificationResponseData.getLink(),
                    notificationResponseData.getDeleted().equals("yes") ? true : false,
                    notificationResponseData.getVersion(),
                    notificationResponseData.getReferenceId(),
                    notificationResponseData.getKey(),
                    from.toString(),
                    notificationResponseData.getReadTimestamp(),
                    notificationResponseData.getConventionId() == null ? -1 : notificationResponseData.getConventionId()
            );

            // Group links are built only for notifications that are not deleted; they are written
            // in one batch after the loop.
            if (notificationResponseData.getDeleted().equals("no") && notificationResponseData.getGroups() != null) {
                for (Long userGroupID : notificationResponseData.getGroups()) {
                    NotificationsHaveUserGroup notificationsHaveUserGroup = new NotificationsHaveUserGroup(
                            null,
                            notificationResponseData.getNotificationId(),
                            userGroupID,
                            notificationResponseData.getConventionId()
                    );
                    notificationsHaveUserGroups.add(notificationsHaveUserGroup);
                }
            }

            // A version turns the row into an app-update notice. The localized new-version text
            // becomes the title, and the same text, with its first '%@' replaced by the version,
            // becomes the message.
            if (notification.getVersion() != null) {
                notification.setMessage(L.get(LKey.UPDATER_ALERT_TITLE_NEW_VERSION).replaceFirst("\\%@", notificationResponseData.getVersion()));
                notification.setTitle(L.get(LKey.UPDATER_ALERT_TITLE_NEW_VERSION));
            }

            if(notification.getKey() != null){
                switch (notification.getKey()){
                    case "location":
                        // The reference id is parsed as a Long to load the location. When the
                        // location exists, its popup text and link target replace the message and
                        // link.
                        Locations location = DatabaseController.getDaoSession().getLocationsDao().load(Long.valueOf(notification.getReference_id()));
                        if( location != null){
                            notification.setMessage(location.getPopup());
                            notification.setLink(location.getLink_target());
                        }
                        break;
                    case "passwordExpiration":
                        // The payload's meta replaces every '%@' in the localized text, and the
                        // key becomes the reference id, so all such notices share one reference id
                        // for the lookup below.
                        notification.setMessage(L.get(LKey.GENERAL_LBL_PW_NEARLY_EXPIRED).replace("%@", notificationResponseData.getMeta()));
                        notification.setReference_id(notification.getKey());

                        isPwExpirationNotification = !notification.getDeleted() && !Utils.hasContent(notification.getRead_ts());

                        break;
                    case "gamification":
                        notification.setMessage(L.get(LKey.GAMIFICATION_LBL_INFO_NOTIFICATION).replaceFirst("\\%@", notificationResponseData.getMeta()));
                        notification.setReference_id(notification.getKey());
                        // The link is a deep link made from the app's custom scheme, the current
                        // convention and '/leaderboard'.
                        notification.setLink(Controller.getInstance().getCurrentApplication().getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/leaderboard");
                        break;
                }
            }

            Notifications itemInDb = null;
            // The lookup key depends on the row. App updates match the 'appupdate' reference id,
            // and chats and reminders match their notification id. Other rows match their
            // reference id when the response carried one, otherwise their notification id.
            QueryBuilder<Notifications> queryBuilder = mDaoSession.getNotificationsDao().queryBuilder();
            if (notification.getKey() != null && notification.getKey().equals("update")) {
                queryBuilder.where(NotificationsDao.Properties.Reference_id.eq("appupdate"));
            } else {
                if (notification.getType().equalsIgnoreCase("chat") || notification.getType().equalsIgnoreCase(NotificationConst.eNotificationType.REMINDER.name())) {
                    queryBuilder.where(NotificationsDao.Properties.Notification_id.eq(notification.getNotification_id()));
                } else {
                    // The test reads the response's reference id, but the query uses the row's.
                    // For passwordExpiration and gamification the row's reference id was replaced
                    // by the key. So those rows are matched by key only when the response sent
                    // some reference id, and by notification id otherwise.
                    if (notificationResponseData.getReferenceId() != null) {
                        queryBuilder.where(NotificationsDao.Properties.Reference_id.eq(notification.getReference_id()));
                    } else {
                        queryBuilder.where(NotificationsDao.Properties.Notification_id.eq(notification.getNotification_id()));
                    }
                }
            }

            // Every lookup is limited to the row's convention id, including -1.
            queryBuilder.where(NotificationsDao.Properties.Convention_id.eq(notification.getConvention_id()));

            List<Notifications> tmpNotifications = queryBuilder.list();

            // A match is replaced rather than updated: all matching rows are queued for deletion
            // and the new row for insertion. The stored read timestamp is kept unless it is empty
            // or the string 'null'.
            if (tmpNotifications != null && tmpNotifications.size() > 0) {
                itemInDb = tmpNotifications.get(0);

                if( itemInDb.getRead_ts() != null && !itemInDb.getRead_ts().isEmpty() && !itemInDb.getRead_ts().equals("null") ){
                    notification.setRead_ts(itemInDb.getRead_ts());
                }

                notificationsInsertList.add(notification);
                notificationsToDelete.addAll(tmpNotifications);
            } else {
                // Nothing matched the lookup rules, but the same notification id may still exist,
                // for example under another convention or reference id; load finds it by primary
                // key.
                itemInDb = mDaoSession.getNotificationsDao().load(notification.getNotification_id());

                if (itemInDb != null) {
                    // check if has updates

                    boolean equalMessage = false;
                    // Each equal flag treats two nulls as equal and otherwise compares with
                    // equals.
                    if ((notification.getMessage() == null && itemInDb.getMessage() == null) ||
                            (notification.getMessage() != null && itemInDb.getMessage() != null && notification.getMessage().equals(itemInDb.getMessage()))) {
                        equalMessage = true;
                    }
                    boolean equalImage = false;
                    if ((notification.getImage() == null && itemInDb.getImage() == null) ||
                            (notification.getImage() != null && itemInDb.getImage() != null && notification.getImage().equals(itemInDb.getImage()))) {
                        equalImage = true;
                    }
                    boolean equalLink = false;
                    if ((notification.getLink() == null && itemInDb.getLink() == null) ||
                            (notification.getLink() != null && itemInDb.getLink() != null && notification.getLink().equals(itemInDb.getLink()))) {
                        equalLink = true;
                    }
                    boolean equalVersion = false;
                    if ((notification.getVersion() == null && itemInDb.getVersion() == null) ||
                            (notification.getVersion() != null && itemInDb.getVersion() != null && notification.getVersion().equals(itemInDb.getVersion()))) {
                        equalVersion = true;
                    }
                    boolean equalKey = false;
                    if ((notification.getKey() == null && itemInDb.getKey() == null) ||
                            (notification.getKey() != null && itemInDb.getKey() != null && notification.getKey().equals(itemInDb.getKey()))) {
                        equalKey = true;
                    }

                    boolean equalRead_ts = false ;
                    if((notification.getRead_ts() == null && itemInDb.getRead_ts() == null ) ||
                            (notification.getRead_ts() != null && itemInDb.getRead_ts() != null && notification.getRead_ts().equals(itemInDb.getRead_ts()))){
                        equalRead_ts = true;
                    }
                    boolean equalTitle = false;
                    if((notification.getTitle() == null && itemInDb.getTitle() == null) ||
                            (notification.getTitle() != null && itemInDb.getTitle() != null && notification.getTitle().equals(itemInDb.getTitle()))){
                        equalTitle = true;
                    }
                    boolean equalReferenceID = false;
                    if ((notification.getReference_id() == null && itemInDb.getReference_id() == null) ||
                            (notification.getReference_id() != null && itemInDb.getReference_id() != null && notification.getReference_id().equals(itemInDb.getReference_id()))) {
                        equalReferenceID = true;
                    }

                    // True when every field is unchanged. Only changed rows are queued for update.
                    boolean isUnchanged =   notification.getUnix_ts().equals(itemInDb.getUnix_ts()) &&
                            notification.getType().equals(itemInDb.getType()) &&
                            notification.getDeleted() == itemInDb.getDeleted() &&
                            equalReferenceID &&
                            equalMessage &&
                            equalImage &&
                            equalLink &&
                            equalVersion &&
                            equalKey &&
                            equalRead_ts &&
                            equalTitle;

                    if (!isUnchanged) {
                        // The stored read timestamp is not copied over in this branch, so the
                        // update writes the payload's value, even null.
                        notificationsUpdateList.add(notification);
                    }
                } else {
                    // Only a newly seen notice is kept for display; if several arrive in one call,
                    // the last one is kept.
                    if(isPwExpirationNotification){
                        isPwExpirationNotification = false;
                        pwExpirationNotification = notification;
                    }
                    if (notification.getType().equalsIgnoreCase(NotificationConst.eNotificationType.REMINDER.name())) {
                        if ( Utils.hasContent(notificationResponseData.getMeta()) && !notificationResponseData.getMeta().equals("block")) {
                            String deeplinkURL = "net.caldetra.mea.cfg://" + notification.getConvention_id() + "/custom-event/" +notification.getReference_id();
                            notification.setLink(deeplinkURL);
                        }
                        if( !Utils.hasContent(notification.getRead_ts()) ) {
                            notificationsToDisplay.add(notification);
                        }
                    }
                    notificationsInsertList.add(notification);
                }
            }

        }

        // Ids are collected before writing. Replaced rows are in the insert list, so a changed
        // notification that matched a stored row through the lookup is reported as new, not
        // updated.
        dbResult = new DatabaseResult();
        for (Notifications entity : notificationsInsertList) {
            dbResult.addNewEntity(entity.getNotification_id());
        }

        for (Notifications entity : notificationsUpdateList) {
            dbResult.addUpdateEntity(entity.getNotification_id());
        }

        // Deletes run first, removing matched rows even when their notification ids differ from
        // the replacement's. insertOrReplaceInTx then writes the replacements. Updates touch only
        // rows found by primary key.
        mDaoSession.getNotificationsDao().deleteInTx(notificationsToDelete);
        mDaoSession.getNotificationsDao().updateInTx(notificationsUpdateList);
        mDaoSession.getNotificationsDao().insertOrReplaceInTx(notificationsInsertList);
        // Group links are built for every non-deleted response that has groups, whichever branch
        // it took, and are written after the notification rows.
        mDaoSession.getNotificationsHaveUserGroupDao().insertInTx(notificationsHaveUserGroups);

        long timeAfter = System.currentTimeMillis();
        // loadAll reads every stored notification only to log the total count.
        Log.d(TAG, "InsertNotificationData" + " ElapsedTime" + " = " + (timeAfter - timeBefore) + " | " + "Entities" + ": " + mDaoSession.getNotificationsDao().loadAll().size() + " | " + "Inserted" + ": " + notificationsInsertList.size() + " | " + "Updated" + ": " + notificationsUpdateList.size() + " | " + "Deleted" + ": " + notificationsToDelete.size());

        String profileDestination;

        // The link opens the profile screen, with the current convention in the path when one is
        // selected.
        if( pwExpirationNotification != null ){
            if (GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
                profileDestination = "net.caldetra.mea.cfg://" + "profile";
            } else {
                profileDestination = "net.caldetra.mea.cfg://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile";
            }
            pwExpirationNotification.setLink(profileDestination);

            BasicActivity currentActivity = Controller.getInstance().getCurrentActivity();
            Main mainController = (Main) Controller.getInstance().getCurrentApplication();

            // In the background or behind a lock screen, the notice is shown as a system
            // notification. In the foreground, it is queued as pending only while an activity is
            // alive; otherwise it is not shown at all.
            if (!Utils.isInForeground(mainController) || Utils.isScreenLocked(mainController) ) {
                MeaSystemNotificationManager.displayTempNotification(pwExpirationNotification, false, mainController);
            }else{
                if (currentActivity != null && !currentActivity.isDestroyed()) {
                    PushController.addToPending(pwExpirationNotification, true, false, false);
                }
            }
        }

        // The current activity is read again for each reminder; a reminder is queued only while
        // that activity exists and is not destroyed.
        for( Notifications notifications : notificationsToDisplay ){
            BasicActivity currentActivity = Controller.getInstance().getCurrentActivity();

            if (currentActivity != null && !currentActivity.isDestroyed()) {
                PushController.addToPending(notifications, true, false, false);
            }
        }

        return dbResult;
    }
}
