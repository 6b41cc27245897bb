/*
 * Shows photo albums as a tabbed pager with one AlbumFragment page per album. The album list comes
 * from a constructor (all albums, or the ids in a JSON array string), from initDeepLinkParams, or
 * from ids saved in the instance state when the system recreates the fragment. onStart builds the
 * pager each time. With more than one album it shows the tab bar, disables the slide-out menu and
 * selects mAlbumPosition; otherwise it hides the tab bar. A deep link naming a valid album and
 * picture is stored by initDeepLinkParams and forwarded once by onStart. A static field records
 * the album count for getAlbumCount.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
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
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.Environment;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlideModule;
import net.caldetra.mea.util.SmartTabUtil;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;

public class GalleryFragment extends MeaFragment {
    private static final String TAG = "GalleryFragment";
    /**
     * Set by initDeepLinkParams only when both the album and the picture check out; onStart
     * forwards mForwardQuery once and then resets the flag.
     */
    private boolean mHistoryAccess = false;
    private String mForwardQuery = "";
    private static String mName;
    private View mLayout;
    /**
     * Read from the "fromDashboard" argument; it decides between the back button and the menu
     * button.
     */
    private boolean mFromDashboard;
    private ViewPager albumPager;

    /**
     * The adapter receives this same list object, so the pager pages follow its contents.
     */
    private List<PhotoAlbum> mAlbumList = new ArrayList<>();
    /**
     * Index into mAlbumList of the tab to select on start; page changes update it.
     */
    private int mAlbumPosition;
    private AlbumPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // A fragment the system recreates gets its albums back from the saved state.
        if (savedInstanceState != null && savedInstanceState.getLongArray("albumIds") != null) {
            // Converted to a List<Long> for getAlbumByIds. The albums are reloaded by id because
            // only ids go into the bundle.
            List<Long> albumIds = new ArrayList<>();
            for (long albumId : savedInstanceState.getLongArray("albumIds")) {
                albumIds.add(albumId);
            }
            mAlbumList = GalleryQueries.getInstance().getAlbumByIds(albumIds);
        }
        mLayout = inflater.inflate(R.layout.gallery, container, false);
        mLayout.setBackgroundColor(mColors.getDarkerBackgroundColor());
        return mLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ids are stored in list order; for example, albums with ids 7 and 3 are saved as [7, 3]
        // and reloaded from that array.
        long[] albumIds = new long[mAlbumList.size()];
        for (int i = 0; i < albumIds.length; i++) {
            albumIds[i] = mAlbumList.get(i).getId();
        }
        outState.putLongArray("albumIds", albumIds);
    }

    /**
     * Sets each tab label to the regular typeface. If any label wraps beyond two lines, it turns
     * off even tab distribution and runs onStart again to rebuild the tabs.
     */
    private void removeTextViewBold(SmartTabLayout albumTabBar) {
        // The tab strip is the first child of the SmartTabLayout, and each child is cast to a
        // TextView.
        LinearLayout linearLayout = (LinearLayout) albumTabBar.getChildAt(0);
        // Process TextViews
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            TextView tv = (TextView) linearLayout.getChildAt(i);
            if (tv.getLineCount() > 2)
            {
                Log.e(TAG, "getLineCounter over 2 lines in " + i + " Tab");
                albumTabBar.setDistributeEvenly(false);
                onStart();
            }

            tv.setTypeface(TypeFaces.mRegular);
        }
    }

    private void changeTextColor(SmartTabLayout albumTabBar, int position) {
        LinearLayout linearLayout = (LinearLayout) albumTabBar.getChildAt(0);
        // Process TextViews
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            TextView tv = (TextView) linearLayout.getChildAt(i);
            if (i == position){
                tv.setTextColor(mColors.getFontColor());
            } else {
                // Unselected tabs keep the font colour's RGB at half its alpha, with integer
                // division; for example, alpha 255 gives 127.
                tv.setTextColor(Color.argb((Color.alpha(mColors.getFontColor()) /2) , Color.red(mColors.getFontColor()), Color.green(mColors.getFontColor()), Color.blue(mColors.getFontColor())));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("pictures", null, mActivity.getApplicationContext());
        Bundle b = getArguments();
        if (b != null) {
            // Without arguments the previous value stays, which is false on a new instance, so the
            // menu button is shown.
            mFromDashboard = b.getBoolean("fromDashboard");
        }
        // show the back button when opened from the dashboard, else the menu button
        if (!mFromDashboard) {
            enableMenuButton();
        } else {
            enableBackButton();
        }

        setTitle(L.get(LKey.GALLERY_NAV_ITEM_TITLE));
        albumPager = (ViewPager) mLayout.findViewById(R.id.galleryViewPager);
        // A new adapter is made on every start, wrapping the current album list.
        adapter = new AlbumPagerAdapter(getChildFragmentManager(), mAlbumList);
        albumPager.setAdapter(adapter);

        final SmartTabLayout albumTabBar = (SmartTabLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.viewpagertab);
        albumTabBar.setDividerColors(mColors.getSeparatorColor());
        albumTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Set the static list size
        sAlbumListSize = mAlbumList.size();
        if (mAlbumList.size() > 1) {
            mViewController.setSlideOutMenuEnabled(false);
            albumTabBar.setViewPager(albumPager);
            albumTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
            albumTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    changeTextColor(albumTabBar, position);
                    mAlbumPosition = position;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Tab 0 is coloured first. Clicking the tab at mAlbumPosition fires onPageSelected
            // only if the page actually changes, so the explicit recolouring below also covers a
            // position of 0.
            changeTextColor(albumTabBar, 0);

            // select position album
            albumTabBar.getTabAt(mAlbumPosition).callOnClick();
            changeTextColor(albumTabBar, mAlbumPosition);

            SmartTabUtil.INSTANCE.setTypeface(albumTabBar);

        } else {
            // With one album or none there is nothing to switch between, so the tab bar is hidden.
            albumTabBar.setVisibility(View.GONE);

        }
        if (mHistoryAccess) {
            // Cleared before forwarding, so a later onStart does not navigate again.
            mHistoryAccess = false;
            mViewController.deepLinkNavigation(mForwardQuery);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean initDeepLinkParams(String param) {
        Log.d(TAG, "resolve deeplink");
        try {
            mAlbumPosition = 0;
            String[] paramArray = param.split("/");

            // set default sorting
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
            boolean isAlbumValid = false;
            boolean isPictureValid = false;
            if (paramArray.length == 1 || (paramArray.length > 1 && paramArray[1].equals("all"))) {
                mAlbumList = GalleryQueries.getInstance().getAlbumByIds(null);
                if (paramArray.length > 2) {
                    for (int i = 0; i < mAlbumList.size(); i++) {
                        if (mAlbumList.get(i) != null) {
                            // The requested id is parsed on every comparison; the first matching
                            // album ends the search.
                            if (mAlbumList.get(i).getId() == Long.parseLong(paramArray[2])) {
                                mAlbumPosition = i;
                                isAlbumValid = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                // extract album Ids
                List<Long> albumIds = new ArrayList<>();
                String[] albumIdsStr = paramArray[1].split("-");
                for (int i = 0; i < albumIdsStr.length; i++) {
                    albumIds.add(Long.parseLong(albumIdsStr[i]));
                }
                if (!albumIds.isEmpty()) {
                    // sort the album ids
                    Collections.sort(albumIds);
                    mAlbumList = GalleryQueries.getInstance().getAlbumByIds(albumIds);
                    if (paramArray.length >= 3) {
                        // find the position of the requested album
                        for (int i = 0; i < mAlbumList.size(); i++) {
                            // Ids are compared as strings, and without a break the last matching
                            // album wins.
                            if (mAlbumList.get(i) != null && paramArray[2].equals(String.valueOf(mAlbumList.get(i).getId()))) {
                                mAlbumPosition = i;
                                isAlbumValid = true;
                            }
                        }
                    }
                } else {
                    mAlbumList = GalleryQueries.getInstance().getAlbumByIds(null);
                }
            }
            if (paramArray.length == 4) {
                // The picture check uses the album id from segment 2 and the picture id from
                // segment 3.
                isPictureValid = GalleryQueries.getInstance().doesPictureExist(Long.parseLong(paramArray[2]), Long.parseLong(paramArray[3]));
            }
            if (isAlbumValid && isPictureValid) {
                mHistoryAccess = true;
                mForwardQuery = paramArray[0] + "-detail/" + paramArray[1] + "/" + paramArray[2] + "/" + paramArray[3];
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception occurred");
            return false;
        }
    }

    /**
     * Loads every album, sorted by position, and starts on the first tab.
     */
    public GalleryFragment() {
        // all
        GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        mAlbumList = GalleryQueries.getInstance().getAlbumByIds(null);
        mAlbumPosition = 0;
    }

    /**
     * albumIds is JSON array text such as "[4,9]". The literal "null" leaves the id list empty.
     * Malformed JSON prints the stack trace and keeps any ids parsed before the error.
     */
    public GalleryFragment(String albumIds) {
        List<Long> albumIdList = new ArrayList<>();
        if (!albumIds.equals("null")) {
            JSONArray albumArray = null;
            try {
                albumArray = new JSONArray(albumIds);
                for (int i = 0; i < albumArray.length(); i++) {
                    albumIdList.add(albumArray.getLong(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        mAlbumList.addAll(GalleryQueries.getInstance().getAlbumByIds(albumIdList));
        mAlbumPosition = 0;
    }

    /**
     * Holds the fragment's album list by reference, so count, pages and titles all index into that
     * same list.
     */
    public static class AlbumPagerAdapter extends FragmentPagerAdapter {

        private List<PhotoAlbum> mAlbumList;

        public AlbumPagerAdapter(FragmentManager fm, List<PhotoAlbum> albumList) {
            super(fm);
            this.mAlbumList = albumList;
        }

        @Override
        public int getCount() {
            return mAlbumList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a fresh AlbumFragment built from the album's id at that position.
            return AlbumFragment.newInstance(mAlbumList.get(position).getId());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            List<Photo> photoList = new ArrayList<Photo>();
            String txt = "";

            QueryBuilder<Photo> qb;
            qb = DatabaseController.getDaoSession().getPhotoDao().queryBuilder();
            qb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
            qb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id).where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(mAlbumList.get(position).getId()));

            // The count shown in the title comes from getPhotosByAlbumId.
            photoList.addAll(GalleryQueries.getInstance().getPhotosByAlbumId(mAlbumList.get(position).getId()));
            // Exactly one photo uses the singular label; any other count, including 0, uses the
            // plural. Both variants put the bold name and a smaller count on separate lines.
            if (photoList.size() == 1) {
                txt = "<b>" + mAlbumList.get(position).getName() + "</b> <br/><small>" + photoList.size() + " " + L.get(LKey.GALLERY_LBL_PICTURE) + "</small>";
            } else {
                txt = "<b>" + mAlbumList.get(position).getName() + "</nobr></b> <br/><small>" + photoList.size() + " " + L.get(LKey.GALLERY_LBL_PICTURES) + "</small>";
            }
            return Utils.prepareContent(txt);
        }
    }

    /**
     * Written in onStart and read through getAlbumCount without needing an instance.
     */
    private static int sAlbumListSize;

    public static int getAlbumCount() {
        return sAlbumListSize;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // clear the memory
        MeaGlideModule.clearGlideMemCache();
        Environment.checkMemory();

    }
}
