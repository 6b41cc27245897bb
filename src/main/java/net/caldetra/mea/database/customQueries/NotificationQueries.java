package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.model.greenDao.NotificationsHaveUserGroupDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Queries for the notification centre. Lists hold the notifications of the current convention
 * plus the global ones (convention -1), without deleted ones and without those restricted to user
 * groups the user is not in, newest first.
 * <p>
 * Read state lives in read_ts: null, blank or "null" means unread, "needsync" means read on this
 * device but not yet sent to the server, anything else is the server's read time.
 */
public class NotificationQueries extends BaseQueries {

    private static final String TAG = NotificationQueries.class.getSimpleName();

    public static final String READ_NEEDS_SYNC = "needsync";

    private static final long GLOBAL_CONVENTION = -1L;

    private static NotificationQueries sInstance;

    public static NotificationQueries getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationQueries();
        }
        return sInstance;
    }

    private NotificationQueries() {
        super();
    }

    private NotificationsDao getDao() {
        return DatabaseController.getDaoSession().getNotificationsDao();
    }

    /**
     * Base query of every list: current convention or global, not deleted, visible to the user's
     * groups.
     */
    private QueryBuilder<Notifications> visibleNotifications() {
        QueryBuilder<Notifications> queryBuilder = getDao().queryBuilder();

        Long conventionId = mGlobalPrefs.getCurrentConventionLong();
        if (conventionId != null) {
            queryBuilder.where(NotificationsDao.Properties.Convention_id.in(conventionId, GLOBAL_CONVENTION));
        } else {
            queryBuilder.where(NotificationsDao.Properties.Convention_id.eq(GLOBAL_CONVENTION));
        }
        queryBuilder.whereOr(NotificationsDao.Properties.Deleted.isNull(), NotificationsDao.Properties.Deleted.eq(false));
        queryBuilder.where(userGroupCondition());
        queryBuilder.orderDesc(NotificationsDao.Properties.Unix_ts);
        return queryBuilder;
    }

    /**
     * A notification without group links is visible to everyone; one with links only to members
     * of one of those groups.
     */
    private WhereCondition userGroupCondition() {
        String notificationId = "T." + NotificationsDao.Properties.Notification_id.columnName;
        String linkTable = NotificationsHaveUserGroupDao.TABLENAME;
        String linkedId = NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName;
        String noGroup = notificationId + " NOT IN (SELECT " + linkedId + " FROM " + linkTable
                + " WHERE " + linkedId + " IS NOT NULL)";

        List<Long> groups = getUserGroupsLong();
        if (groups.isEmpty()) {
            return new WhereCondition.StringCondition(noGroup);
        }

        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        String inGroup = notificationId + " IN (SELECT " + linkedId + " FROM " + linkTable + " WHERE "
                + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + placeholders + "))";
        return new WhereCondition.StringCondition("(" + noGroup + " OR " + inGroup + ")", groups.toArray());
    }

    private static boolean isUnread(Notifications notification) {
        return !Utils.hasContent(notification.getRead_ts());
    }

    public List<Notifications> getNotificationList() {
        return visibleNotifications().list();
    }

    /**
     * Only the notifications whose type is one of the given type names (e.g. "CHAT", "NEWS").
     */
    public List<Notifications> getFilteredNotificationList(List<String> filter) {
        List<String> types = new ArrayList<>();
        for (String type : filter) {
            types.add(type.toUpperCase());
        }
        return visibleNotifications().where(NotificationsDao.Properties.Type.in(types)).list();
    }

    public List<Notifications> getUnreadNotifications() {
        List<Notifications> unread = new ArrayList<>();
        for (Notifications notification : visibleNotifications().list()) {
            if (isUnread(notification)) {
                unread.add(notification);
            }
        }
        return unread;
    }

    /**
     * Notifications read on this device whose read state still has to be sent to the server.
     */
    public List<Notifications> getNeedSyncNotifications() {
        return getDao().queryBuilder().where(NotificationsDao.Properties.Read_ts.eq(READ_NEEDS_SYNC)).list();
    }

    /**
     * Number of unread notifications that arrived after the given unix time (seconds); with no
     * time every unread notification counts.
     */
    public int getMissedNotificationCounter(String timestamp) {
        long since = 0;
        if (Utils.hasContent(timestamp) && Utils.isDigit(timestamp)) {
            since = Long.parseLong(timestamp);
        }

        int counter = 0;
        for (Notifications notification : visibleNotifications().where(NotificationsDao.Properties.Unix_ts.gt(since)).list()) {
            if (isUnread(notification)) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * The newest unread gamification notice of the current convention, or null.
     */
    public Notifications getGamificationNotification() {
        for (Notifications notification : visibleNotifications().where(NotificationsDao.Properties.Key.eq("gamification")).list()) {
            if (isUnread(notification)) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Marks the unread notifications of the given type that belong to the given id (their
     * notification id or reference id) as read; they are sent to the server with the next sync.
     */
    public void setNotifcationReadTimestamp(Long id, NotificationConst.eNotificationType type) {
        if (id == null) {
            return;
        }

        List<Notifications> notifications = getDao().queryBuilder()
                .where(NotificationsDao.Properties.Type.eq(type.name()))
                .whereOr(NotificationsDao.Properties.Notification_id.eq(id), NotificationsDao.Properties.Reference_id.eq(String.valueOf(id)))
                .list();

        List<Notifications> changed = new ArrayList<>();
        for (Notifications notification : notifications) {
            if (isUnread(notification)) {
                notification.setRead_ts(READ_NEEDS_SYNC);
                changed.add(notification);
            }
        }
        getDao().updateInTx(changed);
    }

    /**
     * Stores a received push as a temporary notification so it shows in the notification centre
     * until the next notification-centre sync replaces it (matched by reference id, or by
     * notification id for chat). Temporary rows get negative ids below -1.
     */
    public Notifications insertTempNotification(PushData pushData) {
        Long notificationId = pushData.mNotificationId;
        if (notificationId == null) {
            notificationId = -Math.max(2L, System.currentTimeMillis());
            while (getDao().load(notificationId) != null) {
                notificationId--;
            }
        }

        String json = pushData.mExtraPushDataJson != null ? pushData.mExtraPushDataJson.toString() : "{}";
        Notifications notification = new Notifications(
                notificationId,
                pushData.timeStamp,
                pushData.mType != null ? pushData.mType.name() : NotificationConst.eNotificationType.PUSH.name(),
                pushData.mTitle,
                pushData.mMessage == null ? "" : pushData.mMessage,
                pushData.mImagePath,
                pushData.mLink,
                false,
                null,
                pushData.mReferenceId,
                null,
                json,
                null,
                pushData.mConventionId == null ? GLOBAL_CONVENTION : pushData.mConventionId
        );

        getDao().insertOrReplace(notification);
        Log.d(TAG, "temp notification stored " + notificationId);
        return notification;
    }

    /**
     * The stored notification a push broadcast refers to: by notification id for chat, otherwise
     * the newest one with that reference id and type in the convention. Null when none is stored.
     */
    public Notifications getPushNotification(String pushId, Long conventionId, String type) {
        if (pushId == null) {
            return null;
        }

        if (NotificationConst.eNotificationType.CHAT.name().equalsIgnoreCase(type)) {
            if (!Utils.isDigit(pushId)) {
                return null;
            }
            return getDao().load(Long.valueOf(pushId));
        }

        QueryBuilder<Notifications> queryBuilder = getDao().queryBuilder()
                .where(NotificationsDao.Properties.Reference_id.eq(pushId));
        if (conventionId != null) {
            queryBuilder.where(NotificationsDao.Properties.Convention_id.eq(conventionId));
        }
        if (type != null) {
            queryBuilder.where(NotificationsDao.Properties.Type.eq(type.toUpperCase()));
        }
        List<Notifications> list = queryBuilder.orderDesc(NotificationsDao.Properties.Unix_ts).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Removes every notification and its group links, e.g. on logout.
     */
    public void deleteNotifications() {
        DatabaseController.getDaoSession().getNotificationsHaveUserGroupDao().deleteAll();
        getDao().deleteAll();
    }
}
