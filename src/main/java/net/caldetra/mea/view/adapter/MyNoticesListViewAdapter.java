/*
 * Lists the user's notes for the current convention. The constructor loads them once from the
 * greenDAO database, keeping non-deleted notes sorted by NoteTimeEditedComparator, so later
 * changes only appear in a new adapter. Each row shows the note's event name, its text with HTML
 * reduced to plain text, and its last-change time formatted by the date-format and language
 * preferences. Tapping a row replaces the main view with a NoteFragment for that note's event.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.NoteTimeEditedComparator;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.fragments.NoteFragment;

public class MyNoticesListViewAdapter extends BaseAdapter {
    private int mLayoutResourceId;
    private MeaColor mColors;
    private FragmentManager mFragmentManager;
    private List<Note> mNoticesList;
    private Activity mActivity;

    /**
     * Starts as the localized label, but each getView overwrites it with the row's formatted time
     * or a parse error message. It is shared across all rows.
     */
    private String mTimeText;

    static class ViewHolder {
        ImageView arrowIcon;
        MeaLightTextView eventTextView, noticeTextView, timeTextView;
        LinearLayout listEntry;
    }

    public MyNoticesListViewAdapter(Activity context, int layoutResourceId, FragmentManager fragmentManager){
        mActivity = context;
        mColors = MeaColor.getInstance();
        mTimeText = Utils.replaceInFormat(L.get(LKey.NOTES_LBL_LAST_CHANGE_DATE), "%1s");
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mNoticesList = getNoteList();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The note is read first, so position must be within mNoticesList.
        final Note currentNote = mNoticesList.get(position);

        if (view == null){
            view = mActivity.getLayoutInflater().inflate(mLayoutResourceId, viewGroup, false);
            // The background is set only when inflating; recycled rows keep it.
            view.setBackgroundColor(mColors.getLighterBackgroundColor());

            viewHolder = new ViewHolder();

            viewHolder.eventTextView = (MeaLightTextView) view.findViewById(R.id.eventTextView);
            viewHolder.noticeTextView = (MeaLightTextView) view.findViewById(R.id.descriptionTextView);
            viewHolder.timeTextView = (MeaLightTextView) view.findViewById(R.id.timeTextView);
            viewHolder.listEntry = (LinearLayout) view.findViewById(R.id.noticesListEntry);
            viewHolder.arrowIcon = (ImageView) view.findViewById(R.id.arrowIcon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.eventTextView.setText(currentNote.getEvent().getName());
        viewHolder.eventTextView.setTextColor(mColors.getLighterFontColor());

        // fromHtml parses markup and entities, and String.valueOf then drops the styling. For
        // example, "<b>Hi</b>" shows as "Hi".
        String htmlString = String.valueOf(Html.fromHtml(currentNote.getText()));

        viewHolder.noticeTextView.setText(htmlString);
        viewHolder.noticeTextView.setTextColor(mColors.getFontColor());


        try {
            try {
                Locale currentLocale = new Locale(GlobalPreferences.getInstance().getCurrentLanguage());

                // "DMY" gives day first with a 24-hour time; any other value gives month first
                // with a 12-hour time, so 14:05 shows as 2:05 PM.
                if (GlobalPreferences.getInstance().getDateFormat().equals("DMY")) {
                    mTimeText = Format.createSimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm", currentLocale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(currentNote.getTime()));
                } else {
                    mTimeText = Format.createSimpleDateFormat("EEEE, MMMM d. yyyy, h:mm a", currentLocale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(currentNote.getTime()));
                }
            } catch (ParseException e) {
                // On a parse failure the time view shows the exception's message instead of a
                // date.
                e.printStackTrace();
                mTimeText = e.getMessage();
            }
            viewHolder.timeTextView.setText(mTimeText);
            viewHolder.timeTextView.setTextColor(mColors.getLighterFontColor());
            // Needed because a recycled row may have been hidden by the catch below for an earlier
            // note.
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
        } catch (Exception e){
            // Hidden for this note only; the time view is shown again when the row is recycled
            // for later notes.
            viewHolder.timeTextView.setVisibility(View.GONE);
        }

        // Each bind sets a new listener with this row's note, replacing the listener from the
        // view's earlier use.
        viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteFragment noteFragment = new NoteFragment(currentNote.getEvent().getId());
                // Adding to the back stack lets Back return to this list.
                mFragmentManager.beginTransaction().replace(R.id.mainView, noteFragment).addToBackStack("NOTE_DETAIL").commit();
            }
        });

        viewHolder.arrowIcon.setColorFilter(mColors.getCorporateLinkColor());

        return view;
    }


    @Override
    public int getCount() {
        return mNoticesList != null ? mNoticesList.size() : 0;
    }

    /**
     * Rows expose no item and all report id 0, so callers must use the row's own click listener.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private List<Note> getNoteList() {
        // Keeps notes whose convention id equals the current convention string and whose deleted
        // flag is false.
        List<Note> noteList = DatabaseController.getDaoSession().getNoteDao().queryBuilder().where(
                NoteDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()),
                NoteDao.Properties.Deleted.eq(false)).list();

        // Sorts the query result in place; the row order is whatever NoteTimeEditedComparator
        // defines.
        Collections.sort(noteList, new NoteTimeEditedComparator());

        return noteList;
    }
}
