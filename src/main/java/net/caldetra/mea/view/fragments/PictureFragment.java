package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.IPictureFragment;
import net.caldetra.mea.interfaces.OrientationListener;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.CapturePhotoUtils;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.OrientationSensor;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.ImageAdapter;
import net.caldetra.mea.view.customViews.TouchImageView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Fragment to display a full screen picture
 */
public class PictureFragment extends MeaFragment implements OrientationListener, BackButtonListener {

    // Logging
    private static final String TAG = "PictureFragment";

    // Listeners
    private OrientationSensor mOrientationSensor;
    private IPictureFragment mCallbacks;
    private ImageAdapter mAdapter;
    private Handler mDetailedInformationHandler;
    private Runnable mDetailedInformationRunnable;

    // Data
    private List<Photo> mPhotos;
    private File mSharedFile;
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    private long mTime;
    private boolean mDisplayBottomLayout = true;
    private int mStartRotation;
    private int mRequestPermission;
    private String mCachedPictureUrl;
    private String mPictureName;
    private String mAlbumName;
    private int mId;

    // Reference
    private static String mName;
    private ViewPager mViewPager;
    private View mLayout;
    private int mPosition;

    /**
     * Default constructor
     */
    public PictureFragment() {
    }

    public PictureFragment(String cachedPictureUrl, String pictureName) {
        mCachedPictureUrl = cachedPictureUrl;
        mPictureName = pictureName;
        mId = 0;
    }

    /**
     * Called to set up fragment. A list of {@link Photo} and the current image position should be provided
     *
     * @param photos        {@link List} of {@link Photo}
     * @param position      {@link Integer} representing the index of the current image
     * @param currentAlbumId {Long} the current gallery ID
     */
    public PictureFragment(List<Photo> photos, int position, long currentAlbumId) {
        mPosition = position;

        // Check photoList has data
        if (photos != null) {
            // The list is copied, so later changes to the caller's list do not reach the pager.
            mPhotos = new ArrayList<>();

            mPhotos.addAll(photos);
            // Requires a non-null list, a valid index and an existing album row; otherwise this
            // constructor throws.
            mAlbumName = mDaoSession.getPhotoAlbumDao().load(currentAlbumId).getName();
            mId                     = (int) mPhotos.get(mPosition).getId();
            mPictureName            = mPhotos.get(mPosition).getName();
        }

    }



    public void useFullScreen() {
        useFullScreen = true;
    }

