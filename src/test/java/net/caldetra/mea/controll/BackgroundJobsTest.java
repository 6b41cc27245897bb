package net.caldetra.mea.controll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import com.google.firebase.iid.FirebaseInstanceId;

import net.caldetra.mea.google.MeaFirebaseMessagingService;
import net.caldetra.mea.google.MeaInstanceIdService;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;
import net.caldetra.mea.view.fragments.InteractionJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs the host starts from outside: pushes handed to the messaging service, the token
 * refresh, and the user data another phone of the same user finds.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** The host hands a push (the data of an FCM message) to the app's messaging service. */
    private static void deliverPush(String... keyValues) {
        Intent push = new Intent();
        for (int i = 0; i < keyValues.length; i += 2) {
            push.putExtra(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(MeaFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /** The host's view of the app: in the foreground or not. */
    private static void inForeground(AppDriver app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.activity.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Waits for the push worker's thread until the status bar shows a notification whose title contains this. */
    private static Notification awaitNotification(AppDriver app, String titlePart) throws Exception {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                if (title != null && title.toString().contains(titlePart)) {
                    return n;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no notification " + titlePart);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    // job 62: a NEWS push with the app in the background becomes a system notification with the
    // news title; its tap opens the news
    @Test
    public void newsPushShowsNotificationAndTapOpensNews() throws Exception {
        AppDriver app = InteractionJobsTest.dashboard("anna");
        inForeground(app, false);
        deliverPush("type", "news", "reference_id", "702", "convention_id", "1");
        Notification shown = awaitNotification(app, "New message");
        assertTrue(text(shown), text(shown).contains("Keynote moved to Hall A"));

        inForeground(app, true);
        app.controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        List<String> news = app.settle().visibleTexts();
        assertTrue(news.toString(), news.contains("Today's first session is in Hall A."));
    }

    // job 65: a news item the CMS adds reaches the app when the dashboard opens again: the version
    // check finds newer event data and the delta sync brings the item
    @Test
    public void cmsNewsArriveWhenDashboardOpensAgain() throws Exception {
        AppDriver app = InteractionJobsTest.dashboard("anna");
        StubServers.editor("POST", "news/1", "{\"news_title\": \"Last year in pictures\", "
                + "\"news_text\": \"<p>Photos of the last summit.</p>\", \"news_unix_ts\": \"1600000000\"}");
        List<String> news = app.menu("Home").menu("News").tap("Last year in pictures").visibleTexts();
        assertTrue(news.toString(), news.contains("Photos of the last summit."));
    }

    // job 63: the host's token refresh registers the device token, with the convention entered
    @Test
    public void tokenRefreshRegistersDeviceWithConvention() throws Exception {
        InteractionJobsTest.dashboard("anna");
        Robolectric.buildService(MeaInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();

        JSONObject registration = null;
        for (int i = 0; i < 50 && registration == null; i++) {
            Thread.sleep(100);
            JSONArray all = new JSONObject(StubServers.editor("GET", "pushes", null)).getJSONArray("registrations");
            for (int k = 0; k < all.length(); k++) {
                if (token.equals(all.getJSONObject(k).optString("token"))) {
                    registration = all.getJSONObject(k);
                }
            }
        }
        assertNotNull(registration);
        assertEquals("1", registration.optString("convention_id"));
        assertEquals("p-anna", registration.optString("person_id"));
    }

    // job 67 (hilde): a news item read on one phone shows as read after logging in on another
    @Test
    public void readNewsSyncsToOtherPhone() throws Exception {
        AppDriver phoneA = InteractionJobsTest.dashboard("hilde").tap("Latest news").tap("Welcome to the Energy Summit");
        assertTrue(phoneA.visibleTexts().toString(), phoneA.visibleTexts().contains("Doors open at 08:30. Badges at the foyer."));

        InteractionJobsTest.dashboard("hilde");  // a fresh install: the local database starts empty
        assertTrue(DatabaseController.getDaoSession().getNewsDao().load(701L).getIsRead());
    }
}
