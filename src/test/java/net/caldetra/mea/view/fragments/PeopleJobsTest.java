package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;
import net.caldetra.mea.view.fragments.matchmaking.overview.MatchMakingOverviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The participant list from the side menu and a person's details. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    @Test
    public void participantListOpensDetailsWithMail() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024").menu("Participants");
        List<String> list = app.visibleTexts();
        assertTrue(list.toString(), ViewController.getCurrentFragment() instanceof PersonListFragment);
        int anna = list.indexOf("Dr. Anna Berg"), ben = list.indexOf("Ben Kraus");
        assertTrue(list.toString(), anna >= 0 && anna < ben);  // A-Z by last name
        assertFalse(list.toString(), list.contains("No match"));  // the empty view shows only for an empty list

        List<String> details = app.tap("Ben Kraus").visibleTexts();
        assertTrue(details.toString(), ViewController.getCurrentFragment() instanceof PersonsDetailsFragment);
        assertTrue(details.toString(), details.contains("Ben Kraus"));

        app.tap("Mail");
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString(), mail.getData().toString().startsWith("mailto:"));

        List<String> speaker = app.menu("Speakers").tap("Prof. Ada Vogel").visibleTexts();  // a speaker's profile fields
        assertTrue(speaker.toString(), speaker.containsAll(java.util.Arrays.asList("TU Berlin", "Professor of energy systems", "Researches grids.")));
        // the details of a person without a profile in the event, built again from their saved state
        DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                .where(ConventionProfileDao.Properties.Person_id.eq("s-ada")).buildDelete().executeDeleteWithoutDetachingEntities();
        List<String> restored = app.recreate().visibleTexts();
        assertTrue(restored.toString(), restored.containsAll(java.util.Arrays.asList("Prof. Ada Vogel", "TU Berlin")));
    }

    // (chris and dora, as messages stay on the server) chris opens dora from the participants
    // and sends "hi" (a blank message is not sent); it shows as his bubble; dora finds it in her
    // chat overview and conversation
    @Test
    public void chatMessageShowsForBothAccounts() throws Exception {
        AppDriver app = AppDriver.loginAs("chris", "Summit#2024").menu("Participants").tap("Dora Zeller").tap("Start chat");
        assertTrue(ViewController.getCurrentFragment() instanceof ChatDetailFragment);
        ListView messages = app.activity.findViewById(R.id.messagesList);
        int before = messages.getAdapter().getCount();
        app.type(0, "  ").tap("Send");
        assertEquals(before, messages.getAdapter().getCount());  // a blank message is not sent
        app.type(0, "hi").tap("Send");
        assertEquals(before + 1, messages.getAdapter().getCount());
        assertEquals("", ((TextView) app.activity.findViewById(R.id.messageInput)).getText().toString());
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("hi"));

        AppDriver dora = AppDriver.loginAs("dora", "Summit#2024").menu("Chat");
        List<String> overview = dora.visibleTexts();
        assertTrue(overview.toString(), overview.contains("Chris Wolf") && overview.contains("hi"));
        List<String> conversation = dora.tap("Chris Wolf").visibleTexts();
        assertTrue(conversation.toString(), ViewController.getCurrentFragment() instanceof ChatDetailFragment && conversation.contains("hi"));
    }

    // (dora, as her points stay on the server) a favourite earns her a point; the leaderboard
    // ranks her with it, and the side menu's head shows the same rank and points as her own
    @Test
    public void leaderboardRanksParticipantsWithPointsAndOwnRank() throws Exception {
        AppDriver app = AppDriver.loginAs("dora", "Summit#2024").menu("Participants").tap("Chris Wolf").tap("Add to favourites");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("You earned 1 points!"));
        app.tap("OK").menu("Leaderboard");
        assertTrue(ViewController.getCurrentFragment() instanceof GamificationOverviewFragment);
        ListView board = app.activity.findViewById(R.id.gamificationListView);
        String rank = null;
        for (int i = 0; i < board.getChildCount(); i++) {
            View row = board.getChildAt(i);
            if ("Dora Zeller".equals(((TextView) row.findViewById(R.id.gamificationPersonName)).getText().toString())) {
                rank = ((TextView) row.findViewById(R.id.gamificationPosition)).getText().toString();
            }
        }
        assertTrue(app.visibleTexts().toString(), rank != null && Integer.parseInt(rank) > 0);
        List<String> menu = app.tap("Menu").visibleTexts();
        assertTrue(menu.toString(), menu.contains("#" + rank + "  1 Points"));
    }

    // (chris, staff of exhibitor 1, as the lead stays on the server) from dora's details he
    // captures a lead with an answer and a note; "Lead saved" shows and the server holds both; a
    // second lead for her asks before it overwrites the first
    @Test
    public void leadCapturedFromPersonDetailsWithAnswerAndNote() throws Exception {
        AppDriver app = AppDriver.loginAs("chris", "Summit#2024").menu("Participants").tap("Dora Zeller").tap("Capture lead");
        assertTrue(ViewController.getCurrentFragment() instanceof LeadSurveyFragment);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Interest"));
        List<String> shown = app.tap("Hot").type(0, "Wants an offer").tap("Next").tap("Call").tap("Send").visibleTexts();
        assertTrue(shown.toString(), shown.contains("[toast] Lead saved") && ViewController.getCurrentFragment() instanceof PersonsDetailsFragment);
        String leads = StubServers.editor("GET", "leads", null);
        assertTrue(leads, leads.contains("\"person_id\":\"p-dora\"") && leads.contains("\"answer_text\":\"Hot\",\"answer_note\":\"Wants an offer\""));

        shown = app.tap("Capture lead").tap("Warm").tap("Next").tap("Send").visibleTexts();
        assertTrue(shown.toString(), shown.contains("A lead for this person exists. Overwrite?"));
        app.tap("Yes");
        leads = StubServers.editor("GET", "leads", null);
        assertTrue(leads, leads.contains("\"answer_text\":\"Warm\"") && !leads.contains("\"answer_text\":\"Hot\""));
    }

    // (mona, as her tags stay on the server) with no search tags her matches show the
    // "No tags" hint, which opens her interests; she looks for "Wind" and saves; the matches then
    // show Ben Kraus, who offers it; in the distribution the middle bubble (Solar, offered most)
    // lists the people offering Solar
    @Test
    public void matchmakingShowsPeopleOfferingSearchedTags() throws Exception {
        AppDriver app = AppDriver.loginAs("mona", "Summit#2024").menu("Matchmaking");
        List<String> none = app.visibleTexts();
        assertTrue(none.toString(), ViewController.getCurrentFragment() instanceof MatchMakingOverviewFragment
                && none.contains("Matches (0)") && none.contains("No tags"));
        app.tap("No tags");
        assertTrue(ViewController.getCurrentFragment() instanceof SetupConventionTags);
        ViewGroup search = app.activity.findViewById(R.id.searchTagsLayout);
        for (int i = 0; i < search.getChildCount(); i++) {
            if ("Wind".equals(((TextView) search.getChildAt(i)).getText().toString())) {
                search.getChildAt(i).performClick();
            }
        }
        List<String> matches = app.settle().tap("Save").visibleTexts();
        assertTrue(matches.toString(), ViewController.getCurrentFragment() instanceof MatchMakingOverviewFragment
                && matches.contains("Matches (1)") && matches.contains("Ben Kraus") && matches.contains("Wind"));

        View picker = app.tap("Distribution").activity.findViewById(R.id.picker);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, picker.getWidth() / 2f, picker.getHeight() / 2f, 0));
        }
        List<String> solar = app.settle().visibleTexts();
        assertTrue(solar.toString(), ViewController.getCurrentFragment() instanceof PersonListFragment
                && solar.contains("Dr. Anna Berg") && solar.contains("Chloé Martin") && !solar.contains("Ben Kraus"));
    }

    // points after another user's session in the same app process (mona, as her points stay on the
    // server): anna's sync hands on her ranking first; mona's favourite then earns her a point, and
    // the side menu's head shows mona's rank with it at once
    @Test
    public void pointsReachTheMenuAfterAnotherUsersSession() throws Exception {
        AppDriver.loginAs("anna", "Summit#2024");
        AppDriver app = AppDriver.loginAs("mona", "Summit#2024").menu("Participants").tap("Ben Kraus").tap("Add to favourites");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("You earned 1 points!"));
        String head = ((TextView) app.activity.findViewById(R.id.menuGamificationText)).getText().toString();
        assertTrue(head, head.matches("#[1-9][0-9]*  1 Points"));
    }
}
