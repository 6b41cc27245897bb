/*
 * Drives the app from a fresh launch through AppDriver against StubServers. The tests assert on
 * the texts the screen shows and on row counts in the greenDAO database. guestList and
 * vipNightDashboard chain taps to reach the guest list or a convention's dashboard, and each test
 * walks only as far as it needs. One test changes a server answer through StubServers.editor just
 * before the tap it affects. Two tests log in and read the address a shown web view loaded, and
 * the last checks the clipboard after settle.
 */
package net.caldetra.mea.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start path from MainActivity against the stand-in servers: splash, login mask, guest
 * convention list, event code, first sync into the dashboard, side menu; and the clipboard wipe.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private static AppDriver guestList() throws Exception {
        // Each call launches anew, and AppDriver.launch drops the previous run's state first, so
        // tests share no screens or stored data.
        return AppDriver.launch("").tap("Start now").tap("Guest access");
    }

    private static AppDriver vipNightDashboard() throws Exception {
        // type fills the first shown input field, which here is the code entry. "VIP Night"
        // becomes a list entry only after the code is accepted.
        return guestList().tap("Enter event code").type("VIPNIGHT").tap("Check code").tap("VIP Night");
    }

    @Test
    public void splashLoadsAndTapOpensLoginMask() throws Exception {
        AppDriver app = AppDriver.launch("");
        assertTrue(app.visibleTexts().contains("Start now"));
        // The login mask's entries show only after the splash is tapped.
        assertFalse(app.visibleTexts().contains("Guest access"));

        List<String> mask = app.tap("Start now").visibleTexts();
        assertTrue(mask.toString(), mask.containsAll(Arrays.asList("To login", "Guest access", "Create account", "Imprint")));
    }

    // no sample convention is public, so a guest gets the list with the code entry only
    @Test
    public void guestGetsConventionList() throws Exception {
        List<String> list = guestList().visibleTexts();
        assertTrue(list.toString(), list.containsAll(Arrays.asList("Enter event code", "No convention")));
        assertFalse(list.contains("VIP Night"));
        // Two conventions are stored even though neither shows by name in the list.
        assertEquals(2, DatabaseController.getDaoSession().getConventionDao().count());
    }

    @Test
    public void eventCodeUnlocksHiddenConvention() throws Exception {
        List<String> list = guestList().tap("Enter event code").type("VIPNIGHT").tap("Check code").visibleTexts();
        assertTrue(list.toString(), list.containsAll(Arrays.asList("VIP Night", "Hamburg")));
        // Once a convention is listed, the empty-list note is gone.
        assertFalse(list.contains("No convention"));
    }

    @Test
    public void enteringConventionSyncsAndShowsDashboard() throws Exception {
        List<String> dashboard = vipNightDashboard().visibleTexts();
        assertTrue(dashboard.toString(), dashboard.containsAll(Arrays.asList("VIP Night", "Starts in", "Tonight", "Dinner and awards", "All sessions")));

        DaoSession db = DatabaseController.getDaoSession();
        // These exact counts depend on the data the servers send for this convention, so changing
        // that data changes them.
        assertEquals(3, db.getDashboardItemsDao().count());
        assertEquals(6, db.getMenuItemsDao().count());
        assertTrue(db.getBlockDao().count() > 0);
    }

    @Test
    public void sideMenuShowsConventionEntries() throws Exception {
        AppDriver app = vipNightDashboard();
        // Until the menu is opened, its entries are not among the shown texts.
        assertFalse(app.visibleTexts().contains("Change event"));

        List<String> menu = app.tap("Menu").visibleTexts();
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Home", "Programme", "News", "Guests", "Change event", "Settings")));
    }

    // a failed configuration fetch leaves the list usable: the next tap enters the convention
    @Test
    public void failedConfigurationKeepsListAndRetryEnters() throws Exception {
        AppDriver app = guestList().tap("Enter event code").type("VIPNIGHT").tap("Check code");
        // The failure is set after the code check, so that check's requests still succeed. The
        // retry below enters the convention, so the failure does not hold for the second fetch.
        StubServers.editor("POST", "fail/500/configuration/2", null);

        List<String> list = app.tap("VIP Night").visibleTexts();
        assertTrue(list.toString(), list.contains("Hamburg"));
        // "Hamburg" still showing and no "Sync complete" mean the list stayed in place without a
        // sync.
        assertFalse(list.contains("Sync complete"));

        List<String> dashboard = app.tap("VIP Night").visibleTexts();
        assertTrue(dashboard.toString(), dashboard.contains("All sessions"));
    }

    // a custom tile with an app link opens the feature, one with a web link the in-app page with the session
    @Test
    public void linkTilesOpenTheirTargets() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024");
        assertTrue(app.tap("Latest news").visibleTexts().contains("Keynote moved to Hall A"));

        // Back leaves the news screen for the dashboard, and settle lets it show again before the
        // next tile is tapped.
        app.activity.onBackPressed();
        app.settle().tap("Privacy information");
        String url = loadedUrl(app.activity.getWindow().getDecorView());
        // The address carries a session query parameter, so the page is loaded with the logged-in
        // session.
        assertTrue(url, url.startsWith("https://cms-server.example/mea/information?session="));
    }

    // a menu link entry opens its page in the in-app web view
    @Test
    public void menuLinkEntryOpensInAppWebView() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024").tap("Menu").tap("About the organiser");
        String url = loadedUrl(app.activity.getWindow().getDecorView());
        assertTrue(url, url.startsWith("https://cms-server.example/mea/information"));
    }

    /** The address a shown web view loaded (the dashboard's html tile shows text, not an address). */
    private static String loadedUrl(View view) {
        // A web view counts only when it is shown and has loaded an address, so a hidden or idle
        // one does not end the search.
        if (view instanceof WebView && view.isShown() && Shadows.shadowOf((WebView) view).getLastLoadedUrl() != null) {
            return Shadows.shadowOf((WebView) view).getLastLoadedUrl();
        }
        // The search goes depth-first through children in order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = loadedUrl(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Returns null when no shown web view has loaded an address.
        return null;
    }

    @Test
    public void copiedTextIsWipedWhileAppIsVisible() throws Exception {
        AppDriver app = AppDriver.launch("");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "secret"));
        // settle runs the main looper until the screen stays unchanged, which gives the app time
        // to react to the new clip.
        app.settle();

        // The clip is replaced rather than removed: its first item holds empty text.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
