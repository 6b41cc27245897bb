package net.caldetra.mea.interfaces;

/**
 * Told which language the user picked in the language dialog.
 */
public interface LanguageListener {

    void onSelectedLanguage(String languageCode);
}
