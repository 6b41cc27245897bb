/*
 * Chooses the active content language per convention. The choice is recorded as the active row in
 * the language table and in global preferences, and the language is marked as selected for that
 * convention. autoSelectConventionLanguage keeps the globally stored language if the convention
 * offers it, and otherwise falls back to the convention's default. selectLanguage applies an
 * explicit choice and reports whether it differs from the stored one.
 */
package net.caldetra.mea.controll;

import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.settings.GlobalPreferences;

public class LanguageController {

    private static final String TAG = "LanguageController";

    public static void autoSelectConventionLanguage(String conventionId) {
        // Starts from the language stored under an empty convention id, not under this
        // convention's id.
        String language = GlobalPreferences.getInstance().getCurrentLanguage("");

        Languages Language;
        if (!LanguageQueries.getInstance().containsLanguage(language, conventionId)) { // when the language is not available for this convention
            Language = LanguageQueries.getInstance().getDefaultLanguage(conventionId);
        } else {
            Language = LanguageQueries.getInstance().getLanguageByKey(language, conventionId);
        }

        // Expects a language row to be found; its name is then stored for this convention.
        String nameOfLanguage = Language.getLanguage();

        // updates this language to "active" in the DB
        LanguageQueries.getInstance().updateLanguageAsActiveLanguage(Language);
        GlobalPreferences.getInstance().setCurrentLanguage(nameOfLanguage, conventionId);
        GlobalPreferences.getInstance().setLanguageIsSelected(conventionId);
    }

    /*
        Returns if language has changed
    */
    public static boolean selectLanguage(Languages language){
        boolean languageChanged = false;
        if(language != null){
            // A language without a convention id is stored under the empty convention id.
            String conventionId = "";
            if(language.getConvention_id() != null){
                conventionId = String.valueOf(language.getConvention_id());
            }
            // Example: with "de" stored, choosing "en" gives true and choosing "de" gives false. A
            // null language changes nothing and returns false.
            languageChanged = !GlobalPreferences.getInstance().getCurrentLanguage(conventionId).equals(language.getLanguage());
            GlobalPreferences.getInstance().setLanguageHasChanged(conventionId, languageChanged);
            String nameOfLanguage = language.getLanguage();
            // updates this language to "active" in the DB
            LanguageQueries.getInstance().updateLanguageAsActiveLanguage(language);
            GlobalPreferences.getInstance().setCurrentLanguage(nameOfLanguage, conventionId);
            GlobalPreferences.getInstance().setLanguageIsSelected(conventionId);
        }
        return languageChanged;
    }
}
