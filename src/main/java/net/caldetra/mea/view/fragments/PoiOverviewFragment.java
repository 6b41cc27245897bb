/*
 * Builds a view pager with one PoiFragment per POI layer, under a tab bar when there is more than
 * one layer. The start layer comes from the constructor string or a deep link; a link may also
 * limit the layers and name a point. onStart reads the layers, picks the start position and
 * creates the pager once per view. The inner adapter records each live page, and the page listener
 * asks a page to draw its map the first time it is shown; mBuiltPages marks the pages already
 * drawn.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.PoiQueries;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SmartTabUtil;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

/**
 * Venue maps: one tab per POI layer, each page a PoiFragment with the layer's floor plan and
 * markers. A menu entry may name the layer to open with; a deep link
 * "points-of-interest/<all|id-id-…>[/<layerId>[/<poiId>]]" may also limit the layers and open one
 * point.
 */
public class PoiOverviewFragment extends MeaFragment {

    private static final String TAG = "PoiOverviewFragment";

    private String mName;

    private View mLayout;
    /**
     * Layers to show; null shows every layer of the convention.
     */
    private List<Long> mLayerFilter = null;
    /**
     * Layer id to open first, -1 for none; onStart turns it into mLayerPosition and then resets
     * it.
     */
    private long mEntryLayerId = -1;
    /**
     * Point id from a deep link, -1 for none; handed once to the page of the start layer and then
     * reset.
     */
    private long mPoiFromDeeplink = -1;
    /**
     * Index into mLayers of the current page; it lives as long as this instance, so a later start
     * reopens the last tab.
     */
    private int mLayerPosition = 0;
    private List<PoiLayer> mLayers = new ArrayList<>();
    /**
     * Pages currently instantiated by the adapter, keyed by position.
     */
    private final SparseArray<PoiFragment> mPages = new SparseArray<>();
    /**
     * Positions whose page has already drawn its map; a position is added when first shown and
     * removed when its page is destroyed.
     */
    private final Set<Integer> mBuiltPages = new HashSet<>();

    public PoiOverviewFragment() {
    }

    /**
     * entryLayer is the layer id the menu entry names, e.g. "2"; with a list such as "[2,3]" the
     * first one is opened.
     */
    public PoiOverviewFragment(String entryLayer) {
        List<Long> ids = parseIds(entryLayer);
        if (!ids.isEmpty()) {
            mEntryLayerId = ids.get(0);
        }
    }

    /**
     * Collects every run of digits as a number and ignores all other characters: "[2,3]" gives [2,
     * 3], "2" gives [2], and null or a string without digits gives an empty list.
     */
    private static List<Long> parseIds(String ids) {
        List<Long> result = new ArrayList<>();
        if (ids != null) {
            Matcher matcher = Pattern.compile("\\d+").matcher(ids);
            while (matcher.find()) {
                result.add(Long.parseLong(matcher.group()));
            }
        }
        return result;
    }

    @Override
    public boolean initDeepLinkParams(String param) {
        // The parts after the first are the layer list (or "all"), then the start layer, then a
        // point. For "points-of-interest/3-5/5/42" this gives filter [3, 5], start layer 5 and
        // point 42. A non-numeric id throws and is reported as an invalid link.
        try {
            String[] paramArray = param.split("/");
            // Earlier values are cleared so that a link without the optional parts does not keep
            // ones set before.
            mLayerFilter = null;
            mEntryLayerId = -1;
            mPoiFromDeeplink = -1;

            if (paramArray.length > 1 && !paramArray[1].equals("all")) {
                mLayerFilter = new ArrayList<>();
                for (String id : paramArray[1].split("-")) {
                    mLayerFilter.add(Long.parseLong(id));
                }
            }
            if (paramArray.length > 2) {
                mEntryLayerId = Long.parseLong(paramArray[2]);
            }
            if (paramArray.length > 3) {
                mPoiFromDeeplink = Long.parseLong(paramArray[3]);
                // The point must lie on the named start layer, otherwise the link is rejected; in
                // the example, point 42 must belong to layer 5.
                if (PoiQueries.getInstance().getLayerIdForPoi(mPoiFromDeeplink) != mEntryLayerId) {
                    return false;
                }
            }

            mLayers = PoiQueries.getInstance().getPoiLayerList(mLayerFilter);
            // Valid only when the filter leaves at least one layer and any given start layer is
            // among them; in the example the loaded layers must include 5.
            return !mLayers.isEmpty() && (mEntryLayerId == -1 || indexOfLayer(mEntryLayerId) != -1);
        } catch (Exception e) {
            Log.e(TAG, "invalid deeplink " + param);
            return false;
        }
    }

