/*
 * Covers several static helpers under Robolectric: timestamp text built from the current
 * convention's time and date formats, the convention time zone after Format.initialize, finding a
 * search widget's inner text field by resource name, and the past, running or upcoming code for an
 * event's start and end. Each test first sets the global preferences it needs, because the helpers
 * read them from there.
 */
package net.caldetra.mea.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.settings.GlobalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The time and date helpers behind the agenda's event states and the timestamps of chat, news and notifications, and the search widgets' inner views. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void timestampShowsClockTimeTodayElseDateInTheConventionFormat() {
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // Formats are stored per convention id, so convention "1" is made current and given a
        // 24-hour clock and day-month-year dates.
        preferences.setCurrentConvention("1");
        preferences.setTimeFormat("24", "1");
        preferences.setDateFormat("DMY", "1");
        Calendar today = Calendar.getInstance();
        // Only hour and minute change, so the instant stays on today's date at 00:05.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 5);
        Calendar past = Calendar.getInstance();
        past.set(2020, Calendar.MARCH, 5, 14, 30, 0);

        // The boolean says whether the string holds seconds (true, hence the division by 1000) or
        // milliseconds (false); both give only the clock time because the instant falls today.
        assertEquals("00:05", Utils.changeTimeformatForToday(String.valueOf(today.getTimeInMillis() / 1000), true));
        assertEquals("00:05", Utils.changeTimeformatForToday(String.valueOf(today.getTimeInMillis()), false));
        // A past day gives date and time: 5 March 2020 14:30 with DMY and 24 hours reads
        // 05.03.2020 14:30.
        assertEquals("05.03.2020 14:30", Utils.changeTimeformatForToday(String.valueOf(past.getTimeInMillis() / 1000), true));
        // NewsDetailsFragment hands over its time in the server's date time form
        assertEquals("05.03.2020 14:30", Utils.changeTimeformatForToday(Format.ORIGIN_DATE_TIME_FORMAT.format(past.getTime()), false));

        // With 12 hours and MDY the same instant reads 03/05/2020 2:30 plus the AM/PM marker,
        // which is taken from SimpleDateFormat so the expected text holds in any default locale.
        preferences.setTimeFormat("12", "1");
        preferences.setDateFormat("MDY", "1");
        assertEquals("03/05/2020 2:30 " + new SimpleDateFormat("a", Locale.getDefault()).format(past.getTime()),
                Utils.changeTimeformatForToday(String.valueOf(past.getTimeInMillis() / 1000), true));
    }

    // a stored convention whose row is gone (the convention was removed) gives the device's zone
    @Test
    public void conventionWithoutItsRowGivesTheDeviceZone() throws Exception {
        GlobalPreferences.getInstance().setCurrentConvention("99");
        Format.initialize();
        // Initialization runs on its own, so it is polled at most 100 times 50 ms, five seconds,
        // before the zone is read.
        for (int i = 0; i < 100 && Format.isInitializing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(Format.isInitializing());
        assertEquals(TimeZone.getDefault().getID(), Format.getConventionTimeZone());
    }

    // the text field of a framework and of a support library search widget is found by its name
    @Test
    public void searchFieldOfEitherSearchWidgetIsFound() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (View search : new View[]{new android.widget.SearchView(context), new android.support.v7.widget.SearchView(context)}) {
            // The widget's class name is the failure message, so the message names whichever of
            // the two widgets lacks the field.
            assertNotNull(search.getClass().getName(), search.findViewById(Utils.getAndroidResId(search, "search_src_text")));
        }
    }

    @Test
    public void eventStateIsPastRunningOrUpcoming() {
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // Two hours ago to one hour ago is past (0), a span around now is running (1), one to two
        // hours ahead is upcoming (2); a null start gives -1.
        assertEquals(0, Utils.isInTime(new Date(now - 2 * hour), new Date(now - hour)));
        assertEquals(1, Utils.isInTime(new Date(now - hour), new Date(now + hour)));
        assertEquals(2, Utils.isInTime(new Date(now + hour), new Date(now + 2 * hour)));
        assertEquals(-1, Utils.isInTime(null, new Date(now)));
    }
}
