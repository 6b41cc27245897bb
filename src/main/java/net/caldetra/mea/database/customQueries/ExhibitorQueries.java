/*
 * Queries and updates exhibitors for the dashboard, for deletion by convention and for syncing
 * favorites. Favorites are tracked by two flags per row, Favorite and NeedSync. The two getters
 * report rows that still need sync, split by their Favorite value. updateMyExhibitor overwrites
 * the local favorites with a given id list and clears NeedSync on them. The DAO is stored in a
 * static field by the private constructor, so it is set only once getsInstance has created the
 * single instance.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * This queryBuilder class provides all functions regarding the <em>Exhibitor</em> query.
 */
public class ExhibitorQueries extends BaseQueries {
    private static String sTag = ExhibitorQueries.class.getSimpleName();
    private static ExhibitorQueries sInstance;
    /**
     * Static but assigned in the private constructor, so it is null until getsInstance has created
     * the instance.
     */
    private static ExhibitorDao sExhibitorDao;

    public static ExhibitorQueries getsInstance() {
        if (sInstance == null) sInstance = new ExhibitorQueries();
        return sInstance;
    }

    private ExhibitorQueries() {
        sExhibitorDao = DatabaseController.mDaoSession.getExhibitorDao();
    }

    /**
     * Result of getExhibitorForDash: the exhibitors to show and the count stored in
     * remainingCount. As an inner class it can only be created with an enclosing ExhibitorQueries
     * instance.
     */
    public class DashExhibitorData {
        public List<Exhibitor> exhibitorList;
        public int remainingCount;

        public DashExhibitorData(List<Exhibitor> exhibitorList, int remainingCount){
            this.remainingCount = remainingCount;
            this.exhibitorList = exhibitorList;
        }
    }

    /**
     * Filters by the current convention and, optionally, by picture and favorite status; greenDAO
     * joins the separate where calls with AND.
     */
    public DashExhibitorData getExhibitorForDash(int limitCount, String orderType, boolean onlyFavorites, boolean onlyWithPictures){
        QueryBuilder<Exhibitor> qb = sExhibitorDao.queryBuilder();
        qb.where(ExhibitorDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));

        if(onlyWithPictures) {
            // Treats a null column, an empty string and the literal text "null" all as having no
            // picture.
            qb.where(
                    ExhibitorDao.Properties.Picturelink.isNotNull(),
                    ExhibitorDao.Properties.Picturelink.notEq(""),
                    ExhibitorDao.Properties.Picturelink.notEq("null")
            );
        }

        if(onlyFavorites) {
            qb.where(ExhibitorDao.Properties.Favorite.eq(true));
        }

        // Counts all matches before any limit is set, because the limit applies to every later
        // list call on this builder.
        int resultAmount = qb.list().size();
        int remaining = 0;

        // With limitCount above 0 and more matches than that, remaining becomes the full match
        // count: for 12 matches and limitCount 5, the list holds 5 and remaining is 12. With 5 or
        // fewer matches, the limit is still set but remaining stays 0. With limitCount 0 or less,
        // no limit is set and remaining stays 0.
        if(limitCount > 0 ) {
            if(resultAmount > limitCount && qb.list().size() >= 0) {
                remaining = qb.list().size();
            }

            qb.limit(limitCount);
        }

        //sort by...
        switch (orderType) {
            case "name":
                qb.orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")");
                break;

