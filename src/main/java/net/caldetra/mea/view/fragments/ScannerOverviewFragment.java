/*
 * Builds a scanner screen with a QR-code page, a beacon page or both, depending on two global
 * preference flags. onCreateView fills mTabbedNavigation, and onStart passes that list to
 * ScannerPagerAdapter, shows the tab bar only when there are two entries and calls triggerLogic
 * for the selected tab. After 300 ms, triggerLogic either starts the camera and stops the beacon
 * search, or stops the camera and starts the search, using static QRCodeScannerFragment methods
 * and the shared beacon fragment. When scanner info text exists, a title-bar button opens an info
 * popup, and the notification callbacks stop the camera while the popup is open and restart it
 * when it closes, if the QR tab is selected.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SmartTabUtil;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class ScannerOverviewFragment extends MeaFragment implements INotification.INotificationView {
    private static final String TAG = "ScannerOverviewFragment";
    /**
     * Static, so it is shared by all instances; it is reset to 0 in onCreateView, updated on page
     * selection and read by the notification callbacks.
     */
    private static int mCurrentSelection;
    private static String mName;
    private View mLayout;
    /**
     * Tab order follows insertion, so qrcode comes before beacon when both are enabled.
     */
    private List<ScannerType> mTabbedNavigation = new ArrayList<>();
    /**
     * Created only when beacons are enabled; the same instance is given to the adapter, so
     * triggerLogic controls the fragment actually shown.
     */
    private iBeaconScannerFragment mBeaconScannerFragment;

    public enum ScannerType {
        qrcode,
        beacon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.scanner_overview_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Each new view starts on the first tab.
        mCurrentSelection = 0;

        // Cleared before rebuilding, so recreating the view does not duplicate tabs. If neither
        // scanner type is enabled the list stays empty and onStart starts no scanner logic.
        mTabbedNavigation.clear();

        // only when scannerType is set, use it
        if (mGlobalPreferences.getScannerTypeQRCode()) {
            mTabbedNavigation.add(ScannerType.qrcode);
        }
        if (mGlobalPreferences.getScannerTypeBeacons()) {
            mTabbedNavigation.add(ScannerType.beacon);

            // A new beacon fragment is created each time the view is created.
            mBeaconScannerFragment = new iBeaconScannerFragment();
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        this.enableMenuButton();
        this.setTitle(mName);

        ViewPager mViewPager = (ViewPager) mLayout.findViewById(R.id.scannerViewPager);
        // With at most two pages, a limit of 1 keeps both pages alive while either is shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new ScannerPagerAdapter(getChildFragmentManager(), mTabbedNavigation, mBeaconScannerFragment));
        final SmartTabLayout scannerTabBar = (SmartTabLayout) mLayout.findViewById(R.id.viewpagertabScanner);

        if (mTabbedNavigation.size() > 1) { // Just enable TabBar when there are 2+ Tabs
            mViewController.setSlideOutMenuEnabled(false);
            scannerTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            scannerTabBar.setDistributeEvenly(true);
            scannerTabBar.setViewPager(mViewPager);
            scannerTabBar.setDividerColors(mColors.getSeparatorColor());
            scannerTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());

            scannerTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Each selection recolors the tabs, stores the index and starts the matching
                    // scanner logic.
                    changeTextColor(scannerTabBar, i);
                    mCurrentSelection = i;
                    triggerLogic(mTabbedNavigation.get(i));
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            changeTextColor(scannerTabBar, 0);
            // Clicking the tab at mCurrentSelection selects that page; after a restart without a
            // new view it can be the last page chosen.
            scannerTabBar.getTabAt(mCurrentSelection).callOnClick();
            changeTextColor(scannerTabBar, mCurrentSelection);

            SmartTabUtil.INSTANCE.setTypeface(scannerTabBar);

        } else {
            scannerTabBar.setVisibility(View.GONE);
        }

        // Starts the logic for the currently selected tab, so it matches the tab selected above.
        if (!mTabbedNavigation.isEmpty()) {
            // Also runs for a single tab, where no page listener exists, so that one scanner still
            // starts.
            triggerLogic(mTabbedNavigation.get(mCurrentSelection));
        }

        // The text is used only when it is non-null, non-empty and not the literal string "null".
        if (mGlobalPreferences.getScannerInfoText() != null && !mGlobalPreferences.getScannerInfoText().isEmpty() && !mGlobalPreferences.getScannerInfoText().equals("null")) {

            final NotificationController nc = NotificationController.getBigModeInstance();
            // Registers this fragment with the big-mode notification controller, so the open and
            // close callbacks below fire for the popup.
            nc.addNotificationViewListener(this);

            enableRightMultiPurposeButton(R.drawable.imprint, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the popup also clears the show-scanner-info flag for the current
                    // convention.
                    if (mGlobalPreferences.getShowScannerInfo()) {
                        mGlobalPreferences.setShowScannerInfo(false, mGlobalPreferences.getCurrentConventionString());
                    }

                    //show popup
                    nc
                            .setType(NotificationConst.eNotificationType.INFO)
                            .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                            .setMessage(mGlobalPreferences.getScannerInfoText());
                    nc.show();
                }
            });
        }

        super.onStart();
    }

    @Override
    public String getName() {
        return this.mName;
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }

    private void changeTextColor(SmartTabLayout tabLayout, int currentSelection) {
        // The first child of the tab layout is taken as the row of tab TextViews. Example: with
        // two tabs and selection 1, tab 1 gets the font color and tab 0 a 0.25 desaturated
        // version.
        LinearLayout header = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < header.getChildCount(); i++) {
            TextView item = (TextView) header.getChildAt(i);

            if (i == currentSelection) {
                item.setTextColor(mColors.getFontColor());
            } else {
                item.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25f));
            }
        }
    }

    private void triggerLogic(final ScannerType type) {
        // A new Handler on the calling thread is used per call, and calls made within 300 ms all
        // run in order.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case qrcode:
                        QRCodeScannerFragment.startCamera();

                        if (mBeaconScannerFragment != null) {
                            mBeaconScannerFragment.deactivateBeaconSearch();
                        }
                        break;

                    case beacon:
                        QRCodeScannerFragment.stopCamera();
                        // A beacon entry exists only when mBeaconScannerFragment was created, so
                        // it is non-null here.
                        mBeaconScannerFragment.activateBeaconSearch();
                        break;
                }
            }
        }, 300);
    }

    @Override
    public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType type) {
        //we dont care
    }

    @Override
    public void onNotificationClosed(NotificationConst.NotificationViewType type) {
        // Only the QR tab reacts: the camera restarts on the UI thread once the popup closes.
        if (!mTabbedNavigation.isEmpty() && mTabbedNavigation.get(mCurrentSelection).equals(ScannerType.qrcode)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QRCodeScannerFragment.startCamera();
                }
            });
        }
    }

    @Override
    public void onNotificationOpened(NotificationConst.NotificationViewType type) {
        // Stops the camera on the UI thread while the popup is open, if the QR tab is selected.
        if (!mTabbedNavigation.isEmpty() && mTabbedNavigation.get(mCurrentSelection).equals(ScannerType.qrcode)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QRCodeScannerFragment.stopCamera();
                }
            });
        }
    }

    /**
     * Holds the fragment's own list reference, so clearing and refilling that list in onCreateView
     * changes getCount. getItem creates a new QR fragment each time but returns the shared beacon
     * instance.
     */
    public static class ScannerPagerAdapter extends FragmentStatePagerAdapter {
        List<ScannerType> mTabbedNavigation = new ArrayList<>();
        iBeaconScannerFragment mBeaconFragment;

        public ScannerPagerAdapter(FragmentManager fm, List<ScannerType> navigation, iBeaconScannerFragment beaconScannerFragment) {
            super(fm);
            this.mTabbedNavigation = navigation;
            this.mBeaconFragment = beaconScannerFragment;
        }

        @Override
        public int getCount() {
            return mTabbedNavigation.size();
        }

        @Override
        public Fragment getItem(int position) {
            switch (mTabbedNavigation.get(position)) {
                case qrcode:
                    return new QRCodeScannerFragment();
                case beacon:
                    return mBeaconFragment;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (mTabbedNavigation.get(position)) {
                case qrcode:
                    return L.get(LKey.SCANNER_LBL_QR_SCANNER);
                case beacon:
                    return L.get(LKey.SCANNER_LBL_IBEACON);
            }

            // Returned when the entry matches neither case.
            return "";
        }
    }
}
