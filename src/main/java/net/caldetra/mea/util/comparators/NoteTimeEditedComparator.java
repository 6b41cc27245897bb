package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Note;

/**
 * Orders notes by their last edit time, newest first. The times are "yyyy-MM-dd HH:mm:ss" strings,
 * so they compare in time order as text; notes without a time go last.
 */
public class NoteTimeEditedComparator implements Comparator<Note> {

    @Override
    public int compare(Note note1, Note note2) {
        String time1 = note1.getTime();
        String time2 = note2.getTime();
        if (time1 == null || time2 == null) {
            return time1 == null ? (time2 == null ? 0 : 1) : -1;
        }
        return time2.compareTo(time1);
    }
}
