package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 31 and 32: the participant list from the side menu and a person's details. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /** Opens the side menu and picks the entry with this label, as a finger on the menu list does. */
    static AppDriver menu(AppDriver app, String label) throws Exception {
        app.tap("Menu");
        ListView list = app.activity.findViewById(R.id.nav_view).findViewById(R.id.menuList);
        for (int wait = 0; wait < 10 && list.getAdapter().getCount() == 0; wait++) {
            app.settle();  // the menu is built from the synced convention once the dashboard shows
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            texts(row, texts);
            if (texts.contains(label)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return app.settle();
            }
        }
        throw new AssertionError("no menu entry " + label + " among " + list.getAdapter().getCount());
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString().trim());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    // jobs 31 and 32
    @Test
    public void participantListOpensDetailsWithMail() throws Exception {
        AppDriver app = menu(AppDriver.loginAs("anna", "Summit#2024"), "Participants");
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
