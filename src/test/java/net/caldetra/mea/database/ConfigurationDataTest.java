/*
 * Loads one convention configuration string through ConfigurationData into the app's database
 * under Robolectric, then reads it back through the MenuQueries, DashboardQueries, MeaColor and
 * MetaQueries singletons. Before each test the database is emptied, because it persists from test
 * to test. The first test sets the current convention and runs the inserts in order: settings,
 * days, menu, dashboard. It then checks the guest menu, the folder's children, the tile order, and
 * the menu colours after a second menu import. The second test checks that person list settings
 * stored for two conventions in turn can both be read back.
 */
package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.DashboardQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A convention's configuration stored as ConfigController.fetchConventionConfig does (stubs/data config.json shapes). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationDataTest {

    /**
     * The menu has four top-level entries: one has visibility 2, and the folder holds one link.
     * The dashboard has three rows holding one, two and one tiles, so four tiles in all. The menu
     * timestamp "1700000000-1" and the text colour pair are the substrings that the last step of
     * the first test rewrites.
     */
    private static final String CONFIG = "{"
            + "\"colors\":{\"corporate_background\":\"#00786E\",\"corporate_link\":\"#00897B\",\"corporate_contrast\":\"#FFFFFF\","
            + "\"font\":\"#212121\",\"lighter_font\":\"#616161\",\"background\":\"#FFFFFF\",\"lighter_background\":\"#F5F5F5\","
            + "\"darker_background\":\"#E0E0E0\",\"separator\":\"#BDBDBD\",\"lettertile_background\":\"#80CBC4\"},"
            + "\"groups\":[{\"group_id\":10,\"group_short_name\":\"PART\",\"group_name\":\"Participants\"}],\"group_is_in_group\":[],"
            + "\"menu\":{\"timestamp\":\"1700000000-1\",\"appearance\":{\"background_color\":\"#FFFFFF\",\"text_color\":\"#212121\","
            + "\"indicator_color\":\"#F57C00\"},\"entries\":["
            + "{\"type\":\"feature\",\"label\":\"Home\",\"visibility\":0,\"key\":\"start\",\"icon\":\"start\"},"
            + "{\"type\":\"agenda\",\"label\":\"My planner\",\"visibility\":2,\"key\":\"planner\",\"planner\":\"yes\"},"
            + "{\"type\":\"folder\",\"label\":\"More\",\"visibility\":0,\"entries\":["
            + "{\"type\":\"link\",\"label\":\"Website\",\"visibility\":1,\"url\":\"https://example.org\",\"extern\":\"yes\"}]},"
            + "{\"type\":\"agenda\",\"label\":\"Programme\",\"visibility\":0,\"key\":\"agenda\",\"booking\":\"yes\"}]},"
            + "\"dashboard\":{\"appearance\":{\"background_color\":\"#ECEFF1\",\"slider_text_color\":\"#212121\"},\"rows\":["
            + "[{\"type\":\"header\",\"header_title\":\"Welcome\"}],"
            + "[{\"type\":\"agenda\",\"title\":\"Now and next\"},{\"type\":\"sponsors\",\"ids\":[1,2]}],"
            + "[{\"type\":\"notification\"}]]}}";

    @Before
    public void emptyDatabase() {
        ConventionQueries.getInstance().deleteMeaContent(); // the app's database outlives one test
    }

    @Test
    public void conventionConfigurationGivesTheGuestsMenuAndTheDashboardTilesInOrder() throws Exception {
        // The same convention is passed as the string "1" to insertConfiguration and as 1L to the
        // other inserts. It is also made current before anything is stored.
        GlobalPreferences.getInstance().setCurrentConvention("1");
        ConfigurationData confData = new ConfigurationData();
        confData.insertConfiguration(CONFIG, "1");
        confData.insertDaysFromConfiguration(CONFIG, 1L);
        confData.insertMenuFromConfiguration(CONFIG, 1L);
        confData.insertDashboard(CONFIG, 1L);

        // top level of the side menu for a guest: visibility 2 (logged-in users only) is left out
        List<String> menu = new ArrayList<>();
        MenuItems folder = null;
        // The parent id -1 asks for the top level. The expected list keeps the JSON order with "My
        // planner" left out, so it reads Home, More, Programme.
        for (MenuItems item : MenuQueries.getInstance().getMenu(1L, -1L)) {
            menu.add(item.getType() + ":" + item.getLabel());
            if (item.getType().equals("folder")) folder = item;
        }
        assertEquals("[feature:Home, folder:More, agenda:Programme]", menu.toString());
        // The folder's own menu item id is used as the parent to fetch its children. If no folder
        // came back, folder is still null here and the test fails with a NullPointerException.
        List<MenuItems> children = MenuQueries.getInstance().getMenu(1L, folder.getMenuItemId());
        assertEquals(1, children.size());
        assertEquals("https://example.org", children.get(0).getUrl());
        assertEquals("yes", children.get(0).getExtern());
        // The child's parent id has to point back at the folder row, which ties the nested JSON
        // entry to its container.
        assertEquals(folder.getMenuItemId(), (long) children.get(0).getParentId());

        List<String> tiles = new ArrayList<>();
        for (DashboardItems item : DashboardQueries.getInstance().getDashboard()) tiles.add(item.getType());
        // Tiles come out row by row and left to right within a row: header from row one, agenda
        // then sponsors from row two, notification from row three.
        assertEquals("[header, agenda, sponsors, notification]", tiles.toString());

        // a menu appearance without an indicator colour still brings its other colours
        confData.insertMenuFromConfiguration(CONFIG.replace("1700000000-1", "1700000000-2")
                .replace("\"#212121\",\"indicator_color\":\"#F57C00\"", "\"#123456\""), 1L);
        // The second replace turns "text_color":"#212121","indicator_color":"#F57C00" into
        // "text_color":"#123456", so the appearance keeps only its background and text colours.
        // The timestamp is changed to "-2" so the menu is sent as a new version. The stored text
        // colour must then be #123456.
        assertEquals(Color.parseColor("#123456"), MeaColor.getInstance().getMenuTextColor());
    }

    // entering a second convention keeps the first one's person list settings (its list's second line)
    @Test
    public void anotherConventionsConfigurationKeepsThisOnesPersonListSettings() throws Exception {
        ConfigurationData confData = new ConfigurationData();
        for (String id : new String[]{"1", "2"}) {
            GlobalPreferences.getInstance().setCurrentConvention(id);
            // Each payload names its own convention_id, and the loop makes that convention current
            // before the insert. Convention 2 is therefore stored after convention 1.
            confData.insertConfiguration("{\"person_list_configuration\":{\"convention_id\":" + id + ",\"primary_id\":1,\"secondary_id\":2}}", id);
        }
        assertNotNull(MetaQueries.getInstance().getPersonListConfiguration("1"));
        assertNotNull(MetaQueries.getInstance().getPersonListConfiguration("2"));
    }
}
