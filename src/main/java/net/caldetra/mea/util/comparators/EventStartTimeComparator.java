/*
 * Orders events by day date, then start time, then end time when both events have one, then name
 * ignoring case, and finally room ignoring case.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.util.Utils;

public class EventStartTimeComparator implements Comparator<EventData> {

    @Override
    public int compare(EventData event1, EventData event2) {
        // Day dates and times are compared as strings, so the order follows time only while they
        // keep a fixed, zero-padded layout: "09:00" sorts before "10:00", but "9:00" would sort
        // after it.
        if (event1.mDay.getDay_date().compareTo(event2.mDay.getDay_date()) == 0) {
            if (event1.mStartTime.compareTo(event2.mStartTime) == 0) {
                // If either event lacks an end time, end times are skipped and a tie on start time
                // goes straight to name and then room.
                if (!Utils.hasContent(event1.mEndTime) || !Utils.hasContent(event2.mEndTime)) { // no end time to compare
                    if (event1.mEvent.getName().compareToIgnoreCase(event2.mEvent.getName()) == 0) {
                        return event1.mBlock.getRoom().compareToIgnoreCase(event2.mBlock.getRoom());
                    } else {
                        return event1.mEvent.getName().compareToIgnoreCase(event2.mEvent.getName());
                    }
                } else {
                    if (event1.mEndTime.compareTo(event2.mEndTime) == 0) {
                        if (event1.mEvent.getName().compareToIgnoreCase(event2.mEvent.getName()) == 0) {
                            return event1.mBlock.getRoom().compareToIgnoreCase(event2.mBlock.getRoom());
                        } else {
                            return event1.mEvent.getName().compareToIgnoreCase(event2.mEvent.getName());
                        }
                    } else {
                        return event1.mEndTime.compareTo(event2.mEndTime);
                    }
                }
           } else {
               return event1.mStartTime.compareTo(event2.mStartTime);
           }
        } else {
            return event1.mDay.getDay_date().compareTo(event2.mDay.getDay_date());
        }
    }
}