            case "random": default:
                qb.orderRaw("RANDOM()");
                break;
        }

        // This final list call runs the query again, now with both the limit and the order
        // applied.
        return new DashExhibitorData(qb.list(), remaining);
    }

    public int deleteExhibitorsByConventionIds(List<Long> convention_ids){
        sTag += " Delete";
        QueryBuilder<Exhibitor> qb = sExhibitorDao.queryBuilder();

        // Deletes the exhibitors of every listed convention; an empty list deletes none.
        qb.where(ExhibitorDao.Properties.Convention_id.in(convention_ids));

        // The delete runs in SQL without detaching cached entities, so Exhibitor objects already
        // loaded in the session are left as they were.
        DeleteQuery<Exhibitor> bd = qb.buildDelete();

        // Returns 0 on success and -1 if the delete threw; the exception is only logged.
        int res;
        try {
            bd.executeDeleteWithoutDetachingEntities();
            res = 0;
        } catch (Exception ex) {
            Log.d(sTag, ex.toString());
            res = -1;
        }

        return res;
    }

    /**
     * Ids of exhibitors that are favorites but not yet synced. greenDAO stores booleans as
     * integers, so the bound "1" values match true for both Favorite and NeedSync.
     */
    public List<String> getAddedExhibitorFavs(String convId) {
        String sql = "SELECT " + ExhibitorDao.Properties.Id.columnName
                + " FROM exhibitors"
                + " WHERE " + ExhibitorDao.Properties.Favorite.columnName + " =?"
                + " AND " + ExhibitorDao.Properties.NeedSync.columnName + " =?";

        sql += " AND " + ExhibitorDao.Properties.Convention_id.columnName + " =?";

        String[] args = {"1", "1", convId};

        List<String> list = new ArrayList<>();

        Cursor mCursor = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, args);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    list.add(mCursor.getString(0));
                } while (mCursor.moveToNext());
            }
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return list;
    }

    /**
     * Counterpart of getAddedExhibitorFavs: Favorite 0 with NeedSync 1 marks a favorite that was
     * removed locally and not yet synced.
     */
    public List<String> getRemovedExhibitorFavs(String conventionId) {
        String sql = "SELECT " + ExhibitorDao.Properties.Id.columnName
                + " FROM exhibitors"
                + " WHERE " + ExhibitorDao.Properties.Favorite.columnName + " =?"
                + " AND " + ExhibitorDao.Properties.NeedSync.columnName + " =?"
                + " AND " + ExhibitorDao.Properties.Convention_id.columnName + " =?";

        String[] args = {"0", "1", conventionId};

        List<String> list = new ArrayList<>();

        Cursor mCursor = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, args);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    list.add(mCursor.getString(0));
                } while (mCursor.moveToNext());
            }
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return list;
    }

    /**
     * Replaces the current convention's favorites with the given ids. The reset runs first, so a
     * null or empty list leaves no favorites at all. Each listed exhibitor is set to favorite with
     * NeedSync false, so neither sync getter reports it. Ids with no row in conventionId are
     * skipped. The reset filters by the convention in GlobalPreferences, while the lookups use the
     * conventionId argument.
     */
    public void updateMyExhibitor(List<String> favExhibitors, long conventionId) {
        // reset
        resetMyExhibitorFavs();

        if (favExhibitors == null || favExhibitors.isEmpty()) {
            return;
        }

        ExhibitorDao exhibitorDao = DatabaseController.mDaoSession.getExhibitorDao();
        List<Exhibitor> exhibitorList = new ArrayList<>();

        for (String id : favExhibitors) {
            Exhibitor exhibitor = exhibitorDao.queryBuilder()
                    .where(ExhibitorDao.Properties.Id.eq(id), ExhibitorDao.Properties.Convention_id.eq(conventionId))
                    .unique();
            if (exhibitor != null) {
                exhibitor.setNeedSync(false);
                exhibitor.setFavorite(true);
                exhibitorList.add(exhibitor);
            }
        }

        if (!exhibitorList.isEmpty()) {
            // Writes all changed rows in one transaction.
            exhibitorDao.updateInTx(exhibitorList);
        }
    }

    /**
     * Clears Favorite and NeedSync on every exhibitor of the current convention, which also drops
     * pending favorite changes that were not yet synced.
     */
    public void resetMyExhibitorFavs() {
        String sql = "UPDATE exhibitors"
                + " SET " + ExhibitorDao.Properties.NeedSync.columnName + "=?"
                + "," + ExhibitorDao.Properties.Favorite.columnName + "=?"
                + " WHERE " + ExhibitorDao.Properties.Convention_id.columnName + "=?";

        Cursor mCursor = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, new String[]{"0", "0", GlobalPreferences.getInstance().getCurrentConventionString()});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                while (mCursor.moveToNext()) {
                    // stepping the cursor makes the update run
                }
            }
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * Same as resetMyExhibitorFavs but without the convention filter, so the exhibitors of every
     * convention are cleared.
     */
    public void resetAllMyExhibitorFavs() {
        String sql = "UPDATE exhibitors"
                + " SET " + ExhibitorDao.Properties.NeedSync.columnName + "=?"
                + "," + ExhibitorDao.Properties.Favorite.columnName + "=?";

        Cursor mCursor = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, new String[]{"0", "0"});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                while (mCursor.moveToNext()) {
                    // stepping the cursor makes the update run
                }
            }
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

}
