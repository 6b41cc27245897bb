package net.caldetra.mea.controll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

import org.json.JSONObject;

/**
 * Shows pushes and other notifications inside the app, and routes taps on the app's system
 * notifications.
 * <ul>
 * <li>In-app: notifications wait in one pending queue and are shown one at a time through the
 * notification overlay (banner or big mode); the next one follows when the previous overlay
 * closes. The queue can be paused (e.g. while a post is being sent). When the activity stops, what
 * is still pending becomes system notifications.</li>
 * <li>Pushes processed by the push worker while the app is in the foreground arrive as the
 * IntentDefinitions.Push broadcast; chat pushes are also handed on to open chat screens as the
 * IntentDefinitions.Chat broadcast.</li>
 * <li>A tap on a system notification starts MainActivity with the push extras; onNewIntent opens
 * the screen the notification points to.</li>
 * </ul>
 */
public class PushController {

    private static final String TAG = "PushController";

    /**
     * Gap between two in-app notifications, in milliseconds.
     */
    private static final long NEXT_NOTIFICATION_DELAY = 500L;

    private static final LinkedList<PendingNotification> sPending = new LinkedList<>();
    private static boolean sPaused = false;
    private static PushController sActiveController;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final MainActivity mActivity;
    private BroadcastReceiver mPushReceiver;

