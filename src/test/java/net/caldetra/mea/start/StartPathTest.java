package net.caldetra.mea.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start path from MainActivity against the stand-in servers: splash, login mask, guest
 * convention list, event code, first sync into the dashboard, side menu; and the clipboard wipe.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private static AppDriver guestList() throws Exception {
        return AppDriver.launch("").tap("Start now").tap("Guest access");
    }

    private static AppDriver vipNightDashboard() throws Exception {
        return guestList().tap("Code enter code").type("VIPNIGHT").tap("Code check code").tap("VIP Night");
    }

    // job 1
    @Test
    public void splashLoadsAndTapOpensLoginMask() throws Exception {
        AppDriver app = AppDriver.launch("");
        assertTrue(app.visibleTexts().contains("Start now"));
        assertFalse(app.visibleTexts().contains("Guest access"));

        List<String> mask = app.tap("Start now").visibleTexts();
        assertTrue(mask.toString(), mask.containsAll(Arrays.asList("To login", "Guest access", "Create account", "Imprint")));
    }

    // job 4: no sample convention is public, so a guest gets the list with the code entry only
    @Test
    public void guestGetsConventionList() throws Exception {
        List<String> list = guestList().visibleTexts();
        assertTrue(list.toString(), list.containsAll(Arrays.asList("Code enter code", "No convention")));
        assertFalse(list.contains("VIP Night"));
        assertEquals(2, DatabaseController.getDaoSession().getConventionDao().count());
    }

    // job 13
    @Test
    public void eventCodeUnlocksHiddenConvention() throws Exception {
        List<String> list = guestList().tap("Code enter code").type("VIPNIGHT").tap("Code check code").visibleTexts();
        assertTrue(list.toString(), list.containsAll(Arrays.asList("VIP Night", "Hamburg")));
        assertFalse(list.contains("No convention"));
    }

    // jobs 14 and 17
    @Test
    public void enteringConventionSyncsAndShowsDashboard() throws Exception {
        List<String> dashboard = vipNightDashboard().visibleTexts();
        assertTrue(dashboard.toString(), dashboard.containsAll(Arrays.asList("VIP Night", "Starts in", "Tonight", "Dinner and awards", "All sessions")));

        DaoSession db = DatabaseController.getDaoSession();
        assertEquals(3, db.getDashboardItemsDao().count());
        assertEquals(6, db.getMenuItemsDao().count());
        assertTrue(db.getBlockDao().count() > 0);
    }

    // job 19
    @Test
    public void sideMenuShowsConventionEntries() throws Exception {
        AppDriver app = vipNightDashboard();
        assertFalse(app.visibleTexts().contains("Change event"));

        List<String> menu = app.tap("Menu").visibleTexts();
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Home", "Programme", "News", "Guests", "Change event", "Settings")));
    }

    // job 71
    @Test
    public void copiedTextIsWipedWhileAppIsVisible() throws Exception {
        AppDriver app = AppDriver.launch("");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "secret"));
        app.settle();

        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
