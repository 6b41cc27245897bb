/*
 * Shows a swipeable gallery of photos, one zoomable TouchImageView per page, each loaded by Glide
 * from its photo's URL. The constructor builds a list of titles matching the photo list; when no
 * photo list is passed, it wraps the single picture reported by the IPictureFragment into a
 * one-item list. When the visible page changes, setPrimaryItem sends the counter, title and
 * position to that fragment. instantiateItem creates and loads a page, drives the fragment's
 * spinner from Glide's callbacks, and records the view by position for getCurrentImageView.
 * destroyItem clears the view's drawables and drops that record.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.caldetra.mea.Environment;
import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.IPictureFragment;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.TouchImageView;

public class ImageAdapter extends PagerAdapter {
    private static final String TAG = "ImageAdapter";

    private Context mContext;
    /**
     * Starts at -1 so the first setPrimaryItem call never matches and always updates the fragment.
     */
    private int mLastPosition;

    private List<Photo> mPhotoList;
    /**
     * Holds the titles in the same order as mPhotoList; setPrimaryItem reads both with the same
     * position. It is filled once in the constructor, so later changes to the passed list are not
     * reflected here.
     */
    private LinkedList<String> mTitlePhoto;

    /**
     * Pages the pager currently holds, keyed by position: added in instantiateItem and removed in
     * destroyItem, so getCurrentImageView returns null for any other position.
     */
    private HashMap<Integer, TouchImageView> mTouchViews = new HashMap<>();

    private IPictureFragment iPictureFragment;

    public ImageAdapter(Context context, List<Photo> photoList, IPictureFragment iPictureFragment){
        this.mContext = context;
        mLastPosition = -1;
        mTitlePhoto = new LinkedList<>();
        mPhotoList = photoList;
        this.iPictureFragment = iPictureFragment;

        // A passed list is stored by reference. A null list becomes one Photo with id -1L, built
        // from the fragment's label and URL and tied to the current convention.
        if(photoList != null){
            for(int i = 0; i < photoList.size(); i++){
                mTitlePhoto.add(photoList.get(i).getName());
            }
        } else {
            mPhotoList = new ArrayList<>();
            mPhotoList.add(
                    new Photo(
                            -1L,
                            this.iPictureFragment.getPictureLabel(),
                            this.iPictureFragment.getPictureURL(),
                            "",
                            0,
                            GlobalPreferences.getInstance().getCurrentConventionLong()
                    )
            );
            mTitlePhoto.add(this.iPictureFragment.getPictureLabel());
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // ViewPager can call setPrimaryItem repeatedly for the same page, so the fragment is only
        // updated on a real change. For example, position 2 of 5 photos gives the counter "3 <of>
        // 5".
        if (mLastPosition != position){
            mLastPosition = position;

            iPictureFragment.setImgCounter((position+1) + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mPhotoList.size());
            iPictureFragment.setImgTitle(mTitlePhoto.get(position));
            iPictureFragment.setPos(position);
        }
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so a plain identity
        // check is enough.
        return (view == (ImageView) object);
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final TouchImageView imageView = new TouchImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iPictureFragment.showHideDetailView();
            }
        });

        // Loads the photo at most 3000x3000, scaled to fit inside the view, with no crossfade, and
        // shows the gallery placeholder while loading.
        MeaGlide
                .with(mContext)
                .load(mPhotoList.get(position).getUrl())
                .apply(new RequestOptions().placeholder(R.drawable.placholder_gallery).override(3000, 3000).fitCenter().dontAnimate())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        iPictureFragment.hideSpinner();
                        // Returning false lets Glide continue its normal target handling, so the
                        // target's own callbacks below still run.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        iPictureFragment.hideSpinner();
                        return false;
                    }
                })
                .into(new DrawableImageViewTarget(imageView) {
                    // The spinner is shown when a load starts. It is hidden on success by the
                    // listener, and on failure by both the listener and this target.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        iPictureFragment.showSpinner();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        iPictureFragment.hideSpinner();
                    }
                });

        container.addView(imageView);
        // Replaces any older view stored for the same position.
        mTouchViews.put(position, imageView);
        iPictureFragment.resetTimerDetailView();

        Log.w(TAG, "----------");

        Environment.checkMemory();

        return imageView;
    }

    public TouchImageView getCurrentImageView(int pos){
        return mTouchViews.get(pos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the TouchImageView created in instantiateItem.
        ImageView imageView = (ImageView)object;

        // Detaching callbacks stops the drawables from holding a reference to the removed view.
        if(imageView.getDrawable() != null){
            imageView.getDrawable().setCallback(null);
        }

        if(imageView.getBackground() != null){
            imageView.getBackground().setCallback(null);
        }

        imageView.setBackground(null);
        imageView.setImageDrawable(null);
        imageView.setImageBitmap(null);

        ((ViewPager) container).removeView(imageView);
        // Keeps mTouchViews limited to live pages.
        mTouchViews.remove(position);
    }
}
