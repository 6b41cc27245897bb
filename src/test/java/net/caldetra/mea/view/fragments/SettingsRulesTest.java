/*
 * Guest access with event code VIPNIGHT opens the VIP Night convention, and its Settings screen is
 * then checked on two branches: tapping the single language opens no dialog, and tapping Content
 * ends in the synchronization toast with no German entry listed.
 */
package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.caldetra.mea.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings branches: a convention with one language offers no choice; the content version runs a full resync. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void singleLanguageOffersNoChoiceAndContentVersionResyncs() throws Exception {
        AppDriver app = ProfileJobsTest.until(ProfileJobsTest.splash().tap("Start now").tap("Guest access").tap("Enter event code")
                .type("VIPNIGHT").tap("Check code"), "VIP Night").tap("VIP Night");
        app = ProfileJobsTest.whileShowing(app, "Please wait").menu("Settings");
        assertTrue(app.visibleTexts().toString(), ProfileJobsTest.shows(app, "Languages (1)", "English (EN)"));

        // The count taken before the tap lets the check after it show that this tap opened no
        // dialog, whatever dialogs earlier steps left in ShadowDialog's list.
        int dialogs = ShadowDialog.getShownDialogs().size();
        app.tap("English (EN)");
        assertTrue(ShadowDialog.getShownDialogs().size() == dialogs);

        List<String> resync = app.tap("Content").visibleTexts();
        assertTrue(resync.toString(), resync.contains("[toast] Synchronization finished"));
        // With no "Deutsch" after the resync, the convention still offers only English.
        assertFalse(resync.toString(), resync.contains("Deutsch"));
    }
}
