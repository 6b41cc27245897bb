package net.caldetra.mea.view.fragments;

import static net.caldetra.mea.view.fragments.ExhibitorJobsTest.click;
import static net.caldetra.mea.view.fragments.ExhibitorJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.yalantis.ucrop.UCrop;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.WoiPostDao;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.view.customViews.dashboardTiles.GalleryTile;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the Energy Summit dashboard: news, documents with the PDF viewer, the photo
 * gallery, a custom CMS page and the wall of ideas.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private static AppDriver open(String menuEntry) throws Exception {
        return AppDriver.loginAs("anna", "Summit#2024").menu(menuEntry);
    }

    static String screen(AppDriver app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.mainView).getClass().getSimpleName();
    }

    // the sticky news first; a detail shows its photo, one without a photo none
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

    // a PDF downloads and shows in the app; without network it opens again from the cache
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

    // album tabs; a photo opens full screen; a swipe shows the next; saving puts the shown one into the device's pictures
    @Test
    public void galleryPhotoFullScreenSwipeAndSave() throws Exception {
        AppDriver app = open("Gallery");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().toString().contains("Day one"));

        click(app, shown(app, R.id.heroGalleryImage, null));
        assertEquals("PictureFragment", screen(app));

        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup pager = (ViewGroup) shown(app, R.id.view_pager, null);
        swipeLeft(app, pager);
        showBars(app);
        List<String> bars = app.visibleTexts();
        assertTrue(bars.toString(), bars.containsAll(Arrays.asList("Audience", "2 " + L.get(LKey.DASHBOARD_LBL_OF) + " 3")));

        click(app, shown(app, R.id.downloadIcon, null));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("[toast] " + L.get(LKey.GALLERY_MSG_PIC_SAVED_SUCCESS)));
        assertEquals("Audience", shadowOf(app.activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.TITLE));
        // the photo is in the device's media store: its entry opens as a JPEG picture
        try (java.io.InputStream photo = app.activity.getContentResolver().openInputStream(
                android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1))) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(photo));
        }
        // leaving the gallery clears the memory cache of the registered Glide module
        app.activity.onBackPressed();
        assertEquals("GalleryFragment", screen(app.settle()));
        assertEquals("NewsFragment", screen(app.menu("News")));
    }

    // the dashboard's photo tile opens its own albums only, also when the gallery is built again
    // from its saved state
    @Test
    public void photoTileOpensItsAlbums() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024");
        View tile = shown(app, R.id.galleryViewPager, null);
        while (!(tile instanceof GalleryTile)) {
            tile = (View) tile.getParent();
        }
        List<String> gallery = click(app, tile).visibleTexts();
        assertTrue(gallery.toString(), screen(app).equals("GalleryFragment") && !gallery.toString().contains("Evening"));
        app = app.recreate();
        assertTrue(app.visibleTexts().toString(), screen(app).equals("GalleryFragment") && !app.visibleTexts().toString().contains("Evening"));
    }

    /** Shows the full-screen picture's bars with a tap on the picture, unless they show (they hide 4 s after a picture shows). */
    static void showBars(AppDriver app) {
        if (app.activity.findViewById(R.id.topLayout).getVisibility() != View.VISIBLE) {
            ((ViewGroup) shown(app, R.id.view_pager, null)).getChildAt(0).performClick();
        }
    }

    /** A finger drawn from the right edge to the left across the view, as a swipe to the next page. */
    private static void swipeLeft(AppDriver app, View view) throws InterruptedException {
        long down = android.os.SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int step = 1; step <= 8; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - step * 0.1f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        app.settle();
    }

    // headline, text, map and button of a CMS page; its image opens full screen, the video in the YouTube player
    @Test
    public void customPageShowsContentVideoAndButton() throws Exception {
        AppDriver app = open("Venue");
        List<String> page = app.visibleTexts();
        assertTrue(page.toString(), page.containsAll(Arrays.asList("Congress Centre Berlin", "Open the programme")));
        assertTrue(page.toString(), page.toString().contains("Congress Centre (52.52190, 13.41320)"));
        assertVenueImage((ImageView) shown(app, 0, "Venue"));

        click(app, shown(app, 0, "Venue"));
        assertEquals("PictureFragment", screen(app));
        assertVenueImage((ImageView) ((ViewGroup) shown(app, R.id.view_pager, null)).getChildAt(0));
        app.activity.onBackPressed();

        click(app.settle(), ((ViewGroup) shown(app, 0, "Welcome video")).getChildAt(0));
        assertEquals("VideoPlayerFragment", screen(app));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().toString().contains("YouTube \u25B6 M7lc1UVf-VE\nplaying"));

        app.activity.onBackPressed();
        assertEquals("ScheduleFragment", screen(app.settle().tap("Open the programme")));
    }

    /** The page's picture loaded: Glide's request for the view is complete, not pending or failed behind the placeholder. */
    private static void assertVenueImage(ImageView image) {
        assertTrue(String.valueOf(image.getTag()), ((com.bumptech.glide.request.Request) image.getTag()).isComplete());
    }

    // a post with text and a photo from the device's gallery goes on top; a like raises the
    // counter and puts the user on the like list, a second tap takes it back; comments open with the post
    @Test
    public void wallOfIdeasPostLikeAndComments() throws Exception {
        AppDriver app = AppDriver.loginAs("nele", "Summit#2024").menu("Wall of ideas").tap("OK");  // her post and like stay on the server
        assertTrue(app.visibleTexts().containsAll(Arrays.asList("Longer coffee breaks, please!", "1 Like")));

        ((TextView) shown(app.tap(L.get(LKey.GENERAL_BTN_POST)), R.id.postEditText, null)).setText("Solar benches in the foyer");
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        click(app, shown(app, R.id.cameraButton, null));
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A77");  // a picture of the device
        shadowOf(app.activity.getContentResolver()).registerInputStream(picked,
                new java.io.FileInputStream(new java.io.File(System.getProperty("mea.basedir", "."), "stubs/data/files/photos/booth.png")));
        ShadowActivity device = shadowOf(app.activity);
        device.receiveResult(device.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = device.getNextStartedActivityForResult().intent;  // the crop screen keeps the whole picture
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        java.nio.file.Files.copy(new java.io.File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()).toPath(),
                new java.io.File(cropped.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        device.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        View post = shown(app.settle(), R.id.rightMultiPurposeLayout, null);
        post.performClick();  // a double tap sends the post once
        View top = ((ViewGroup) shown(click(app, post), R.id.woiRecyclerView, null)).getChildAt(1);  // under the sort bar
        assertEquals(app.visibleTexts().toString(), "Solar benches in the foyer", ((TextView) top.findViewById(R.id.post)).getText().toString());
        assertNotNull(((ImageView) top.findViewById(R.id.postImage)).getDrawable());

        List<String> likes = app.tap("Like").tap("2 Like").visibleTexts();
        assertTrue(likes.toString(), likes.containsAll(Arrays.asList("Dr. Anna Berg", "Nele Lind")));
        app.activity.onBackPressed();
        assertTrue(app.settle().tap("Like").visibleTexts().contains("1 Like"));

        List<String> comments = app.tap("1 Comment").visibleTexts();
        assertTrue(comments.toString(), comments.contains("+1, and more vegetarian food."));

        app.menu("Wall of ideas");  // the wall as the server now has it
        assertEquals(1, DatabaseController.getDaoSession().getWoiPostDao().queryBuilder()
                .where(WoiPostDao.Properties.Text.eq("Solar benches in the foyer")).count());
    }

    /** The device's media store as far as handing the camera a file goes: Android asks it for a content address of the file. */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path.hashCode() & 0xffff));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
}
