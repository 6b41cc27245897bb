package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.model.greenDao.PoiDao;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.PoiLayerDao;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Query helper for the venue map layers and their points of interest in the current convention.
 */
public class PoiQueries extends BaseQueries {

    private static final String TAG = PoiQueries.class.getSimpleName();
    private static PoiQueries sInstance;

    public static PoiQueries getInstance() {
        if (sInstance == null) {
            sInstance = new PoiQueries();
        }
        return sInstance;
    }

    private PoiQueries() {
        super();
    }

    /**
     * The points of one layer in their legend order.
     */
    public List<Poi> getPoiForLayer(long layerId) {
        return DatabaseController.mDaoSession.getPoiDao().queryBuilder()
                .where(PoiDao.Properties.PoiLayer_id.eq(layerId),
                        PoiDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .orderAsc(PoiDao.Properties.Position, PoiDao.Properties.Id)
                .list();
    }

    /**
     * The layer the point lies on, or -1 for an unknown point.
     */
    public long getLayerIdForPoi(long poiId) {
        Poi poi = DatabaseController.mDaoSession.getPoiDao().load(poiId);
        if (poi == null || poi.getPoiLayer_id() == null) {
            return -1;
        }
        return poi.getPoiLayer_id();
    }

    /**
     * The layers with the given ids in their position order; null or an empty list gives every
     * layer of the convention.
     */
    public List<PoiLayer> getPoiLayerList(List<Long> layerIds) {
        QueryBuilder<PoiLayer> qb = DatabaseController.mDaoSession.getPoiLayerDao().queryBuilder()
                .where(PoiLayerDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));
        if (layerIds != null && !layerIds.isEmpty()) {
            qb.where(PoiLayerDao.Properties.Id.in(layerIds));
        }
        return qb.orderAsc(PoiLayerDao.Properties.Position, PoiLayerDao.Properties.Id).list();
    }
}
