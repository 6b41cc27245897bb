package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;

/**
 * Orders the speakers of an event by their position, ascending; speakers without a position go
 * last.
 */
public class SpeakerComparator implements Comparator<EventsHaveSpeakers> {

    @Override
    public int compare(EventsHaveSpeakers speaker1, EventsHaveSpeakers speaker2) {
        Integer position1 = speaker1.getPosition();
        Integer position2 = speaker2.getPosition();
        if (position1 == null || position2 == null) {
            return position1 == null ? (position2 == null ? 0 : 1) : -1;
        }
        return position1.compareTo(position2);
    }
}
