package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.view.customViews.dashboardTiles.ScheduleTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the start: agenda, agenda tile, session details, reminders, booking, export,
 * own appointments, rating, questions and notes. Read-only tests run as anna; the ones that change
 * server state as hanna, a sample account of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

    private static AppDriver hanna() throws Exception {
        return AppDriver.loginAs("hanna", "Summit#2024");
    }

    /** The agenda's tab of the day this many days from today (the sample convention runs from yesterday on). */
    static String day(int fromToday) {
        return LocalDate.now(ZoneId.of("Europe/Berlin")).plusDays(fromToday)
                .format(DateTimeFormatter.ofPattern("EEEE, d. MMMM yyyy", Locale.ENGLISH));
    }

    /** Taps a view that only reacts to touches (the round buttons of the session details). */
    private static AppDriver touch(AppDriver app, int id) throws Exception {
        View view = app.activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return app.settle();
    }

    private static AppDriver click(AppDriver app, int id) throws Exception {
        View view = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null
                ? ShadowDialog.getLatestDialog().findViewById(id) : app.activity.findViewById(id);
        view.performClick();
        return app.settle();
    }

    private static AppDriver back(AppDriver app) throws Exception {
        app.activity.onBackPressed();
        return app.settle();
    }

    /** Types into the note editor (a web view) as its page reports typed text to the app. */
    private static AppDriver typeNote(AppDriver app, String text) throws Exception {
        WebView editor = ShadowDialog.getLatestDialog().findViewById(R.id.richDescription);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(text, "UTF-8").replace("+", "%20"));
        return app.settle();
    }

    private static Intent startedIntent(AppDriver app) {
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertNotNull("nothing was started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // the dashboard's agenda tile opens the session it shows
    @Test
    public void agendaTileOpensShownSession() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024");
        String shown = shownTileTitle(app.activity.getWindow().getDecorView());
        assertNotNull(shown);
        List<String> details = app.tap(shown).visibleTexts();
        assertTrue(details.toString(), details.containsAll(java.util.Arrays.asList(shown, "Date", "Time", "Room")));
    }

    private static String shownTileTitle(View view) {
        if (view instanceof ScheduleTile) {
            return shownTitle(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = shownTileTitle(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shownTitle(View view) {
        if (view.getId() == R.id.scheduleTileEventTitle && view.isShown()) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = shownTitle(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // time, room, text, speaker, documents and the action buttons
    @Test
    public void sessionDetailsShowTimeRoomSpeakerFilesAndButtons() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024").menu("Programme")
                .tap(day(-1)).tap("Opening keynote");
        List<String> details = app.visibleTexts();
        assertTrue(details.toString(), details.containsAll(java.util.Arrays.asList("09:00 - 10:00", "Hall A", "Keynote",
                "Where the energy transition stands.", "Prof. Ada Vogel", "Ask question", "Survey", "Wall", "Note")));
        assertFalse(details.contains("Programme (PDF)"));
        assertTrue(app.tap("Files (1)").visibleTexts().contains("Programme (PDF)"));
    }

    // a reminder needs a chosen span; 15 minutes fills the bell and is stored
    @Test
    public void reminderFifteenMinutesBefore() throws Exception {
        AppDriver app = hanna().menu("Programme").tap(day(1)).tap("Grid workshop").tap("Reminder");
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).isEnabled());  // no span chosen: Save is disabled

        List<String> details = app.tap("15").tap("Save").visibleTexts();
        assertTrue(details.toString(), details.contains("Reminder 15 min"));
        assertEquals(15, (int) ReminderQueries.getInstance().getReminderForBlock(305L).getRemindSpan());
    }

    // book a seat, a second booking at the same time is refused, cancel
    @Test
    public void bookConflictAndCancel() throws Exception {
        AppDriver app = hanna().menu("Programme").tap(day(1)).tap("Grid workshop").tap("Booking");
        assertTrue(app.visibleTexts().contains("Book this session?"));
        List<String> booked = app.tap("Yes").visibleTexts();
        assertTrue(booked.toString(), booked.contains("Booked") && booked.contains("[toast] Booked"));

        back(app).tap("Wind at sea").tap("Booking").tap("Yes");
        assertTrue(app.visibleTexts().contains("You booked another session at that time."));
        app.tap("OK");

        back(app).tap("Grid workshop").tap("Booked");
        assertTrue(app.visibleTexts().contains("Cancel your booking?"));
        List<String> cancelled = app.tap("Yes").visibleTexts();
        assertTrue(cancelled.toString(), cancelled.contains("[toast] Booking cancelled") && cancelled.contains("Booking"));
    }

    // rating a started session is kept; a session not yet started can't be rated
    @Test
    public void rateStartedSessionOnly() throws Exception {
        AppDriver app = hanna().menu("Programme").tap(day(-1)).tap("Opening keynote");
        assertTrue(star(app, 4).visibleTexts().contains("Rated with 4 stars"));
        assertTrue(back(app).tap("Opening keynote").visibleTexts().contains("Rated with 4 stars"));

        back(app).tap(day(1)).tap("Grid workshop");
        List<String> early = star(app, 3).visibleTexts();
        assertTrue(early.toString(), early.contains("[toast] Feedback not available") && early.contains("Your feedback"));
    }

    private static AppDriver star(AppDriver app, int stars) throws Exception {
        ((ViewGroup) app.activity.findViewById(R.id.eventRatingBar)).getChildAt(stars - 1).performClick();
        return app.settle();
    }

    // an empty question is not sent; a question is, and the sheet closes; OK closes the points notice
    @Test
    public void askSpeakerQuestion() throws Exception {
        AppDriver app = touch(hanna().menu("Programme").tap("Wind at sea"), R.id.askQuestionButton);
        assertTrue(app.tap("Send").visibleTexts().contains("Send"));  // nothing typed: stays open

        app.type(0, "How big are the turbines?").controller.pause().stop().restart().start().resume();  // to another app and back
        assertTrue(app.settle().visibleTexts().toString(), app.visibleTexts().contains("How big are the turbines?"));
        List<String> after = app.tap("Send").visibleTexts();
        assertFalse(after.toString(), after.contains("How big are the turbines?") || after.contains("Send"));
        assertTrue(after.toString(), after.contains("You earned 2 points!"));

        List<String> closed = app.tap("OK").visibleTexts();  // the points notice just closes
        assertFalse(closed.toString(), closed.contains("You earned 2 points!"));
    }

    // a note (not an empty one) shows in "My notes" and is mailed; a second session's note too
    @Test
    public void noteShowsInMyNotesAndMails() throws Exception {
        AppDriver app = hanna().menu("Programme").tap("Wind at sea").tap("Note");
        assertTrue(app.tap("Save").visibleTexts().contains("Save"));  // empty note: editor stays

        typeNote(app, "Ask about cables").tap("Save");
        typeNote(back(app).tap("Solar parks in practice").tap("Note"), "Yield per hectare").tap("Save");  // a second note
        List<String> notes = back(app).menu("My notes").visibleTexts();
        assertTrue(notes.toString(), notes.containsAll(java.util.Arrays.asList("Wind at sea", "Ask about cables",
                "Solar parks in practice", "Yield per hectare")));

        Intent mail = startedIntent(click(app, R.id.exporterIcon));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("Ask about cables"));
    }

    /** Fails unless the texts hold these, in this order (each one after the one before). */
    private static void assertInOrder(List<String> texts, String... expected) {
        int at = 0;
        for (String text : expected) {
            int found = texts.subList(at, texts.size()).indexOf(text);
            assertTrue(text + " not in order in " + texts, found >= 0);
            at += found + 1;
        }
    }

    // day tabs by date, a day's sessions by time, subsessions under their session, the category
    // filter, a starred session in "My planner"
    @Test
    public void agendaDaysFilterSubsessionsAndPlanner() throws Exception {
        AppDriver app = hanna().menu("Programme");
        assertInOrder(app.visibleTexts(), day(-1), day(0), day(1), day(2), "09:00", "Solar parks in practice", "11:00", "Wind at sea");
        assertInOrder(app.tap(day(1)).visibleTexts(), "10:00", "Grid workshop", "Grid workshop: part 1");

        List<String> panels = click(app.tap(day(0)), R.id.filterLayout).tap("Panel").tap("Apply filter").visibleTexts();
        assertTrue(panels.toString(), panels.containsAll(java.util.Arrays.asList("Wind at sea", "Storage panel"))
                && !panels.contains("Solar parks in practice"));

        back(app.tap("Storage panel").tap("To planner"));
        List<String> planner = app.menu("My planner").visibleTexts();
        assertTrue(planner.toString(), planner.contains("Storage panel") && !planner.contains("Wind at sea"));
    }

    // a session goes to the calendar pre-filled with title, room and times; the agenda goes out by mail
    @Test
    public void exportSessionToCalendarAndAgendaByMail() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024").menu("Programme");
        Intent mail = startedIntent(click(app, R.id.exporterIcon));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String agenda = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(agenda, agenda.contains("Opening keynote") && agenda.contains("Closing session"));

        Intent calendar = startedIntent(click(app.tap("Wind at sea"), R.id.exporterIcon));
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Wind at sea", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Room 2", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        ZonedDateTime start = LocalDate.now(ZoneId.of("Europe/Berlin")).atTime(11, 0).atZone(ZoneId.of("Europe/Berlin"));
        assertEquals(start.toInstant().toEpochMilli(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(start.plusHours(1).toInstant().toEpochMilli(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    private static AppDriver pickTime(AppDriver app, int field, int hour, int minute) throws Exception {
        click(app, field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return app.settle();
    }

    // an own appointment (not one that ends before it starts) shows on its day by time; edit, delete
    @Test
    public void ownAppointmentCreateEditDelete() throws Exception {
        AppDriver app = AppDriver.loginAs("greta", "Summit#2024").menu("Programme").tap(day(1))
                .tap("Create own appointment").type(0, "Meet the grid team");
        pickTime(pickTime(app, R.id.editStartLayout, 8, 30), R.id.editEndLayout, 8, 0).tap("Create");
        List<String> form = app.visibleTexts();  // ends before it starts: the form stays
        assertTrue(form.toString(), form.containsAll(java.util.Arrays.asList("New appointment", "08:30", "08:00")));

        List<String> agenda = pickTime(app, R.id.editEndLayout, 9, 15).tap("Create").visibleTexts();
        assertInOrder(agenda, day(1), "08:30", "Meet the grid team", "09:15", "10:00", "Grid workshop");

        List<String> edited = app.tap("Meet the grid team").type(0, "Meet the storage team").tap("Save").visibleTexts();
        assertTrue(edited.toString(), edited.contains("Meet the storage team") && !edited.contains("Meet the grid team"));
        List<String> deleted = app.tap("Meet the storage team").tap("Delete").tap("Yes").visibleTexts();
        assertTrue(deleted.toString(), deleted.contains("Grid workshop") && !deleted.contains("Meet the storage team"));
    }

    // an own appointment from the side menu: no day given, the form offers today's, and the appointment shows in the planner
    @Test
    public void newAppointmentFromMenuGoesToToday() throws Exception {
        AppDriver app = AppDriver.loginAs("greta", "Summit#2024").menu("New appointment");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(day(0)));
        List<String> cancelled = app.tap("Cancel").visibleTexts();
        assertTrue(cancelled.toString(), !cancelled.contains("Cancel") && cancelled.contains("Menu"));
        List<String> planner = app.menu("New appointment").type(0, "Call the installer").tap("Create").menu("My planner").visibleTexts();
        assertTrue(planner.toString(), planner.contains("Call the installer"));

        app = app.menu("New appointment").recreate();  // the form is built again from its saved state
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(java.util.Arrays.asList(day(0), "Create")));
    }
}
