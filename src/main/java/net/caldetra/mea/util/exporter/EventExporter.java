/*
 * Builds a calendar insert intent for one event and offers it through a chooser. The day date is
 * joined to the start and end times, parsed as "yyyy-MM-dd HH:mm", and read in the convention time
 * zone to give the begin and end millis. A single static intent serves every call. Each call
 * overwrites its title, location, all-day flag and time extras before the chooser starts.
 */
package net.caldetra.mea.util.exporter;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class EventExporter {
    private static final String TAG = EventExporter.class.getSimpleName();
    /**
     * Held statically and given the calendar events URI once in the static block below, so every
     * export reuses this same intent object.
     */
    private static Intent calIntent = new Intent(Intent.ACTION_INSERT);

    static {
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
    }
    public static void export(@NonNull Activity mActivity, @NonNull EventData eventData) {
        String eventStr, eventEndString;
        Date dateStart = null, dateEnd = null;

        eventStr = eventData.mDay.getDay_date() + " " + eventData.mStartTime;
        // Without an end time the end string stays null, which later selects the midnight fallback
        // for the end.
        eventEndString = Utils.hasContent(eventData.mEndTime) ? eventData.mDay.getDay_date() + " " + eventData.mEndTime : null;

        try {
            dateStart = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm").parse(eventStr);
            dateEnd = eventEndString != null ? Format.createSimpleDateFormat("yyyy-MM-dd HH:mm").parse(eventEndString) : null;
        } catch (ParseException e) {
            // On a parse failure dateStart can stay null, in which case the export is abandoned.
            Log.ee(TAG, "error while parsing timings of event during event export");
            // If the start parsed but the end did not, dateEnd stays null and the export goes on
            // with the midnight fallback end.
            if (dateStart == null) {
                return;
            }
        }

        calIntent.putExtra(CalendarContract.Events.TITLE, eventData.mEvent.getName());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventData.mBlock.getRoom());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
        GregorianCalendar calDate = new GregorianCalendar();
        calDate.setTimeZone(TimeZone.getTimeZone(Format.getConventionTimeZone()));

        calDate.setTime(dateStart);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate.getTimeInMillis());

        if (dateEnd != null) {
            calDate.setTime(dateEnd);
        } else {
            // With no end time, the end becomes midnight at the start of the following day,
            // computed in the default time zone; a start at 14:30 gets an end of 00:00 on the next
            // day.
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateStart);
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // HOUR_OF_DAY is set last, so it decides the hour and gives midnight even when the
            // start was in the afternoon and the 12-hour HOUR field alone would mean noon.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            calDate.setTime(cal.getTime());
        }

        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate.getTimeInMillis());

        // The chooser title is the localized send label.
        mActivity.startActivity(Intent.createChooser(calIntent, L.get(LKey.GENERAL_BTN_SEND)));
    }

}
