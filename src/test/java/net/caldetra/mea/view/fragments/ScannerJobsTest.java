package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.services.TicketService;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/** The QR scanner, my QR badge and the ticket on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest {

    // the badge tile shows a QR code that reads back as the user's id
    @Test
    public void badgeShowsOwnQrCode() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024");
        app.activity.findViewById(R.id.qrcodeImage).performClick();
        app.settle();
        assertTrue(app.visibleTexts().toString(), ViewController.getCurrentFragment() instanceof QRCodeFragment);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("p-anna"));

        Bitmap qr = ((BitmapDrawable) ((ImageView) app.activity.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));
        assertEquals("p-anna", read.getText());
    }

    // an app link opens its target; a participant's badge opens their details and the scan earns points;
    // a malformed location link shows that there is no content
    @Test
    public void scannerOpensAppLinkAndScannedParticipant() throws Exception {
        AppDriver app = openScanner("sam", true);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Scan a badge or a location code."));
        scan(app.tap("OK"), "net.caldetra.mea.cfg://1/agenda").settle();
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Solar parks in practice"));

        scan(app.menu("Scanner"), "p-ben").settle();
        assertTrue(app.visibleTexts().toString(), ViewController.getCurrentFragment() instanceof PersonsDetailsFragment);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Ben Kraus", "You earned 2 points!")));

        // a location link without "//" after the schema has no target: the app says so
        scan(app.menu("Scanner"), "net.caldetra.mea.cfg:/1/location/1").settle();
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("No content"));
    }

    // without the camera a grant button shows, and once allowed the scanner runs; an unknown
    // code shows an error and the scanner listens again; a location code is stored as visited, sent to
    // the server (whose points for it reach the app) and shows the location's popup
    @Test
    public void scannerAsksForCameraRejectsUnknownCodeAndChecksInAtLocation() throws Exception {
        AppDriver app = openScanner("lotte", false);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Allow camera access to scan QR codes.", "Grant access")));
        app.tap("Grant access");
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        app.controller.pause();  // behind the system's dialog, where the user allows it
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        app.controller.resume();
        app.settle().tap("OK");

        assertTrue(app.visibleTexts().toString(), scan(app, "p-nobody").visibleTexts().contains("This QR code is not valid."));
        app.settle();
        assertTrue(app.visibleTexts().toString(), ViewController.getCurrentFragment() instanceof ScannerOverviewFragment);

        scan(app, "net.caldetra.mea.cfg://1/location/1").settle();
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Welcome to Hall A! +5 points"));
        Locations hallA = DatabaseController.getDaoSession().getLocationsDao().load(1L);
        assertNotNull(hallA.getVisited_ts());
        assertFalse("the server has not confirmed the visit", hallA.getNeedSync());
        assertEquals("the server's score after the visit", 5, UserPreferences.INSTANCE.getProfile().getMemberPoints());
    }

    // leaving the app puts the ticket on the lock screen; its notification opens the ticket
    // and is taken away while the app shows
    @Test
    public void ticketNotificationWhileAwayOpensTicket() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024");
        Application context = RuntimeEnvironment.getApplication();
        ShadowApplication android = shadowOf(context);
        while (android.getNextStartedService() != null) {
            // what started before the user left
        }
        app.controller.pause().stop();
        Intent started = android.getNextStartedService();
        assertNotNull("leaving the app started no service", started);
        assertEquals(TicketService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TicketService.class, started).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification ticket = notifications.getAllNotifications().get(0);
        assertEquals("Show ticket", shadowOf(ticket).getContentText());
        assertEquals(Notification.VISIBILITY_PUBLIC, ticket.visibility);

        ticket.contentIntent.send();
        Intent open = android.getNextStartedActivity();
        assertEquals("MEA-TicketAction", open.getAction());
        app.controller.destroy();  // FLAG_ACTIVITY_CLEAR_TOP on a standard activity: a new one takes its place
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, open).setup();
        for (int i = 0; i < 200 && !(ViewController.getCurrentFragment() instanceof TicketFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Fragment shown = ViewController.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof TicketFragment);
        assertEquals("T-1-ANNA", ((TextView) shown.getView().findViewById(R.id.ticketCode)).getText().toString());
        assertEquals(0, notifications.size());
        again.pause().stop().destroy();
    }

    /**
     * Logs in (sam: his scans earn points on the server; lotte: her location visits do) and opens the
     * scanner; the device plays the scan sound (any media).
     */
    private static AppDriver openScanner(String user, boolean cameraAllowed) throws Exception {
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return AppDriver.loginAs(user, "Summit#2024").menu("Scanner");
    }

    /**
     * The camera is a device: a decoded code enters where ZXingScannerView hands it to the handler the
     * app set on it, which the view drops before the hand-over (one result per preview).
     */
    static AppDriver scan(AppDriver app, String code) throws Exception {
        ZXingScannerView view = app.activity.findViewById(R.id.scanner_view);
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ZXingScannerView.ResultHandler listening = (ZXingScannerView.ResultHandler) handler.get(view);
        assertNotNull("the scanner does not listen; the screen shows " + app.visibleTexts(), listening);
        handler.set(view, null);
        listening.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        return app;
    }
}
