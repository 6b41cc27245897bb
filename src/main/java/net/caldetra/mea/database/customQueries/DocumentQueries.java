/*
 * Reads the documents, and the events that have documents, that the current user may see in the
 * current convention. Each public method runs one raw SQL query that left-joins documents to
 * Document_have_UserGroup and keeps a document if it has no group link or is linked to one of the
 * groups from getUserGroupsForQueries, with the convention id from mGlobalPrefs bound as a
 * parameter. The query yields only ids, and each id is then turned into a full entity through the
 * generated DAOs, one lookup per row. Callers use the lazily created shared instance, which keeps
 * the DaoSession it took when it was created.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;

public class DocumentQueries extends BaseQueries {
    private static final String TAG = DocumentQueries.class.getSimpleName();

    /**
     * Taken from DatabaseController once in the constructor and reused by every query of the
     * shared instance.
     */
    private DaoSession mDaoSession;
    private static DocumentQueries sIntance;

    //=========================================================================
    // Constructors and instance handling.
    //=========================================================================

    private DocumentQueries() {
        mDaoSession = DatabaseController.getDaoSession();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DocumentQueries getInstance() {
        if (sIntance == null) {
            sIntance = new DocumentQueries();
        }
        return sIntance;
    }

    //=========================================================================
    // Public methods.
    //=========================================================================

    public List<Document> getDocumentsList() {
        List<Document> documentList = new ArrayList<>();
        // DISTINCT is needed because a document linked to several user groups produces one joined
        // row per link. The IS NULL branch keeps documents with no group links, whose left-joined
        // UserGroup_id is null. A document linked only to groups outside the user's list is
        // dropped, while an unlinked one is shown to everyone. The group list text is spliced into
        // the IN clause; only the convention id is bound.
        String rawQueryStr = "SELECT DISTINCT documents." + DocumentDao.Properties.Id.columnName + " " +
                "FROM documents " +
                "LEFT JOIN Document_have_UserGroup " +
                "ON documents." + DocumentDao.Properties.Id.columnName + " = " +
                "Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.Document_id.columnName + " " +
                "WHERE " +
                "documents." + DocumentDao.Properties.Convention_id.columnName + " =? " +
                "AND " +
                "(Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN " +
                "(" + getUserGroupsForQueries() + ") " +
                "OR " +
                "Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) " +
                "ORDER BY documents." + DocumentDao.Properties.Document_name.columnName + " ASC";
        // The single placeholder receives the current convention id as a string.
        Cursor mCursor = mDaoSession.getDatabase().rawQuery(rawQueryStr, new String[]{mGlobalPrefs.getCurrentConventionString()});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    // queryDeep loads the document together with its related entities. The outer
                    // query's convention filter is repeated, so the id just read is expected to
                    // match one row, which get(0) takes. Results keep the outer query's name
                    // order.
                    List<Document> documents = mDaoSession.getDocumentDao().queryDeep("WHERE T." +
                                    DocumentDao.Properties.Convention_id.columnName + " =? " +
                                    "AND T." +
                                    DocumentDao.Properties.Id.columnName + " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(mCursor.getLong(0)));
                    documentList.add(documents.get(0));
                } while (mCursor.moveToNext());
            }
        }
        // Closes the cursor once all rows are read; the entities already added to the list stay
        // usable afterwards.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return documentList;
    }

    public List<Event> getEventsWithDocumentsList() {
        List<Event> eventList = new ArrayList<>();
        // Events are reached through their documents. Both joins are left joins, but the WHERE
        // test on documents.Convention_id rejects rows where no document matched, because a null
        // column never equals the bound value. So only events with at least one visible document
        // in the current convention are returned. DISTINCT lists each such event once, even when
        // it has several documents.
        String rawQueryStr = "SELECT DISTINCT events." + EventDao.Properties.Id.columnName + " " +
                "FROM events " +
                "LEFT JOIN documents " +
                "ON events." + EventDao.Properties.Id.columnName + " = " +
                "documents." + DocumentDao.Properties.Event_id.columnName + " " +
                "LEFT JOIN Document_have_UserGroup " +
                "ON documents." + DocumentDao.Properties.Id.columnName + " = " +
                "Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.Document_id.columnName + " " +
                "WHERE " +
                "documents." + DocumentDao.Properties.Convention_id.columnName + " =? " +
                "AND " +
                "(Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN " +
                "(" + getUserGroupsForQueries() + ") " +
                "OR " +
                "Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) " +
                "ORDER BY documents." + DocumentDao.Properties.Document_name.columnName + " ASC";
        Cursor mCursor = mDaoSession.getDatabase().rawQuery(rawQueryStr, new String[]{mGlobalPrefs.getCurrentConventionString()});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    // load fetches the event by primary key; the events table itself is filtered
                    // by convention only through its documents.
                    eventList.add(mDaoSession.getEventDao().load(mCursor.getLong(0)));
                } while (mCursor.moveToNext());
            }
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return eventList;
    }

    public List<Document> getDocumentsListByEventId(long eventId) {
        List<Document> documentList = new ArrayList<>();
        // Same visibility rule as getDocumentsList, narrowed to one event; GROUP BY on the id
        // collapses the duplicate rows that several group links would produce. COLLATE NOCASE
        // makes the name order ignore case, so "agenda" and "Budget" sort as a then b, not with
        // capitals first.
        String rawQueryStr = "SELECT documents." + DocumentDao.Properties.Id.columnName +
                ", documents." + DocumentDao.Properties.Document_name.columnName +
                " FROM " +
                "documents " +
                "LEFT JOIN Document_have_UserGroup " +
                "ON documents." + DocumentDao.Properties.Id.columnName + " = " +
                "Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.Document_id.columnName + " " +
                "WHERE " +
                "documents." + DocumentDao.Properties.Event_id.columnName + " =? " +
                "AND " +
                "documents." + DocumentDao.Properties.Convention_id.columnName + " =? " +
                "AND " +
                "(Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN " +
                "(" + getUserGroupsForQueries() + ") " +
                "OR " +
                "Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) " +
                "GROUP BY documents." + DocumentDao.Properties.Id.columnName +
                " ORDER BY" +
                " documents." + DocumentDao.Properties.Document_name.columnName + " COLLATE NOCASE ASC";
        // Bound in placeholder order: the event id first, then the convention id.
        Cursor mCursor = mDaoSession.getDatabase().rawQuery(rawQueryStr, new String[]{String.valueOf(eventId), mGlobalPrefs.getCurrentConventionString()});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    // Loads each listed id as a full entity in the current convention, keeping the
                    // case-insensitive name order.
                    List<Document> documents = mDaoSession.getDocumentDao().queryDeep("WHERE T." +
                                    DocumentDao.Properties.Convention_id.columnName + " =? " +
                                    "AND T." +
                                    DocumentDao.Properties.Id.columnName + " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(mCursor.getLong(0)));
                    documentList.add(documents.get(0));
                } while (mCursor.moveToNext());
            }
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return documentList;
    }

}
