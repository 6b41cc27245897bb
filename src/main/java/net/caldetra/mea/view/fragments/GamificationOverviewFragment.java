/*
 * Shows the current convention's leaderboard from the local store, then fetches a fresh ranking
 * and draws it again. onStart shows the spinner and draws what is stored, then starts the fetch.
 * Both fetch callbacks hide the spinner and redraw, but only while the fragment still has a view.
 * showLeaderboard picks the grid or list layout by device. It decides whether the ranking or the
 * "no content" text is shown from two things: whether the stored leaderboard is empty, and whether
 * the spinner is still visible.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.LeaderboardController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.GamificationLeaderboardGridViewAdapter;
import net.caldetra.mea.view.adapter.GamificationLeaderboardListViewAdapter;

/**
 * Leaderboard of the current convention. Shows the stored ranking at once and again after the
 * ranking has been fetched from the server; tablets get the top three as cards above a grid,
 * phones a list.
 */
public class GamificationOverviewFragment extends MeaFragment {

    private static final String TAG = "GamificationOverviewFragment";

    /**
     * Static, so a name given to one instance is shared by every instance of this screen. When it
     * is null, onStart falls back to the menu item name stored under "leaderboard".
     */
    private static String mName;

    private View mLayout;
    private ProgressBar mSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.gamification_overview, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("leaderboard", null, mActivity.getApplicationContext());

        enableMenuButton();
        setTitle(mName != null ? mName : MenuQueries.getInstance().getMenuItemNameByKey("leaderboard"));

        // The spinner is made visible before the first showLeaderboard, so an empty store does not
        // flash the "no content" text while the fetch is still running.
        mSpinner = mLayout.findViewById(R.id.progressSpinner);
        mSpinner.getIndeterminateDrawable().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        mSpinner.setVisibility(View.VISIBLE);

        showLeaderboard();

        // The callbacks may run after the view is gone. The getView() checks keep them from
        // touching mSpinner and mLayout of a destroyed view.
        LeaderboardController.INSTANCE.fetchLeaderboard(mGlobalPreferences.getCurrentConventionString(), leaderboard -> {
            // the fetch keeps the user's own rank and points in the profile, which the menu head shows
            if (MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated()) {
                MainMenuFragment.getInstance().updateProfileInformation();
            }
            if (getView() != null) {
                mSpinner.setVisibility(View.GONE);
                showLeaderboard();
            }
            return null;
        }, error -> {
            if (getView() != null) {
                mSpinner.setVisibility(View.GONE);
                showLeaderboard();
            }
            return null;
        });

        super.onStart();
    }

    private void showLeaderboard() {
        TextView noContent = mLayout.findViewById(R.id.gamificationNoContent);
        // Emptiness is read from the stored leaderboard, not from an adapter, so one value drives
        // the visibility of the layouts and the placeholder.
        boolean isEmpty = GamificationQueries.getInstance().getLeaderboard().isEmpty();

        if (Utils.isTablet(mActivity)) {
            GridView grid = mLayout.findViewById(R.id.gamificationGridView);
            RelativeLayout topLayout = mLayout.findViewById(R.id.gamificationTopLayout);
            // A new adapter is set on every call, so the redraw after the fetch shows the newly
            // stored ranking.
            grid.setAdapter(new GamificationLeaderboardGridViewAdapter(mActivity, topLayout));
            mLayout.findViewById(R.id.gamificationTabletLayout).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        } else {
            ListView list = mLayout.findViewById(R.id.gamificationListView);
            list.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
            list.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
            list.setAdapter(new GamificationLeaderboardListViewAdapter(mActivity));
            list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }

        noContent.setTextColor(mColors.getLighterFontColor());
        noContent.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
        // With an empty store, the first call runs while the spinner is visible, so the text stays
        // GONE. After the fetch the spinner is GONE, so the same empty store now makes the text
        // VISIBLE.
        noContent.setVisibility(isEmpty && mSpinner.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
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
