/*
 * Shows the photos of one album for the current convention. onStart queries photos through the
 * photo-to-album link table, filtered by convention and album and sorted by position. It then
 * fills a fixed set of header image views: three on phones, five on tablets. When photos remain
 * after that, it also sets up a grid. Tapping a header photo opens a PictureFragment at that index
 * with the full list, unless the menu is open, in which case the tap closes the menu; menuIsOpen
 * and menuIsHidden keep that flag current.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.Environment;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.GalleryGridAdapter;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class AlbumFragment extends MeaFragment implements MenuVisibilityNotifier {

    private static final String TAG = "AlbumFragment";
    /**
     * Album ID used by the query; keeps this value only when no arguments were set.
     */
    private long mAlbumID = 1;

    private View mLayout;
    private ExpandableHeightGridView galleryGrid;
    /**
     * Header image views in display order, with index 0 as the large hero image; rebuilt on every
     * onStart.
     */
    private List<ImageView> imagesViews;
    /**
     * Set by menuIsOpen and cleared by menuIsHidden; read by the image click listeners.
     */
    private boolean isMenuOpen = false;


    public AlbumFragment() {
    }


    /**
     * Puts the album ID into the arguments bundle so onCreate can read it back, also after the
     * system recreates the fragment.
     */
    public static AlbumFragment newInstance(long albumID) {
        AlbumFragment f = new AlbumFragment();
        Bundle args = new Bundle();
        args.putLong("ALBUM_ID", albumID);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        if(getArguments() != null){
            // With arguments but no ALBUM_ID key the ID becomes 0, not the field's default of 1.
            mAlbumID = getArguments().getLong("ALBUM_ID", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");


        // Kept in mLayout because onStart looks up all its views there.
        mLayout = inflater.inflate(R.layout.fragment_album, container, false);


        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        Environment.checkMemory();


        Log.d(TAG, "onStart");

        // Final so the click listeners below can capture this same list and hand it to
        // PictureFragment.
        final List<Photo> photoList = new ArrayList<>();
        PhotoDao photoDao = DatabaseController.getDaoSession().getPhotoDao();

        QueryBuilder<Photo> photoAlbumQueryBuilder = photoDao.queryBuilder();


        // First keeps only photos of the current convention; the join on the link table then keeps
        // those linked to mAlbumID, and ordering by Position fixes which photo gets which slot and
        // index.
        photoAlbumQueryBuilder.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
        Join albumJoin = photoAlbumQueryBuilder.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id);

        albumJoin.where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(mAlbumID));

        photoAlbumQueryBuilder.orderAsc(PhotoDao.Properties.Position);

        photoList.addAll(photoAlbumQueryBuilder.list());

        imagesViews = new ArrayList<>();
        final TextView noImageText = (TextView) mLayout.findViewById(R.id.noImageText);
        final ScrollView scrollView = (ScrollView) mLayout.findViewById(R.id.scrollViewGallery);
        final RelativeLayout rl = (RelativeLayout) mLayout.findViewById(R.id.noImagesWrapper);


        // No photos: show the empty-album message and hide the scroll view that holds the images.
        if (photoList.size() == 0) {

            rl.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            noImageText.setText(L.get(LKey.GALLERY_LBL_NO_GALLERY));
            noImageText.setTextColor(mColors.getLighterFontColor());
        }
        else {

            // enable scroll
            rl.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);


            // add views and save them into a list
            if ( Utils.isTablet(mActivity) ) {

                imagesViews.add((ImageView)mLayout.findViewById(R.id.heroGalleryImage));

                imagesViews.add((ImageView)mLayout.findViewById(R.id.galleryImagePos1));
                imagesViews.add((ImageView)mLayout.findViewById(R.id.galleryImagePosTab1));

                imagesViews.add((ImageView)mLayout.findViewById(R.id.galleryImagePos2));
                imagesViews.add((ImageView)mLayout.findViewById(R.id.galleryImagePosTab2));
            } else {

                imagesViews.add((ImageView)mLayout.findViewById(R.id.heroGalleryImage));

                imagesViews.add((ImageView)mLayout.findViewById(R.id.galleryImagePos1));
                imagesViews.add((ImageView)mLayout.findViewById(R.id.galleryImagePos2));
            }



            // iter is the smaller of photo count and slot count; e.g. 2 photos on a phone fill 2
            // of 3 slots, while 7 photos fill all 3 and also switch on the grid below.
            int iter = 0;
            if (photoList.size() <= imagesViews.size()) {
                iter = photoList.size();
            }
            else {
                iter = imagesViews.size();

            }

            for (int i = 0; i < iter; i++) {


                // The hero image spans two columns of a three-column phone or four-column tablet
                // layout, less a dp margin; e.g. screenWidth 1080 on a phone gives 1080/3*2 = 720
                // px minus 3dp, with the height one pixel more.
                if (i == 0) {

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imagesViews.get(i).getLayoutParams();

                    if ( Utils.isTablet(mActivity) ) {
                        layoutParams.width = (int) (((AppSettings.screenWidth / 4) * 2) - Utils.convertDpToPixel(4));
                        layoutParams.height = (int) (((AppSettings.screenWidth / 4) * 2) - Utils.convertDpToPixel(4));
                    } else {
                        layoutParams.width = (int) (((AppSettings.screenWidth / 3) * 2) - Utils.convertDpToPixel(3));
                        layoutParams.height = (int) (((AppSettings.screenWidth / 3) * 2) - Utils.convertDpToPixel(3)) + 1;
                    }

                    imagesViews.get(i).setLayoutParams(layoutParams);
                } else {
                    // Small slots take one column: on a 1080 px phone 1080/3 = 360 px minus 3dp
                    // with height 2 px taller; on tablets a quarter of the width minus 4dp, plus 1
                    // px on both sides.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imagesViews.get(i).getLayoutParams();

                    if ( Utils.isTablet(mActivity) ) {
                        layoutParams.width = (int) ((AppSettings.screenWidth / 4) - Utils.convertDpToPixel(4)) + 1;
                        layoutParams.height = (int) ((AppSettings.screenWidth / 4) - Utils.convertDpToPixel(4)) + 1;
                    } else {
                        layoutParams.width = (int) ((AppSettings.screenWidth / 3) - Utils.convertDpToPixel(3));
                        layoutParams.height = (int) ((AppSettings.screenWidth / 3) - Utils.convertDpToPixel(3)) + 2;
                    }

                    imagesViews.get(i).setLayoutParams(layoutParams);
                }

                // Loads the thumbnail, showing the placeholder drawable until it arrives.
                MeaGlide.with(this)
                    .load(photoList.get(i).getThumbnail())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(imagesViews.get(i));

                // Copied to a final local so each listener keeps its own index.
                final int position = i;
                imagesViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isMenuOpen) {
                            PictureFragment picFragment = new PictureFragment(photoList, position, mAlbumID);
                            mViewController.changeFragment(picFragment, true, true);
                        } else {
                            mViewController.closeMenu();
                        }
                    }
                });

                // A slot is made visible only when a photo is bound to it.
                imagesViews.get(i).setVisibility(View.VISIBLE);

                Environment.checkMemory();
            }


            // The grid is set up only when there are more photos than header slots; it receives
            // the whole list and the album ID.
            if (photoList.size() > iter) {

                galleryGrid = (ExpandableHeightGridView) mLayout.findViewById(R.id.galleryGridView);
                galleryGrid.setHorizontalSpacing((int) Utils.convertDpToPixel(2));
                galleryGrid.setVerticalSpacing((int) Utils.convertDpToPixel(2));
                galleryGrid.setExpanded(true);



                // Tablets use four columns; on phones the column count from the layout stays.
                if ( Utils.isTablet(mActivity) ) {
                    galleryGrid.setNumColumns(4);
                }

                GalleryGridAdapter mAdapter = new GalleryGridAdapter(mLayout.getContext(), photoList, mAlbumID);
                galleryGrid.setAdapter(mAdapter);

                enableSaveGridViewPosition(galleryGrid);
            }


        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbind();
    }

    /**
     * Only logs; called from onDestroy.
     */
    public void unbind() {
        Log.w(TAG, "unbinding only in dev build");
    }

    @Override
    public void menuIsHidden() {
        Log.w(TAG, "menuIsHidden");
        isMenuOpen = false;
    }

    @Override
    public void menuIsOpen() {
        Log.w(TAG, "menuisOpen");
        isMenuOpen = true;
    }


    /**
     * No name is kept: getName returns null and setName ignores its argument.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
