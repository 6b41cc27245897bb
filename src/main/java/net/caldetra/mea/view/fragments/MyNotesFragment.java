/*
 * Lists the current convention's notes in a list view whose adapter loads them. A no-content text
 * shows when the list is empty, and export is offered only when there is at least one note. The
 * export reads the notes again at tap time through getNotes, newest first, and hands them to
 * NoteExporter.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.util.NoteExporter;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.MyNoticesListViewAdapter;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

/**
 * "My notes": every note the user wrote in the current convention, newest first; a row opens the
 * note of its session, the export icon mails all notes.
 */
public class MyNotesFragment extends MeaFragment {

    /**
     * Screen title, set through setName and shown in onStart.
     */
    private String mName;
    private View mLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.my_notes_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.NOTES, null, mActivity.getApplicationContext());

        setTitle(mName);
        enableMenuButton();

        // A new adapter on every start, since the adapter loads the notes once when it is made.
        MyNoticesListViewAdapter adapter = new MyNoticesListViewAdapter(mActivity, R.layout.item_my_note, mActivity.getSupportFragmentManager());
        ListView listView = (ListView) mLayout.findViewById(R.id.notesListView);
        listView.setAdapter(adapter);
        enableSaveListViewPosition(listView);

        MeaLightTextView emptyText = (MeaLightTextView) mLayout.findViewById(R.id.noNotesTextView);
        emptyText.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
        emptyText.setTextColor(mColors.getLighterFontColor());
        // The empty text and the export action both follow the adapter's row count at start; with
        // zero notes the text shows and export is disabled.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        if (adapter.getCount() > 0) {
            enableExport(new Runnable() {
                @Override
                public void run() {
                    // getNotes runs at tap time, so notes changed since the list was built are
                    // included.
                    NoteExporter.INSTANCE.sendNotices(getNotes());
                }
            });
        } else {
            disableExport();
        }
    }

    /**
     * Non-deleted notes of the current convention, newest first by time; an empty list when there
     * are none.
     */
    private List<Note> getNotes() {
        return DatabaseController.getDaoSession().getNoteDao().queryBuilder().where(
                NoteDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                NoteDao.Properties.Deleted.eq(false)).orderDesc(NoteDao.Properties.Time).list();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
