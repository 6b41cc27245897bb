package net.caldetra.mea.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MigrationHelper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database and the marketplace (instances) database through their DaoMasters,
 * stores the handles in AppSettings.db / AppSettings.marketDb and builds new DAO sessions on them.
 */
public final class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";

    public static final String DB_NAME = "mea-db";
    public static final String MARKET_DB_NAME = "mea-market-db";

    /**
     * When set, a schema upgrade of the app database drops the content tables and keeps only the
     * user's custom events, because a container build fetches all instance content again.
     * Otherwise the rows are carried over into the new schema.
     */
    public static boolean isContainerUpdate = false;

    private static MeaOpenHelper sOpenHelper;
    private static MarketOpenHelper sMarketOpenHelper;

    private DatabaseHelper() {
    }

    /**
     * Opens (creating or upgrading as needed) both databases. Returns false when either cannot be
     * opened; the rest of the environment set-up depends on this.
     */
    public static synchronized boolean init(Context context) {
        if (context == null) {
            Log.e(TAG, "no context - database not opened");
            return false;
        }

        try {
            if (sMarketOpenHelper == null) {
                sMarketOpenHelper = new MarketOpenHelper(context, MARKET_DB_NAME);
            }
            AppSettings.marketDb = sMarketOpenHelper.getWritableDb();
            DatabaseController.renewMarketSession();

            if (sOpenHelper == null) {
                sOpenHelper = new MeaOpenHelper(context, DB_NAME);
            }
            AppSettings.db = sOpenHelper.getWritableDb();
            DatabaseController.renewSession();
        } catch (RuntimeException e) {
            Log.e(TAG, "opening the database failed: " + e.getMessage());
            return false;
        }

        return AppSettings.db != null && AppSettings.marketDb != null;
    }

    private static final class MeaOpenHelper extends DaoMaster.OpenHelper {

        MeaOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.w(TAG, "upgrade database from " + oldVersion + " to " + newVersion + (isContainerUpdate ? " (container)" : ""));

            // The migration works through the session of the database being upgraded.
            AppSettings.db = db;
            DatabaseController.renewSession();

            if (isContainerUpdate) {
                MigrationHelper.getInstance().dropAllSaveCustomEvents(db);
            } else {
                List<Class<? extends AbstractDao<?, ?>>> excluded = new ArrayList<>();
                MigrationHelper.getInstance().migrate(db, excluded);
            }
        }
    }

    /**
     * The instance list is fetched from the marketplace again, so an upgrade rebuilds it empty.
     */
    private static final class MarketOpenHelper extends net.caldetra.mea.model.marketDao.DaoMaster.OpenHelper {

        MarketOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.w(TAG, "upgrade market database from " + oldVersion + " to " + newVersion);
            net.caldetra.mea.model.marketDao.DaoMaster.dropAllTables(db, true);
            net.caldetra.mea.model.marketDao.DaoMaster.createAllTables(db, false);
        }
    }
}
