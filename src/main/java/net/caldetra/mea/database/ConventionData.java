package net.caldetra.mea.database;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroups;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroupsDao;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports the convention list (GET convention): a JSON array with one object per convention the
 * user may see. Each object becomes a Convention row; its "languages" object (language key to
 * "default" or "") becomes the convention's language set and its "groups" array the person groups
 * of the convention. Conventions missing from the list are removed together with their language
 * set and group links.
 * <pre>
 * [{"convention_id": 12, "convention_name": "Expo", "convention_start": "2024-05-01",
 *   "convention_end": "2024-05-03", "convention_city": "Berlin", "convention_country": "DE",
 *   "convention_image": "/img/expo.png", "convention_timezone": "Europe/Berlin",
 *   "convention_visible": "yes", "convention_global": "yes", "convention_community": "no",
 *   "group_id": null, "languages": {"de": "default", "en": ""}, "groups": [3, 4]}]
 * </pre>
 */
public class ConventionData extends DatabaseController {

    private static final String TAG = "ConventionData";

    public ConventionData() {
        super();
    }

    /**
     * Returns the ids of inserted and updated conventions; a payload that is not a JSON array
     * changes nothing.
     */
    public DatabaseResult insertConventionData(String jsonString) {
        Sentry.addBreadcrumb("Imports", "insert convention list");
        long startTime = System.currentTimeMillis();

        DatabaseResult result = new DatabaseResult();
        JSONArray conventions;
        try {
            conventions = new JSONArray(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "convention list is no JSON array");
            return result;
        }

        List<Long> receivedIds = new ArrayList<>();
        for (int i = 0; i < conventions.length(); i++) {
            JSONObject convention = conventions.optJSONObject(i);
            if (convention != null) {
                receivedIds.add(convention.optLong("convention_id"));
            }
        }

        // Conventions the user no longer sees are removed first, so the list shows only the
        // received ones.
        for (Convention convention : mDaoSession.getConventionDao().loadAll()) {
            if (!receivedIds.contains(convention.getId())) {
                deleteConvention(convention.getId());
            }
        }

        result = insertJSONArray(conventions, mDaoSession.getConventionDao(), CONVENTION_FACTORY, CONVENTION_COMPARATOR, null);

        for (int i = 0; i < conventions.length(); i++) {
            JSONObject convention = conventions.optJSONObject(i);
            if (convention != null) {
                String conventionId = String.valueOf(convention.optLong("convention_id"));
                insertLanguages(convention.optJSONObject("languages"), conventionId);
                insertPersonGroups(convention.optJSONArray("groups"), convention.optLong("convention_id"));
            }
        }

        Log.b(TAG, "InsertConventionData ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Conventions: " + conventions.length());
        return result;
    }

    private static final ObjectInsert<Convention> CONVENTION_FACTORY = new ObjectInsert<Convention>() {
        @Override
        public Convention insert(List<Long> idList, JSONObject obj) throws JSONException {
            long id = obj.getLong("convention_id");
            idList.add(id);

            // Missing dates are stored as the text "null", which the convention queries skip.
            Convention convention = new Convention(id);
            convention.setName(obj.optString("convention_name"));
            convention.setStart(obj.optString("convention_start", "null"));
            convention.setEnd(obj.optString("convention_end", "null"));
            convention.setCity(obj.optString("convention_city"));
            convention.setCountry(obj.optString("convention_country"));
            convention.setFeature_image(obj.optString("convention_image"));
            convention.setTimezone(obj.optString("convention_timezone"));
            convention.setVisibile(obj.optString("convention_visible", "yes"));
            convention.setIs_global(obj.optString("convention_global", "yes"));
            convention.setIs_community(obj.optString("convention_community", "no"));
            convention.setUserGroup_id(obj.isNull("group_id") ? null : obj.optLong("group_id"));
            return convention;
        }
    };

    private static final Comparable<Convention> CONVENTION_COMPARATOR = new Comparable<Convention>() {
        @Override
        public boolean equals(Convention a, Convention b) {
            return same(a.getName(), b.getName())
                    && same(a.getStart(), b.getStart())
                    && same(a.getEnd(), b.getEnd())
                    && same(a.getCity(), b.getCity())
                    && same(a.getCountry(), b.getCountry())
                    && same(a.getFeature_image(), b.getFeature_image())
                    && same(a.getTimezone(), b.getTimezone())
                    && same(a.getVisibile(), b.getVisibile())
                    && same(a.getIs_global(), b.getIs_global())
                    && same(a.getIs_community(), b.getIs_community())
                    && same(a.getUserGroup_id(), b.getUserGroup_id());
        }
    };

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Replaces the convention's language set. A language seen before keeps the active state the
     * user chose; a new one is active only when it is the default.
     */
    private void insertLanguages(JSONObject languages, String conventionId) {
        if (languages == null || languages.length() == 0) {
            return;
        }

        JSONArray keys = languages.names();
        List<Languages> languageList = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.optString(i);
            boolean isDefault = languages.optString(key, "").equals("default");

            Languages language = new Languages();
            language.setLanguage(key.toLowerCase());
            language.setIsDefault(isDefault);
            language.setIsActive(isDefault);
            language.setConvention_id(Long.valueOf(conventionId));
            Languages oldLanguage = LanguageQueries.getInstance().getLanguageByKey(language.getLanguage(), conventionId);
            if (oldLanguage != null) {
                language.setIsActive(oldLanguage.getIsActive());
            }
            languageList.add(language);
        }

        LanguageQueries.getInstance().deleteCurrentLanguageSet(conventionId);
        mDaoSession.getLanguagesDao().insertInTx(languageList);
    }

    private void insertPersonGroups(JSONArray groups, long conventionId) {
        if (groups == null) {
            return;
        }

        mDaoSession.getConventionHasPersonGroupsDao().queryBuilder()
                .where(ConventionHasPersonGroupsDao.Properties.Convention_id.eq(conventionId))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        List<ConventionHasPersonGroups> links = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            long groupId = groups.optLong(i, -1);
            if (groupId != -1) {
                links.add(new ConventionHasPersonGroups(null, groupId, conventionId));
            }
        }
        mDaoSession.getConventionHasPersonGroupsDao().insertInTx(links);
    }

    private void deleteConvention(Long conventionId) {
        Log.d(TAG, "convention " + conventionId + " no longer listed - removed");
        mDaoSession.getConventionDao().queryBuilder()
                .where(ConventionDao.Properties.Id.eq(conventionId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        LanguageQueries.getInstance().deleteCurrentLanguageSet(String.valueOf(conventionId));
        mDaoSession.getConventionHasPersonGroupsDao().queryBuilder()
                .where(ConventionHasPersonGroupsDao.Properties.Convention_id.eq(conventionId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
