/*
 * Imports a convention list in the JSON shape the server sends, then checks how ConventionQueries
 * splits it into upcoming and past conventions and what LanguageQueries reports as each one's
 * default language. A second import of a shorter list checks that conventions missing from it are
 * gone, together with their languages. The database is emptied before the test because it persists
 * between tests.
 */
package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.settings.GlobalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The convention list (ConventionController.fetchConventions) in the shape GET convention sends (stubs/data conventions.json). */
@RunWith(RobolectricTestRunner.class)
public class ConventionDataTest {

    /**
     * Builds one convention object in which only the id, name, end date and languages vary. The
     * start date is always 2000-01-01, so the end date is the field that differs between upcoming
     * (2099) and past (2000) entries.
     */
    private static String convention(long id, String name, String end, String languages) {
        return "{\"convention_id\":" + id + ",\"convention_name\":\"" + name + "\",\"convention_start\":\"2000-01-01\","
                + "\"convention_end\":\"" + end + "\",\"convention_city\":\"Berlin\",\"convention_country\":\"Germany\","
                + "\"convention_image\":\"/files/conventions/summit.png\",\"convention_timezone\":\"Europe/Berlin\","
                + "\"convention_visible\":\"yes\",\"convention_global\":\"yes\",\"convention_community\":\"no\","
                + "\"group_id\":null,\"languages\":" + languages + "}";
    }

    private static List<String> names(List<Convention> conventions) {
        List<String> names = new ArrayList<>();
        // The feature image path begins with "/", which is why the expected strings show a double
        // slash after the city.
        for (Convention c : conventions) names.add(c.getName() + "/" + c.getCity() + "/" + c.getFeature_image());
        return names;
    }

    @Before
    public void emptyDatabase() {
        ConventionQueries.getInstance().deleteMeaContent(); // the app's database outlives one test
    }

    @Test
    public void listSplitsUpcomingFromPastAndDropsConventionsNoLongerSent() throws Exception {
        // With the current convention set to the empty string, no convention is open.
        GlobalPreferences.getInstance().setCurrentConvention(""); // the list shows while no convention is open
        List<Long> ids = Arrays.asList(1L, 2L, 3L);
        new ConventionData().insertConventionData("[" + convention(1, "Energy Summit", "2099-01-02", "{\"en\":\"default\",\"de\":\"\"}")
                + "," + convention(2, "Old Expo", "2000-01-02", "{\"de\":\"default\"}")
                + "," + convention(3, "VIP Night", "2099-01-05", "{\"en\":\"default\"}") + "]");

        ConventionQueries queries = ConventionQueries.getInstance();
        assertEquals("[Energy Summit/Berlin//files/conventions/summit.png, VIP Night/Berlin//files/conventions/summit.png]",
                names(queries.getUpcomingConventions(ids)).toString());
        assertEquals("[Old Expo/Berlin//files/conventions/summit.png]", names(queries.getPastConventions(ids)).toString());
        // Convention 2 sends {"de":"default"}, so its default language key is "de".
        assertEquals("de", LanguageQueries.getInstance().getDefaultLanguageKey("2"));

        new ConventionData().insertConventionData("[" + convention(1, "Energy Summit", "2099-01-02", "{\"en\":\"default\"}") + "]");
        // Only convention 1 was sent this time, so VIP Night is no longer among the upcoming
        // conventions and Old Expo no longer among the past ones.
        assertEquals(1, queries.getUpcomingConventions(ids).size());
        assertEquals(0, queries.getPastConventions(ids).size());
        // Convention 2 was dropped, so asking for its default language now gives the empty string
        // instead of "de".
        assertEquals("", LanguageQueries.getInstance().getDefaultLanguageKey("2"));
    }
}
