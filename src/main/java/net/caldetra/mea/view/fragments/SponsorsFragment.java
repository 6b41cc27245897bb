/*
 * Builds a screen of sponsor logos. The constructor turns a loose id string into category ids, and
 * each onStart clears the container and fills it again from the database. For each category it
 * inflates a block with an optional heading and a grid whose adapter loads that category's
 * sponsors. Categories whose adapter is empty are left out, and a placeholder appears when no
 * sponsor remains at all. The title bar gets a back button or the menu button depending on how the
 * fragment was opened.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.model.greenDao.SponsorCategory;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.SponsorImageAdapter;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Sponsor logos grouped by sponsor category, each category as a grid sized by its display setting.
 * The categories can be limited to the ids a menu entry or dashboard tile names ("[1,2]" or "3");
 * ids that match nothing show every category. Opened from the dashboard it gets a back button.
 */
public class SponsorsFragment extends MeaFragment {

    private static final String TAG = "SponsorsFragment";
    private String mName;

    private View mLayout;
    private boolean mFromDash = false;
    private List<Long> mCategoryIds = new ArrayList<>();

    public SponsorsFragment() {
    }

    public SponsorsFragment(String categoryIds) {
        this(false, categoryIds);
    }

    public SponsorsFragment(boolean fromDash) {
        this(fromDash, null);
    }

    /**
     * Each run of digits becomes one id, so "[1,2]" gives 1 and 2 and "3" gives 3; any other
     * character only separates ids. A null string, or one without digits, leaves the list empty. A
     * digit run too long for a long makes parseLong throw.
     */
    public SponsorsFragment(boolean fromDash, String categoryIds) {
        mFromDash = fromDash;
        if (categoryIds != null) {
            Matcher matcher = Pattern.compile("\\d+").matcher(categoryIds);
            while (matcher.find()) {
                mCategoryIds.add(Long.parseLong(matcher.group()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.sponsors, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("sponsors", null, mActivity.getApplicationContext());
        setTitle(mName);
        if (mFromDash) {
            enableBackButton();
        } else {
            enableMenuButton();
        }

        LinearLayout container = mLayout.findViewById(R.id.sponsorsContainer);
        // onStart runs again whenever the screen comes back, so the container is cleared first to
        // keep categories from being added twice.
        container.removeAllViews();

        int sponsorCount = 0;
        List<SponsorCategory> categories = SponsorQueries.getInstance().getSponsorCategoriesByIds(mCategoryIds);
        for (SponsorCategory category : categories) {
            View categoryView = mActivity.getLayoutInflater().inflate(R.layout.item_sponsor_category, container, false);

            MeaRegularTextView categoryName = categoryView.findViewById(R.id.sponsorCategoryName);
            if (Utils.hasContent(category.getCategoryName())) {
                categoryName.setText(category.getCategoryName());
                categoryName.setTextColor(mColors.getFontColor());
            } else {
                categoryName.setVisibility(View.GONE);
            }

            ExpandableHeightGridView grid = categoryView.findViewById(R.id.sponsorGrid);
            grid.setExpanded(true);
            // A null display setting is passed on as an empty string, so the adapter always
            // receives a string.
            String display = category.getDisplay() != null ? category.getDisplay() : "";
            SponsorImageAdapter adapter = new SponsorImageAdapter(mActivity, category.getId(), grid, display);
            // The block has already been inflated but is dropped here, so a category without
            // sponsors shows neither a heading nor an empty grid.
            if (adapter.getCount() == 0) {
                continue;
            }
            sponsorCount += adapter.getCount();
            grid.setAdapter(adapter);
            container.addView(categoryView);
        }

        MeaLightTextView placeholder = mLayout.findViewById(R.id.noSponsorsTextView);
        placeholder.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
        placeholder.setTextColor(mColors.getLighterFontColor());
        // sponsorCount adds up the sponsors of the categories shown. It stays 0 when no category
        // came back or every category was empty, and only then does the placeholder show.
        placeholder.setVisibility(sponsorCount == 0 ? View.VISIBLE : View.GONE);

        // The base onStart runs only after the content has been built.
        super.onStart();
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
