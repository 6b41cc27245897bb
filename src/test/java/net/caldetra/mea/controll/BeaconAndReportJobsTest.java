package net.caldetra.mea.controll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;
import net.caldetra.mea.view.fragments.InteractionJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Beacon hints, and crash reports and usage statistics, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconAndReportJobsTest {

    /** An iBeacon advertisement: Apple's manufacturer data with uuid, major, minor and the power at 1 m. */
    private static ScanResult iBeacon(String uuid, int major, int minor) throws Exception {
        byte[] adv = new byte[27];
        adv[0] = 26;
        adv[1] = (byte) 0xFF;
        adv[2] = 0x4C;
        adv[3] = 0x00;
        adv[4] = 0x02;
        adv[5] = 0x15;
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            adv[6 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        adv[22] = (byte) (major >> 8);
        adv[23] = (byte) major;
        adv[24] = (byte) (minor >> 8);
        adv[25] = (byte) minor;
        adv[26] = (byte) -59;
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, adv);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -65, 0L);
    }

    /** The scanner hands what it received to the app's scan callbacks. */
    private static void see(List<ScanCallback> scans, ScanResult result) {
        for (ScanCallback callback : scans) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status bar's notification with the welcome desk's hint, or null. */
    private static Notification hintShown(AppDriver app) {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("You are at the welcome desk: read today's welcome news".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    /** The welcome desk's beacon region of convention 1 (stubs/data). */
    private static final String DESK = "6a1c0e52-3b9d-4c7e-9f10-2d8e5b4a7c31";

    // with positioning switched on as the dashboard offers it, the phone near the welcome
    // desk's beacon shows the desk's hint, a beacon of no configured region none; the hint's tap
    // opens the news it links to
    @Test
    public void nearBeaconShowsHintAndTapOpensLinkedContent() throws Exception {
        StubServers.ensureStarted();
        StubServers.editor("POST", "config/1", "{\"features\": {\"beacons\": true}}");
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            AppDriver app = AppDriver.loginAs("anna", "Summit#2024").tap("Yes").tap("Enable");

            BluetoothManager manager = (BluetoothManager) app.activity.getSystemService(Context.BLUETOOTH_SERVICE);
            List<ScanCallback> scans = new ArrayList<>(shadowOf(manager.getAdapter().getBluetoothLeScanner()).getScanCallbacks());
            assertFalse("no beacon scan runs", scans.isEmpty());
            app.inForeground(false);
            see(scans, iBeacon(DESK, 100, 2));  // the same uuid with another minor is no configured region
            assertNull(hintShown(app));
            see(scans, iBeacon(DESK, 100, 1));
            Notification hint = hintShown(app);
            assertNotNull(hint);

            app.inForeground(true);
            app.controller.newIntent(shadowOf(hint.contentIntent).getSavedIntent());
            List<String> shown = app.settle().visibleTexts();
            assertTrue(shown.toString(), shown.contains("Doors open at 08:30. Badges at the foyer."));
        } finally {
            StubServers.editor("POST", "config/1", "{\"features\": {\"beacons\": false}}");
        }
    }

    /** The urls of the statistics server's hits from the from-th on, once one for the last url came. */
    private static List<String> hitsUntil(int from, String last) throws Exception {
        for (int i = 0; i < 400; i++) {
            JSONArray all = new JSONArray(StubServers.editor("GET", "piwik", null));
            List<String> urls = new ArrayList<>();
            for (int k = from; k < all.length(); k++) {
                urls.add(all.getJSONObject(k).getString("url"));
            }
            if (urls.contains(last)) {
                return urls;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        throw new AssertionError("no hit for " + last);
    }

    private static int count(String editorList) throws Exception {
        return new JSONArray(StubServers.editor("GET", editorList, null)).length();
    }

    // with the CMS's statistics server set, the screens opened reach it as hits, none while
    // the statistics are switched off in the settings; an error (the CMS's password rule is no
    // valid pattern) reaches the crash-report server of the setting sentry.dsn as an event
    @Test
    public void screensReachStatisticsUnlessOptedOutAndErrorsReachCrashReports() throws Exception {
        StubServers.ensureStarted();
        System.setProperty("sentry.dsn", "https://public:secret@cms-server.example/sentry/4");
        StubServers.editor("POST", "config", "{\"tracking\": {\"piwik_server\": \"https://cms-server.example/piwik/piwik.php\", "
                + "\"piwik_id\": \"3\"}, \"security\": {\"password\": \"[\"}}");
        try {
            int hits = count("piwik");
            int events = count("sentry");
            AppDriver app = InteractionJobsTest.dashboard("mira");  // with a password of her own (anna signs in by SAML)
            app.menu("Settings").tap("Send anonymous usage statistics");
            app.menu("News");
            app.menu("Settings").tap("Send anonymous usage statistics");
            app.menu("Exhibitors");
            List<String> urls = hitsUntil(hits, "/1/exhibitors");
            assertTrue(urls.toString(), urls.contains("/1/dashboard"));
            assertFalse(urls.toString(), urls.contains("/1/news"));

            List<String> account = app.tap("Menu").tap("Mira Kern").tap("Account")
                    .type(2, "Summit#2025").type(3, "Summit#2025").tap("Save").visibleTexts();
            assertTrue(account.toString(), account.contains("The server could not be reached"));
            JSONObject event = null;
            for (int i = 0; i < 100 && event == null; i++) {
                Thread.sleep(100);
                JSONArray all = new JSONArray(StubServers.editor("GET", "sentry", null));
                for (int k = events; k < all.length(); k++) {
                    if ("Invalid password regex".equals(all.getJSONObject(k).optString("message"))) {
                        event = all.getJSONObject(k);
                    }
                }
            }
            assertNotNull(event);
            assertEquals("net.caldetra.mea", event.getJSONObject("tags").getString("identifier"));
        } finally {
            System.clearProperty("sentry.dsn");
            StubServers.editor("POST", "config", "{\"tracking\": {\"piwik_server\": \"\", \"piwik_id\": \"\"}, "
                    + "\"security\": {\"password\": \"^.{8,}$\"}}");
        }
    }
}
