/*
 * Builds the dashboard gallery tile from a DashboardItems record and a list of image urls.
 * generateGalleryTile reads the record's JSON into the shared DashboardData to get the paging
 * interval and the album ids, and makes the whole tile and every page open a GalleryFragment. When
 * the inflated layout has a pager and there are urls, it fills a PagerAdapter that loads each url
 * with MeaGlide. A self-reposting Runnable on mHandler advances the pager; the attach and detach
 * callbacks restart and stop it, so it only runs while the tile is attached.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the dashboard tile that pages through gallery thumbnails. The subclass inflates
 * dashboard_gallery_tile (galleryViewPager, galleryTitle) or, without photos,
 * dashboard_gallery_tile_nodata. The pages turn every "duration" seconds while the tile is
 * attached; a tap opens the gallery of the tile's albums.
 */
public abstract class GalleryTile extends RelativeLayout {

    /**
     * Shared singleton: setData must come before its getters, and each tile overwrites what an
     * earlier tile set.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();
    /**
     * Bound to the looper of the thread that creates the tile, so page turns run on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mAutoSwitchRunnable;
    /**
     * Interval between page turns, as returned by getDuration.
     */
    private long mDelay;

    public GalleryTile(Context context) {
        super(context);
        inflateLayout();
    }

    public GalleryTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public GalleryTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public abstract void inflateLayout();

    /**
     * Fills the pager with the thumbnail urls. The album ids ("ids") of the item are handed to the
     * gallery opened on tap.
     */
    public GalleryTile generateGalleryTile(DashboardItems data, final List<String> urls) {
        String albumIds = null;
        int duration = 0;
        // Unparsable data leaves duration at 0 and no album ids, so there is no automatic paging
        // and a tap opens a gallery without album ids.
        try {
            JSONObject jsonData = new JSONObject(data.getData());
            mDashboardData.setData(jsonData);
            duration = mDashboardData.getDuration();
            JSONArray ids = jsonData.optJSONArray("ids");
            if (ids != null) {
                // Handed over as JSON text, for example "[3,7]".
                albumIds = ids.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String galleryAlbumIds = albumIds;
        OnClickListener openGallery = new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuFragment.getInstance().resetActiveEntry();
                GalleryFragment galleryFragment = galleryAlbumIds != null ? new GalleryFragment(galleryAlbumIds) : new GalleryFragment();
                galleryFragment.setName(L.get(LKey.GALLERY_NAV_ITEM_TITLE));
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromDashboard", true);
                galleryFragment.setArguments(bundle);
                ViewController.getInstance().changeFragment(galleryFragment, true, true);
            }
        };
        setOnClickListener(openGallery);

        final ViewPager pager = findViewById(R.id.galleryViewPager);
        // No pager means the layout without photos was inflated; then only the tap action is set
        // up.
        if (pager == null || urls.isEmpty()) {
            return this;
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each page gets the same listener, so a tap on a photo opens the gallery just as
                // a tap elsewhere on the tile does.
                image.setOnClickListener(openGallery);
                MeaGlide.with(getContext()).load(urls.get(position)).into(image);
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // Paging on by itself needs more than one photo and a positive duration.
        if (urls.size() > 1 && duration > 0) {
            mDelay = duration;  // getDuration gives milliseconds already
            mAutoSwitchRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps around: with 3 urls, the page after index 2 is (2 + 1) % 3 = 0.
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
                    // Reposts itself, so the loop continues until the handler's queue is cleared.
                    mHandler.postDelayed(this, mDelay);
                }
            };
            mHandler.postDelayed(mAutoSwitchRunnable, mDelay);
        }

        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing all callbacks stops the paging loop and drops the queued references to the
        // runnable and the pager.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoSwitchRunnable != null) {
            // Clearing first keeps the runnable queued only once, for example when
            // generateGalleryTile posted it before the tile was attached; the first turn then
            // comes a full interval after attaching.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mAutoSwitchRunnable, mDelay);
        }
    }
}
