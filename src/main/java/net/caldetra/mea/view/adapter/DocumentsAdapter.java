/*
 * Fills a list with one row per event, each row headed by the event name and followed by that
 * event's documents as tappable entries. The list holds either every event that has documents,
 * from DocumentQueries, or a single event loaded by ID. getView builds a row's document entries
 * anew on each call, sorted by name, and hides rows whose event has no documents. Tapping an entry
 * replaces the main view with a CachedPdfFragment for that document and adds it to the back stack.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.DocumentsNameComparator;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CachedPdfFragment;

public class DocumentsAdapter extends MeaBaseAdapter {
    private static final String TAG = "DocumentsAdapter";
    private MeaColor mColors = MeaColor.getInstance();
    private Long mDocumentId = 0l;
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private int mLayoutResourceId;
    private List<Event> mAllEvents;
    private EventDao mEventDao;

    /**
     * Shows every event that has documents.
     */
    public DocumentsAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager){
        mActivity = activity;
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mEventDao = DatabaseController.getDaoSession().getEventDao();

        mAllEvents = new ArrayList<>();
        refreshData();
    }

    /**
     * Shows only the event with the given ID.
     */
    public DocumentsAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager, long eventId){
        mActivity = activity;
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mEventDao = DatabaseController.getDaoSession().getEventDao();

        mAllEvents = new ArrayList<>();
        refreshDataSingleEvent(eventId);
    }

    public void refreshData(){
        mAllEvents.clear();
        // The list is replaced by the one the query returns, not filled in place.
        mAllEvents = DocumentQueries.getInstance().getEventsWithDocumentsList();
        notifyDataSetChanged();
    }

    /**
     * Shows only the given event. A failed load leaves the list empty.
     */
    public void refreshDataSingleEvent(long eventId){
        mAllEvents.clear();
        // load returns null for an unknown ID, which leaves the list empty.
        Event event = mEventDao.load(eventId);
        if (event != null) {
            mAllEvents.add(event);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAllEvents != null ? mAllEvents.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Event currentEvent = mAllEvents.get(position);

        View row = convertView;

        // Inflates a row only when no recycled one is given; the background colour is set once
        // here and kept on reuse.
        if (row == null) {
            row = mActivity.getLayoutInflater().inflate(mLayoutResourceId, parent, false);
            row.setBackgroundColor(mColors.getLighterBackgroundColor());
        }

        // Event name as section title
        MeaRegularTextView nameTextView = (MeaRegularTextView) row.findViewById(R.id.tvDocumentEventName);

        // The name is wrapped in "<strong>" and "</strong>". Rendering depends on
        // Utils.prepareContent.
        String boldName = "<strong>"+ currentEvent.getName()+"</strong>";
        nameTextView.setText(Utils.prepareContent(boldName));
        nameTextView.setTextColor(mColors.getFontColor());
        nameTextView.setBackgroundColor(mColors.getBackgroundColor());

        LinearLayout ll = (LinearLayout) row.findViewById(R.id.lvDocumentNames);
        ll.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Clears the entries of a recycled row before this event's documents are added.
        ll.removeAllViews();

        // add clickable document entries dynamically to the view
        List<Document> docList = DocumentQueries.getInstance().getDocumentsListByEventId(currentEvent.getId());

        boolean isFirst = true;
        // An event without documents hides both its title and its entry area, so it takes no
        // visible space.
        if (docList.size() == 0){
            nameTextView.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);

        }else {
            nameTextView.setVisibility(View.VISIBLE);
            ll.setVisibility(View.VISIBLE);

            for (int i = 0; i < docList.size(); i ++) {
                Collections.sort(docList, new DocumentsNameComparator());
                final Document currentDoc = docList.get(i);
                // Adds an entry only for documents whose event ID matches this row's event.
                if (currentDoc.getEvent_id().longValue() == currentEvent.getId()) {
                    LinearLayout docItem = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.item_documents_file_name, parent, false);

                    View fileDivider = docItem.findViewById(R.id.fileDivider);

                    // Every entry after the first shows a divider above it; the first keeps an
                    // invisible divider so all entries have the same height.
                    if (!isFirst) {
                        fileDivider.setVisibility(View.VISIBLE);
                        fileDivider.setBackgroundColor(mColors.getSeparatorColor());
                    } else {
                        fileDivider.setVisibility(View.INVISIBLE);
                    }

                    isFirst = false;

                    MeaRegularTextView tv = (MeaRegularTextView) docItem.findViewById(R.id.tvDocumentFileName);
                    tv.setText(currentDoc.getDocument_name());
                    tv.setTextColor(mColors.getLighterFontColor());

                    docItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Replaces the main view with the PDF fragment and records it under
                            // "DOCUMENT" on the back stack, so Back returns to this list.
                            mFragmentManager.beginTransaction()
                                    .replace(R.id.mainView, CachedPdfFragment.newInstance(currentDoc.getId(), ""))
                                    .addToBackStack("DOCUMENT")
                                    .commit();
                        }
                    });
                    ImageView arrowIcon = (ImageView) docItem.findViewById(R.id.arrowIcon);
                    arrowIcon.setColorFilter(mColors.getCorporateLinkColor());
                    ll.addView(docItem);
                }
            }
        }

        // Passes the filled row to MeaBaseAdapter.getView; its return value is not used, and the
        // row built here is returned.
        super.getView(position,row,parent);

        return row;
    }

    public Long getmDocumentId() {
        return mDocumentId;
    }
}
