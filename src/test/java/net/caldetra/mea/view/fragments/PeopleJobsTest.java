package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 31 and 32: the participant list from the side menu and a person's details. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    // jobs 31 and 32
    @Test
    public void participantListOpensDetailsWithMail() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024").menu("Participants");
        List<String> list = app.visibleTexts();
        assertTrue(list.toString(), ViewController.getCurrentFragment() instanceof PersonListFragment);
        int anna = list.indexOf("Dr. Anna Berg"), ben = list.indexOf("Ben Kraus");
        assertTrue(list.toString(), anna >= 0 && anna < ben);  // A-Z by last name

        List<String> details = app.tap("Ben Kraus").visibleTexts();
        assertTrue(details.toString(), ViewController.getCurrentFragment() instanceof PersonsDetailsFragment);
        assertTrue(details.toString(), details.contains("Ben Kraus"));

        app.tap("Detail write mail short");
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString(), mail.getData().toString().startsWith("mailto:"));
    }
}
