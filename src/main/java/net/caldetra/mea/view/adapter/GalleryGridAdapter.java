/*
 * Supplies album thumbnails to an AbsListView grid, skipping the album's leading photos. Each cell
 * is an ImageView whose height comes from the screen width, and MeaGlide loads its thumbnail with
 * a placeholder. A tap opens PictureFragment on the whole photo list at the tapped photo's index,
 * unless the menu is open, in which case the tap closes it instead. menuIsOpen and menuIsHidden
 * keep that flag current.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.PictureFragment;

public class GalleryGridAdapter extends BaseAdapter implements MenuVisibilityNotifier {

	private static final String TAG = "GalleryGridAdapter";
    private Context mContext;
    private List<Photo> mPhotoList;
    /**
     * Grid contents; a position here equals the index in mPhotoList minus the number of skipped
     * photos.
     */
    private List<Photo> mPhotoSubList;
    private ViewController mViewController;
    /**
     * Cell height in pixels: a quarter (tablet) or a third (phone) of the screen width, minus 3dp,
     * plus 1. For example, a 1080px phone where 3dp is 9px gives 360 - 9 + 1 = 352.
     */
    private int mPictureHeight = 0;
    /**
     * Read when a cell is tapped, not when it is bound, so cells already on screen follow later
     * menu changes.
     */
    private boolean isMenuOpen = false;
	private Long mAlbumId;
    
    public GalleryGridAdapter(Context context, List<Photo> photoList, long albumId) {
        this.mContext = context;
        mViewController = ViewController.getInstance();
        mPhotoList = photoList;
        mAlbumId = albumId;
        // the first photos (5 on tablets, 3 on phones) are shown outside the grid
        if (Utils.isTablet(mContext)) {
            mPictureHeight = (int) (AppSettings.screenWidth/4 - Utils.convertDpToPixel(3)) + 1;
            // The sublist is empty if the album has 5 photos or fewer (3 on phones). The sublist is
            // a view backed by mPhotoList.
            mPhotoSubList = mPhotoList.subList(Math.min(5, mPhotoList.size()), mPhotoList.size());
        } else {
            mPictureHeight = (int) (AppSettings.screenWidth/3 - Utils.convertDpToPixel(3)) + 1;
            // For example, 10 photos on a phone give subList(3, 10): 7 cells, with grid position 0
            // being photo index 3.
            mPhotoSubList = mPhotoList.subList(Math.min(3, mPhotoList.size()), mPhotoList.size());
        }
    }

    @Override
    public int getCount() {
        return mPhotoSubList != null ? mPhotoSubList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    // create a new ImageView for each item referenced by the Adapter
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Photo currentPhoto = mPhotoSubList.get(position);
        ImageView imageView;
        // Recycled cells keep their size, scale type and background; only the image and the
        // listener change.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mPictureHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.BLACK);
        } else {
            imageView = (ImageView) convertView;
        }

        // Loading into a recycled ImageView replaces its earlier Glide request, and the
        // placeholder shows until the new thumbnail arrives.
        MeaGlide.with(parent.getContext()).load(currentPhoto.getThumbnail()).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(imageView);

        // open the picture in the full photo list, or close the menu if it is open
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMenuOpen) {
                    PictureFragment pictureFragment;
                    if (Utils.isTablet(mContext)) {
                        // The added offset must equal the count skipped for the sublist, so
                        // PictureFragment gets the index in the full list: grid position 0 is
                        // photo 5 on tablets and photo 3 on phones.
                        pictureFragment = new PictureFragment(mPhotoList, position + 5, mAlbumId);
                    } else {
                        pictureFragment = new PictureFragment(mPhotoList, position + 3, mAlbumId);
                    }
                    
                    mViewController.changeFragment(pictureFragment, true, false);
                } else {
                    mViewController.closeMenu();
                }
            }
            
        });

        return imageView;
    }

    @Override
    public void menuIsHidden() {
	    Log.e(TAG, "menuIsHidden");
        isMenuOpen = false;
    }

    @Override
    public void menuIsOpen() {
	    Log.e(TAG, "menuisOpen");
        isMenuOpen = true;
    }
}