    private final INotification.INotificationView mOverlayListener = new INotification.INotificationView() {
        @Override
        public void onNotificationOpened(NotificationConst.NotificationViewType viewType) {
        }

        @Override
        public void onNotificationClosed(NotificationConst.NotificationViewType viewType) {
            scheduleNext();
        }

        @Override
        public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType) {
        }
    };

    private static final class PendingNotification {
        final Notifications notification;
        final boolean markAsRead;
        final boolean bigMode;

        PendingNotification(Notifications notification, boolean markAsRead, boolean bigMode) {
            this.notification = notification;
            this.markAsRead = markAsRead;
            this.bigMode = bigMode;
        }
    }

    public PushController(MainActivity activity) {
        mActivity = activity;
    }

    // ------------------------------------------------------------------
    // pending queue
    // ------------------------------------------------------------------

    /**
     * Queues a notification for in-app display.
     *
     * @param markAsRead  the notification is stored in the notification centre and counts as read
     *                    once it has been shown
     * @param bigMode     shown in the big overlay instead of the banner
     * @param immediately put in front of the queue and shown even while the queue is paused
     */
    public static void addToPending(Notifications notification, boolean markAsRead, boolean bigMode, boolean immediately) {
        if (notification == null) {
            return;
        }

        PendingNotification pending = new PendingNotification(notification, markAsRead, bigMode);
        synchronized (sPending) {
            if (immediately) {
                sPending.addFirst(pending);
            } else {
                sPending.addLast(pending);
            }
        }

        if (immediately) {
            Utils.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    showNext(true);
                }
            });
        } else {
            scheduleNext();
        }
    }

    public static void addToPending(Notifications notification, boolean markAsRead, boolean bigMode) {
        addToPending(notification, markAsRead, bigMode, false);
    }

    /**
     * Holds back queued notifications until resumePendingQueue.
     */
    public static void pausePendingQueue() {
        sPaused = true;
    }

    public static void resumePendingQueue() {
        sPaused = false;
        scheduleNext();
    }

    private static void scheduleNext() {
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext(false);
            }
        }, NEXT_NOTIFICATION_DELAY);
    }

    /**
     * Shows the head of the queue when an activity is running, the queue is not paused (unless
     * forced) and no overlay is open. Notifications of a blocked type are dropped.
     */
    private static void showNext(boolean force) {
        if (sActiveController == null || (sPaused && !force)
                || !NotificationController.isShowing(NotificationConst.NotificationViewType.None)) {
            return;
        }

        PendingNotification pending;
        synchronized (sPending) {
            pending = sPending.pollFirst();
        }
        if (pending == null) {
            return;
        }

        Notifications notification = pending.notification;
        NotificationConst.eNotificationType type = Utils.getEnumFromString(NotificationConst.eNotificationType.class,
                notification.getType() == null ? "" : notification.getType().toUpperCase());

        if (NotificationController.isBlocked(type)) {
            Log.d(TAG, "dropped blocked notification " + type);
            showNext(force);
            return;
        }

        NotificationController overlay = pending.bigMode
                ? NotificationController.getBigModeInstance()
                : NotificationController.getInstance();
        overlay.setType(type != null ? type : NotificationConst.eNotificationType.PUSH)
                .setTitle(notification.getTitle())
                .setMessage(notification.getMessage())
                .setTimestamp(formatTimestamp(notification.getUnix_ts()))
                .setDeepLink(notification.getLink())
                .show();

        if (pending.markAsRead) {
            markAsRead(notification);
        }
    }

    private static String formatTimestamp(Long unixTs) {
        if (unixTs == null || unixTs <= 0) {
            return null;
        }
        return Utils.changeTimeformatForToday(String.valueOf(unixTs), true);
    }

    /**
     * Sets a stored, unread notification to read; the read state is sent with the next sync.
     */
    private static void markAsRead(Notifications notification) {
        if (notification == null || notification.getNotification_id() == null || Utils.hasContent(notification.getRead_ts())) {
            return;
        }

        notification.setRead_ts(NotificationQueries.READ_NEEDS_SYNC);
        if (DatabaseController.getDaoSession().getNotificationsDao().load(notification.getNotification_id()) != null) {
            DatabaseController.getDaoSession().getNotificationsDao().update(notification);
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().updateMenuCounter();
            }
        }
    }

    /**
     * Starts showing the queued notifications (the app is in the foreground).
     */
    public void startNotificationHandler() {
        sActiveController = this;
        scheduleNext();
    }

    /**
     * Turns everything still queued into system notifications, e.g. when the app leaves the
     * foreground.
     */
    public void generateSystemNotificationsFromPending(Context context) {
        while (true) {
            PendingNotification pending;
            synchronized (sPending) {
                pending = sPending.pollFirst();
            }
            if (pending == null) {
                return;
            }
            MeaSystemNotificationManager.displayTempNotification(pending.notification, pending.bigMode, context);
        }
    }

    // ------------------------------------------------------------------
    // push broadcast
    // ------------------------------------------------------------------

    /**
     * Listens for pushes handed over by the push worker while the app is in the foreground.
     */
    public void registerPushReceiver() {
        sActiveController = this;
        NotificationController.getInstance().addNotificationViewListener(mOverlayListener);
        NotificationController.getBigModeInstance().addNotificationViewListener(mOverlayListener);

        if (mPushReceiver != null) {
            return;
        }
        mPushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPushReceived(context, intent);
            }
        };
        mActivity.registerReceiver(mPushReceiver, new IntentFilter(IntentDefinitions.Push.ACTION));
    }

    public void unregisterPushReceiver() {
        NotificationController.getInstance().removeNotificationViewListener(mOverlayListener);
        NotificationController.getBigModeInstance().removeNotificationViewListener(mOverlayListener);
        if (sActiveController == this) {
            sActiveController = null;
        }

        if (mPushReceiver != null) {
            try {
                mActivity.unregisterReceiver(mPushReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "push receiver was not registered");
            }
            mPushReceiver = null;
        }
    }

    private void onPushReceived(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Object pushId = extras.get("push_id");
        Long conventionId = extras.containsKey("convention_id") ? extras.getLong("convention_id") : null;
        String type = extras.getString("type");

        Notifications notification = NotificationQueries.getInstance()
                .getPushNotification(pushId == null ? null : String.valueOf(pushId), conventionId, type);
        if (notification == null) {
            Log.w(TAG, "push " + pushId + " not stored");
            return;
        }

        if (NotificationConst.eNotificationType.CHAT.name().equalsIgnoreCase(type)) {
            String fromId = forwardChatPush(context, notification);
            // An open conversation with the sender shows the message itself.
            MeaFragment current = ViewController.getCurrentFragment();
            if (current instanceof ChatDetailFragment && fromId != null
                    && fromId.equals(((ChatDetailFragment) current).getPartnerId())) {
                return;
            }
        }

        addToPending(notification, true, false, false);
    }

    /**
     * Hands a chat push on to open chat screens; returns the sender id.
     */
    private String forwardChatPush(Context context, Notifications notification) {
        String fromId = null;
        Intent chatIntent = new Intent(IntentDefinitions.Chat.ACTION);
        try {
            JSONObject json = new JSONObject(notification.getJson() == null ? "{}" : notification.getJson());
            fromId = json.optString("from_id", null);
            String chatId = json.optString("chat_id", "");
            if (Utils.isDigit(chatId)) {
                chatIntent.putExtra("chat_id", Long.parseLong(chatId));
            }
        } catch (org.json.JSONException e) {
            Log.w(TAG, "chat push without sender data");
        }
        chatIntent.putExtra("from_id", fromId == null ? "" : fromId);
        chatIntent.putExtra("message", notification.getMessage());
        context.sendBroadcast(chatIntent);
        return fromId;
    }

    // ------------------------------------------------------------------
    // taps on system notifications
    // ------------------------------------------------------------------

    /**
     * Handles an intent started by a tap on one of the app's system notifications. Returns true
     * when this controller takes over the navigation (it opens the notification's target after
     * the activity is up), false for any other intent.
     */
    public boolean onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("type") || !extras.containsKey("push_id")) {
            return false;
        }

        String type = String.valueOf(extras.get("type")).toUpperCase();
        String pushId = String.valueOf(extras.get("push_id"));
        long conventionId = extras.getLong("convention_id", -1L);
        Log.d(TAG, "notification tapped: " + type + " " + pushId);

        String link = null;
        Notifications toShow = null;
        boolean bigMode = extras.getBoolean("big_mode", false);

        if (extras.getBoolean("is_temp", false)) {
            link = extras.getString("link");
            Notifications stored = extras.containsKey("notification_id") && extras.get("notification_id") != null
                    ? DatabaseController.getDaoSession().getNotificationsDao().load(extras.getLong("notification_id"))
                    : null;
            if (stored != null) {
                markAsRead(stored);
            }
            if (!Utils.hasContent(link)) {
                toShow = new Notifications(null, extras.getLong("ux_ts"), type, extras.getString("title"),
                        extras.getString("message"), extras.getString("image"), null, false, null, pushId,
                        extras.getString("key"), null, null, conventionId);
            }
        } else if (NotificationConst.eNotificationType.BEACON.name().equals(type)) {
            ContextHint hint = DatabaseController.getDaoSession().getContextHintDao().load(extras.getLong("beacon_hint_id", -1L));
            if (hint != null) {
                link = hint.getTarget();
                MeaSystemNotificationManager.removeBeaconNotification(hint.getId());
            }
        } else if (NotificationConst.eNotificationType.NEWS.name().equals(type)) {
            // The tapped group of news notifications is gone, so the next one starts a new group.
            MeaSystemNotificationManager.clearNewsNotificationResultList();
            link = extras.getBoolean("overview", false) ? "news-overview" : conventionId + "/news/" + pushId;
            markAsRead(NotificationQueries.getInstance().getPushNotification(pushId, conventionId, type));
        } else if (NotificationConst.eNotificationType.CHAT.name().equals(type) && extras.getBoolean("overview", false)) {
            MeaSystemNotificationManager.clearChatNotificationResultList();
            link = "chat";
        } else {
            if (NotificationConst.eNotificationType.CHAT.name().equals(type)) {
                MeaSystemNotificationManager.clearChatNotificationResultList();
            }
            Notifications stored = NotificationQueries.getInstance().getPushNotification(pushId, conventionId, type);
            if (stored != null) {
                markAsRead(stored);
                link = stored.getLink();
                if (!Utils.hasContent(link)) {
                    toShow = stored;
                    bigMode = true;
                }
            }
        }

        // A notification of another convention first switches to that convention.
        Long currentConvention = GlobalPreferences.getInstance().getCurrentConventionLong();
        if (conventionId > 0 && (currentConvention == null || currentConvention != conventionId)) {
            link = conventionId + "/start";
            toShow = null;
        }

        if (toShow != null) {
            addToPending(toShow, false, bigMode, false);
            return false;
        }
        if (!Utils.hasContent(link)) {
            return false;
        }

        final String target = link;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ViewController.isInitialized()) {
                    return;
                }
                // After a cold start the target is opened on top of the start screen.
                if (ViewController.getCurrentFragment() == null) {
                    ViewController.getInstance().regularStart();
                }
                NotificationController.openLink(target);
            }
        });
        return true;
    }
}
