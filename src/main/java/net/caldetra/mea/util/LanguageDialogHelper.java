/*
 * Loads the language set for the convention from LanguageQueries and labels each code with the
 * language's name in that language itself. It checks the entry matching the stored current
 * language and builds a single-choice AlertDialog on the current activity. The dialog is returned
 * unshown.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.LanguageController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import java.util.List;
import java.util.Locale;

/**
 * The dialog to choose the language of a convention, or of the global content when the
 * convention id is empty. Choosing one stores it (LanguageController.selectLanguage) and then
 * tells the listener its code.
 */
public class LanguageDialogHelper {

    /**
     * Only static use; no instances.
     */
    private LanguageDialogHelper() {
    }

    public static Dialog createDialog(final LanguageListener listener, String conventionId, String description) {
        Activity activity = Controller.getInstance().getCurrentActivity();
        final List<Languages> languages = LanguageQueries.getInstance().getLanguageSet(conventionId);

        // A null convention id is read as "", so null and empty ids share one stored current
        // language.
        String current = GlobalPreferences.getInstance().getCurrentLanguage(conventionId == null ? "" : conventionId);
        String[] names = new String[languages.size()];
        // Stays -1, which checks no item, when the stored language is not in the set.
        int checked = -1;
        for (int i = 0; i < languages.size(); i++) {
            String code = languages.get(i).getLanguage();
            // Each language names itself, so "fr" becomes "français" and then "Français". When the
            // locale knows no name, the display name is empty or equals the code, and the
            // upper-cased code is shown instead.
            Locale locale = new Locale(code.toLowerCase(Locale.US));
            String name = locale.getDisplayLanguage(locale);
            names[i] = name.isEmpty() || name.equalsIgnoreCase(code) ? code.toUpperCase(Locale.US)
                    : Character.toUpperCase(name.charAt(0)) + name.substring(1);
            if (code.equalsIgnoreCase(current)) {
                checked = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(Utils.hasContent(description) ? description : L.get(LKey.SETTINGS_LBL_LANGUAGES).replace("%@", "" + languages.size()))
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Languages language = languages.get(which);
                        // The listener is called only after selectLanguage has returned and the
                        // dialog has been dismissed.
                        LanguageController.selectLanguage(language);
                        dialog.dismiss();
                        listener.onSelectedLanguage(language.getLanguage());
                    }
                })
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), null);
        return builder.create();
    }
}
