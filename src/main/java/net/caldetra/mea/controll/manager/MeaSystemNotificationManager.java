/*
 * Builds and posts Android status-bar notifications for pushes, system messages, beacon hints,
 * reminders, news and chat, each opening MainActivity with its payload as intent extras. Every
 * public display method fills an intent and picks launch flags from whether main has started, then
 * hands off to a create method. Plain and temp messages are posted at once under an incrementing
 * shared id. Beacon alerts are posted under the tag "beacon" with one id per hint kept in a map.
 * Reminder, news and chat items are appended to a per-type list, which is then drawn as one group
 * summary under a fixed negative id. The static counters, the hint map and the three lists are
 * process-wide state; the clear methods empty the lists, and clearStatusBarNotification removes
 * the three summaries.
 */
package net.caldetra.mea.controll.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.refac.beacon.BeaconTracking;
import net.caldetra.mea.services.CleanUpService;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class MeaSystemNotificationManager {
    /**
     * Default notification ringtone, used as the sound of every notification built here; it is
     * public and mutable, so replacing it changes all later builds.
     */
    public static Uri sAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private static final String TAG = MeaSystemNotificationManager.class.getSimpleName();
    /**
     * Last id given to a new beacon alert. It only grows, and its parity marks sticky hints (odd)
     * apart from other hints (even), as chosen in displayBeaconNotification.
     */
    private static int beaconNotificationId = 1;
    /**
     * Shared counter for all non-beacon create methods: each increments it first, so the first id
     * used is 2. Intents take its value before that increment as their action, so successive
     * pending intents stay apart.
     */
    private static int notificationId = 1;
    private static final String GROUP_MEA_CHAT = "group_mea_chat";
    private static final String GROUP_MEA_NEWS = "group_mea_news";
    private static final String GROUP_MEA_REMINDER = "group_mea_reminder";
    /**
     * Kept negative to stay apart from the counter ids, which start at 1 and are only incremented.
     * Reusing one fixed id per type makes each new summary replace the previous one of that type.
     */
    private static final int multipleChatNotificationsId = -1; // FIXED ID for multi notifications
    private static final int multipleNewsNotificationsId = -2; // FIXED ID for multi notifications
    private static final int multipleReminderNotificationsId = -3; // FIXED ID for multi notifications
    private static final String BEACON_NOTIFICATION_TAG = "beacon";
    /**
     * Maps a context hint id to the beacon notification id it was posted under, so a repeat alert
     * replaces the same entry and removeBeaconNotification can cancel it; an entry stays until it
     * is removed there.
     */
    private static Map<Long, Integer> beaconsNotificationHM = new HashMap<>();
    /**
     * Per-type items not yet cleared, oldest first. Each display call appends one, and the group
     * summary lists all of them; only the matching clear method empties it.
     */
    private static volatile List<ResultNotification> chatListNotifications = new LinkedList<>();
    private static volatile List<ResultNotification> newsListNotifications = new LinkedList<>();
    private static volatile List<ResultNotification> reminderListNotifications = new LinkedList<>();

    /**
     * Display a temporary notification built from a stored notification
     */
    public static void displayTempNotification(@NonNull Notifications notifications, boolean background, @NonNull Context context) {
        // Every stored field is copied into extras and is_temp is set, with big_mode carrying the
        // background flag, so MainActivity can rebuild the message from the intent alone.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("type", notifications.getType());
        intent.putExtra("big_mode", background);
        intent.putExtra("is_temp", true);
        intent.putExtra("push_id", notifications.getReference_id());
        intent.putExtra("convention_id", notifications.getConvention_id());
        intent.putExtra("ux_ts", notifications.getUnix_ts());
        intent.putExtra("message", notifications.getMessage());
        intent.putExtra("title", notifications.getTitle());
        intent.putExtra("link", notifications.getLink());
        intent.putExtra("image", notifications.getImage());
        intent.putExtra("key", notifications.getKey());
        intent.putExtra("notification_id", notifications.getNotification_id());

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            //if app not running, just start main, handle overview tasks at main class onCreate etc.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //if app main running, start main in a cleared task
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // The message serves as both the short and the expanded text; the title, link and image
        // travel only as extras.
        createNotification(intent, context, notifications.getMessage(), notifications.getMessage());
    }

    /**
     * Same path as displayNotification, but the intent type is SYSTEM instead of PUSH.
     */
    public static void displaySystemNotification(@NonNull String push_id, @NonNull Long convention_id, String message, Context context, String... keyFingerPrint) {
        displayNotification(push_id, convention_id, message, context, NotificationConst.eNotificationType.SYSTEM.name(), keyFingerPrint);
    }

    public static void displayNotification(@NonNull String push_id, @NonNull Long convention_id, String notificationText, Context context, String... keyFingerPrint) {
        displayNotification(push_id, convention_id, notificationText, context, NotificationConst.eNotificationType.PUSH.name(), keyFingerPrint);
    }

    /**
     * Shared body of the push and system entries. The action is the counter value before
     * createNotification increments it, so two calls give actions such as "1" and "2", and Android
     * then treats their pending intents as different instead of overwriting one with the other's
     * extras.
     */
    private static void displayNotification(@NonNull String push_id, @NonNull Long convention_id, String notificationText, Context context, String type, String... keyFingerPrint) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("push_id", push_id);
        intent.putExtra("convention_id", convention_id);
        intent.putExtra("type", type);

        // pass the optional key if one was given
        if (keyFingerPrint != null && keyFingerPrint.length > 0 && keyFingerPrint[0] != null && !keyFingerPrint[0].isEmpty()) {
            intent.putExtra("key", keyFingerPrint[0]);
        }

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            //if app not running, just start main, handle overview tasks at main class onCreate etc.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //if app main running, start main in a cleared task
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        createNotification(intent, context, notificationText, notificationText);
    }


    /**
     * Remove the beacon notification for the given hint id
     *
     * @param hintId
     */
    public static void removeBeaconNotification(long hintId) {
        Context context = Controller.getInstance().getCurrentApplication();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // A hint with no stored id, such as one already removed, does nothing.
            if (beaconsNotificationHM.containsKey(hintId)) {
                int id = beaconsNotificationHM.get(hintId);
                notificationManager.cancel(BEACON_NOTIFICATION_TAG, id);
                // Dropping the mapping means the next alert for this hint takes a fresh id instead
                // of the cancelled one.
                beaconsNotificationHM.remove(hintId);
            }
        }
    }

    /**
     * Display a beacon alert
     *
     * @param push_id
     * @param convention_id
     * @param hintId
     * @param beaconState
     * @param notificationText
     * @param context
     */
    public static void displayBeaconNotification(@NonNull String push_id, @NonNull Long convention_id, long hintId, @NonNull BeaconTracking.Type beaconState, @NonNull String notificationText, Context context) {
        // A hint missing from the database produces no notification, and the id counter is left as
        // it was.
        ContextHint contextHint = DatabaseController.getDaoSession().getContextHintDao().load(hintId);
        if (contextHint == null) {
            return;
        }
        // Moves the counter to the next larger id of the wanted parity. From 3, a sticky hint gets
        // 5 (+2) and another hint gets 4 (+1); from 4, sticky gets 5 and other gets 6. The counter
        // advances even when the hint already has a mapped id, which createBeaconNotification then
        // reuses.
        if (contextHint.getSticky()) {
            if (beaconNotificationId % 2 == 1) { // sticky hints get odd ids
                beaconNotificationId += 2;
            } else {
                beaconNotificationId += 1;
            }
        } else {
            if (beaconNotificationId % 2 == 0) { // other hints get even ids
                beaconNotificationId += 2;
            } else {
                beaconNotificationId += 1;
            }
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("push_id", push_id);
        intent.putExtra("convention_id", convention_id);
        // This second setAction replaces the counter-based action set above, so the action ends up
        // as "beacon_" plus the hint id, e.g. "beacon_42", which keeps pending intents for
        // different hints apart.
        intent.setAction("beacon_" + hintId);
        intent.putExtra("beacon_hint_id", hintId);
        // The state travels as its enum constant name, so the receiver has to map it back to the
        // same enum.
        intent.putExtra("beacon_state", beaconState.name());
        intent.putExtra("type", NotificationConst.eNotificationType.BEACON.name());

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            //if app not running, just start main, handle overview tasks at main class onCreate etc.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //if app main running, start main in a cleared task
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        Log.d(TAG, "create beacon notification with id " + beaconNotificationId);
        createBeaconNotification(intent, context, notificationText, hintId);
    }

    private static void createBeaconNotification(Intent intent, Context context, String notificationText, long hintId) {
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all beacon notifications share one
        // request code. Their actions carry the hint id, so each hint keeps its own slot and a
        // repeated alert for the same hint refreshes that slot's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setOnlyAlertOnce keeps sound and lights from repeating when a hint's existing
        // notification is updated in place. Unlike the other builders, this one sets no color or
        // big-text style.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Main.getContext().getString(R.string.custom_schema) + ".2")
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setLights(Color.BLUE, 1000, 1000)
                .setContentText(notificationText);
        builder.setContentIntent(contentIntent);

        // On Android O and later a notification must belong to a channel. The id created here
        // matches the builder's channel id so the post lands in it; creating a channel with an
        // existing id on each call does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(Main.getContext().getString(R.string.custom_schema) + ".2",
                    "MeaNotification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();

        // Set AutoCancel to true
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // A hint that is already shown reuses its stored id, so the new text replaces the old
        // entry. A new hint takes the counter value just chosen and is recorded for later
        // replacement or cancelling. The tag keeps these ids apart from untagged ones with the
        // same number.
        if (beaconsNotificationHM.containsKey(hintId)) {
            int store_id = beaconsNotificationHM.get(hintId);
            mNotifyManager.notify(BEACON_NOTIFICATION_TAG, store_id, notification);
        } else {
            mNotifyManager.notify(BEACON_NOTIFICATION_TAG, beaconNotificationId, notification);
            beaconsNotificationHM.put(hintId, beaconNotificationId);
        }
    }

    /**
     * Reminder intents carry only push id, convention id and type; the text goes into the list
     * entry and the summary, not the intent, and no overview extra is set.
     */
    public static void displayReminderNotification(@NonNull String push_id, @NonNull Long convention_id, String reminderText, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("push_id", push_id);
        intent.putExtra("convention_id", convention_id);
        intent.putExtra("type", NotificationConst.eNotificationType.REMINDER.name());

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            //if app not running, just start main, handle overview tasks at main class onCreate etc.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //if app main running, start main in a cleared task
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        ResultNotification resultNotification = createReminderNotification(intent, context, reminderText);
        // The entry must be appended before the summary call, since multipleNotifications reads
        // the last list element and fails on an empty list.
        reminderListNotifications.add(resultNotification);

        multipleNotifications(intent, context, reminderListNotifications, NotificationConst.eNotificationType.REMINDER);

    }

    public static void displayChatNotification(@NonNull Long push_id, @NonNull Long convention_id, String bigNotificationText, String smallNotificationText, JSONObject msg, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The action is the push id rather than the counter, so two chats with the same push id
        // share one pending intent, and the later extras replace the earlier ones.
        intent.setAction(String.valueOf(push_id));
        intent.putExtra("push_id", push_id);
        intent.putExtra("convention_id", convention_id);
        intent.putExtra("type", NotificationConst.eNotificationType.CHAT.name());

        // mark the intent as overview when earlier notifications exist
        if (!chatListNotifications.isEmpty()) {
            intent.putExtra("overview", true); // differ between direct intent start and overview shortcut
        }

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            //if app not running, just start main, handle overview tasks at main class onCreate etc.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //if app main running, start main in a cleared task
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        ResultNotification n = createChatNotification(intent, context, bigNotificationText, smallNotificationText, msg);
        chatListNotifications.add(n);

        multipleNotifications(intent, context, chatListNotifications, NotificationConst.eNotificationType.CHAT);

    }

    public static void displayNewsNotification(@NonNull String push_id, @NonNull Long convention_id, String bigNotificationText, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("push_id", push_id);
        intent.putExtra("convention_id", convention_id);
        intent.putExtra("type", NotificationConst.eNotificationType.NEWS.name());

        // mark the intent as overview when earlier notifications exist
        if (!newsListNotifications.isEmpty()) {
            intent.putExtra("overview", true); // differ between direct intent start and overview shortcut
        }

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            //if app not running, just start main, handle overview tasks at main class onCreate etc.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //if app main running, start main in a cleared task
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // The same text is used for both the collapsed and the expanded form of a news item.
        ResultNotification n = createNewsNotification(intent, context, bigNotificationText, bigNotificationText);
        newsListNotifications.add(n);

        multipleNotifications(intent, context, newsListNotifications, NotificationConst.eNotificationType.NEWS);

    }

    /**
     * Posts a single notification directly under the freshly incremented shared id, so each call
     * adds a new entry instead of replacing an earlier one.
     */
    private static void createNotification(Intent intent, Context context, String bigNotificationText, String shortNotificationText) {
        notificationId++;
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONE_SHOT lets the pending intent fire once; FLAG_UPDATE_CURRENT refreshes the
        // extras of a matching existing one, which the distinct actions normally prevent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Main.getContext().getString(R.string.custom_schema) + ".2")
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(Html.fromHtml(Utils.transformHtmlTags(shortNotificationText)))
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigNotificationText))
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_icon));
        builder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(Main.getContext().getString(R.string.custom_schema) + ".2",
                    "MeaNotification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        // Set AutoCancel to true
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotifyManager.notify(notificationId, notification);
    }

    /**
     * Builds a grouped reminder entry without posting it, returning the notification together with
     * the parsed plain text that the summary later lists. The counter is still advanced, so the
     * next intent action differs.
     */
    private static ResultNotification createReminderNotification(Intent intent, Context context, String shortNotificationText) {
        notificationId++;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Main.getContext().getString(R.string.custom_schema) + ".2")
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(Html.fromHtml(shortNotificationText))
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setGroup(GROUP_MEA_REMINDER)
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_icon));
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // Set AutoCancel to true
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The stored content is the HTML reduced to plain text, e.g. "<b>Talk</b> at 10" becomes
        // "Talk at 10".
        return new ResultNotification(notification, Html.fromHtml(shortNotificationText).toString());
    }

    private static ResultNotification createNewsNotification(Intent intent, Context context, String bigNotificationText, String shortNotificationText) {
        notificationId++;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(Html.fromHtml(shortNotificationText))
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigNotificationText))
                .setGroup(GROUP_MEA_NEWS)
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_icon));
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // Set AutoCancel to true
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return new ResultNotification(notification, Html.fromHtml(shortNotificationText).toString());
    }

    private static ResultNotification createChatNotification(Intent intent, Context context, String bigNotificationText, String shortNotificationText, JSONObject msg) {
        notificationId++;

        // The sender name is built in steps so that a missing field keeps what was already read.
        // No first name gives "", a first name without a last name gives that first name plus a
        // trailing space, and a null msg gives "".
        String name = "";
        if (msg != null) {
            try {
                name = name + msg.getString("from_firstname");
                name = name + " ";
                name = name + msg.getString("from_lastname");
            } catch (JSONException e) {
                // keep whatever part of the name was read
            }
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(shortNotificationText)
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigNotificationText))
                .setGroup(GROUP_MEA_CHAT)
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_icon));
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // Set AutoCancel to true
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Unlike reminder and news, the content is stored as given without HTML parsing; the
        // summary parses it only for its collapsed line.
        return new ResultNotification(notification, shortNotificationText, name);
    }

    /**
     * Redraws the whole group summary for one type from the current list. The list must hold at
     * least one entry, because list.get(size - 1) fails otherwise. Any type other than NEWS and
     * CHAT maps to the reminder group.
     */
    private static void multipleNotifications(Intent intent, Context context, List<ResultNotification> list, NotificationConst.eNotificationType type) {
        String currentGroup = "";
        if (type.equals(NotificationConst.eNotificationType.NEWS)) {
            currentGroup = GROUP_MEA_NEWS;
        } else if (type.equals(NotificationConst.eNotificationType.CHAT)) {
            currentGroup = GROUP_MEA_CHAT;
        } else {
            currentGroup = GROUP_MEA_REMINDER;
        }

        int size = list.size();

        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // The collapsed text shows only the newest entry, parsed as HTML; setGroupSummary marks
        // this as the summary of the per-type group key.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Main.getContext().getString(R.string.custom_schema) + ".2")
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                // set content for single notifications
                .setContentText(Html.fromHtml(list.get(size - 1).getContent()))
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setGroup(currentGroup)
                .setGroupSummary(true)
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_icon)).setVibrate(new long[]{0, 500});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(Main.getContext().getString(R.string.custom_schema) + ".2",
                    "MeaNotification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        // The title counts the entries: with 3 items it reads the app name, " : 3 " and the plural
        // string; with 1 item it uses the singular string and no number.
        if (size > 1) {
            builder.setContentTitle(context.getString(R.string.app_name) + " : " + String.valueOf(size) + " " + context.getString(R.string.newMessages));
        } else {
            builder.setContentTitle(context.getString(R.string.app_name) + " : " + context.getString(R.string.newMessage));
        }

        // Adds one line per entry, oldest first, from index 0 up to size - 1; lines are added as
        // plain content without HTML parsing.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        int lineSize = size;
        int index = 0;
        while (lineSize != 0) {
            inboxStyle.addLine(list.get(index).getContent());
            lineSize--;
            index++;
        }

        // The expanded title always uses the count and the plural string, even for a single entry,
        // e.g. " : 1 ".
        inboxStyle.setBigContentTitle(context.getString(R.string.app_name) + " : " + String.valueOf(size) + " " + context.getString(R.string.newMessages));
        builder.setStyle(inboxStyle);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();


        // Set AutoCancel to true
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // check which group we have and set a delete intent
        Intent deleteIntent = new Intent(context, CleanUpService.class);
        deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each type posts under its own fixed id, so this call replaces that type's earlier
        // summary. When the user dismisses the summary, the delete intent starts CleanUpService
        // with the type-specific action. Request code 0 with FLAG_CANCEL_CURRENT drops any earlier
        // matching pending intent before a new one is made.
        switch (type) {
            case NEWS:
                deleteIntent.setAction(IntentDefinitions.CleanUp.NEWS_NOTIFICATION_ACTION);
                notification.deleteIntent = PendingIntent.getService(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mNotifyManager.notify(multipleNewsNotificationsId, notification);
                break;
            case CHAT:
                deleteIntent.setAction(IntentDefinitions.CleanUp.CHAT_NOTIFICATION_ACTION);
                notification.deleteIntent = PendingIntent.getService(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mNotifyManager.notify(multipleChatNotificationsId, notification);
                break;
            case REMINDER:
                deleteIntent.setAction(IntentDefinitions.CleanUp.REMINDER_NOTIFICATION_ACTiON);
                notification.deleteIntent = PendingIntent.getService(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mNotifyManager.notify(multipleReminderNotificationsId, notification);
                break;
            // The three display methods pass only NEWS, CHAT or REMINDER; for any other type
            // nothing is posted, and the case is only logged.
            default:
                Log.e(TAG, "type not found");
        }
    }

    /**
     * Cancels the three group summaries only. The lists, plain notifications and beacon alerts
     * stay, so a later item shows the old entries again unless a clear method also runs.
     */
    public static void clearStatusBarNotification() {
        Context context = Controller.getInstance().getCurrentActivity();
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(multipleChatNotificationsId);
        mNotifyManager.cancel(multipleNewsNotificationsId);
        mNotifyManager.cancel(multipleReminderNotificationsId);
    }

    public static synchronized void clearNewsNotificationResultList() {
        // Emptying the list makes the next news summary start counting from one again.
        newsListNotifications.clear();
    }

    public static synchronized void clearChatNotificationResultList() {
        chatListNotifications.clear();
    }

    public static synchronized void clearReminderNotificationResultList() {
        reminderListNotifications.clear();
    }

    /**
     * Immutable pair of a built notification and the text the summary lists, plus an optional
     * sender name; the two-argument constructor sets the name to an empty string, not null.
     */
    public static final class ResultNotification {
        private final Notification notification;
        private final String content;
        private final String name;

        public ResultNotification(Notification notification, String content) {
            this.notification = notification;
            this.content = content;
            name = "";
        }

        public ResultNotification(Notification notification, String content, String name) {
            this.notification = notification;
            this.content = content;
            this.name = name;
        }

        public Notification getNotification() {
            return notification;
        }

        public String getContent() {
            return content;
        }

        public String getName() {
            return name;
        }
    }
}
