/*
 * Imports dashboard rows through the DashboardData singleton, reads the stored tiles for one
 * convention ordered by sort, and then loads tiles' stored JSON back into the singleton through
 * setData so its getters can be checked. Importing twice for convention 9 shows that the second
 * import replaces the first. Unlike the other database tests, this one does not empty the database
 * first.
 */
package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard rows of a convention's configuration become tiles the dashboard pairs by sort. */
@RunWith(RobolectricTestRunner.class)
public class DashboardDataTest {

    @Test
    public void rowsAreStoredAsPairedTilesAndReadBack() throws Exception {
        // the header tile as the configuration (stubs/data conventions/N/config.json) sends it
        JSONArray rows = new JSONArray("[[{\"type\":\"header\",\"header_title\":\"Welcome\",\"background_color\":\"#003366\","
                + "\"countdown_visibility\":\"yes\",\"countdown_target\":\"2030-01-02 16:00:00\",\"countdown_target_unix\":1893600000,"
                + "\"alternative_text\":\"Summit\"}],"
                + "[{\"type\":\"agenda\",\"duration\":4},{\"type\":\"sponsors\"}],[{\"no_type\":1}],[{\"type\":\"html\"}]]");
        // A throwaway "old" tile is imported first for convention 9. It must be missing from the
        // result, which shows that re-importing replaces the convention's earlier tiles.
        DashboardData.getInstance().importDashboard(new JSONArray("[[{\"type\":\"old\"}]]"), 9L);
        DashboardData.getInstance().importDashboard(rows, 9L);

        List<DashboardItems> items = DatabaseController.getDaoSession().getDashboardItemsDao().queryBuilder()
                .where(DashboardItemsDao.Properties.Convention_id.eq(9L)).orderAsc(DashboardItemsDao.Properties.Sort).list();
        StringBuilder tiles = new StringBuilder();
        for (DashboardItems item : items) {
            tiles.append(item.getType()).append(':').append(item.getSort()).append(' ');
        }
        // Each tile's sort is twice its row index plus its position in the row. The header in row
        // 0 gets 0, agenda and sponsors in row 1 get 2 and 3, and html in row 3 gets 6. The row-2
        // tile has no "type" and is not stored, so sorts 4 and 5 stay unused.
        assertEquals("header:0 agenda:2 sponsors:3 html:6 ", tiles.toString());

        DashboardData data = DashboardData.getInstance();
        // setData replaces the singleton's current tile JSON, and each getter after it reads from
        // that tile.
        data.setData(new JSONObject(items.get(0).getData()));
        assertEquals("Welcome", data.getHeaderTitle());
        assertEquals(Color.parseColor("#003366"), data.getBackgroundColor());
        assertEquals("yes", data.getCountdownVisibility()); // TileCreator shows the countdown then
        // The countdown target is sent in seconds (1893600000) and comes back in milliseconds
        // (1893600000000).
        assertEquals(Long.valueOf(1893600000000L), data.getCountdownTargetUnix());
        assertEquals("Summit", data.getAlternativeText());
        data.setData(new JSONObject(items.get(1).getData()));
        // A duration of 4 is returned as 4000, that is, multiplied by 1000.
        assertEquals(4000, data.getDuration());
        data.setData(new JSONObject(items.get(2).getData()));
        // The sponsors tile sends no duration, so 6000 is what the getter returns by default.
        assertEquals(6000, data.getDuration());
    }
}
