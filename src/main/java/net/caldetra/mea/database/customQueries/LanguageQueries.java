/*
 * Reads and updates the Languages table. Rows with a null convention id form the global set, and
 * rows with a convention id belong to that convention. The list methods order results by whether
 * GlobalPreferences reports a selection for the set. With a selection, active rows come first.
 * Without one, a saved language leads if present, otherwise default rows lead.
 * updateLanguageAsActiveLanguage clears the set's active row before marking the new one. Overloads
 * without arguments use the inherited current convention string.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.model.greenDao.LanguagesDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

public class LanguageQueries extends BaseQueries {


    public static final String TAG = "LanguageQueries";

    private static LanguageQueries instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LanguageQueries getInstance() {
        if (instance == null) {
            instance = new LanguageQueries();
        }
        return instance;
    }

    /**
     * Suggests a global language only while none is selected for the empty key; otherwise it
     * returns null. It first tries global rows whose code equals the device locale's language,
     * then global rows flagged default. Each query sorts active rows first, then by code, and
     * takes the first row. Example: device "de" with a global "de" row returns that row. If
     * neither query finds a row, it returns null.
     */
    public Languages getGlobalLanguagePreSelect() {
        if (!GlobalPreferences.getInstance().isLanguageSelected("")) {
            // try device language
            List<Languages> langs = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.isNull(),
                            LanguagesDao.Properties.Language.eq(Locale.getDefault().getLanguage()))
                    .orderDesc(LanguagesDao.Properties.IsActive).orderAsc(LanguagesDao.Properties.Language).list();

            if (langs.size() == 0) {
                // take default language
                List<Languages> defaultLangs = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.isNull(),
                                LanguagesDao.Properties.IsDefault.eq(1))
                        .orderDesc(LanguagesDao.Properties.IsActive).orderAsc(LanguagesDao.Properties.Language).list();

                if (defaultLangs.size() == 0) {
                    return null;
                } else {
                    return defaultLangs.get(0);
                }
            } else {
                return langs.get(0);
            }
        }
        return null;
    }

    public List<Languages> getGlobalLanguages() {
        List<Languages> result = new ArrayList<>();
        // The empty string is the key for the global set's selection state.
        if (GlobalPreferences.getInstance().isLanguageSelected("")) {
            result = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.isNull())
                    .orderDesc(LanguagesDao.Properties.IsActive).orderAsc(LanguagesDao.Properties.Language).list();
        } else {
            String savedLang = GlobalPreferences.getInstance().getCurrentLanguage("");
            // The saved language goes first, then the rest in alphabetical order. Example: saved
            // "en" with rows de, en, fr gives en, de, fr.
            if (containsLanguage(savedLang, "")) {
                result.addAll(DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.isNull(),
                                LanguagesDao.Properties.Language.eq(savedLang))
                        .list());

                result.addAll(DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.isNull(),
                                LanguagesDao.Properties.Language.notEq(savedLang))
                        .orderAsc(LanguagesDao.Properties.Language)
                        .list());
            } else {
                // With no saved match, default-flagged rows sort first; no order is set among the
                // rest.
                return DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.isNull())
                        .orderDesc(LanguagesDao.Properties.IsDefault)
                        .list();
            }
        }

        return result;
    }

    /**
     * Convention-scoped counterpart of getGlobalLanguages. The selection check is keyed by
     * conventionId.
     */
    public List<Languages> getConventionLanguages(String conventionId) {
        List<Languages> result = new ArrayList<>();
        if (GlobalPreferences.getInstance().isLanguageSelected(conventionId)) {
            result = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.eq(conventionId))
                    .orderDesc(LanguagesDao.Properties.IsActive).orderAsc(LanguagesDao.Properties.Language).list();
        } else {
            // The saved language is read with the empty key, the same one getGlobalLanguages uses,
            // not with conventionId.
            String savedLang = GlobalPreferences.getInstance().getCurrentLanguage("");
            if (containsLanguage(savedLang, conventionId)) {
                result.addAll(DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(conventionId),
                                LanguagesDao.Properties.Language.eq(savedLang))
                        .list());

                result.addAll(DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(conventionId),
                                LanguagesDao.Properties.Language.notEq(savedLang))
                        .orderAsc(LanguagesDao.Properties.Language)
                        .list());

            } else {
                return DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(conventionId))
                        .orderDesc(LanguagesDao.Properties.IsDefault)
                        .list();
            }
        }
        return result;
    }

    /**
     * A null or empty conventionId selects the global set.
     */
    public List<Languages> getLanguageSet(String conventionId) {
        if (Utils.hasContent(conventionId)) {
            return getConventionLanguages(conventionId);
        } else {
            return getGlobalLanguages();
        }
    }

    /**
     * unique() returns null when the set has no default row and throws if more than one row
     * matches.
     */
    public Languages getDefaultLanguage(String conventionId) {
        if (Utils.hasContent(conventionId)) {
            return DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.IsDefault.eq(1), LanguagesDao.Properties.Convention_id.eq(conventionId))
                    .unique();
        } else {
            return DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.IsDefault.eq(1), LanguagesDao.Properties.Convention_id.isNull())
                    .unique();
        }

    }

    public Languages getDefaultLanguage() {
        return getDefaultLanguage(mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * Returns "" rather than null when the set has no default language.
     */
    public String getDefaultLanguageKey(String conventionId) {
        Languages lang = getDefaultLanguage(conventionId);
        if (lang != null) {
            return lang.getLanguage();
        }
        return "";
    }

    public String getDefaultLanguageKey() {
        return getDefaultLanguageKey(mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * Deletes every row of the given convention. forCurrentThread gives a delete query bound to
     * the calling thread.
     */
    public void deleteCurrentLanguageSet(String conventionId) {
        QueryBuilder<Languages> qb = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                .where(LanguagesDao.Properties.Convention_id.eq(conventionId));
        qb.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    public void deleteCurrentLanguageSet() {
        deleteCurrentLanguageSet(mGlobalPrefs.getCurrentConventionString());
    }

    public void deleteGlobalLanguageSet() {
        QueryBuilder<Languages> qb = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                .where(LanguagesDao.Properties.Convention_id.isNull());
        qb.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The key is lowercased before comparison, so "EN" matches a stored "en". A null language
     * throws here. unique() also throws if the set holds the key twice.
     */
    public boolean containsLanguage(String language, String conventionId) {
        if (Utils.hasContent(conventionId)) {
            Languages result = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.eq(conventionId),
                            LanguagesDao.Properties.Language.eq(language.toLowerCase()))
                    .unique();
            return result != null ? true : false;
        } else {
            Languages result = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.isNull(),
                            LanguagesDao.Properties.Language.eq(language.toLowerCase()))
                    .unique();
            return result != null ? true : false;
        }
    }

    /**
     * Looks up the active row in lang's own set (null convention id means the global set), clears
     * it, saves it and reloads it. Then it marks lang active and saves it. A null lang is returned
     * untouched and nothing is written.
     */
    public Languages updateLanguageAsActiveLanguage(Languages lang) {

        if (lang != null) {
            Languages current = null;
            Long convId = lang.getConvention_id();

            if (convId == null) {
                current = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.isNull(),
                                LanguagesDao.Properties.IsActive.eq(1))
                        .unique();
            } else {
                current = DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(convId),
                                LanguagesDao.Properties.IsActive.eq(1))
                        .unique();
            }

            if (current != null) {
                current.setIsActive(false);
                DatabaseController.mDaoSession.getLanguagesDao().update(current);
                current.refresh();

            }

            lang.setIsActive(true);
            DatabaseController.mDaoSession.getLanguagesDao().update(lang);
        }
        return lang;
    }

    /**
     * Unlike containsLanguage, the key is compared exactly as passed, without lowercasing.
     */
    public Languages getLanguageByKey(String key, String convId) {
        if (Utils.hasContent(convId)) {
            return DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.Language.eq(key), LanguagesDao.Properties.Convention_id.eq(convId))
                    .unique();
        } else {
            return DatabaseController.mDaoSession.getLanguagesDao().queryBuilder()
                    .where(LanguagesDao.Properties.Language.eq(key), LanguagesDao.Properties.Convention_id.isNull())
                    .unique();
        }
    }

    /**
     * Logs the key, default flag and convention id of every stored row.
     */
    public void debugOutput() {
        List<Languages> all = DatabaseController.mDaoSession.getLanguagesDao().loadAll();

        Log.e(TAG, "debugOutput");
        for (Languages lang : all) {
            Log.w(TAG, "language key " + lang.getLanguage());
            Log.w(TAG, "is default " + lang.getIsDefault());
            Log.w(TAG, "conv " + lang.getConvention_id());
            Log.e(TAG, "--------------------");
        }
    }
}
