/*
 * Reads day rows for the currently selected convention, either through the DayDao query builder,
 * which returns entities, or through raw SQL on the days table, which returns ids.
 * getCurrentAndFollowingDays uses raw SQL and then loads each Day by its id. Date-bound methods
 * compare Day_date as text with today's Format.DAY_FORMAT string. The raw-SQL date methods catch
 * exceptions and return what they collected so far.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

/**
 * Day lookups scoped to the current convention, with today's date taken as a day string on each call.
 */
public class DayQueries extends BaseQueries{
    private DayDao mDayDao;
    private String mToday;
    private static final String TAG = "DayQueries";

    private static DayQueries sInstance;

    public static DayQueries getInstance() {
        if (sInstance == null) {
            sInstance = new DayQueries();
        }
        return sInstance;
    }

    private DayQueries() {
        mDayDao = DatabaseController.mDaoSession.getDayDao();
        // Today is computed when the singleton is created; the date queries compute it again on
        // each call so that a long-running process follows the current date.
        mToday = Format.DAY_FORMAT.format(new Date());
    }

    /**
     * Returns the ids of the current convention's days, earliest date first, with the convention
     * id bound as the query argument; no rows give an empty list.
     */
    public List<Long> getDayIdList(){

        List<Long> dayIds = new ArrayList();
        String sqlDays = " SELECT " + DayDao.Properties.Id.columnName + " FROM days WHERE ";
        sqlDays += DayDao.Properties.Convention_id.columnName + " =? ORDER BY " +
                DayDao.Properties.Day_date.columnName + " ASC";
        Cursor rawQueryCursor = DatabaseController.mDaoSession.getDatabase().rawQuery(sqlDays,
                new String[]{mGlobalPrefs.getCurrentConventionString()});
        // The cursor must be non-null, open and non-empty before the do-while runs, so its first
        // row is read exactly once.
        if(rawQueryCursor != null && !rawQueryCursor.isClosed() && rawQueryCursor.moveToFirst()){
            do {
                dayIds.add(rawQueryCursor.getLong(0));
            }
            while (rawQueryCursor.moveToNext());
        }
        if(rawQueryCursor != null && !rawQueryCursor.isClosed()){
            rawQueryCursor.close();
        }

        return dayIds;
    }

    /**
     * Filters by the current convention id as a Long, whereas the other lookups here pass the
     * string form.
     */
    public List<Day> getDayList(){
        return mDayDao.queryBuilder().
                where(DayDao.Properties.Convention_id.eq(
                        GlobalPreferences.getInstance().getCurrentConventionLong()))
                        .orderAsc(DayDao.Properties.Day_date)
                        .list();
    }

    /**
     * Returns only days whose ids are in dayIds and that belong to the current convention. With no
     * current convention, the method returns an empty list without querying.
     */
    public List<Day> getDayList(List<Long> dayIds){
        if(GlobalPreferences.getInstance().getCurrentConventionLong() == null){
            return new ArrayList<>();
        } else {
            return mDayDao.queryBuilder().
                    where(DayDao.Properties.Convention_id.eq(
                            GlobalPreferences.getInstance().getCurrentConventionLong()),
                            DayDao.Properties.Id.in(dayIds))
                    .orderAsc(DayDao.Properties.Day_date)
                    .list();
        }


    }

    /**
     * Matches the day whose date equals today's day string. limit(1) keeps unique() from failing
     * on duplicate dates, and any exception is logged and gives null.
     */
    public Day getCurrentDay(){
        Day currentDay = null;

        try{
            currentDay =  mDayDao.queryBuilder().
                    where(DayDao.Properties.Day_date.eq(Format.DAY_FORMAT.format(new Date())), DayDao.Properties.Convention_id.eq(
                            mGlobalPrefs.getCurrentConventionString()))
                    .limit(1).unique();
        } catch (Exception e){
            Log.e(TAG, "error while select current day from db");
        }
        return currentDay;
    }

    /**
     * Returns null when the id exists only under another convention or not at all.
     */
    public Day getDay(long id){
        return mDayDao.queryBuilder()
                .where(DayDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()),
                        DayDao.Properties.Id.eq(id))
                .build().unique();
    }

    /**
     * Includes today (">="), ordered by date. The date column is selected but only the id is used,
     * and each Day is then loaded by id, one lookup per row.
     */
    public List<Day> getCurrentAndFollowingDays(){

        List<Day> dayList = new ArrayList<>();
        String[] args = new String[]{mGlobalPrefs.getCurrentConventionString(), Format.DAY_FORMAT.format(new Date())};
        String sql = "SELECT " + DayDao.Properties.Id.columnName +
                "," + DayDao.Properties.Day_date.columnName + " FROM days WHERE " +
                DayDao.Properties.Convention_id.columnName + " =? AND " +
                DayDao.Properties.Day_date.columnName + " >= ? ORDER BY " +
                DayDao.Properties.Day_date.columnName ;

        try {
            Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, args);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do{
                        Long dayId = cursor.getLong(0);
                        dayList.add(mDayDao.load(dayId));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e){
            Log.e(TAG, "error while select current and following days from db");
        }

        return dayList;
    }

    /**
     * Strictly after today (">"); without ORDER BY, the ids come in whatever order SQLite returns
     * them.
     */
    public List<Long> getFollowingDays(){
        List<Long> dayList = new ArrayList<>();
        String[] args = new String[]{mGlobalPrefs.getCurrentConventionString(), Format.DAY_FORMAT.format(new Date())};
        String sql = "SELECT " + DayDao.Properties.Id.columnName + " FROM days WHERE " +
                DayDao.Properties.Convention_id.columnName + " =? AND " +
                DayDao.Properties.Day_date.columnName + " > ? ";
        try {
            Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, args);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do{
                        Long dayId = cursor.getLong(0);
                        dayList.add(dayId);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e){
            Log.e(TAG, "error while select current and following days from db");
        }

        return dayList;
    }

    /**
     * True only when a day with this id belongs to the current convention.
     */
    public boolean dayExists(long dayId){
        if(mDayDao.queryBuilder()
                .where(DayDao.Properties.Id.eq(dayId),
                        DayDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .unique() == null){
            return false;
        } else {
            return true;
        }
    }
}