    /**
     * Instance setup
     *
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register back button listener to this instance
        mActivity.setBackButtonListener(this);

        // Initialise callbacks from the ImageAdapter
        mCallbacks = new IPictureFragment() {
            @Override
            public void setPos(int pos) {
                setPosition(pos);
            }

            @Override
            public void setImgTitle(String imgTitle) {
                setImageTitle(imgTitle);
            }

            @Override
            public void setImgCounter(String imgCounter) {
                setImageCounter(imgCounter);
            }

            @Override
            public void showHideDetailView(){
                showHideDetails();
            }

            @Override
            public void showSpinner() {
                if (getView() != null) {
                    getView().findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideSpinner() {
                if (getView() != null) {
                    getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                }
            }

            @Override
            public void resetTimerDetailView() {
                resetTimerForDetailedImformation();
            }

            @Override
            public String getPictureLabel() {
                return getPictureName();
            }

            @Override
            public String getPictureURL() {
                return getImageURL();
            }

        };
    }

    /**
     * Called to initialise View
     *
     * @param inflater           {@link LayoutInflater}
     * @param container          {@link ViewGroup}
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Create view
        mLayout = inflater.inflate(R.layout.picture_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getDarkerBackgroundColor());

        // View pager
        mViewPager = (ViewPager) mLayout.findViewById(R.id.view_pager);

        //Orientation.
        mOrientationSensor = OrientationSensor.getInstance();
        mStartRotation = AppSettings.defaultRotation;

        //Hide sharing icons if sharing is disabled.
        if(!mGlobalPreferences.getGallerySharingEnabled()){
            mLayout.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
            mLayout.findViewById(R.id.shareIcon).setVisibility(View.GONE);
        }

        // Instantiate a ViewPagerAdapter and a ViewPager.
        mAdapter = new ImageAdapter(mLayout.getContext(), mPhotos, mCallbacks);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);
        return mLayout;
    }

    /**
     * Called when fragment is visible
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        mPiwikTracker.trackScreenView("picture-detail/" + mId, mPictureName, mActivity.getApplicationContext());

        enableOnClickListeners();

        // The handler and runnable are created here, so showHideDetails and the timer reset must
        // not run before onStart.
        mDetailedInformationHandler = new Handler();
        mDetailedInformationRunnable = new Runnable() {
            @Override
            public void run() {
                showHideDetails();
            }
        };


        // Status bar colouring needs API 21 or later; older versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mActivity.getResources().getColor(R.color.black));
        }
    }

    private void enableOnClickListeners() {
        // Set onClick listener on back arrow
        mLayout.findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If in dialog mode, dismiss dialog
                if (getDialog() != null) {
                    getDialog().dismiss();
                } else {
                    // Pops backstack
                    getFragmentManager().popBackStack();
                }
            }
        });

        //Sharing enabled.
        if(mGlobalPreferences.getGallerySharingEnabled()) {
            // Set onClick listener on download/save icon
            mLayout.findViewById(R.id.downloadIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which action requested the permission so onRequestPermissionsResult
                    // can resume it; 1 means save and 2 means share.
                    mRequestPermission = 1;
                    // When the permission is already held the action runs at once; otherwise it
                    // resumes in onRequestPermissionsResult.
                    if (mPermissionHelper.requestWriteExternalStoragePermission(PictureFragment.this)) {
                        Log.d(TAG, "Write External Storage permission granted");
                        showSmallSpinner();
                        new SaveTask().execute();
                    }
                }
            });


            // Set onClick listener on share icon
            mLayout.findViewById(R.id.shareIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRequestPermission = 2;
                    if (mPermissionHelper.requestWriteExternalStoragePermission(PictureFragment.this)) {
                        Log.d(TAG, "Write External Storage permission granted");
                        shareImage();
                    }
                }
            });
        }
    }

    private void disableOnClickListeners() {
        mLayout.findViewById(R.id.backIcon).setOnClickListener(null);
        if(mGlobalPreferences.getGallerySharingEnabled()) {
            mLayout.findViewById(R.id.shareIcon).setOnClickListener(null);
            mLayout.findViewById(R.id.downloadIcon).setOnClickListener(null);
        }
    }

    /**
     * Called when fragment is resumed
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Orientation tracking runs only between onResume and onPause, and portrait is requested
        // at both ends.
        startOrientationTracking();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);
        super.onDestroy();
    }

    @Override
    public boolean initDeepLinkParams(String deepLinkUri) {
        String[] pathLayers = deepLinkUri.split("/");
        if(pathLayers.length > 1) {

            try {
                // The photo id is read from the fourth path segment, so a URI with only two or
                // three segments throws here and the method returns false; with one segment or
                // fewer nothing is parsed and true is returned.
                long photoId = Long.parseLong(pathLayers[3]);

                // Exactly four segments means the album id (third segment) and photo id are both
                // given and the whole album is loaded; with more segments only the single photo's
                // URL is cached and mPhotos stays unset.
                if (pathLayers.length == 4) {

                    mPhotos = new ArrayList<>();
                    GalleryQueries galleryQueries = GalleryQueries.getInstance();
                    mPhotos.addAll(galleryQueries.getPhotosByAlbumId(Long.parseLong(pathLayers[2])));
                    mId = (int) photoId;

                    for (Photo photo : mPhotos) {
                        if (photo.getId() == mId) {
                            mPosition = photo.getPosition();
                        }
                    }

                    // The photo's 1-based position is turned into a 0-based pager index; for photo
                    // position 3 in an album of 5, 5 >= 3 so the index becomes 2. If no photo id
                    // matches, mPosition keeps its prior value and is still decremented.
                    if (mPhotos.size() >= mPosition) {
                        mPosition--;
                    }
                } else {
                    // A missing photo row makes load return null and the getUrl call throws, which
                    // the catch below turns into a false result.
                    mCachedPictureUrl = mDaoSession.getPhotoDao().load(photoId).getUrl();
                }
            } catch (Exception e) {
                Log.e(TAG, "exception occurred");
                return false;
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    public void setImageCounter(String label) {
        MeaRegularTextView tv = (MeaRegularTextView) mLayout.findViewById(R.id.imageCounter);
        tv.setText(label);
        tv.setTextColor(mColors.getLighterFontColor());
    }

    public void setImageTitle(String label) {
        MeaRegularTextView tvAlbum = (MeaRegularTextView) mLayout.findViewById(R.id.albumName);
        MeaRegularTextView tvImg = (MeaRegularTextView) mLayout.findViewById(R.id.imageName);

        if (GalleryFragment.getAlbumCount() > 1) {
            tvAlbum.setText(mAlbumName);
            tvAlbum.setTextColor(mColors.getLighterFontColor());
        } else {
            tvAlbum.setVisibility(View.GONE);
        }

        tvImg.setText(label);
        tvImg.setTextColor(mColors.getLighterFontColor());
        mPictureName = label;  // the shown photo's name, which saving and sharing use
    }

    public void setPosition(int position) {
        // Leaving a photo after it was shared removes its temporary JPEG, so the next share writes
        // a fresh file for the new position instead of reusing the old one.
        if (mSharedFile != null && mPosition != position) {
            new DeleteFromFileSystem().execute();
            mSharedFile = null;
        }
        mPosition = position;
    }

    public String getImageURL() {
        return mCachedPictureUrl;
    }

    public String getPictureName() {
        return mPictureName;
    }

    // return List of Photo
    public List<Photo> getPhotoList(){
        return mPhotos;
    }

    public void showHideDetails() {
        RelativeLayout mTopLayout       = (RelativeLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.topLayout);
        LinearLayout mBottomLayout      = (LinearLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.bottomLayout);

        mTopLayout.clearAnimation();
        mBottomLayout.clearAnimation();

        // The top layout's visibility decides the state for both bars, and the bottom bar is
        // always toggled together with it.
        if(mTopLayout.getVisibility() == View.VISIBLE){
            // View was visible, set to invisible
            disableOnClickListeners();
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(250);
            // Fill-after keeps the final alpha after the 250 ms fade so the bars do not flash back
            // before the visibility change takes effect.
            anim.setFillAfter(true);
            mTopLayout.startAnimation(anim);
            mTopLayout.setVisibility(View.GONE);
            mBottomLayout.startAnimation(anim);
            mBottomLayout.setVisibility(View.GONE);

            // Remove scheduled cancellation request
            mDetailedInformationHandler.removeCallbacks(mDetailedInformationRunnable);

        } else {
            // View was invisible set to visible
            enableOnClickListeners();
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(250);
            anim.setFillAfter(true);
            mTopLayout.startAnimation(anim);
            mTopLayout.setVisibility(View.VISIBLE);
            mBottomLayout.startAnimation(anim);
            mBottomLayout.setVisibility(View.VISIBLE);

            // Add delayed cancellation request
            mDetailedInformationHandler.postDelayed(mDetailedInformationRunnable, 4000);
        }
    }

    public void resetTimerForDetailedImformation() {
        // Only try to remove an existing schedule request if an schedule request already exists
        View mTopLayout = mLayout.findViewById(net.caldetra.mea.cfg.R.id.topLayout);
        // A timer is pending only while the bars are shown, so nothing is rescheduled while they
        // are hidden.
        if (mTopLayout.getVisibility() == View.VISIBLE) {
            mDetailedInformationHandler.removeCallbacks(mDetailedInformationRunnable);
            mDetailedInformationHandler.postDelayed(mDetailedInformationRunnable, 4000);
        }
    }

    /**
     * Called once device orientation changed and updates orientation lock
     *
     * @param currentRotation {@link Integer} integer representing current orientation
     */
    @Override
    public void orientationChanged(int currentRotation) {

        // Rotated 90 deg to the left
        if (currentRotation == Utils.getRotationOnCircle(mStartRotation + 90)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

            // Set to portrait mode
        } else if (currentRotation == Utils.getRotationOnCircle(mStartRotation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Rotated 90 deg to the right
        } else if (currentRotation == Utils.getRotationOnCircle(mStartRotation - 90)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Back button listener
     */
    @Override
    protected void handleBackButton() {
        Log.e(TAG, "handleBackButton");

        // If in dialog mode, dismiss dialog
        if (getDialog() != null) {
            getDialog().dismiss();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            mViewController.changeFragment(new GalleryFragment(), false, false);
        } else {
            super.handleBackButton();
        }
    }

    /**
     * Called once permission step finished
     *
     * @param requestCode  Integer
     * @param permissions  Array of String
     * @param grantResults Array of Integer
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult triggered");

        // Check if permission was granted or denied
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "PERMISSION_GRANTED");
            Toast.makeText(mActivity, "Write External Storage permission is now granted",
                    Toast.LENGTH_SHORT).show();

            //Check whats initial call, please.
            if(mRequestPermission == 1){
                new SaveTask().execute();
            }
            else if(mRequestPermission == 2){
                shareImage();
            }
        } else {
            Log.d(TAG, "PERMISSION_DENIED");

            // Check to see if the user picked the "never ask again" check box
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show snackbar
                Snackbar snackbar = Snackbar.make(getView(), "To look at documents, you need to allow external storage permission.", Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Intent to show application details screen
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(android.net.Uri.parse("package:" + getActivity().getString(R.string.custom_schema)));
                        mActivity.startActivityForResult(intent, 0);
                    }
                });
                snackbar.show();

            } else {
                Toast.makeText(mActivity, "WRITE EXTERNAL STORAGE permission was not granted",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Start listening to rotation sensor. Preset to portrait
     */
    private void startOrientationTracking() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOrientationSensor.startSensor(this);
    }

    /**
     * Stop rotation sensor, reset to portrait
     */
    private void stopOrientationTracking() {
        mOrientationSensor.stopSensor(this);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Creates a bitmap of current image and uses intent to share it
     */
    public void shareImage() {
        mTime = System.currentTimeMillis();
        Log.e("PictureFragment", "Share Img Start ");
        showSmallSpinner();
        Uri imageUri = getLocalBitmapUri();
        if (imageUri != null) {
            // Construct share intent as described above based on bitmap
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, L.get(LKey.GALLERY_BTN_SHARE)));
            Log.e("PictureFragment", "Share Intent Start | ElapsedTime " + (System.currentTimeMillis() - mTime));
        }
    }

    public Uri getLocalBitmapUri() {
        // check if already shared -> file exist
        if (mSharedFile == null || !mSharedFile.exists()) {
            TouchImageView imgView = mAdapter.getCurrentImageView(mPosition);
            Drawable mDrawable = imgView.getDrawable();
            Bitmap bmp = null;
            if (mDrawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) mDrawable).getBitmap();
            } else {
                // Only bitmap drawables can be compressed; anything else, such as an image still
                // loading, yields no URI and sharing quietly stops.
                hideSmallSpinner();
                return null;
            }
            long timeOld = System.currentTimeMillis();
            Log.e("PictureFragment", "start old");
            Uri bmpUri = null;
            try {
                final File dir = new File(Environment.getExternalStorageDirectory() + "/.mea");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // Without a usable photo name the file is named from the album name and pager
                // index, for example album "Summer" at index 4 gives "Summer-4.jpg".
                if (mPictureName == null || mPictureName.trim().isEmpty()) {
                    mPictureName = mAlbumName + "-" + mPosition;
                }
                // The same name always maps to the same path, so an existing file with that name
                // is overwritten.
                mSharedFile = new File(Environment.getExternalStorageDirectory() + "/.mea/" + mPictureName + ".jpg");
                mSharedFile.getParentFile().mkdirs(); // Will create parent directories if not exists
                FileOutputStream out = new FileOutputStream(mSharedFile);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                bmpUri = Uri.fromFile(mSharedFile);
            } catch (IOException e) {
                hideSmallSpinner();
                mSharedFile = null;
            }
            hideSmallSpinner();
            Log.e("PictureFragment", "end old : time " + (System.currentTimeMillis() - timeOld));
            return bmpUri;
        } else {
            hideSmallSpinner();
            return Uri.fromFile(mSharedFile);
        }
    }

    /**
     * Reads bitmap from imageview and saves it to the gallery
     *
     * @param view {@link View} to be saved as a image
     * @return Boolean, true if saving was successful
     */
    public boolean saveImage(TouchImageView view, String pictureName) {
        // Get bitmap from view
        Drawable drawable = view.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A non-bitmap drawable counts as a failed save, so the user sees the failure message.
            return false;
        }

        // Save the image to gallery
        ContentResolver contentResolver = mActivity.getContentResolver();
        return CapturePhotoUtils.insertImage(contentResolver, bmp, pictureName);
    }

    /**
     * {@link AsyncTask} deletes files from file system
     */
    private class DeleteFromFileSystem extends AsyncTask<Void, Void, Boolean> {

        private final File mFile = mSharedFile;

        /**
         * Deletes the shared file in the background
         *
         * @param unused n/a
         * @return Boolean true if deletion was successful
         */
        @Override
        protected Boolean doInBackground(Void... unused) {
            if (mFile != null && mFile.exists()) {
                if (mFile.delete()) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        /**
         * Callback to tell UI thread that AsyncTask has finished
         *
         * @param wasDeleted Boolean
         */
        @Override
        protected void onPostExecute(Boolean wasDeleted) {
            Log.e("PictureFragment", "deleted " + wasDeleted);
            // The field is cleared only after a successful delete; a failed delete keeps the
            // reference so a later call can try again.
            if (wasDeleted && mSharedFile == mFile) {
                mSharedFile = null;
            }
            super.onPostExecute(wasDeleted);
        }
    }

    /**
     * {@link AsyncTask} to allow saving files to disk
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Asynchronous image saving
         *
         * @param unused n/a
         * @return Boolean, true if saving was successful
         */
        @Override
        protected Boolean doInBackground(Void... unused) {
            // This runs on a background thread and reads the adapter's current view and mPosition
            // from there.
            return saveImage(mAdapter.getCurrentImageView(mPosition), mPictureName);
        }

        /**
         * Once saving is done, show saving result to user
         *
         * @param success Boolean to show saving status
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // Hide spinner
            hideSmallSpinner();

            // Show save result to user
            if (success) {
                Toast.makeText(mActivity, L.get(LKey.GALLERY_MSG_PIC_SAVED_SUCCESS), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, L.get(LKey.GALLERY_MSG_PIC_SAVED_FAILED), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void backButtonPressed() {
        Log.e(TAG, "backButtonPressed");

        // If in dialog mode, dismiss dialog
        if (getDialog() != null) {
            getDialog().dismiss();
        } else {
            // Pops backstack
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }



    /**
     * Called once fragment removed from front
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        stopOrientationTracking();
        super.onPause();
    }

    /**
     * Once fragment inactive, send request to delete old file from file system
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // The shared file is temporary and is removed once the view is gone.
        if (mSharedFile != null) {
            new DeleteFromFileSystem().execute();
        }
        super.onDestroyView();
    }
}
