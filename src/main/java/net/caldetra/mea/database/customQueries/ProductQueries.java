/*
 * Rounds a product region's distance to two decimals and writes it into the PRODUCT table with a
 * raw UPDATE, binding the value only when it is non-null. It uses the greenDAO session held on
 * DatabaseController directly and is reached through a lazily created shared instance.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.math.BigDecimal;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ProductDao;

public class ProductQueries extends BaseQueries {

    private static final String TAG = ProductQueries.class.getSimpleName();
    private static ProductQueries instance;

    public static ProductQueries getInstance() {
        if (instance == null) {
            instance = new ProductQueries();
        }
        return instance;
    }

    private ProductQueries() {
        super();
    }

    public boolean updateProductDistanceOnBeaconRegion(long productRegionId, Float distance) {
        // Round the new value to 2 decimal places.
        if (distance != null) {
            // BigDecimal works on the float's exact binary value: 2.346f is about 2.3459999, which
            // HALF_UP at scale 2 turns into 2.35.
            distance = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }

        String[] whereParams = new String[]{String.valueOf(distance), String.valueOf(productRegionId), String.valueOf(distance)};
        if (distance == null) {
            // Only one placeholder exists when distance is null, so the array must shrink; SQL
            // NULL is written into the statement itself, since rawQuery cannot bind null.
            whereParams = new String[]{String.valueOf(productRegionId)};
        }

        String rawQuery = "UPDATE PRODUCT"
                + " SET " + ProductDao.Properties.Distance.columnName + (distance == null ? " = NULL " : " =? ")
                + " WHERE " + ProductDao.Properties.ProductRegionID.columnName + " =? ";

        if (distance != null) {
            // Skips rows that already hold the same rounded value, which is why the third
            // parameter repeats the distance.
            rawQuery += " AND (" + ProductDao.Properties.Distance.columnName + " !=? OR " + ProductDao.Properties.Distance.columnName + " IS NULL)";
        }

        Cursor c = DatabaseController.mDaoSession.getDatabase().rawQuery(rawQuery, whereParams);

        // rawQuery only prepares the statement, and stepping the cursor is what runs the UPDATE.
        // True means the cursor came back open, not that any row changed.
        if (c != null && !c.isClosed()) {
            while (c.moveToNext()) {
                //do nothing
            }
            c.close();
            return true;
        }
        return false;
    }
}
