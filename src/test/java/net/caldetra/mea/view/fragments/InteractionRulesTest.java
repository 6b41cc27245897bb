package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertTrue;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Branches the Twitter wall, weather, imprint and notification centre rest on, in one session: a failed Twitter or weather call, a
 * missing cookie text, a notification filter closed unapplied. (The survey's required question, the quiz's
 * missing network and the declined terms are tested beside their own tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionRulesTest {

    @Test
    public void failedCallsMissingCookieTextAndUnappliedFilter() throws Exception {
        StubServers.ensureStarted();  // the CMS drops the cookie text, and gives it back for the other tests
        StubServers.editor("POST", "config", "{\"content\":{\"cookies\":\"\"}}");
        try {
            AppDriver app = InteractionJobsTest.dashboard("anna");

            // a failed call leaves the wall empty under its menu name
            StubServers.editor("POST", "fail/500/twitter/1", null);
            List<String> twitter = app.menu("Twitter").visibleTexts();
            assertTrue(twitter.toString(), twitter.contains("Twitter") && !twitter.contains("#EnergySummit") && !twitter.contains("Open twitter"));

            // a failed call with nothing cached: a notice and no forecast
            StubServers.editor("POST", "fail/500/weather/1", null);
            List<String> weather = app.menu("Weather").visibleTexts();
            assertTrue(weather.toString(), weather.contains("[toast] Weather") && !weather.contains("Berlin"));

            // a category picked in the filter and closed unapplied narrows nothing
            app.menu("Notifications").activity.findViewById(R.id.filterLayout).performClick();
            List<String> all = app.settle().tap("News").tap("Close").visibleTexts();
            assertTrue(all.toString(), all.contains("Keynote moved to Hall A") && all.contains("Good morning!\nDay two starts at 09:00 in Hall A."));

            // without a cookie text the imprint offers no Cookies tab
            List<String> imprint = app.menu("Imprint").visibleTexts();
            assertTrue(imprint.toString(), imprint.contains("Terms") && !imprint.contains("Cookies"));
        } finally {
            StubServers.editor("POST", "config", "{\"content\":{\"cookies\":{\"@en\":\"<p>This app stores a session cookie only.</p>\","
                    + "\"@de\":\"<p>Diese App speichert nur ein Sitzungs-Cookie.</p>\"}}}");
        }
    }
}
