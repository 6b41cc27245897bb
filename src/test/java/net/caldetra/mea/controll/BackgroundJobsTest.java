package net.caldetra.mea.controll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import com.google.firebase.iid.FirebaseInstanceId;

import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.google.MeaFirebaseMessagingService;
import net.caldetra.mea.google.MeaInstanceIdService;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.services.CleanUpService;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;
import net.caldetra.mea.view.fragments.InteractionJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Waits for the push worker's thread until the status bar shows a notification whose title contains this. */
    private static Notification awaitNotification(AppDriver app, String titlePart) throws Exception {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300; i++) {  // up to 30 s: a busy machine runs the whole suite in one JVM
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

    /** The titles the status bar shows, for a failure message. */
    private static List<String> titles(AppDriver app) {
        List<String> titles = new java.util.ArrayList<>();
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    // a NEWS push with the app in the background becomes a system notification with the
    // news title; its tap opens the news
    @Test
    public void newsPushShowsNotificationAndTapOpensNews() throws Exception {
        AppDriver app = InteractionJobsTest.dashboard("anna");
        app.inForeground(false);
        deliverPush("type", "news", "reference_id", "702", "convention_id", "1");
        Notification shown = awaitNotification(app, "New message");
        assertTrue(text(shown), text(shown).contains("Keynote moved to Hall A"));

        app.inForeground(true);
        app.controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        List<String> news = app.settle().visibleTexts();
        assertTrue(news.toString(), news.contains("Today's first session is in Hall A."));
    }

    /** Runs the clean-up service for this intent as Android does and waits until its own thread has done the work. */
    private static void cleanUp(Intent intent) throws Exception {
        CleanUpService service = Robolectric.buildService(CleanUpService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // swiping away the grouped news notification starts the clean-up service through its
    // delete intent, so the next push starts a new group counting from one; dismissing the chat
    // group leaves the news group's count alone
    @Test
    public void dismissedNewsGroupStartsNewCount() throws Exception {
        AppDriver app = InteractionJobsTest.dashboard("anna");
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        app.inForeground(false);
        deliverPush("type", "news", "reference_id", "702", "convention_id", "1");
        deliverPush("type", "news", "reference_id", "701", "convention_id", "1");
        Notification group = awaitNotification(app, ": 2 new messages");

        cleanUp(new Intent(app.activity, CleanUpService.class).setAction(IntentDefinitions.CleanUp.CHAT_NOTIFICATION_ACTION));
        manager.cancelAll();
        deliverPush("type", "news", "reference_id", "702", "convention_id", "1");
        group = awaitNotification(app, ": ");  // the summary posted again
        assertTrue(titles(app).toString(), group.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith(": 3 new messages"));

        manager.cancelAll();
        group.deleteIntent.send();  // what the host does when the user swipes the group away
        Intent started = shadowOf(app.activity.getApplication()).getNextStartedService();
        while (started != null && !CleanUpService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app.activity.getApplication()).getNextStartedService();
        }
        assertNotNull(started);
        cleanUp(started);

        deliverPush("type", "news", "reference_id", "702", "convention_id", "1");
        Notification next = awaitNotification(app, ": ");
        assertTrue(titles(app).toString(), next.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith(": New message"));
    }

    // a newer app version in the CMS gives the "new version available" notice (shown at the
    // start, kept in the notification centre); its OK opens the store page the CMS names
    @Test
    public void newerAppVersionShowsUpdateNotice() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=net.caldetra.mea";
        StubServers.ensureStarted();
        StubServers.editor("POST", "config", "{\"android_version\": \"2.1.0\", \"android_link\": \"" + store + "\"}");
        try {
            AppDriver app = InteractionJobsTest.dashboard("anna").menu("Notifications");
            String notice = "New version available\nVersion 2.1.0 of the app is available.";
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(notice));

            app.tap(notice).tap("OK");
            WebView page = findWebView(app.activity.getWindow().getDecorView());
            assertNotNull(page);
            assertEquals(store, shadowOf(page).getLastLoadedUrl());
        } finally {
            restoreAppVersion();
        }
    }

    // a version the CMS names that is not newer than the installed one (1.0.0) gives no notice
    @Test
    public void olderAppVersionGivesNoNotice() throws Exception {
        StubServers.ensureStarted();
        StubServers.editor("POST", "config", "{\"android_version\": \"0.9.5\"}");
        try {
            AppDriver.launch("");
            assertEquals("0.9.5", GlobalPreferences.getInstance().getAppVersion());  // the check has run
            assertEquals(0, DatabaseController.getDaoSession().getNotificationsDao().queryBuilder()
                    .where(NotificationsDao.Properties.Reference_id.eq("appupdate")).count());
        } finally {
            restoreAppVersion();
        }
    }

    // the marketplace saying this version must be updated blocks the container build's start
    // with the update screen: no "Later", Back does not leave it, "Update" opens the store
    @Test
    public void mustUpdateBlocksContainerStart() throws Exception {
        Application installed = RuntimeEnvironment.getApplication();
        shadowOf(installed.getPackageManager()).getInternalMutablePackageInfo(installed.getPackageName())
                .applicationInfo.metaData.putBoolean("net.caldetra.mea.container", true);  // the container build's manifest
        StubServers.ensureStarted();
        StubServers.editor("POST", "market", "{\"status\": \"must update\"}");
        try {
            AppDriver app = AppDriver.launch("");
            String must = "This version is no longer supported. Please update the app to continue.";
            List<String> shown = app.visibleTexts();
            assertTrue(shown.toString(), shown.contains(must) && shown.contains("Update") && !shown.contains("Later"));

            app.activity.onBackPressed();
            assertTrue(app.settle().visibleTexts().contains(must));
            app.tap("Update");
            Intent store = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=net.caldetra.mea", store.getDataString());
        } finally {
            StubServers.editor("POST", "market", "{\"status\": \"ok\"}");
        }
    }

    /** The version and store link of stubs/data/global.json, as other tests on the same server expect them. */
    private static void restoreAppVersion() throws Exception {
        StubServers.editor("POST", "config", "{\"android_version\": \"1.0.0\", \"android_link\": \"https://cms-server.example/mea/information\"}");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // a news item the CMS adds reaches the app when the dashboard opens again: the version
    // check finds newer event data and the delta sync brings the item; so do the items of the checks
    // after it, when the dashboard opens once more and when the app comes back from the background
    @Test
    public void cmsNewsArriveWhenDashboardOpensAgain() throws Exception {
        AppDriver app = InteractionJobsTest.dashboard("anna");
        StubServers.editor("POST", "news/1", "{\"news_title\": \"Last year in pictures\", "
                + "\"news_text\": \"<p>Photos of the last summit.</p>\", \"news_unix_ts\": \"1600000000\"}");
        List<String> news = app.menu("Home").menu("News").tap("Last year in pictures").visibleTexts();
        assertTrue(news.toString(), news.contains("Photos of the last summit."));

        StubServers.editor("POST", "news/1", "{\"news_title\": \"Bike racks at the foyer\", \"news_unix_ts\": \"1600000100\"}");
        news = app.menu("Home").menu("News").visibleTexts();
        assertTrue(news.toString(), news.contains("Bike racks at the foyer"));

        StubServers.editor("POST", "news/1", "{\"news_title\": \"Lost and found at the desk\", \"news_unix_ts\": \"1600000200\"}");
        app.controller.pause();
        Thread.sleep(3000);  // away longer than a move between activities, by the wall clock the app reads
        app.controller.resume();
        news = app.settle().menu("News").visibleTexts();
        assertTrue(news.toString(), news.contains("Lost and found at the desk"));
    }

    // a version check that fails leaves the next one free to bring the news
    @Test
    public void newsArriveAfterAFailedVersionCheck() throws Exception {
        AppDriver app = InteractionJobsTest.dashboard("anna");
        StubServers.editor("POST", "fail/500/version/1", null);
        app.menu("Home");
        StubServers.editor("POST", "news/1", "{\"news_title\": \"Shuttle bus at 18:00\", "
                + "\"news_text\": \"<p>From the main entrance.</p>\", \"news_unix_ts\": \"1500000000\"}");  // the oldest: other tests' news stay on top
        List<String> news = app.menu("Home").menu("News").tap("Shuttle bus at 18:00").visibleTexts();
        assertTrue(news.toString(), news.contains("From the main entrance."));
    }

    // the host's token refresh registers the device token, with the convention entered;
    // entering another event registers it for that one (vera, as the event code stays on her account)
    @Test
    public void tokenRefreshRegistersDeviceWithConvention() throws Exception {
        AppDriver app = InteractionJobsTest.dashboard("vera");
        Robolectric.buildService(MeaInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("p-vera", registration(token, "1").optString("person_id"));

        app.menu("Change event").tap("Enter event code").type(0, "VIPNIGHT").tap("Check code").tap("VIP Night");
        assertEquals("p-vera", registration(token, "2").optString("person_id"));
    }

    /** The stand-in's push registration of this token, once it names this convention. */
    private static JSONObject registration(String token, String conventionId) throws Exception {
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            JSONArray all = new JSONObject(StubServers.editor("GET", "pushes", null)).getJSONArray("registrations");
            for (int k = 0; k < all.length(); k++) {
                if (token.equals(all.getJSONObject(k).optString("token")) && conventionId.equals(all.getJSONObject(k).optString("convention_id"))) {
                    return all.getJSONObject(k);
                }
            }
        }
        throw new AssertionError("no registration of the token for convention " + conventionId);
    }

    // (hilde) a news item read on one phone shows as read after logging in on another
    @Test
    public void readNewsSyncsToOtherPhone() throws Exception {
        AppDriver phoneA = InteractionJobsTest.dashboard("hilde").tap("Latest news").tap("Welcome to the Energy Summit");
        assertTrue(phoneA.visibleTexts().toString(), phoneA.visibleTexts().contains("Doors open at 08:30. Badges at the foyer."));

        InteractionJobsTest.dashboard("hilde");  // a fresh install: the local database starts empty
        assertTrue(DatabaseController.getDaoSession().getNewsDao().load(701L).getIsRead());
    }
}
