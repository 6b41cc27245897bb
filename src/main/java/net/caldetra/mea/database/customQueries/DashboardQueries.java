package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Queries for the dashboard of the current convention.
 */
public class DashboardQueries extends BaseQueries {

    private static DashboardQueries sInstance;

    public static DashboardQueries getInstance() {
        if (sInstance == null) {
            sInstance = new DashboardQueries();
        }
        return sInstance;
    }

    private DashboardQueries() {
        super();
    }

    /**
     * The tiles of the current convention in dashboard order (row by row, left before right).
     */
    public List<DashboardItems> getDashboard() {
        return DatabaseController.getDaoSession().getDashboardItemsDao().queryBuilder()
                .where(DashboardItemsDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .orderAsc(DashboardItemsDao.Properties.Sort)
                .list();
    }

    /**
     * All photos of the current convention, in random order for "random" and by position
     * otherwise.
     */
    public List<Photo> getGalleryList(String sort) {
        QueryBuilder<Photo> queryBuilder = DatabaseController.getDaoSession().getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));
        if ("random".equals(sort)) {
            queryBuilder.orderRaw("RANDOM()");
        } else {
            queryBuilder.orderAsc(PhotoDao.Properties.Position);
        }
        return queryBuilder.list();
    }
}
