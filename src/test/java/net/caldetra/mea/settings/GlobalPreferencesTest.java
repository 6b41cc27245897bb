/*
 * Checks that GlobalPreferences keeps its per-convention values apart under Robolectric. Values
 * written for a convention id are read back only while that id is current. The language lookup
 * prefers a convention value, then a global one, then the device locale. Each test starts from
 * emptied settings.
 */
package net.caldetra.mea.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings of a convention are read only while that convention is the current one. */
@RunWith(RobolectricTestRunner.class)
public class GlobalPreferencesTest {

    private final GlobalPreferences mPreferences = GlobalPreferences.getInstance();

    @Before
    public void startFromEmptySettings() {
        mPreferences.deleteSharedPreferences(); // the settings outlive a test class in this JVM
    }

    @Test
    public void conventionSettingsFollowTheCurrentConvention() {
        mPreferences.setCurrentConvention("1");
        mPreferences.setChatEnabled(true, "1");
        mPreferences.setDateFormat("MDY", "1");
        mPreferences.setVersionConfig(5, "1");
        assertTrue(mPreferences.getChatEnabled());
        assertEquals("MDY", mPreferences.getDateFormat());

        mPreferences.setCurrentConvention("2");
        // The id is set as the string "2" and read back as the Long 2.
        assertEquals(Long.valueOf(2), mPreferences.getCurrentConventionLong());
        // Convention 2 has nothing stored, so chat reads false, the date format "DMY" and the
        // version -1.
        assertFalse(mPreferences.getChatEnabled());
        assertEquals("DMY", mPreferences.getDateFormat());
        assertEquals(-1, mPreferences.getVersionConfig());

        mPreferences.setCurrentConvention("1");
        // Convention 1's values were kept while 2 was current, so switching back returns 5.
        assertEquals(5, mPreferences.getVersionConfig());
        mPreferences.resetAllVersions(); // the next version check loads every convention again
        assertEquals(-1, mPreferences.getVersionConfig());
        // Only the version is cleared; the chat flag of convention 1 stays set.
        assertTrue(mPreferences.getChatEnabled());
    }

    @Test
    public void languageFallsBackFromConventionToGlobalToDevice() {
        mPreferences.setCurrentConvention("3");
        // An empty id writes the global value, so both levels are empty here.
        mPreferences.setCurrentLanguage("", "");
        assertEquals(Locale.getDefault().getLanguage(), mPreferences.getCurrentLanguage());
        mPreferences.setCurrentLanguage("de", "");
        assertEquals("de", mPreferences.getCurrentLanguage());
        // A value for the current convention 3 wins over the global "de".
        mPreferences.setCurrentLanguage("en", "3");
        assertEquals("en", mPreferences.getCurrentLanguage());
    }
}
