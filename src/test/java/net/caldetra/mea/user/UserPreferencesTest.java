/*
 * Drives the user-preferences singleton under Robolectric: before each test the preferences file
 * of user "standardUser" is opened, tokens are written with the key store off, and the raw file is
 * read beside the getters. The first test checks that the stored strings differ from the plain
 * values while the getters still return them, both before and after switchToKeyStore. The second
 * test checks that clearUser empties the refresh token and changes the stored "user_key" entry,
 * but keeps the current user id.
 */
package net.caldetra.mea.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import net.caldetra.mea.Main;
import net.caldetra.mea.settings.GlobalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login's session and refresh token are kept encrypted in the user's preferences file. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    /**
     * Opens the same file the singleton writes, named after the current user id, so assertions see
     * the raw stored strings and not the getters' plain values; it needs initUserPreferences to
     * have run first.
     */
    private static SharedPreferences userFile() {
        return Main.getContext().getSharedPreferences(UserPreferences.INSTANCE.getCurrentUserId(), Context.MODE_PRIVATE);
    }

    @Before
    public void openUserFile() {
        // Runs before every test so getCurrentUserId is set and userFile opens this user's file.
        UserPreferences.INSTANCE.initUserPreferences("standardUser"); // this test's application
    }

    @Test
    public void sessionIsStoredEncryptedAndSurvivesTheMoveToTheKeyStore() {
        // The key store starts off so the first writes take the path without it, and
        // switchToKeyStore below has stored values to move.
        GlobalPreferences.getInstance().setKeystoreEnabled(false);
        UserPreferences.INSTANCE.setSessionIdentifier("session-4711");
        UserPreferences.INSTANCE.setRefreshToken("refresh-0815");

        // The empty default lets the isEmpty check catch a value that was never written.
        String stored = userFile().getString("sessionIdentifier", "");
        assertFalse(stored.isEmpty());
        assertNotEquals("session-4711", stored);
        assertNotEquals("refresh-0815", userFile().getString("refreshToken", ""));
        assertEquals("session-4711", UserPreferences.INSTANCE.getSessionIdentifier());
        assertEquals("refresh-0815", UserPreferences.INSTANCE.getRefreshToken());

        // After the switch the flag is on and the stored text differs from before, yet the getter
        // returns the same session, so the value was carried over and not lost.
        UserPreferences.INSTANCE.switchToKeyStore();
        assertTrue(GlobalPreferences.getInstance().isKeystoreEnabled());
        assertNotEquals(stored, userFile().getString("sessionIdentifier", ""));
        assertEquals("session-4711", UserPreferences.INSTANCE.getSessionIdentifier());
    }

    @Test
    public void clearingTheUserForgetsTokenAndKey() {
        GlobalPreferences.getInstance().setKeystoreEnabled(false);
        UserPreferences.INSTANCE.setRefreshToken("refresh-0815");
        // Read before clearUser so the check below sees the entry replaced; a key that was empty
        // both before and after would fail it.
        String key = userFile().getString("user_key", "");
        UserPreferences.INSTANCE.clearUser();
        assertEquals("", UserPreferences.INSTANCE.getRefreshToken());
        assertNotEquals(key, userFile().getString("user_key", ""));
        assertEquals("standardUser", UserPreferences.INSTANCE.getCurrentUserId());
    }
}
