/*
 * Hosts the imprint screen as a tab bar over a view pager whose pages come from an ordered list of
 * section ids. Every constructor builds the same list: imprint and policy always, terms and cookie
 * only when their prepared content is not empty, realization when branding allows it, and
 * libraries last. The chosen tab is kept as a static position written by constructors, the "tab"
 * argument, deep links and page swipes, and onStart reads it to select the page.
 * ImprintPagerAdapter turns each id into an ImprintDetailsFragment, or a LibrariesFragment for the
 * libraries id, and supplies localized tab titles.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SmartTabUtil;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class ImprintFragment extends MeaFragment {

    private static final String TAG = "ImprintFragment";

    /**
     * Static, so one name is shared by all instances of this class.
     */
    private static String mName;

    private View mImprintLayout;
    /**
     * Static, so the selected tab is kept across instances. It always holds a tab position.
     */
    private static int mCurrentSelection;

    /**
     * Ordered section ids where a tab's position is its index. Example: with empty terms, cookie
     * text present and realization off, the list is imprint, policy, cookie, libraries, so cookie
     * sits at position 2 and libraries at 3.
     */
    private List<Integer> mTabbedNavigation = new ArrayList<>();
    /**
     * Read in onStart to choose between the menu button and a back button that pops the back
     * stack.
     */
    private boolean mFromConvention;

    /**
     * Never counts as opened from a convention and leaves the stored selection as it was. The
     * preferences are read during construction, so they must already be available when the
     * fragment is created.
     */
    public ImprintFragment (){
        mTabbedNavigation.clear();
        mTabbedNavigation.add(Const.SHOW_IMPRINT);
        mTabbedNavigation.add(Const.SHOW_POLICY);
        if (!Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()) {
            mTabbedNavigation.add(Const.SHOW_TERMS);
        }
        if (!Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()) {
            mTabbedNavigation.add(Const.SHOW_COOKIE);
        }
        if(mGlobalPreferences.getBrandingShowRealization()) {
            mTabbedNavigation.add(Const.SHOW_REALIZATION);
        }

        mTabbedNavigation.add(Const.SHOW_LIBRARIES);
        mFromConvention = false;
    }

    /**
     * Counts as opened from a convention whenever a current convention string is set, and
     * preselects the tab that holds the given section id.
     */
    public ImprintFragment(int tab){
        mTabbedNavigation.clear();
        mTabbedNavigation.add(Const.SHOW_IMPRINT);
        mTabbedNavigation.add(Const.SHOW_POLICY);
        if (!Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()) {
            mTabbedNavigation.add(Const.SHOW_TERMS);
        }
        if (!Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()) {
            mTabbedNavigation.add(Const.SHOW_COOKIE);
        }
        if(mGlobalPreferences.getBrandingShowRealization()) {
            mTabbedNavigation.add(Const.SHOW_REALIZATION);
        }

        mTabbedNavigation.add(Const.SHOW_LIBRARIES);
        mFromConvention = !mGlobalPreferences.getCurrentConventionString().isEmpty();

        // Converts a page id into a tab position. If the id is not in the list, the first tab is
        // used.
        mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(tab));
    }

    /**
     * Takes the convention flag from the caller and keeps whatever selection was stored before.
     */
    public ImprintFragment(boolean isFromConvention){
        mTabbedNavigation.clear();
        mTabbedNavigation.add(Const.SHOW_IMPRINT);
        mTabbedNavigation.add(Const.SHOW_POLICY);
        if (!Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()) {
            mTabbedNavigation.add(Const.SHOW_TERMS);
        }
        if (!Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()) {
            mTabbedNavigation.add(Const.SHOW_COOKIE);
        }
        if(mGlobalPreferences.getBrandingShowRealization()) {
            mTabbedNavigation.add(Const.SHOW_REALIZATION);
        }

        mTabbedNavigation.add(Const.SHOW_LIBRARIES);
        mFromConvention = isFromConvention;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(TAG, "onCreateView");
        mImprintLayout = inflater.inflate(R.layout.imprint, container, false);
        mImprintLayout.setBackgroundColor(mColors.getBackgroundColor());
        // A "tab" argument overrides any earlier selection. Page ids are converted to tab
        // positions, falling back to the first tab when the page is missing.
        if (getArguments() != null) {
            // getString with a default yields "" when there is no tab entry; "" and any unknown
            // value match no case and keep the current selection.
            String parameter = getArguments().getString("tab", "");

            switch (parameter) {
                case "imprint":
                    // Imprint and policy are always the first two list entries, so their positions
                    // are fixed at 0 and 1.
                    mCurrentSelection = 0;
                    break;
                case "policy":
                    mCurrentSelection = 1;
                    break;
                case "terms":
                    mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(Const.SHOW_TERMS));
                    break;
                case "cookie":
                    mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(Const.SHOW_COOKIE));
                    break;
                case "realization":
                    // The flag is read again here while the list was built in the constructor; if
                    // realization is absent from the list, indexOf gives -1 and Math.max turns it
                    // into 0, the same result as the else branch.
                    if (mGlobalPreferences.getBrandingShowRealization()) {
                        mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(Const.SHOW_REALIZATION));
                    } else {
                        mCurrentSelection = 0;
                    }
                    break;
            }
        }

        return mImprintLayout;
    }

    /**
     * Rebuilds the adapter and tab bar on every start, so the pager always reflects
     * mTabbedNavigation as built in the constructor.
     */
    @Override
    public void onStart () {
        Log.d(TAG, "onStart");
        if (!mFromConvention) {
            disableMenuButton();
            enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        } else {
            enableMenuButton();
        }

        // A screen view is recorded on every start, not only on the first one.
        mPiwikTracker.trackScreenView("imprint", null, mActivity.getApplicationContext());
        setTitle(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_IMPRINT));

        ViewPager pager = (ViewPager) mImprintLayout.findViewById(R.id.imprintViewPager);
        // The adapter receives this fragment's own list object, not a copy, and the child fragment
        // manager, so the page fragments belong to this fragment.
        final ImprintFragment.ImprintPagerAdapter adapter = new ImprintFragment.ImprintPagerAdapter(getChildFragmentManager(), mTabbedNavigation, this);
        pager.setAdapter(adapter);

        final SmartTabLayout imprintTabBar = (SmartTabLayout) mImprintLayout.findViewById(R.id.viewpagertabImprint);
        mViewController.setSlideOutMenuEnabled(false);
        imprintTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
        imprintTabBar.setViewPager(pager);
        imprintTabBar.setDividerColors(mColors.getSeparatorColor());
        imprintTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
        imprintTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pagePosition) {
                changeTextColor(imprintTabBar, pagePosition);
                // Storing the position lets the next start reopen the same tab; the title follows
                // the selected tab's label.
                mCurrentSelection = pagePosition;
                setTitle(adapter.getPageTitle(pagePosition).toString());

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Dims every tab except position 0, clicks the stored tab so the tab bar moves the pager
        // there, then repaints for the stored position. ViewPager reports no selection when the
        // page does not change, so for position 0 the listener stays silent and the explicit
        // repaint and the imprint title set earlier cover that case.
        changeTextColor(imprintTabBar, 0);
        imprintTabBar.getTabAt(mCurrentSelection).callOnClick();
        changeTextColor(imprintTabBar, mCurrentSelection);
        SmartTabUtil.INSTANCE.setTypeface(imprintTabBar);
        super.onStart();
    }

    /**
     * The second path segment picks the tab. Terms and cookies are converted to tab positions and
     * fall back to 0 when missing. Policy uses fixed position 1; realization is converted and
     * falls back to 0 when missing. Other
     * segments, or a single segment, also select 0. This method always returns true.
     */
    @Override
    public boolean initDeepLinkParams(String deeplinkURI) {
        // Example: "imprint/terms" splits into "imprint" and "terms", and segment 1 picks the
        // terms tab; a leading slash, as in "/imprint/terms", makes segment 1 "imprint", which
        // matches no case and stores 0.
        int currentFragment = 0;
        String[] uriSegments = deeplinkURI.split("/");
        // With a single segment nothing is stored and the earlier selection stays in place.
        if (uriSegments.length > 1) {
            switch (uriSegments[1]) {
                case "policy":
                    currentFragment = 1;
                    break;
                case "terms":
                    if (mTabbedNavigation.contains(Const.SHOW_TERMS)) {
                        currentFragment = mTabbedNavigation.indexOf(Const.SHOW_TERMS);
                    } else {
                        currentFragment = 0;
                    }
                    break;
                case "realization":
                    currentFragment = Math.max(0, mTabbedNavigation.indexOf(Const.SHOW_REALIZATION));
                    break;
                // Deep links match "cookies" here, while the "tab" argument in onCreateView
                // matches "cookie".
                case "cookies":
                    if (mTabbedNavigation.contains(Const.SHOW_COOKIE)) {
                        currentFragment = mTabbedNavigation.indexOf(Const.SHOW_COOKIE);
                    } else {
                        currentFragment = 0;
                    }
                    break;
            }
            mCurrentSelection = currentFragment;

        }
        return true;
    }

    @Override
    public String getName () {
        return mName;
    }

    @Override
    public void setName (String name) {
        mName = name;
    }

    /**
     * Relies on the tab bar's first child being the strip that holds one TextView per tab, since
     * each child is cast. The tab at currentPosition gets the plain font colour; all others get it
     * passed through changeColorSaturation with 0.25.
     */
    private void changeTextColor (SmartTabLayout imprintTabBar, int currentPosition) {
        LinearLayout tabLayout = (LinearLayout) imprintTabBar.getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView v = (TextView) tabLayout.getChildAt(i);
            if (i == currentPosition) {
                v.setTextColor(mColors.getFontColor());
            } else {
                v.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25F));
            }
        }
    }


    /**
     * Static nested, so it holds no implicit reference to an outer fragment and works from the id
     * list it is handed.
     */
    public static class ImprintPagerAdapter extends FragmentPagerAdapter {

        List<Integer> mTabbedNavigation = new ArrayList<>();
        ImprintFragment mFragment;

        public ImprintPagerAdapter(FragmentManager fm, List<Integer> tabbedNavigation, ImprintFragment mainFrag) {
            super(fm);
            mTabbedNavigation = tabbedNavigation;
            mFragment = mainFrag;
        }

        @Override
        public int getCount() {
            return mTabbedNavigation.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
            // position yet, so each page fragment is built once and reused afterwards. The list
            // entry is unboxed for the comparison with the int constant.
            if(mTabbedNavigation.get(position) == Const.SHOW_LIBRARIES) {
                return new LibrariesFragment();
            } else {
                return ImprintDetailsFragment.newInstance(mTabbedNavigation.get(position));
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The id is unboxed for the switch, and an id outside the six known sections gets an
            // empty title.
            switch (mTabbedNavigation.get(position)) {
                case Const.SHOW_IMPRINT:
                    return L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_IMPRINT);
                case Const.SHOW_POLICY:
                    return L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_POLICY);
                case Const.SHOW_TERMS:
                    return L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_TERMS);
                case Const.SHOW_COOKIE:
                    return L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_COOKIES);
                case Const.SHOW_REALIZATION:
                    return L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_REALIZATION);
                case Const.SHOW_LIBRARIES:
                    return L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_LIBRARIES);
                default:
                    return "";
            }

        }
    }

}
