/*
 * Loads the stub localization JSON from the project directory into convention 7's preferences,
 * resets the cached localization and looks texts up by key and by path string.
 */
package net.caldetra.mea.util.localization;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import net.caldetra.mea.settings.GlobalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Texts come from the stored localization JSON of the current convention, in its default language. */
@RunWith(RobolectricTestRunner.class)
public class LTest {

    @Test
    public void textsOfTheDefaultLanguageAreLookedUpByPath() throws Exception {
        // mea.basedir falls back to the working directory, so without the property the test must
        // run from the project root.
        String json = new String(Files.readAllBytes(new File(System.getProperty("mea.basedir", "."),
                "stubs/data/localization.json").toPath()), "UTF-8");
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        preferences.setCurrentConvention("7");
        preferences.setLocalizationData(json, "7");
        // The reset makes the lookups read the data stored just above.
        L.resetLocalization();

        assertEquals("Back", L.get(LKey.GENERAL_BTN_BACK)); // EN is the default, DE is not
        // A path spelled in mixed case finds the same text as the key.
        assertEquals("Back", L.get("General//BTN//Back"));
        // An unknown path comes back unchanged as the text.
        assertEquals("general//btn//no_such_text", L.get("general//btn//no_such_text"));
        assertEquals("en", preferences.getCurrentLanguage("7"));
        assertEquals("24", preferences.getTimeFormat());
    }
}
