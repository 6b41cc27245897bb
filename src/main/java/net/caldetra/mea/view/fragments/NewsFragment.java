/*
 * Shows the list of news for the current convention. onCreateView inflates the layout and blocks
 * NEWS notifications until onDestroyView unblocks them. onStart builds a new NewsListViewAdapter,
 * binds it to the list view and then queries the DAO for news of the current convention to choose
 * between the list and a placeholder text. The title comes from a static name shared by every
 * instance.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.NewsListViewAdapter;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

/**
 * This class serves to display the News List
 */
public class NewsFragment extends MeaFragment{

    private static final String TAG = "NewsFragment";
    private ListView mNewsListView;
    private NewsListViewAdapter mNewsAdapter;
    private static String mName;
    public NewsFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View newsView =  inflater.inflate(R.layout.news, container, false);
        newsView.setBackgroundColor(mColors.getBackgroundColor());

        // Paired with the unblock in onDestroyView, so NEWS notifications stay suppressed while
        // the list is on screen.
        NotificationController.getInstance().blockNotifications(NotificationConst.eNotificationType.NEWS);

        return newsView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("news", null, mActivity.getApplicationContext());

        // Uses the static name set through setName.
        setTitle(mName);
        enableMenuButton();

        // A fresh adapter is created on each start.
        mNewsAdapter = new NewsListViewAdapter(mActivity);
        mNewsAdapter.setBackgroundColor(mColors.getLighterBackgroundColor());

        mNewsListView = (ListView) getView().findViewById(R.id.newsListView);
        mNewsListView.setBackgroundColor(mColors.getLighterBackgroundColor());
        mNewsListView.setAdapter(mNewsAdapter);
        // Called after the adapter is attached so the saved position applies to the filled list.
        enableSaveListViewPosition(mNewsListView);
        updateView();
        // The base onStart runs only after the list and placeholder are set up.
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        NotificationController.getInstance().unblockNotifications(NotificationConst.eNotificationType.NEWS);
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return NewsFragment.mName;
    }

    @Override
    public void setName(String name) {
        NewsFragment.mName = name;
    }

    private void updateView() {
        Log.d(TAG, "updateView");

        controlDisplayedElements();
    }

    private void controlDisplayedElements() {
        // Relies on mNewsListView, assigned in onStart before updateView, so this runs only after
        // that assignment.
        MeaLightTextView noNewsTextView = (MeaLightTextView) getView().findViewById(R.id.noNewsTextView);
        noNewsTextView.setText(L.get(LKey.NEWS_LBL_PLACEHOLDER_NEWS));
        noNewsTextView.setTextColor(mColors.getLighterFontColor());

        // Matches entries by the current convention id string and loads the full result just to
        // test for at least one; with none, the placeholder is shown in place of the list.
        if (mDaoSession.getNewsDao().queryBuilder()
                                                        .where(NewsDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                                                        .list()
                                                        .size() > 0) {

            noNewsTextView.setVisibility(View.GONE);
            mNewsListView.setVisibility(View.VISIBLE);

        } else {
            mNewsListView.setVisibility(View.GONE);
            noNewsTextView.setVisibility(View.VISIBLE);
        }
    }
}
