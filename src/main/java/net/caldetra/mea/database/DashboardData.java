package net.caldetra.mea.database;

import android.graphics.Color;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports the "rows" of the convention configuration's dashboard into DashboardItems, and reads
 * the settings of one tile back from its stored JSON.
 * <p>
 * Each row is an array of one or two tile objects. A tile object has a "type" (header, agenda,
 * sponsors, gallery, voting, custom, custom_2x1, html, qrcode, notification, person, exhibitor)
 * and the settings of that type; it is stored whole in DashboardItems.data. Its place is stored
 * in DashboardItems.sort as 2 * row + column, so the dashboard pairs sort 2n (left) with 2n + 1
 * (right).
 * <pre>
 * "rows": [[{"type": "header", "header_title": "Welcome", "countdown_visibility": "yes",
 *            "countdown_target_unix": 1714550400, "background_color": "#003366"}],
 *          [{"type": "agenda", "all": "yes", "duration": 6}, {"type": "sponsors", "ids": [1]}]]
 * </pre>
 * <p>
 * The instance returned by getInstance is shared: setData replaces the tile it reads from, so
 * values must be read right after setData.
 */
public class DashboardData {

    private static final String TAG = "Dashboard Import";

    private static DashboardData sInstance;

    /**
     * Default display time of a rotating tile, in seconds.
     */
    private static final int DEFAULT_DURATION = 6;

    private JSONObject mData = new JSONObject();

    public static DashboardData getInstance() {
        if (sInstance == null) {
            sInstance = new DashboardData();
        }
        return sInstance;
    }

    public DashboardData() {
    }

    /**
     * Replaces the convention's dashboard items with the given rows. A null array leaves the stored
     * dashboard as it is.
     */
    public void importDashboard(JSONArray rows, Long conventionId) {
        if (rows == null) {
            Log.e(TAG, "no dashboard rows");
            return;
        }

        Sentry.addBreadcrumb("Imports", "import dashboard " + conventionId);
        long startTime = System.currentTimeMillis();
        DaoSession daoSession = DatabaseController.getDaoSession();

        List<DashboardItems> items = new ArrayList<>();
        for (int row = 0; row < rows.length(); row++) {
            JSONArray tiles = rows.optJSONArray(row);
            if (tiles == null) {
                continue;
            }
            for (int column = 0; column < tiles.length(); column++) {
                JSONObject tile = tiles.optJSONObject(column);
                if (tile == null || tile.optString("type").isEmpty()) {
                    continue;
                }
                DashboardItems item = new DashboardItems();
                item.setType(tile.optString("type"));
                item.setData(tile.toString());
                item.setConvention_id(conventionId);
                item.setSort(2 * row + column);
                items.add(item);
            }
        }

        daoSession.getDashboardItemsDao().queryBuilder()
                .where(DashboardItemsDao.Properties.Convention_id.eq(conventionId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.getDashboardItemsDao().insertInTx(items);

        Log.b(TAG, "ImportDashboard ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + items.size());
    }

    /**
     * Selects the tile whose settings the getters read.
     */
    public void setData(JSONObject data) {
        mData = data != null ? data : new JSONObject();
    }

    private int getColor(String key, int defaultColor) {
        String value = mData.optString(key, "");
        if (value.isEmpty() || value.equals("null")) {
            return defaultColor;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private boolean isYes(String key) {
        return mData.optString(key, "no").equals("yes");
    }

    // Colors, defaulting to the convention's colors

    public int getBackgroundColor() {
        return getColor("background_color", MeaColor.getInstance().getCorporateLinkColor());
    }

    public int getTextColor() {
        return getColor("text_color", MeaColor.getInstance().getCorporateContrastColor());
    }

    public int getTitleColor() {
        return getColor("title_color", MeaColor.getInstance().getCorporateContrastColor());
    }

    public int getTitleBackgroundColor() {
        return getColor("title_background_color", MeaColor.getInstance().getCorporateLinkColor());
    }

    // Texts and images

    public String getTitle() {
        return mData.optString("title", "");
    }

    public String getHeaderTitle() {
        return mData.optString("header_title", "");
    }

    public String getText() {
        return mData.optString("text", "");
    }

    public String getIcon() {
        return mData.optString("icon", "");
    }

    public String getBackgroundImage() {
        return mData.optString("background_image", "");
    }

    public String getAlternativeText() {
        return mData.optString("alternative_text", "");
    }

    public String getButtonTitle() {
        return mData.optString("button_title", "");
    }

    /**
     * "left", "center" or "right".
     */
    public String getOrientation() {
        return mData.optString("orientation", "left");
    }

    // Header countdown

    /**
     * "yes" when the header shows a countdown.
     */
    public String getCountdownVisibility() {
        return mData.optString("countdown_visibility", "no");
    }

    public String getCountdownTitle() {
        return mData.optString("countdown_title", "");
    }

    /**
     * The countdown target as sent, "yyyy-MM-dd HH:mm:ss".
     */
    public String getCountdownTarget() {
        return mData.optString("countdown_target", "");
    }

    /**
     * The countdown target in milliseconds, or null when none is set.
     */
    public Long getCountdownTargetUnix() {
        long seconds = mData.optLong("countdown_target_unix", -1);
        return seconds < 0 ? null : seconds * 1000L;
    }

    // Links

    public String getUrl() {
        return mData.optString("url", "");
    }

    /**
     * "yes" when the link opens outside the app.
     */
    public String getExtern() {
        return mData.optString("extern", "no");
    }

    /**
     * "yes" when the session is appended to the link.
     */
    public String getSession() {
        return mData.optString("session", "no");
    }

    /**
     * "yes" when a sponsor logo opens the sponsor's own link, "no" when it opens the sponsor list.
     */
    public String getUseLink() {
        return mData.optString("use_link", "no");
    }

    // Lists and rotation

    /**
     * Display time of one page of a rotating tile, in milliseconds.
     */
    public int getDuration() {
        return mData.optInt("duration", DEFAULT_DURATION) * 1000;
    }

    /**
     * "position", "random", "alphabetical" or "checkin", depending on the tile.
     */
    public String getSort() {
        return mData.optString("sort", "position");
    }

    public String getDisplay() {
        return mData.optString("display", "");
    }

    /**
     * Maximum number of entries of a slider; 0 means no limit.
     */
    public int getLimit() {
        return mData.optInt("limit", 0);
    }

    public boolean getFavOnly() {
        return isYes("fav_only");
    }

    public boolean getImgRequired() {
        return isYes("img_required");
    }

    /**
     * The person group of a person slider; -1 means all persons.
     */
    public Long getGroupId() {
        return mData.optLong("group_id", -1L);
    }

    public Long getCategoryId() {
        return mData.optLong("category_id", -1L);
    }

    /**
     * "multiselect" for the listed votings, anything else for all running votings.
     */
    public String getMode() {
        return mData.optString("mode", "");
    }

    public JSONArray getVotings() {
        return mData.optJSONArray("votings");
    }
}
