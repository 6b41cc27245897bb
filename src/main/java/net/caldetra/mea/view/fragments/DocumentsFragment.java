/*
 * Shows a list of documents, either all of them or, when built with an event ID, only that
 * event's, and shows a placeholder text instead when that list is empty. onStart counts the
 * documents through DocumentQueries to choose between list and placeholder, then attaches a
 * DocumentsAdapter for the same scope. A document found by initDeepLinkParams is kept until the
 * next onStart, which opens it once in a CachedPdfFragment.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.DocumentsAdapter;
import net.caldetra.mea.view.customViews.MeaListView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

public class DocumentsFragment extends MeaFragment {

    private static final String TAG = "DocumentsFragment";
	private DocumentsAdapter mAdapter;
    private View mLayout;
    /**
     * -1 means all documents; any other value limits the list to that event and shows a back
     * button.
     */
    private long mEventID = -1;
    private String mName;
    /**
     * Set by initDeepLinkParams and cleared right after onStart opens it, so the deep-linked
     * document opens only once.
     */
    private Document mDeepLinkDocument;

    public DocumentsFragment() {

    }

    public DocumentsFragment(long eventID) {
        mEventID = eventID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.documents, container, false);

        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("documents", null,
                mActivity.getApplicationContext());

        enableMenuButton();
        setTitle(mName);

        MeaListView listView = (MeaListView) mLayout.findViewById(R.id.lvDocumentsListView);
        listView.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        listView.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
        enableSaveListViewPosition(listView);

        MeaLightTextView placeholderTextView = (MeaLightTextView) mLayout.findViewById(R.id.noDocsTextView);
        placeholderTextView.setText(L.get(LKey.DOCS_LBL_PLACEHOLDER));
        placeholderTextView.setTextColor(mColors.getLighterFontColor());

        //On this FragmentScreen, we have two different options:
        //1. List ALL Documents
        //2. List Documents of a single event
        //2.1. In this case, mEventID != -1

        int size = -1;

        // The count here only chooses between list and placeholder; the adapter is given the same
        // event scope below.
        if(mEventID == -1){
            size = DocumentQueries.getInstance().getDocumentsList().size();
        } else {
            size = DocumentQueries.getInstance().getDocumentsListByEventId(mEventID).size();
        }

        if(size > 0){
            placeholderTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            placeholderTextView.setVisibility(View.VISIBLE);
        }

        if(mEventID != -1) {
            enableBackButton();
            mAdapter = new DocumentsAdapter(mActivity, R.layout.item_documents_event_name, getFragmentManager(), mEventID);
            listView.setAdapter(mAdapter);
        } else {
            mAdapter = new DocumentsAdapter(mActivity, R.layout.item_documents_event_name, getFragmentManager());
            listView.setAdapter(mAdapter);
        }

        if(mDeepLinkDocument != null){
            openDocument(mDeepLinkDocument);
            mDeepLinkDocument = null;
        }

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public boolean initDeepLinkParams(String deepLinkParams){
        // Takes the second slash-separated segment as the document ID, so "docs/42" loads document
        // 42. A non-numeric segment returns false; a link without a second segment returns true
        // without storing a document.
        String[] urlElements = deepLinkParams.split("/");
        long documentId;

        if(urlElements.length > 1){
            try{
                documentId = Long.parseLong(urlElements[1]);
            } catch (Exception e){
                return false;
            }
            mDeepLinkDocument = mDaoSession.getDocumentDao().load(documentId);
        }
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name){
        mName = name;
    }

    private void openDocument(Document document) {
        // Replaces the main view with the PDF screen and adds the step to the back stack as
        // "DOCUMENT", so back returns to this list.
        getFragmentManager().beginTransaction()
                .replace(R.id.mainView, CachedPdfFragment.newInstance(document.getId(),""))
                .addToBackStack("DOCUMENT")
                .commit();
    }
}
