/*
 * Loads sponsor categories and sponsors of the current convention through greenDAO, either with
 * its query builder or with a raw joined SQL query. The shared instance keeps a sort mode that
 * only getSponsorsByCategories reads: position order by category then by sponsor, or a random
 * order. Category lookups by id fall back to the full category list when nothing usable is given
 * or found.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.SponsorCategory;
import net.caldetra.mea.model.greenDao.SponsorCategoryDao;
import net.caldetra.mea.model.greenDao.SponsorDao;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class SponsorQueries extends BaseQueries {

    private static final String TAG = SponsorQueries.class.getSimpleName();
    private static SponsorQueries sInstance;

    public enum eSponsorSort {
        position, random
    }

    /**
     * Kept on the shared instance, so a sort set by one caller applies to later calls from any
     * other caller.
     */
    private eSponsorSort mSort = eSponsorSort.position;

    public void setSort(eSponsorSort sort) {
        mSort = sort;
    }

    public eSponsorSort getSort() {
        return mSort;
    }

    public static SponsorQueries getInstance() {
        if (sInstance == null) {
            sInstance = new SponsorQueries();
        }
        return sInstance;
    }

    private SponsorQueries() {
        super();
    }

    public List<SponsorCategory> getSponsorCategories() {
        return DatabaseController.mDaoSession.getSponsorCategoryDao().queryBuilder()
                .where(SponsorCategoryDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .orderAsc(SponsorCategoryDao.Properties.CategoryPosition).list();
    }

    /**
     * Returns the full category list when ids are null or empty, or when none of them belong to
     * the current convention.
     */
    public List<SponsorCategory>  getSponsorCategoriesByIds(List<Long> categoryIds) {
        if (categoryIds != null && !categoryIds.isEmpty()) {

            List<SponsorCategory> categories = DatabaseController.mDaoSession.getSponsorCategoryDao().queryBuilder()
                    .where(SponsorCategoryDao.Properties.Id.in(categoryIds)
                            , SponsorCategoryDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                    .orderAsc(SponsorCategoryDao.Properties.CategoryPosition).list();

            if (categories == null || categories.isEmpty()) {
                return getSponsorCategories();
            }

            return categories;
        } else {
            return getSponsorCategories();
        }

    }

    public List<Sponsor> getSponsorByCategoryId(Long categoryId) {
        QueryBuilder qb = DatabaseController.mDaoSession.getSponsorDao().queryBuilder();
        // The join links each sponsor's SponsorCategory_id to a category Id. A category condition
        // is added to it only for a non-null id, so a null id adds no category filter.
        Join join = qb.join(SponsorDao.Properties.SponsorCategory_id, SponsorCategory.class, SponsorCategoryDao.Properties.Id);
        qb.where(SponsorDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));
        if (categoryId != null) {
            join.where(SponsorCategoryDao.Properties.Id.eq(categoryId));
        }
        qb.orderAsc(SponsorDao.Properties.Sort);
        return qb.list();

    }

    public List<Sponsor> getSponsorsByCategories(List<Long> categoryIds) {
        List<Sponsor> result = new ArrayList<>();
        String[] whereParams;

        if (categoryIds != null && !categoryIds.isEmpty()) {
            // category ids plus the convention id for both tables
            whereParams = new String[categoryIds.size() + 2];
        } else {
            whereParams = new String[2];
        }
        // The layout is convention, convention, then the category ids: ids [3, 8] give [conv,
        // conv, "3", "8"] and an IN (?,?) below.
        whereParams[0] = mGlobalPrefs.getCurrentConventionString();
        whereParams[1] = whereParams[0];
        int categoryIndex = 0;
        // The length check comes first, so categoryIds is not dereferenced when it was null or
        // empty.
        for (int i = 2; whereParams.length > 2 && categoryIndex < categoryIds.size() && i < whereParams.length; i++, categoryIndex++) {
            whereParams[i] = String.valueOf(categoryIds.get(categoryIndex));
        }

        String rawQuery = "SELECT DISTINCT * FROM sponsors " +
                "LEFT OUTER JOIN sponsorcategory ON sponsors." + SponsorDao.Properties.SponsorCategory_id.columnName + " = sponsorcategory." + SponsorCategoryDao.Properties.Id.columnName;
        // Requiring the category's convention in WHERE means only sponsors with a matching
        // category row remain, despite the outer join.
        rawQuery += " WHERE sponsors." + SponsorDao.Properties.Convention_id.columnName + " =? " +
                "AND sponsorcategory." + SponsorCategoryDao.Properties.Convention_id.columnName + " =?";

        if (whereParams.length > 2) {
            rawQuery += " AND sponsorcategory." + SponsorCategoryDao.Properties.Id.columnName + " " +
                    "IN (";
            for (int j = 0; j < categoryIds.size(); j++) {
                rawQuery += "?,";
            }
            if (rawQuery.endsWith(",")) {
                rawQuery = rawQuery.substring(0, rawQuery.length() - 1);
            }
            rawQuery += ")";
        }

        // Grouping by the sponsor id keeps one row per sponsor.
        rawQuery += " GROUP BY sponsors." + SponsorDao.Properties.Id.columnName;

        if (mSort == eSponsorSort.random) {
            // RANDOM() gives a new order on every call.
            rawQuery += " ORDER BY RANDOM()";
        } else {
            rawQuery += " ORDER BY sponsorcategory." + SponsorCategoryDao.Properties.CategoryPosition.columnName + " ASC"
                    + ",sponsors." + SponsorDao.Properties.Sort.columnName + " ASC";
        }

        Cursor c = DatabaseController.mDaoSession.getDatabase().rawQuery(rawQuery, whereParams);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Columns are read by position from SELECT *, where the sponsors columns come
                    // first. Indexes 0 to 6 must therefore follow that table's column order and
                    // the Sponsor constructor's argument order.
                    result.add(new Sponsor(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getString(4),c.getLong(5), c.getLong(6)));
                } while (c.moveToNext());
            }
            c.close();
        }

        return result;
    }
}
