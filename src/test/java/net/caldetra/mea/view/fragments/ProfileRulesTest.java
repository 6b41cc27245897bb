/*
 * Relies on ProfileJobsTest's helpers: login for a session, approvalStored to read the saved
 * preference, and until to keep settling a cold launch until the splash shows.
 */
package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Branches the approval and profile-hub jobs rest on: declined terms, a profile link while logged out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @Test
    public void declinedTermsAreNotStoredAndAskedAgain() throws Exception {
        AppDriver app = ProfileJobsTest.login("anna", "Summit#2024").menu("Terms of participation");
        // Declining must dismiss the prompt and also leave no true approvalAccepted entry.
        assertFalse(app.tap("Decline").visibleTexts().contains("Please accept the terms of use."));
        assertFalse(ProfileJobsTest.approvalStored(app));

        // Reopening the entry shows the prompt is built again when nothing was stored.
        List<String> again = app.menu("Terms of participation").visibleTexts();
        assertTrue(again.toString(), again.contains("Please accept the terms of use."));
    }

    @Test
    public void profileLinkWhileLoggedOutLeadsToSplash() throws Exception {
        // until settles at most eight times, so a slow redirect fails here as a missing "Start
        // now".
        List<String> screen = ProfileJobsTest.until(AppDriver.launch("net.caldetra.mea.cfg://profile/edit"), "Start now").visibleTexts();
        assertTrue(screen.toString(), screen.contains("Start now"));
        assertFalse(screen.toString(), screen.contains("My profile"));
        // The link must not log anyone in on the way.
        assertFalse(UserManager.INSTANCE.isLoggedIn());
    }
}