    private int indexOfLayer(long layerId) {
        for (int i = 0; i < mLayers.size(); i++) {
            if (mLayers.get(i).getId() == layerId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.poi_overview, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        // A new view brings a new pager with new pages, so the records of the old pages are
        // dropped.
        mPages.clear();
        mBuiltPages.clear();
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView("points-of-interest", null, mActivity.getApplicationContext());
        setTitle(mName);
        enableMenuButton();

        ViewPager pager = mLayout.findViewById(R.id.poiViewPager);
        // A pager that already has an adapter was set up by an earlier start on this view, for
        // example before a return from the background, and is kept as it is.
        if (pager.getAdapter() != null) {
            return;
        }

        mLayers = PoiQueries.getInstance().getPoiLayerList(mLayerFilter);
        if (mEntryLayerId != -1 && indexOfLayer(mEntryLayerId) != -1) {
            mLayerPosition = indexOfLayer(mEntryLayerId);
            // The entry layer counts once; afterwards the last selected tab is kept.
            mEntryLayerId = -1;
        }
        // Clamps a stale position, for example when the last tab shown was index 3 and only two
        // layers remain.
        if (mLayerPosition >= mLayers.size()) {
            mLayerPosition = 0;
        }

        MeaLightTextView noPoiText = mLayout.findViewById(R.id.noPoiTextView);
        SmartTabLayout tabBar = mLayout.findViewById(R.id.viewpagertab);
        if (mLayers.isEmpty()) {
            noPoiText.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
            noPoiText.setTextColor(mColors.getLighterFontColor());
            noPoiText.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.GONE);
            return;
        }
        noPoiText.setVisibility(View.GONE);

        // Tabs are shown only for two or more layers; the same flag is passed to every page.
        final boolean tabVisible = mLayers.size() > 1;
        pager.setAdapter(new LayerPagerAdapter(getChildFragmentManager(), tabVisible));
        pager.setCurrentItem(mLayerPosition, false);
        // The first shown page is marked as built here, so selecting it later does not call
        // addPoiImage on it.
        mBuiltPages.add(mLayerPosition);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mLayerPosition = position;
                if (tabVisible) {
                    colorTabs(position);
                }
                // A page that was created off screen builds its map only once it is shown.
                PoiFragment page = mPages.get(position);
                // Drawing needs an attached page with a view. mBuiltPages.add returns false for a
                // position already drawn, so each page draws at most once until it is destroyed.
                if (page != null && page.isAdded() && page.getView() != null && mBuiltPages.add(position)) {
                    page.addPoiImage();
                }
            }
        };

        if (tabVisible) {
            // Swiping between layers would otherwise compete with the slide-out menu gesture.
            mViewController.setSlideOutMenuEnabled(false);
            tabBar.setVisibility(View.VISIBLE);
            tabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            tabBar.setDividerColors(mColors.getSeparatorColor());
            tabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
            tabBar.setViewPager(pager);
            // The tab bar takes over the pager's page listener and forwards page changes to this
            // one.
            tabBar.setOnPageChangeListener(pageListener);
            SmartTabUtil.INSTANCE.setTypeface(tabBar);
            colorTabs(mLayerPosition);
        } else {
            tabBar.setVisibility(View.GONE);
            // Without a tab bar the listener is attached to the pager directly.
            pager.addOnPageChangeListener(pageListener);
        }
    }

    private void colorTabs(int position) {
        SmartTabLayout tabBar = mLayout.findViewById(R.id.viewpagertab);
        // The tab bar's first child holds one text view per tab, in page order.
        LinearLayout tabs = (LinearLayout) tabBar.getChildAt(0);
        int font = mColors.getFontColor();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // For example, a font colour 0xFF333333 gives 0x7F333333 for unselected tabs, since
            // 255 / 2 is 127.
            TextView tab = (TextView) tabs.getChildAt(i);
            // Unselected tabs are drawn at half the font colour's alpha.
            tab.setTextColor(i == position ? font
                    : Color.argb(Color.alpha(font) / 2, Color.red(font), Color.green(font), Color.blue(font)));
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * getCount and getPageTitle read the enclosing fragment's mLayers directly.
     */
    private class LayerPagerAdapter extends FragmentPagerAdapter {

        private final boolean mTabVisible;

        LayerPagerAdapter(FragmentManager fm, boolean tabVisible) {
            super(fm);
            mTabVisible = tabVisible;
        }

        @Override
        public int getCount() {
            return mLayers.size();
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the fragment manager has no page for the position yet;
            // restored pages skip it.
            PoiFragment page = PoiFragment.newInstance(mLayers.get(position).getId(), mTabVisible);
            // Only the start layer's page gets the deep-linked point, and the id is cleared so
            // that a page made again later does not reopen it.
            if (mPoiFromDeeplink != -1 && position == mLayerPosition) {
                page.deeplinkPoi(mPoiFromDeeplink);
                mPoiFromDeeplink = -1;
            }
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the page whether it was just created or found in the fragment manager.
            Object page = super.instantiateItem(container, position);
            mPages.put(position, (PoiFragment) page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the built mark makes the page draw again the next time it is shown.
            mPages.remove(position);
            mBuiltPages.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mLayers.get(position).getName();
        }
    }
}
