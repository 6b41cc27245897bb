/*
 * Reads and writes the Note table through greenDAO for the note sync. It counts the notes of the
 * current convention, pulls rows still flagged NeedSync split by their Deleted flag, and replaces
 * local notes with a list received for a convention. One shared instance keeps the NoteDao in a
 * static field, set when that instance is created. updateMyNotes first clears the current
 * convention's notes through resetMyNotes, then updates or inserts one note per event.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.settings.GlobalPreferences;

public class NoteQueries extends BaseQueries {

    private static final String TAG = NoteQueries.class.getSimpleName();
    private static NoteQueries sInstance = null;
    /**
     * Set only by the private constructor, so it is null until getInstance() has run once;
     * getNoteCount and the reset methods depend on it.
     */
    private static NoteDao sNoteDao;

    public static NoteQueries getInstance() {
        if (sInstance == null) {
            sInstance = new NoteQueries();
        }

        return sInstance;
    }

    private NoteQueries() {
        sNoteDao = DatabaseController.getDaoSession().getNoteDao();
    }

    /**
     * Returns 0 when no current convention is set; otherwise the number of its notes, including
     * rows flagged Deleted, narrowed to int.
     */
    public int getNoteCount() {
        if (GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
            return 0;
        }

        return (int) sNoteDao.queryBuilder()
                .where(
                        NoteDao.Properties.Convention_id.eq(
                                GlobalPreferences.getInstance().getCurrentConventionLong()
                        )
                ).count();
    }

    /**
     * Collects the notes of the given convention with NeedSync 1 and Deleted 0; getRemovedNotes
     * builds the same list for Deleted 1.
     */
    public List<Note> getAddedNotes(String conventionId) {
        String[] CONDITION_NEED_SYNC = new String[3];
        CONDITION_NEED_SYNC[0] = "1";
        CONDITION_NEED_SYNC[1] = "0";
        CONDITION_NEED_SYNC[2] = conventionId;

        List<Note> addedNotes = new ArrayList<>();
        // SELECT * lets each column be read by its property's ordinal, which relies on the table's
        // column order matching the DAO properties.
        String sql = "SELECT * FROM Note WHERE " + NoteDao.Properties.NeedSync.columnName + " =? AND " + NoteDao.Properties.Deleted.columnName + " =?";
        sql += " AND " + NoteDao.Properties.Convention_id.columnName + " =?";
        Cursor c = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, CONDITION_NEED_SYNC);

        if (c != null && c.moveToFirst()) {
            do {
                Note note = new Note();
                note.setId(c.getLong(NoteDao.Properties.Id.ordinal));
                note.setText(c.getString(NoteDao.Properties.Text.ordinal));
                note.setTime(c.getString(NoteDao.Properties.Time.ordinal));
                // The flags are stored as 1 or 0, so they are read as integers. The filter above
                // guarantees NeedSync is 1, however the flag
                // is read back.
                note.setNeedSync(c.getInt(NoteDao.Properties.NeedSync.ordinal) == 1);
                note.setDeleted(c.getInt(NoteDao.Properties.Deleted.ordinal) == 1);
                note.setEvent_id(c.getLong(NoteDao.Properties.Event_id.ordinal));
                note.setConvention_id(c.getLong(NoteDao.Properties.Convention_id.ordinal));
                note.setModifiedUnixTS(c.getLong(NoteDao.Properties.ModifiedUnixTS.ordinal));
                addedNotes.add(note);
            } while (c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return addedNotes;
    }

    /**
     * Same mapping as getAddedNotes, but Deleted is bound as "1", so only notes marked deleted and
     * not yet synced are returned.
     */
    public List<Note> getRemovedNotes(String conventionId) {
        String[] CONDITION_NEED_SYNC = new String[3];
        CONDITION_NEED_SYNC[0] = "1";
        CONDITION_NEED_SYNC[1] = "1";
        CONDITION_NEED_SYNC[2] = conventionId;

        List<Note> deletedNotes = new ArrayList<>();
        String sql = "SELECT * FROM Note WHERE " + NoteDao.Properties.NeedSync.columnName + " =? AND "
                + NoteDao.Properties.Deleted.columnName + " =? "
                + " AND " + NoteDao.Properties.Convention_id.columnName + " =?";
        Cursor c = DatabaseController.mDaoSession.getDatabase().rawQuery(sql, CONDITION_NEED_SYNC);
        if (c != null && c.moveToFirst()) {
            do {
                Note note = new Note();
                note.setId(c.getLong(NoteDao.Properties.Id.ordinal));
                note.setText(c.getString(NoteDao.Properties.Text.ordinal));
                note.setTime(c.getString(NoteDao.Properties.Time.ordinal));
                note.setNeedSync(c.getInt(NoteDao.Properties.NeedSync.ordinal) == 1);
                note.setDeleted(c.getInt(NoteDao.Properties.Deleted.ordinal) == 1);
                note.setEvent_id(c.getLong(NoteDao.Properties.Event_id.ordinal));
                note.setConvention_id(c.getLong(NoteDao.Properties.Convention_id.ordinal));
                note.setModifiedUnixTS(c.getLong(NoteDao.Properties.ModifiedUnixTS.ordinal));
                deletedNotes.add(note);
            } while (c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return deletedNotes;
    }

    public void updateMyNotes(List<Note> myNotes, long conventionId) {

        // Runs before the empty check, so even a null or empty list wipes the current convention's
        // notes.
        resetMyNotes();

        if (myNotes == null || myNotes.isEmpty()) {
            return;
        }

        NoteDao noteDao = DatabaseController.mDaoSession.getNoteDao();
        List<Note> notes = new ArrayList<>();

        for (Note myNote : myNotes) {

            // Since resetMyNotes has just deleted the current convention's rows, a match is only
            // found when conventionId is not the current convention.
            Note note = noteDao.queryBuilder()
                    .where(
                            NoteDao.Properties.Event_id.eq(myNote.getEvent_id()),
                            NoteDao.Properties.Convention_id.eq(conventionId)
                    ).unique();

            // ModifiedUnixTS holds seconds, and Date wants milliseconds, so 1700 becomes 1700000
            // ms. The formatted value replaces the incoming time; without a timestamp, the
            // incoming time is kept.
            if(myNote.getModifiedUnixTS() != null){
                myNote.setTime(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(myNote.getModifiedUnixTS() * 1000L)));
            }

            if (note != null) {
                // replace only time and content
                note.setNeedSync(false);
                note.setTime(myNote.getTime());
                note.setModifiedUnixTS(myNote.getModifiedUnixTS());
                note.setText(myNote.getText());
                // Collected so that all updates are written in one transaction after the loop.
                notes.add(note);
            } else {

                Note newNote = new Note();
                // load() returns null for an unknown event id; such notes are skipped.
                Event event = DatabaseController.mDaoSession.getEventDao().load(myNote.getEvent_id());
                if (event == null) {
                    continue;
                }

                // Linking the event before the insert stores its id as the note's event id.
                newNote.setEvent(event);
                newNote.setText(myNote.getText());
                newNote.setTime(myNote.getTime());
                newNote.setModifiedUnixTS(myNote.getModifiedUnixTS());
                newNote.setConvention_id(conventionId);
                newNote.setNeedSync(false);
                newNote.setDeleted(false);
                // greenDAO's insert gives newNote its row id, which the event then references.
                DatabaseController.mDaoSession.getNoteDao().insert(newNote);

                event.setNote(newNote);
                // Rewrites the whole event row so that it stores the link to the new note.
                DatabaseController.mDaoSession.getEventDao().insertOrReplace(event);
            }

        }

        if (!notes.isEmpty()) {
            noteDao.updateInTx(notes);
        }
    }

    /**
     * Deletes all notes of the current convention, with its id given as a string.
     * forCurrentThread() yields a query instance bound to the calling thread. Note entities
     * already cached in the session are not detached.
     */
    public void resetMyNotes() {
        sNoteDao.queryBuilder()
                .where(
                        NoteDao.Properties.Convention_id.eq(
                                mGlobalPrefs.getCurrentConventionString()))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();

    }

    /**
     * Deletes every note of every convention, not only the current one.
     */
    public void resetAllMyNotes(){
        sNoteDao.deleteAll();
    }


}
