/*
 * Manages the Instances table of the market database: searching and listing instances, stamping
 * one as accessed, and importing server data from model objects or raw JSON. A non-null lastAccess
 * marks an instance the user has opened; these form the "private" lists, newest access first.
 * Public lists require publicAccess = 1 and a null lastAccess, so stamping an instance moves it
 * from the public lists to the private ones. Both import paths merge each incoming record with any
 * stored row of the same id before insertOrReplace. A full import also deletes the ids reported by
 * Utils.getDifferencesListLong.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.marketDao.DaoSession;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.model.marketDao.InstancesDao;
import net.caldetra.mea.model.refac.market.Instance;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstanceQueries extends BaseQueries {

    private static final String TAG = "InstanceQueries";
    private static volatile InstanceQueries instance;
    /**
     * These fields are set when the single instance is built, so the market session must already
     * exist at the first call to get().
     */
    private DaoSession marketSession = DatabaseController.getMarketDbSession();
    private InstancesDao instancesDao = marketSession.getInstancesDao();


    /**
     * Double-checked creation on the volatile field, inside a method that is itself synchronized.
     * The inner lock is taken on Controller.class.
     */
    public static synchronized InstanceQueries get() {
        if (instance == null) {
            synchronized (Controller.class) {
                if (instance == null) {
                    instance = new InstanceQueries();
                }
            }
        }
        return instance;
    }

    private InstanceQueries() {

    }

    /**
     * Stores the current time in milliseconds as lastAccess. The instance then leads
     * getPrivateInstances and leaves the public lists.
     */
    public void setLastAccess(long id) {
        Long lastAccess = System.currentTimeMillis();

        String query = "UPDATE INSTANCES"
                + " SET " + InstancesDao.Properties.LastAccess.columnName
                + "=? WHERE "
                + InstancesDao.Properties.Id.columnName
                + " =?";

        // rawQuery carries out the UPDATE when the cursor is read, which is why it is stepped
        // before closing. Arguments bind as the timestamp, then the id.
        Cursor cursor = marketSession.getDatabase().rawQuery(query, new String[]{String.valueOf(lastAccess), String.valueOf(id)});

        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {

            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Builds a mixed list: a localized header string, then its matching Instances, with the
     * private section before the public one. A section with no matches is left out, header
     * included, so an empty list means nothing matched. It needs a current activity to read the
     * string resources.
     */
    public List<Object> searchInstance(String query) {
        List<Instances> priv = searchPrivate(query);
        List<Instances> pub = searchPublic(query);

        List<Object> result = new ArrayList<>();

        if (priv.size() > 0) {
            result.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.my_events));
            result.addAll(priv);
        }

        if (pub.size() > 0) {
            result.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.public_events));
            result.addAll(pub);
        }

        return result;
    }

    private List<Instances> searchPublic(String query) {
        QueryBuilder<Instances> qb = instancesDao.queryBuilder();

        // The where conditions are ANDed: (name LIKE or description LIKE) and publicAccess = 1 and
        // lastAccess null. The query text is matched as a substring, and any % or _ in it acts as
        // a LIKE wildcard.
        qb.where(qb.or(InstancesDao.Properties.Name.like("%" + query + "%"),
                InstancesDao.Properties.Desc.like("%" + query + "%")), InstancesDao.Properties.PublicAccess.eq(1), InstancesDao.Properties.LastAccess.isNull());

        return qb.orderAsc(InstancesDao.Properties.Name).list();
    }

    private List<Instances> searchPrivate(String query) {
        QueryBuilder<Instances> qb = instancesDao.queryBuilder();

        // Same substring match, limited to accessed instances and ordered newest access first.
        qb.where(qb.or(InstancesDao.Properties.Name.like("%" + query + "%"),
                InstancesDao.Properties.Desc.like("%" + query + "%")), InstancesDao.Properties.LastAccess.isNotNull());

        return qb.orderDesc(InstancesDao.Properties.LastAccess).list();
    }

    public Instances getInstanceByCode(String code) {
        // Returns null when no row has this code.
        return instancesDao.queryBuilder().where(InstancesDao.Properties.Code.eq(code)).unique();
    }

    public List<Instances> getPublicInstance() {
        return instancesDao.queryBuilder().where(InstancesDao.Properties.PublicAccess.eq(1), InstancesDao.Properties.LastAccess.isNull()).orderAsc(InstancesDao.Properties.Name).list();
    }

    public List<Instances> getPrivateInstances() {
        return instancesDao.queryBuilder().where(InstancesDao.Properties.LastAccess.isNotNull()).orderDesc(InstancesDao.Properties.LastAccess).list();
    }

    public List<Instances> getInstances() {
        // Lists accessed instances that are not public. Name only orders rows whose lastAccess
        // values are equal.
        return instancesDao.queryBuilder().where(InstancesDao.Properties.PublicAccess.eq(0),
                InstancesDao.Properties.LastAccess.isNotNull())
                .orderDesc(InstancesDao.Properties.LastAccess).orderAsc(InstancesDao.Properties.Name).list();
    }

    public Instances getInstant(long id) {
        return instancesDao.queryBuilder().where(InstancesDao.Properties.Id.eq(id)).unique();
    }

    public boolean hasPublicAccess(long instance_id) {
        Instances instance = getInstant(instance_id);
        // publicAccess is a nullable Boolean. An unknown id or a null flag both give false.
        return instance != null && instance.getPublicAccess() != null && instance.getPublicAccess();
    }

    public boolean isRedeemed(long instance_id) {
        Instances instance = getInstant(instance_id);
        // Counts as redeemed when the stored row has a url with content. An unknown id gives
        // false.
        return instance != null && Utils.hasContent(instance.getUrl());
    }

    /**
     * With importPrivate, only the first element is used, merged in update mode; an empty list
     * makes get(0) throw. Otherwise every element is merged, stored rows named by the difference
     * helper are deleted, and then all merged rows are written.
     */
    public void importInstances(ArrayList<Instance> instances, boolean importPrivate) {
        List<Instances> insert = new ArrayList<>();
        // This local DAO comes from DatabaseController.marketDbSession and hides the field of the
        // same name.
        InstancesDao instancesDao = DatabaseController.marketDbSession.getInstancesDao();

        if (importPrivate) {
            insert.add(modifyInstance(instances.get(0), true));
        } else {
            List<Long> initial = new ArrayList<>();

            for (Instances i : instancesDao.loadAll()) {
                initial.add(i.getId());
            }

            List<Long> receivedIds = new ArrayList<>();
            for (Instance i : instances) {
                Instances instance = modifyInstance(i, false);
                receivedIds.add(instance.getId());
                insert.add(instance);
            }

            List<Long> deleteIds = new ArrayList<>();
            deleteIds.addAll(Utils.getDifferencesListLong(receivedIds, initial, "Instances"));

            DeleteQuery<Instances> deleteQuery = instancesDao.queryBuilder().where(InstancesDao.Properties.Id.in(deleteIds)).buildDelete();
            // Runs the SQL delete but leaves any entity objects already cached by the session in
            // place.
            deleteQuery.executeDeleteWithoutDetachingEntities();
        }

        // Writes all rows in one transaction. An existing id is replaced as a whole row, which is
        // why modifyInstance copies over the stored values it must keep.
        instancesDao.insertOrReplaceInTx(insert);
    }

    /**
     * Merge rules against the stored row of the same id. lastAccess is always kept. In update mode
     * the stored publicAccess wins over the incoming one. In full mode an empty incoming url is
     * replaced by the stored url. Example: stored url "a" and incoming url "" gives "a".
     */
    private Instances modifyInstance(Instance i, boolean onlyUpdate) {
        Instances instance = i.createDbEntity();
        Instances dbInstance = getInstant(instance.getId());

        if (dbInstance != null) {
            instance.setLastAccess(dbInstance.getLastAccess());

            if (onlyUpdate) {
                instance.setPublicAccess(dbInstance.getPublicAccess());
            }

            if (!onlyUpdate && !Utils.hasContent(instance.getUrl()) && Utils.hasContent(dbInstance.getUrl())) {
                instance.setUrl(dbInstance.getUrl());
            }
        }

        return instance;
    }

    /**
     * Mirrors the model-based import for JSON: a single object when importPrivate is set,
     * otherwise an array. A parse error while reading the array happens before the delete and the
     * insert, so the table is left unchanged and the caught exception is only printed.
     */
    public void importInstances(String json, boolean importPrivate) {
        try {
            JSONArray jsonArray;
            JSONObject jsonObject;
            List<Instances> insert = new ArrayList<>();
            InstancesDao instancesDao = DatabaseController.marketDbSession.getInstancesDao();

            if (importPrivate) {
                jsonObject = new JSONObject(json);
                insert.add(parseJsonInstance(jsonObject, true));
            } else {
                List<Long> initial = new ArrayList<>();

                for (Instances i : instancesDao.loadAll()) {
                    initial.add(i.getId());
                }

                jsonArray = new JSONArray(json);
                List<Long> receivedIds = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Instances instance = parseJsonInstance(jsonArray.getJSONObject(i), false);
                    receivedIds.add(instance.getId());
                    insert.add(instance);
                }

                List<Long> deleteIds = new ArrayList<>();
                deleteIds.addAll(Utils.getDifferencesListLong(receivedIds, initial, "Instances"));

                DeleteQuery<Instances> deleteQuery = instancesDao.queryBuilder().where(InstancesDao.Properties.Id.in(deleteIds)).buildDelete();
                deleteQuery.executeDeleteWithoutDetachingEntities();
            }

            instancesDao.insertOrReplaceInTx(insert);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "id" is read strictly. If it fails, the catch returns an Instances with no fields set.
     * Other fields fall back to optString defaults. The merge with the stored row follows the same
     * rules as modifyInstance.
     */
    private Instances parseJsonInstance(JSONObject jsonObject, boolean onlyUpdate) {
        Instances instance = new Instances();
        try {
            instance.setId(jsonObject.getLong("id"));
            Instances dbInstance = getInstant(instance.getId());
            instance.setIcon(jsonObject.optString("icon"));
            instance.setCode(jsonObject.optString("code"));
            // Only the exact value "yes" gives true. "Yes", "no" or a missing key give false.
            instance.setPublicAccess(jsonObject.optString("public", "no").equals("yes"));
            instance.setDesc(jsonObject.optString("description"));
            instance.setName(jsonObject.optString("name"));
            instance.setUrl(jsonObject.optString("url"));

            if (dbInstance != null) {
                instance.setLastAccess(dbInstance.getLastAccess());

                if (onlyUpdate) {
                    instance.setPublicAccess(dbInstance.getPublicAccess());
                }

                if (!onlyUpdate && !Utils.hasContent(instance.getUrl()) && Utils.hasContent(dbInstance.getUrl())) {
                    instance.setUrl(dbInstance.getUrl());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instance;
    }
}
