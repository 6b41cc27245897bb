/*
 * Lists the convention's goods groups, or a "no content" placeholder when there are none. Each
 * onStart makes a new adapter, styles the list, and then shows exactly one of the list and the
 * placeholder, depending on the adapter's count. Fast scrolling is turned on only when the list
 * has rows, and the list's scroll position is handed to enableSaveListViewPosition.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.GoodsGroupsListViewAdapter;
import net.caldetra.mea.view.customViews.MeaListView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

/**
 * Index of the convention's product (goods) groups, A-Z with an index bar. Tapping a group opens
 * the exhibitors of that group.
 */
public class GoodsGroupsFragment extends MeaFragment {

    private static final String TAG = "GoodsGroupsFragment";
    /**
     * Static, so a name set on one instance is the title of every instance of this screen.
     */
    private static String mName;

    private View mLayout;

    public GoodsGroupsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.goods_groups, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("good-groups", null, mActivity.getApplicationContext());
        setTitle(mName);
        enableMenuButton();

        // Rebuilt on every start, so the list and its count follow the current store.
        GoodsGroupsListViewAdapter adapter = new GoodsGroupsListViewAdapter(mActivity, R.layout.item_goods_group);

        MeaListView listView = mLayout.findViewById(R.id.goodsGroupsListView);
        listView.setBackgroundColor(mColors.getLighterBackgroundColor());
        listView.getDivider().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        listView.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
        listView.setAdapter(adapter);
        // With no groups the fast-scroll bar stays off.
        listView.setFastScrollEnabled(adapter.getCount() > 0);
        enableSaveListViewPosition(listView);

        MeaLightTextView placeholder = mLayout.findViewById(R.id.noGoodsGroupsTextView);
        placeholder.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
        placeholder.setTextColor(mColors.getLighterFontColor());
        // Both visibilities come from the same count, so exactly one of the placeholder and the
        // list is shown.
        placeholder.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);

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
