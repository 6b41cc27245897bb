/*
 * Shows one idea wall as a list of posts and keeps it fresh by polling. The wall is loaded from
 * the local DAO using the id in the arguments. A Handler re-posts a single Runnable at a fixed
 * interval, and each tick or swipe calls requestFeed. requestFeed fetches through WoiController
 * only when the network is up and the app is not in the background, then redraws through showFeed.
 * The adapter gets a pause/resume control over the same runnable. onStart sets up the title bar
 * and post button and starts the feed, onResume re-arms the poll, and onPause cancels it.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.manager.MeaVisibilityManager;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.WOIAdapter;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;

public class WOIFragment extends MeaFragment {
    private static final String TAG = "WOIFragment";
    private WallOfIdea mWall;
    private long mWallId;
    private WOIAdapter mWOIAdapter;
    /**
     * Static, so every instance shares it: the most recently created fragment's "woi_nav" argument
     * decides the buttons for all of them.
     */
    private static int mNavType;
    private View.OnClickListener mOnPostClick;
    private Handler mFeedUpdateHandler;
    private Runnable mFeedUpdateRunnable;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static like mNavType, so setName on any instance changes getName for every instance.
     */
    private static String mName;
    private RecyclerView mWoiRecyclerView;
    private RelativeLayout noEntriesLayout;
    private MeaConnectionManager mConnection;
    private MeaVisibilityManager mVisibility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // Without arguments, or when no row matches the id, mWall stays null and onStart takes the
        // errorHandling path instead of starting the feed.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mNavType = bundle.getInt("woi_nav");
            mWallId = bundle.getLong("woi_id");
            mWall = mDaoSession.getWallOfIdeaDao().load(mWallId);

        }

        MeaRelativeLayout rootView = (MeaRelativeLayout) inflater.inflate(R.layout.woi_fragment, container, false);
        rootView.setBackgroundColor(mColors.getBackgroundColor());

        noEntriesLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        TextView noEntriesText = (TextView) noEntriesLayout.findViewById(R.id.noEntries);
        noEntriesText.setText(Utils.prepareContent(L.get(LKey.SCHEDULE_LBL_NO_MATCH)));
        noEntriesText.setTextColor(mColors.getLighterFontColor());
        noEntriesText.setTypeface(TypeFaces.mBold);

        MeaIcoMoonTextView searchIcon = (MeaIcoMoonTextView) noEntriesLayout.findViewById(R.id.searchIcon);
        searchIcon.setTextColor(mColors.getLighterFontColor());

        mWOIAdapter = new WOIAdapter(mActivity, mWall);

        View divider = new View(mActivity);
        divider.setBackgroundColor(mColors.getBackgroundColor());
        divider.setLayoutParams(new AbsListView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 8));

        mFeedUpdateHandler = new Handler();

        // The runnable re-posts itself after each fetch request, so polling continues until
        // removeCallbacks is called on it.
        mFeedUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "*** Woi Post Feed Update Tick ***");
                requestFeed();
                mFeedUpdateHandler.postDelayed(this, Const.WOI_FEED_UPDATE_INTERVAL);
            }
        };

        // Lets the adapter stop polling or restart it after a chosen delay. resume turns the
        // spinner on, and requestFeed turns it off when the fetch finishes or is skipped.
        updateControl = new WOIUpdateControl() {
            @Override
            public void pause() {
                mSwipeRefreshLayout.setRefreshing(false);
                mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
            }

            @Override
            public void resume(long delay) {
                mSwipeRefreshLayout.setRefreshing(true);
                mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, delay);
            }
        };

        mWOIAdapter.setUpdateControl(updateControl);

        mWoiRecyclerView = (RecyclerView) rootView.findViewById(R.id.woiRecyclerView);

        // Tablets get two staggered vertical columns; phones get a single linear list.
        if (Utils.isTablet(mActivity))
            mWoiRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        else
            mWoiRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        mWoiRecyclerView.setAdapter(mWOIAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFeed();
            }
        });

        mOnPostClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPostFragment();
            }
        };

        // Both managers are used by onStart and requestFeed, so those calls depend on onCreateView
        // having run first.
        mConnection = MeaConnectionManager.getInstance();
        mVisibility = MeaVisibilityManager.getInstance();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Tracking, title, buttons, polling and the info popup all need the loaded wall.
        if (mWall != null) {
            mPiwikTracker.trackScreenView("wall-of-ideas/" + String.valueOf(mWallId), mWall.getName(), mActivity.getApplicationContext());
            updateTitle(0);
            switch (mNavType) {
                case Const.WOI_NAV_FROM_MENU:
                    enableMenuButton();
                    // Here the button is only offered; whether the user may actually post is
                    // checked later in showAnonWarning.
                    if (mGlobalPreferences.getLoginEnabled() || (mWall.getAnonymousAllowed()))
                        enableRightMultiPurposeButton(L.get(LKey.GENERAL_BTN_POST), R.drawable.write_post, mOnPostClick);
                    else
                        disableRightMultiPurposeButton();
                    break;
                case Const.WOI_NAV_FROM_DETAIL:
                    enableBackButton();
                    if (mGlobalPreferences.getLoginEnabled() || (mWall.getAnonymousAllowed()))
                        enableRightMultiPurposeButton(L.get(LKey.GENERAL_BTN_POST), R.drawable.write_post, mOnPostClick);
                    else
                        disableRightMultiPurposeButton();
                    break;
                default:
                    break;
            }

            mVisibility.startAppVisibilityTask();
            // startFeed posts the runnable, and onResume, which follows onStart, removes it and
            // posts it again, so only one tick stays pending.
            startFeed();
            showInfoPopup();

        } else
            errorHandling();
        // Runs whether or not the wall was loaded.
        PushController.resumePendingQueue();


        // Tapping the title scrolls the list back to the first post.
        setTitleBarTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWoiRecyclerView != null ){
                    mWoiRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        checkVisibility();
        if (mWall != null) {
            // Removing first keeps a second copy from being queued next to the one startFeed
            // already posted.
            mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
            mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, Const.WOI_FEED_UPDATE_INTERVAL);
        }
    }

    @Override
    public void onPause() {

        // Stops polling while paused, and onResume posts the runnable again. Without this removal,
        // ticks would keep running after the fragment leaves the screen.
        mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        // Ends the visibility task that onStart begins.
        mVisibility.endAppVisibilityTask();
        super.onDestroyView();
    }

    /**
     * Shows the list on phones when the adapter has more than one item, and on tablets when it has
     * more than two; otherwise the no-entries message shows. For example, a count of 2 shows the
     * list on a phone but the message on a tablet.
     */
    private void checkVisibility() {
        if (mWOIAdapter.getItemCount() > 1) {
            if (!Utils.isTablet(mActivity) || (mWOIAdapter.getItemCount() > 2)) {
                mWoiRecyclerView.setVisibility(View.VISIBLE);
                noEntriesLayout.setVisibility(View.GONE);
            } else {
                mWoiRecyclerView.setVisibility(View.GONE);
                noEntriesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mWoiRecyclerView.setVisibility(View.GONE);
            noEntriesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        WOIFragment.mName = name;
    }

    /**
     * Hides an empty list right away. When online it fetches; when offline it shows whatever the
     * adapter already holds. Either way it schedules the first polling tick.
     */
    private void startFeed() {
        if (mWOIAdapter.getItemCount() == 0) {
            mWoiRecyclerView.setVisibility(View.GONE);
            noEntriesLayout.setVisibility(View.VISIBLE);
        }

        if (mConnection.isNetworkConnected()) {
            requestFeed();
        } else
            showFeed();
        mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, Const.WOI_FEED_UPDATE_INTERVAL);
    }

    private void requestFeed() {
        // When the fetch is skipped, the spinner is turned off, so a refresh started by the swipe
        // gesture or by resume does not keep showing.
        if (mConnection.isNetworkConnected() && !mVisibility.isInBackGround()) {
            mSwipeRefreshLayout.setRefreshing(true);
            // On completion it stops the spinner and redraws from the adapter's data.
            WoiController.INSTANCE.fetchFeed(mWallId, () -> {
                mSwipeRefreshLayout.setRefreshing(false);
                showFeed();
                return null;
            });
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showFeed() {
        // The list is made visible before the refresh so that checkVisibility can hide it again if
        // there are too few items.
        mWoiRecyclerView.setVisibility(View.VISIBLE);
        mWOIAdapter.customNotifyDataSetChanged();
        checkVisibility();
    }

    /**
     * For example, 3 gives "<wall name> (3)" and 0 gives just the name; every call here passes 0.
     */
    private void updateTitle(int newPosts) {
        String appendix = "";
        if (newPosts != 0)
            appendix = " (" + newPosts + ")";
        setTitle(mWall.getName() + appendix);
    }

    /**
     * Shows the wall's info text at most once per wall. The shown flag is stored together with the
     * current convention string, and an empty info text shows nothing.
     */
    private void showInfoPopup() {
        String info = mWall.getInfo();
        if (!mGlobalPreferences.getWOIPopupShown(mWallId) && Utils.hasContent(info)) {
            AlertDialog.Builder subDialog = new AlertDialog.Builder(mActivity)
                    .setMessage(info)
                    .setPositiveButton(L.get(LKey.GENERAL_BTN_OK), null);
            subDialog.create().show();
            mGlobalPreferences.setWOIPopupShown(mWallId, mGlobalPreferences.getCurrentConventionString());
        }
    }

    /**
     * Returns true when posting is blocked, after showing a dialog. This happens in two cases, and
     * only when the wall forbids anonymous posts. A logged-out user is offered login, which opens
     * the splash screen. A logged-in user whose profile visibility is "no" is offered the privacy
     * settings.
     */
    private boolean showAnonWarning() {
        boolean loginReq = false;
        boolean profInvisible = false;
        if (!mWall.getAnonymousAllowed() && !UserManager.INSTANCE.isLoggedIn())
            loginReq = true;

        if (!mWall.getAnonymousAllowed()&& UserManager.INSTANCE.isLoggedIn()) {
            if(UserPreferences.INSTANCE.getProfile().getVisible().equals("no")) {
                profInvisible = true;
            }
        }

        if(loginReq || profInvisible) {

            final boolean isInvisible = profInvisible;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!isInvisible) {
                        mViewController.changeFragment(new SplashscreenGlobalFragment(), false, false);
                    } else {
                        // The deep link has the form custom scheme + "://" + current convention +
                        // "/profile/privacy".
                        mViewController.deepLinkNavigation(getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile/privacy");
                    }
                }
            };

            // The cancel button has a null listener, so it only closes the dialog.
            Utils.alert(L.get(LKey.ALERT_TITLE_ADVICE),
                                    L.get((profInvisible?LKey.WOI_ALERT_MSG_INVISIBLE:LKey.WOI_ALERT_MSG_LOGIN_FIRST)),
                    L.get(LKey.GENERAL_BTN_CANCEL),
                    L.get((profInvisible?LKey.GENERAL_LBL_MENU_SETTINGS:LKey.LOGIN_BTN_LOGIN)),
                    null,
                    listener,
                    mActivity);

        }
        return loginReq || profInvisible;
    }

    private void goToPostFragment() {
        WOIPostFragment woiPostFragment;

        // The post screen receives the wall id and the anonymous flag. On phones it replaces the
        // wall view, and on tablets it is added on top. The "WOI_POST" back stack entry lets Back
        // return to the wall.
        if (!showAnonWarning()) {
            Bundle bundle = new Bundle();
            bundle.putLong("woi_id", mWallId);
            bundle.putBoolean("woi_anon", mWall.getAnonymousAllowed());

            woiPostFragment = new WOIPostFragment();
            woiPostFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!Utils.isTablet(mActivity))
                transaction = transaction.replace(R.id.mainView, woiPostFragment);
            else
                transaction = transaction.add(R.id.mainView, woiPostFragment);

            ViewController.getInstance().performFragmentTransaction(transaction.addToBackStack("WOI_POST"));
        }
    }

    // Callback for Navigation via Deeplink.
    @Override
    public boolean initDeepLinkParams(String deepLinkString) {
        // Accepts every deep link string without reading it.
        return true;
    }

    private WOIUpdateControl updateControl;

    /**
     * Implemented in onCreateView over the shared handler and runnable, and handed to the adapter.
     */
    public interface WOIUpdateControl {
        void pause();

        void resume(long time);
    }
}
