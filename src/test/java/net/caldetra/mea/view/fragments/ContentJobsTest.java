package net.caldetra.mea.view.fragments;

import static net.caldetra.mea.view.fragments.ExhibitorJobsTest.click;
import static net.caldetra.mea.view.fragments.ExhibitorJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 47-51 from the Energy Summit dashboard: news, documents with the PDF viewer, the photo
 * gallery, a custom CMS page and the wall of ideas.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private static AppDriver open(String menuEntry) throws Exception {
        return AppDriver.loginAs("anna", "Summit#2024").menu(menuEntry);
    }

    private static String screen(AppDriver app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.mainView).getClass().getSimpleName();
    }

    // job 47: the sticky news first; a detail shows its photo, one without a photo none
    @Test
    public void newsListAndDetailWithPhoto() throws Exception {
        AppDriver app = open("News");
        List<String> list = app.visibleTexts();
        assertTrue(list.toString(), list.indexOf("Welcome to the Energy Summit") < list.indexOf("Keynote moved to Hall A"));

        List<String> detail = app.tap("Keynote moved to Hall A").visibleTexts();
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("Author: Team", "Today's first session is in Hall A.")));
        assertNotNull(((ImageView) shown(app, R.id.newsImg, null)).getDrawable());

        app.activity.onBackPressed();
        app.settle().tap("Exhibitor briefing");
        assertEquals(View.GONE, app.activity.findViewById(R.id.newsImgLayout).getVisibility());
    }

    // job 48: a PDF downloads and shows in the app; without network it opens again from the cache
    @Test
    public void documentOpensInPdfViewerAndAgainOffline() throws Exception {
        AppDriver app = open("Documents").tap("Programme (PDF)");
        assertEquals("CachedPdfFragment", screen(app));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.pdfView).getVisibility());

        app.activity.onBackPressed();
        app.settle();
        shadowOf(app.activity.getSystemService(android.net.ConnectivityManager.class)).setDefaultNetworkActive(false);
        shadowOf(app.activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.tap("Programme (PDF)");
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.pdfView).getVisibility());
    }

    // job 49: album tabs; a photo opens full screen; saving puts it into the device's pictures
    @Test
    public void galleryPhotoFullScreenAndSave() throws Exception {
        AppDriver app = open("Gallery");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().toString().contains("Day one"));

        click(app, shown(app, R.id.heroGalleryImage, null));
        assertEquals("PictureFragment", screen(app));

        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();  // the device's picture store
        for (int id = 0; id < 3; id++) {
            shadowOf(app.activity.getContentResolver()).registerOutputStream(
                    android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), saved);
        }
        ((ViewGroup) shown(app, R.id.view_pager, null)).getChildAt(0).performClick();  // a tap shows the bars
        click(app, shown(app, R.id.downloadIcon, null));
        assertTrue(app.visibleTexts().toString() + saved.size(), app.visibleTexts().contains("[toast] " + L.get(LKey.GALLERY_MSG_PIC_SAVED_SUCCESS)));
        assertEquals("Main stage", shadowOf(app.activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.TITLE));
    }

    // job 50: headline, text, map and button of a CMS page; the video opens the player
    @Test
    public void customPageShowsContentVideoAndButton() throws Exception {
        AppDriver app = open("Venue");
        List<String> page = app.visibleTexts();
        assertTrue(page.toString(), page.containsAll(Arrays.asList("Congress Centre Berlin", "Open the programme")));
        assertTrue(page.toString(), page.toString().contains("Congress Centre (52.52190, 13.41320)"));

        click(app, ((ViewGroup) shown(app, 0, "Welcome video")).getChildAt(0));
        assertEquals("VideoPlayerFragment", screen(app));

        app.activity.onBackPressed();
        assertEquals("ScheduleFragment", screen(app.settle().tap("Open the programme")));
    }

    // job 51: a like toggles the counter (a second tap takes it back); comments open with the post
    @Test
    public void wallOfIdeasLikeAndComments() throws Exception {
        AppDriver app = open("Wall of ideas").tap("OK");
        assertTrue(app.visibleTexts().containsAll(Arrays.asList("Longer coffee breaks, please!", "1 Like")));

        assertFalse(app.tap("Like").visibleTexts().contains("1 Like"));
        assertTrue(app.tap("Like").visibleTexts().contains("1 Like"));

        List<String> comments = app.tap("1 Comment").visibleTexts();
        assertTrue(comments.toString(), comments.contains("+1, and more vegetarian food."));
    }
}
