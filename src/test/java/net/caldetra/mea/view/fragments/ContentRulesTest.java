package net.caldetra.mea.view.fragments;

import static net.caldetra.mea.view.fragments.ContentJobsTest.screen;
import static net.caldetra.mea.view.fragments.ContentJobsTest.showBars;
import static net.caldetra.mea.view.fragments.ExhibitorJobsTest.click;
import static net.caldetra.mea.view.fragments.ExhibitorJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import net.caldetra.mea.R;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the content screens check on their own: an empty wall post, a refused storage permission,
 * links to a page or a news item that isn't there, a document that was never loaded and no network.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    /** The user taps one of the app's notifications: Android hands the running app its intent. */
    private static AppDriver tapNotification(AppDriver app, Intent intent) {
        app.controller.pause().newIntent(intent.setClass(app.activity, MainActivity.class)).resume();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void emptyPostRefusedStorageMissingContentAndUncachedDocumentOffline() throws Exception {
        // a post without text is not sent, the form stays
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024").menu("Wall of ideas").tap("OK").tap("Post").tap("Post");
        assertEquals("WOIPostFragment", screen(app));
        app.activity.onBackPressed();

        // saving a photo asks for the storage permission; refused, nothing is saved
        click(app.settle().menu("Gallery"), shown(app, R.id.heroGalleryImage, null));
        showBars(app);
        click(app, shown(app, R.id.downloadIcon, null));
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(app.settle().visibleTexts().contains("[toast] WRITE EXTERNAL STORAGE permission was not granted"));
        assertTrue(shadowOf(app.activity.getContentResolver()).getInsertStatements().isEmpty());

        // a link to a page that isn't there opens the dashboard
        tapNotification(app, new Intent().putExtra("type", "PUSH").putExtra("is_temp", true).putExtra("push_id", "9001")
                .putExtra("convention_id", 1L).putExtra("link", "net.caldetra.mea.cfg://1/page/99"));
        assertEquals("DashboardFragment", screen(app.settle()));

        // a news push whose news is gone shows the error page, then the dashboard again
        tapNotification(app, new Intent().putExtra("type", "NEWS").putExtra("push_id", "799").putExtra("convention_id", 1L));
        assertEquals("ErrorFragment", screen(app));
        assertEquals("DashboardFragment", screen(app.settle()));

        // without network a document never loaded before is not fetched; it keeps loading
        shadowOf(app.activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        shadowOf(app.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.menu("Documents").tap("Programme (PDF)");
        assertEquals("CachedPdfFragment", screen(app));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.loadingProgressCircle).getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.pdfView).getVisibility());
    }
}
