/*
 * Reads and updates news rows of a convention through greenDAO, mostly with raw SQL that
 * left-joins news to News_have_UserGroup. A news item counts as visible when one of its group
 * links matches the list from getUserGroupsForQueries() or when it has no group link at all. The
 * visible ids come from a raw cursor, and each is then loaded again as a full entity with
 * queryDeep, filtered by convention a second time. The current convention comes from mGlobalPrefs,
 * inherited from BaseQueries. One shared instance is handed out by getInstance(), and its
 * group-restriction flag is state shared by the two getNewsById overloads.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroupDao;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class NewsQueries extends BaseQueries {

    private static final String TAG = NewsQueries.class.getSimpleName();
    private static NewsQueries sInstance = null;

    /**
     * Created on the first call; later calls return the same object, so the restriction flag below
     * is seen by every caller.
     */
    public static NewsQueries getInstance() {
        if (sInstance == null) {
            sInstance = new NewsQueries();
        }

        return sInstance;
    }

    private NewsQueries() {
    }

    /**
     * Set by the three-argument getNewsById and read by the two-argument one. The restricted
     * branch sets it back to false after its query, so a restriction applies to one lookup only.
     */
    private boolean useGrpRestriction = false;

    /**
     * Overload to toggle the user group restriction for a single lookup.
     */
    public News getNewsById(String newsId, Long conventionId, boolean useGrpRestrictions) {
        useGrpRestriction = useGrpRestrictions;
        return getNewsById(newsId, conventionId);
    }

    /**
     * With the flag off, a plain builder query matches both id and convention and returns the row
     * or null; greenDAO's unique() throws if more than one row matches.
     */
    public News getNewsById(String newsId, Long conventionId) {
        News news = null;

        if (!useGrpRestriction) {
            news = DatabaseController.mDaoSession.getNewsDao().queryBuilder()
                    .where(NewsDao.Properties.Id.eq(newsId), NewsDao.Properties.Convention_id.eq(conventionId))
                    .unique();
        } else {
            // The LEFT JOIN yields one row per group link, so DISTINCT folds a news item linked to
            // several matching groups into one id. A news item with no link survives the join with
            // a NULL UserGroup_id and passes the IS NULL test.
            String SQL_GET_NEWS_BY_ID = "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                    " FROM news LEFT JOIN News_have_UserGroup ON news." + NewsDao.Properties.Id.columnName + " = News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName
                    + " WHERE news." + NewsDao.Properties.Id.columnName + " =? AND "
                    + "news." + NewsDao.Properties.Convention_id.columnName + " =? AND "
                    + "(News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")"
                    + " OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) "
                    + "ORDER BY news." + NewsDao.Properties.IsSticky.columnName + " DESC, news." + NewsDao.Properties.Unix_ts.columnName + " DESC, news." + NewsDao.Properties.Title.columnName + " ASC";

            Cursor c = DatabaseController.mDaoSession.getDatabase()
                    .rawQuery(SQL_GET_NEWS_BY_ID, new String[]{newsId, String.valueOf(conventionId)});

            // Only when the restricted query returns a row is the full entity loaded; otherwise
            // news stays null. queryDeep uses alias T for the news table, and get(0) takes its
            // first match.
            if (c != null && c.moveToFirst()) {
                news = DatabaseController.mDaoSession.getNewsDao().queryDeep("WHERE T." + NewsDao.Properties.Convention_id.columnName + " =? AND T." + NewsDao.Properties.Id.columnName + " =?", String.valueOf(conventionId), String.valueOf(c.getLong(0))).get(0);
            }

            // Closed whether or not a row was found, before the flag is reset.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            useGrpRestriction = false;
        }
        return news;
    }

    /**
     * Deletes the news rows of every given convention id. An empty list deletes nothing. Returns 0
     * on success and -1 when the delete throws.
     */
    public int deleteNewsByConventionIds(List<Long> conventionIds) {
        QueryBuilder<News> qb = DatabaseController.mDaoSession.getNewsDao().queryBuilder();

        // Returning early also keeps an empty IN list out of the delete; the builder made above is
        // then simply dropped.
        if (conventionIds.isEmpty()) {
            return 0;
        }
        qb.where(NewsDao.Properties.Convention_id.in(conventionIds));
        DeleteQuery<News> bd = qb.buildDelete();

        try {
            // Rows go in the database, but News entities of these conventions already held in the
            // session's identity scope are not detached.
            bd.executeDeleteWithoutDetachingEntities();

        } catch (Exception e) {
            // Any exception is logged at debug level and reported as -1 instead of being thrown
            // on.
            Log.d(TAG, e.toString());
            return -1;
        }
        return 0;
    }

    /**
     * Returns the visible news of the current convention in display order: sticky items first,
     * then newest Unix_ts, then title A to Z. Each cursor id costs one more queryDeep call, and
     * the list keeps the cursor's order. It is empty when nothing is visible.
     */
    public List<News> getNewsList() {
        List<News> mNewsList = new ArrayList<>();
        Cursor c;
        final String selectNews = "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                " FROM news LEFT JOIN News_have_UserGroup ON news." + NewsDao.Properties.Id.columnName + " = News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName
                + " WHERE news." + NewsDao.Properties.Convention_id.columnName +  " =? AND "
                + "(News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")"
                + " OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) "
                + "ORDER BY news." + NewsDao.Properties.IsSticky.columnName + " DESC, news." + NewsDao.Properties.Unix_ts.columnName + " DESC, news." + NewsDao.Properties.Title.columnName + " ASC";

        // The current convention is read from preferences as a string and bound to the single
        // placeholder.
        c = DatabaseController.mDaoSession.getDatabase()
                .rawQuery(selectNews, new String[]{mGlobalPrefs.getCurrentConventionString()});

        if (c != null && c.moveToFirst()) {
            do {
                News news = DatabaseController.mDaoSession.getNewsDao().queryDeep("WHERE T." + NewsDao.Properties.Convention_id.columnName + " =? AND T." + NewsDao.Properties.Id.columnName + " =?", mGlobalPrefs.getCurrentConventionString(), String.valueOf(c.getLong(0))).get(0);
                mNewsList.add(news);
            } while (c.moveToNext());
        }

        if (c!=null && !c.isClosed()) {
            c.close();
        }
        return mNewsList;
    }

    /**
     * Counts visible unread news (IsRead bound as "0") of the current convention, with the same
     * group filter as getNewsList. DISTINCT makes a news item that is linked to several matching
     * groups count once, and the ORDER BY has no effect on the count.
     */
    public int getUnreadMessages() {
        Cursor c;
        final String selectNews = "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                " FROM news LEFT JOIN News_have_UserGroup ON news." + NewsDao.Properties.Id.columnName + " = News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName
                + " WHERE news." + NewsDao.Properties.IsRead.columnName +  " =? AND "
                + "news." + NewsDao.Properties.Convention_id.columnName + " =? AND "
                + "(News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")"
                + " OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) "
                + "ORDER BY news." + NewsDao.Properties.IsSticky.columnName + " DESC, news." + NewsDao.Properties.Unix_ts.columnName + " DESC, news." + NewsDao.Properties.Title.columnName + " ASC";

        c = DatabaseController.mDaoSession.getDatabase()
                .rawQuery(selectNews, new String[]{"0", mGlobalPrefs.getCurrentConventionString()});
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns the ids of news in the given convention that are read and still flagged NeedSync,
     * with no group filter. These are the rows that markNewsAsNeedSyncAndRead sets; markNewsAsRead
     * clears NeedSync on rows it updates.
     */
    public List<Long> getReadNews(String conventionId) {
        // The order matches the placeholders: IsRead, NeedSync, then Convention_id.
        String[] CONDITION_NEED_SYNC = new String[3];
        CONDITION_NEED_SYNC[0] = "1";
        CONDITION_NEED_SYNC[1] = "1";
        CONDITION_NEED_SYNC[2] = conventionId;

        List<Long> readNews = new ArrayList<>();

        String sql = "SELECT " + NewsDao.Properties.Id.columnName +
                " FROM news" +
                " WHERE " + NewsDao.Properties.IsRead.columnName + " =? AND "
                + NewsDao.Properties.NeedSync.columnName + " =? AND "
                + NewsDao.Properties.Convention_id.columnName + " =?";

        Cursor c = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, CONDITION_NEED_SYNC);
        if (c != null && c.moveToFirst()) {
            do {
                readNews.add(c.getLong(0));
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return readNews;
    }

    /**
     * Marks every visible unread news item of the current convention whose Unix_ts is below
     * timeStamp as read and needing sync. A null timestamp does nothing, and no update runs when
     * nothing matches.
     */
    public void initialNewsReadStatus(String timeStamp) {

        if (timeStamp == null) return;

        List<String> newsIdsRead = new ArrayList<>();
        String sql =
                "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                " FROM news LEFT JOIN News_have_UserGroup ON news." + NewsDao.Properties.Id.columnName + " = News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName
                + " WHERE news." + NewsDao.Properties.IsRead.columnName + " =? AND "
                + "news." + NewsDao.Properties.Unix_ts.columnName + " <? AND "
                + "news." + NewsDao.Properties.Convention_id.columnName + " =? AND "
                + "(News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")"
                + " OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        Cursor c = DatabaseController.mDaoSession.getDatabase()
                .rawQuery(sql, new String[]{"0", timeStamp, mGlobalPrefs.getCurrentConventionString()});

        if (c != null && c.moveToFirst()) {
            do {
                // Ids are read as strings because they are joined into the IN list of the update
                // that follows.
                newsIdsRead.add(c.getString(0));
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        if (newsIdsRead.size() > 0) {
            markNewsAsNeedSyncAndRead(newsIdsRead, mGlobalPrefs.getCurrentConventionString());
        }
    }

    /**
     * Sets IsRead to 1 and NeedSync to 0 for the listed ids of one convention. The ids are written
     * straight into the SQL as a comma-separated list, so ["4","9"] gives "IN (4,9)"; only the
     * flag values and the convention are bound.
     */
    public void markNewsAsRead(List<String> newsIdsRead, long conventionId){
        String ids = "";
        for (String id : newsIdsRead) {
            ids += id + ",";
        }

        // Drops the trailing comma; an empty list leaves ids empty, and the clause becomes IN ().
        if (ids.endsWith(",")){
            ids = ids.substring(0, ids.length() - 1);
        }
        String sql = "UPDATE news SET " + NewsDao.Properties.NeedSync.columnName + "=?," + NewsDao.Properties.IsRead.columnName + "=?" +
                " WHERE " + NewsDao.Properties.Convention_id.columnName + "=? AND " + NewsDao.Properties.Id.columnName + " IN (" + ids + ")";

        // rawQuery only runs the update once the cursor is stepped through
        Cursor c = DatabaseController.mDaoSession.getDatabase()
                .rawQuery(sql, new String[]{"0", "1", String.valueOf(conventionId)});
        if (c != null && c.moveToFirst()) {
            do {

            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Same update as markNewsAsRead except that NeedSync is set to 1, so the rows show up in
     * getReadNews later; the convention arrives as a string.
     */
    public void markNewsAsNeedSyncAndRead(List<String> newsIdsRead, String conventionId) {
        String ids = "";
        for (String id : newsIdsRead) {
            ids += id + ",";
        }

        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        String sql = "UPDATE news SET " + NewsDao.Properties.NeedSync.columnName + "=?," + NewsDao.Properties.IsRead.columnName + "=?" +
                " WHERE " + NewsDao.Properties.Convention_id.columnName + "=? AND " + NewsDao.Properties.Id.columnName + " IN (" + ids + ")";

        // Binds NeedSync = 1, IsRead = 1 and the convention, in the order of the placeholders.
        Cursor c = DatabaseController.mDaoSession.getDatabase()
                .rawQuery(sql, new String[]{"1", "1", conventionId});
        if (c != null && c.moveToFirst()) {
            do {

            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }
}
