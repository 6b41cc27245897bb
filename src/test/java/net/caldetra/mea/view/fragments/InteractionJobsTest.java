package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the dashboard through the side menu: survey, quiz, Twitter wall,
 * weather and the notification centre, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionJobsTest {

    /** Logs in and waits until the first sync has brought the Energy Summit dashboard. */
    public static AppDriver dashboard(String user) throws Exception {
        AppDriver app = AppDriver.loginAs(user, "Summit#2024");
        for (int i = 0; i < 5 && !app.visibleTexts().contains("Welcome to the Energy Summit"); i++) {
            app.settle();
        }
        return app;
    }

    /** Taps the shown list row that shows this text. */
    static AppDriver item(AppDriver app, String text) throws Exception {
        View row = find(app.activity.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row shows " + text + "; the screen shows " + app.visibleTexts());
        }
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return app.settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void shows(AppDriver app, String... texts) {
        List<String> shown = app.visibleTexts();
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    // (hilde, as the vote stays on the server) the dashboard's voting tile opens the survey;
    // a required question can't be skipped; each answer type; send; reopening from the menu tells
    // the user they took part already
    @Test
    public void surveyAnsweredOnceThenAlreadyParticipated() throws Exception {
        AppDriver app = dashboard("hilde");
        shows(app, "Quick survey", "How do you like the summit?", "4 Questions", "Vote");
        shows(app.tap("Vote"), "Question 1: 4", "Single choice", "Overall rating");
        shows(app.tap("Next"), "Question 1: 4");

        shows(item(app, "Great").tap("Next"), "Input", "What should we improve?");
        shows(app.type(0, "More coffee").tap("Next"), "Multiple choice", "What did you like?");
        shows(item(app, "Talks").tap("Next"), "Free text", "Anything else?");
        shows(app.type(0, "Thanks").tap("Send"), "Thank you for taking part");

        shows(app.menu("Survey"), "You have already taken part in this survey");
    }

    // one question at a time against the clock, then the results with the points
    @Test
    public void quizRunsQuestionByQuestionToResults() throws Exception {
        AppDriver app = dashboard("hilde").menu("Quiz");
        shows(app, "Energy quiz", "3 Questions", "20 seconds left", "3 points");

        app.tap("Start quiz");
        shows(app, "1 Question", "Which source delivered most German power in 2023?");
        app.tap("Wind").tap("Next question");
        shows(app, "2 Question", "What does a kWh measure?");
        app.tap("Power").tap("Next question");
        app.tap("5 MW").tap("To result");
        shows(app, "2 / 3\n6 Points", "Which source delivered most German power in 2023?", "Energy");
    }

    // without a network the quiz can't start; the notice's retry starts it once
    // the network is back
    @Test
    public void quizWithoutNetworkOffersRetry() throws Exception {
        AppDriver app = dashboard("anna").menu("Quiz");
        org.robolectric.shadows.ShadowConnectivityManager network = org.robolectric.Shadows.shadowOf(
                (android.net.ConnectivityManager) app.activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        android.net.NetworkInfo connected = ((android.net.ConnectivityManager) app.activity
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);

        shows(app.tap("Start quiz"), "No internet connection. Please try again.", "Retry");
        network.setActiveNetworkInfo(connected);
        shows(app.tap("Retry"), "1 Question", "Which source delivered most German power in 2023?");
    }

    @Test
    public void twitterWallShowsTweetsAndOpensSearch() throws Exception {
        AppDriver app = dashboard("anna").menu("Twitter");
        shows(app, "#EnergySummit", "Doors open! #EnergySummit", "Great first day. Slides are in the app. #EnergySummit");

        app.tap("Open twitter");
        android.webkit.WebView web = webView(app.activity.getWindow().getDecorView());
        assertEquals("https://twitter.com/search?q=%23EnergySummit", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    // today and the next days in tabs (weekdays named in German, as the app's date format
    // is DMY); a tab shows its day's forecast
    @Test
    public void weatherShowsCurrentAndDailyForecast() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Berlin"));
        AppDriver app = dashboard("anna").menu("Weather");
        shows(app, "Berlin", "9°C", "clear sky", "Today\n" + today.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.")),
                tab(today.plusDays(1)), tab(today.plusDays(2)), "06:00", "17°C");
        assertFalse(app.visibleTexts().contains("13°C"));
        shows(app.tap(tab(today.plusDays(2))), "13°C", "8°C");
    }

    private static String tab(java.time.LocalDate day) {
        return day.format(java.time.format.DateTimeFormatter.ofPattern("EEEE\ndd.MM.", java.util.Locale.GERMAN));
    }

    // (hilde, as read states stay on the server) the dashboard's cards and the menu's badge
    // count the unread notifications; the centre lists one the editor posted without a type; the
    // filter narrows the centre to a category; opening an entry marks it read and both counts drop
    @Test
    public void notificationOpenedIsMarkedRead() throws Exception {
        StubServers.ensureStarted();
        StubServers.editor("POST", "notification/1", "{\"person_id\": \"p-hilde\", \"message\": \"Coffee is served in the foyer.\"}");
        AppDriver app = dashboard("hilde");
        int unread = unread(app);
        shows(app, "Keynote moved to Hall A", "Good morning!\nDay two starts at 09:00 in Hall A.");
        assertEquals(unread, badge(app.tap("Menu"), "Notifications"));

        try {
            shows(app.menu("Notifications"), "Coffee is served in the foyer.");
            app.activity.findViewById(R.id.filterLayout).performClick();
            List<String> news = app.settle().tap("News").tap("Accept filter").visibleTexts();
            assertTrue(news.toString(), news.contains("Keynote moved to Hall A") && !news.contains("Good morning!\nDay two starts at 09:00 in Hall A."));
            shows(app.tap("Keynote moved to Hall A"), "Today's first session is in Hall A.");
            app.activity.onBackPressed();
            assertEquals(unread - 1, unread(app.settle().menu("Home")));
            assertEquals(unread - 1, badge(app, "Notifications"));
        } finally {
            NotificationCenterFragment.setFilteredList(new java.util.ArrayList<>());  // a new process starts without one
        }
    }

    /** The badge on the side menu's entry with this label, 0 where none shows. */
    private static int badge(AppDriver app, String label) {
        ListView list = app.activity.findViewById(R.id.menuList);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView counter = row.findViewById(R.id.menuItemCounter);
            if (label.equals(((TextView) row.findViewById(R.id.menuItemLabel)).getText().toString())) {
                return counter.getVisibility() == View.VISIBLE ? Integer.parseInt(counter.getText().toString()) : 0;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The count on the dashboard's notification card. */
    private static int unread(AppDriver app) {
        for (String text : app.visibleTexts()) {
            if (text.endsWith(" Unread messages")) {
                return Integer.parseInt(text.substring(0, text.indexOf(' ')));
            }
        }
        throw new AssertionError("no unread count on " + app.visibleTexts());
    }
}
