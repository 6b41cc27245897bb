/*
 * Lets the user write a post for one wall of ideas, optionally attach a cropped camera or gallery
 * image, and send it with an anonymous flag. onCreateView loads the wall named by the arguments
 * and builds the crop options. onStart wires the views, and both the text watcher and the image
 * task recompute mPostingAllowed, which post() checks before sending through WoiController. Image
 * selection runs in steps: showPopup sets the temporary file URI, onActivityResult starts UCrop or
 * ProfileImgTask, and the crop result starts a second ProfileImgTask that decodes the file into
 * mBitImage. mBitImage and mImageOperationsRunning are shared by the UI thread and the background
 * task and drive updateWOIImage.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.refac.woi.PostData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.GalleryAccess;
import net.caldetra.mea.util.ImageToBase64;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.CheckBox;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Registers itself as the activity's back-button listener and as its custom activity-result
 * target, so Back and picker or crop results are routed here. The first registration is undone in
 * onDestroyView and the second in goToWallFragment.
 */
public class WOIPostFragment extends MeaFragment implements BackButtonListener {

    private final static String TAG = "WOIPostFragment";
    private MeaRegularEditText mPostEditText;
    private MeaLightTextView mPostButton;
    /**
     * Asked for connectivity whenever mPostingAllowed is recomputed, so posting stays disabled
     * while offline.
     */
    private MeaConnectionManager mConnection;
    /**
     * Created in onStart. showPostDone schedules mPostTimeRunnable on it, and onDestroyView
     * removes that callback so a closed screen does not pop the back stack later.
     */
    private Handler mPostTimeHandler;
    private Runnable mPostTimeRunnable;
    /**
     * Starts at the maximum length so an empty field reads WOI_MAX_INPUT_CHARS and counts as
     * "nothing to post".
     */
    private int mCharsLeftCounter = Const.WOI_MAX_INPUT_CHARS;
    private MeaRegularTextView mCharsLeftTv;
    /**
     * Gate read by post(). Set by updateView, by the crop task's onPostExecute and by onResume
     * when a bitmap exists. Cleared at the start of post() so that a double tap sends only once,
     * and restored only when the Base64 conversion fails.
     */
    private boolean mPostingAllowed;
    private View.OnClickListener mOnPostClick;
    /**
     * Read from the "woi_anon" argument; controls whether the anonymous checkbox is visible and
     * clickable.
     */
    private boolean mAnonymousAllowed;
    /**
     * Read from "woi_id"; used to load the wall, in the tracking path, and as the target id of the
     * post request. Defaults to 0 when the key is absent.
     */
    private long mWallId;
    private CheckBox mAnonCheckBox;
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    /**
     * Lets the camera click listener pass this fragment to the permission helper, because inside
     * the anonymous listener `this` is the listener itself.
     */
    private WOIPostFragment mFragment = this;
    /**
     * Null when there are no arguments or no row has mWallId. onStart then calls errorHandling,
     * and cameraButton hides the camera.
     */
    private WallOfIdea mWall;
    private View mLayout;
    /**
     * File URI of a temporary PNG in the external storage root. It is the camera output, the crop
     * destination and the file ProfileImgTask decodes. It is set by showPopup, or by
     * onActivityResult when it is still null.
     */
    private Uri mOutputFileUri = null;
    /**
     * Written by ProfileImgTask on a background thread and read on the UI thread by
     * updateWOIImage, onResume and post. A non-null value means an image will be attached.
     */
    private Bitmap mBitImage = null;
    /**
     * The most recently started task. updateView blocks posting while its status is RUNNING.
     */
    private ProfileImgTask mProfileImgTask = null;
    private String profileImgDebugString = "";
    private UCrop.Options mOptions;
    /**
     * True from a picker result until the crop task finishes or a step fails. While it is true,
     * updateWOIImage shows the progress views instead of the image.
     */
    private boolean mImageOperationsRunning = false;
    private RelativeLayout mImageLayout;
    /**
     * Static, so a value set through setName is shared by every instance of this fragment class.
     */
    private static String mName;

    /**
     * Runs one of two passes. With crop false it prepares the camera file and then opens UCrop on
     * it in onPostExecute. With crop true it decodes the cropped file and ends the selection.
     * onActivityResult creates the second pass when the crop result arrives.
     */
    private class ProfileImgTask extends AsyncTask<Void, Void, Void> {
        private final static String TAG = "ProfileImgTask";

        private boolean cropTask = false;
        private Intent intGallery = null;

        public ProfileImgTask(boolean crop, Intent gallery) {
            Log.e(TAG, "ProfileImgTask - crop: " + crop);
            this.cropTask = crop;
            this.intGallery = gallery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before doInBackground runs, so an updateWOIImage call during the task shows the
            // progress state.
            mImageOperationsRunning = true;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            GalleryAccess galleryAccess = new GalleryAccess(mActivity);
            if (cropTask) {
                if (null != mOutputFileUri) {

                    // load the image from crop
                    try {
                        // A failed decode leaves mBitImage null and only appends to the debug
                        // string, so no image is shown and posting depends on the text alone.
                        mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());

                        if (null == mBitImage) {
                            profileImgDebugString += "\ncould not generate bitmap from cropped file " + mOutputFileUri;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // intGallery comes from the constructor. Both constructions in this fragment pass
                // null, so from onActivityResult the camera branch below is the one taken.
                if (null != intGallery && null != intGallery.getData()) {

                    // image is from gallery
                    try {
                        mBitImage = galleryAccess.loadBitmap(intGallery, -1);

                        if (null == mBitImage) {
                            profileImgDebugString += "\ncould not generate bitmap from gallery " + intGallery.getData().toString();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error while load from gallery");
                    }
                } else {
                    // image is from cam
                    if (null != mOutputFileUri) {
                        try {
                            mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());

                            if (null == mBitImage) {
                                profileImgDebugString += "\ncould not generate bitmap from outputfile " + mOutputFileUri;
                            }

                            // The rotated bitmap replaces the decoded one and is written back over
                            // the same file as PNG. The crop screen opened in onPostExecute
                            // therefore reads the rotated pixels.
                            Bitmap rotateImage = Utils.rotateImage(mOutputFileUri.getEncodedPath(), mBitImage);

                            if (null != rotateImage) {
                                // override bitmap from rotated one
                                mBitImage = rotateImage;

                                FileOutputStream out = new FileOutputStream(mOutputFileUri.getEncodedPath());
                                // The finally block closes the stream even if compress or flush
                                // throws. That exception then reaches the outer catch, which only
                                // logs it.
                                try {
                                    mBitImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                } finally {
                                    out.close();
                                }

                            } else {
                                // now we have an corrupted file
                                profileImgDebugString += "\ncould not generate bitmap after rotate " + mOutputFileUri;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error while prepare image from cam");
                        }


                    }
                }

            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // onCancelled runs instead of onPostExecute, so the flag is cleared here. Otherwise
            // later updateWOIImage calls would keep showing progress.
            mImageOperationsRunning = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // First pass: the camera file is cropped in place, with mOutputFileUri as both source
            // and destination and the result capped at 1920 by 1920. mImageOperationsRunning stays
            // true across the crop screen, and the result returns through onActivityResult with
            // UCrop.REQUEST_CROP.
            if (!cropTask) {
                // if we only pick image, trigger crop screen
                Log.e(TAG, "onPostExecute - if");
                try {
                    UCrop.of(mOutputFileUri, mOutputFileUri).withOptions(mOptions).withMaxResultSize(1920, 1920).start(mActivity);
                } catch (Exception e) {
                    Log.e(TAG, "error while trying to prepare crop intent");
                    // If the crop screen cannot be started, the flag is cleared and the view
                    // refreshed so the progress indicator goes away.
                    mImageOperationsRunning = false;
                    updateWOIImage();
                }
            } else {
                Log.e(TAG, "onPostExecute - else");
                // Ends the selecting state that onActivityResult turned on when it started the
                // task. The first pass leaves it on, because the crop still follows.
                Utils.setSelectingImg(false);
                mImageOperationsRunning = false;

                updateWOIImage();
                // Posting becomes possible as soon as an image is loaded and the network is up,
                // even when the text field is empty.
                mPostingAllowed = mConnection.isNetworkConnected() && (mBitImage != null || mCharsLeftCounter != Const.WOI_MAX_INPUT_CHARS);
                mPostButton.setAlpha(mPostingAllowed ? 1f : 0.5f);
            }

        }
    }

    /**
     * Must run before onStart, because mLayout, mWall and mAnonymousAllowed are read there. Bundle
     * getters return false and 0 for missing keys.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAnonymousAllowed = bundle.getBoolean("woi_anon");
            mWallId = bundle.getLong("woi_id");
            mWall = mDaoSession.getWallOfIdeaDao().load(mWallId);
        }

        // Resizes the window when the keyboard opens; onStart requests the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Tracking is skipped for a null wall, which onStart treats as an error.
        if (mWall != null) {
            mPiwikTracker.trackScreenView("wall-of-ideas-post/" + String.valueOf(mWallId), mWall.getName(), mActivity.getApplicationContext());
        }

        mLayout = inflater.inflate(R.layout.woi_post_fragment, container, false);

        if (!Utils.isTablet(mActivity)) {
            // we have to set background color the same way it is set in the background mView
            mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        } else {
            // An empty click listener makes the tablet root clickable, so taps outside the dialog
            // area are consumed by it.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                }
            });

            // On tablets the content is sized as a dialog and centred vertically. The top margin
            // is half the leftover height; for example, a 1920-pixel screen and a 1200-pixel
            // dialog give (1920 - 1200) / 2 = 360. calcDialogHeight is called twice, and the
            // centring assumes both calls return the same value.
            mLayout.findViewById(R.id.contentContainerLayout).getLayoutParams().height = calcDialogHeight();
            mLayout.findViewById(R.id.contentContainerLayout).getLayoutParams().width = calcDialogWidth();
            ((RelativeLayout.LayoutParams) mLayout.findViewById(R.id.contentContainerLayout).getLayoutParams()).topMargin = (getResources().getDisplayMetrics().heightPixels - calcDialogHeight()) / 2;

            mLayout.findViewById(R.id.contentContainerLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
            mLayout.findViewById(R.id.bottomBar).setBackgroundColor(mColors.getBackgroundColor());
        }

        mConnection = MeaConnectionManager.getInstance();

        // prepare the imagecrop settings
        mOptions = new UCrop.Options();

        // this is how you can customize your ucrop
        mOptions.setStatusBarColor(mColors.getCorporateColorDark());
        mOptions.setToolbarWidgetColor(mColors.getCorporateContrastColor());
        mOptions.setActiveWidgetColor(mColors.getCorporateBackgroundColor());
        mOptions.setToolbarColor(mColors.getCorporateBackgroundColor());

        mOptions.setDimmedLayerColor(Color.BLACK);
        mOptions.setCropFrameColor(Color.WHITE);
        mOptions.setCropGridColor(Color.WHITE);
        mOptions.setLogoColor(mColors.getCorporateLinkColor());

        mOptions.setToolbarTitle(mActivity.getResources().getString(R.string.ucrop_title));

        // set this fragment to use onActivityResult
        mActivity.setFragmentForCustomActivityResult(WOIPostFragment.this);

        // disable slideout menu for this fragment
        mViewController.setSlideOutMenuEnabled(false);

        return mLayout;
    }

    /**
     * Finds views and attaches listeners each time the fragment starts. mPostButton is only
     * assigned when mWall is non-null, and only that branch calls updateView.
     */
    @Override public void onStart() {
        Log.d(TAG, "onStart");

        // mImageLayout all stuff
        mImageLayout = (RelativeLayout) mLayout.findViewById(R.id.imageLayout);

        mCharsLeftTv = (MeaRegularTextView) mLayout.findViewById(R.id.charsLeftTv);

        RelativeLayout bottomBar = (RelativeLayout) mLayout.findViewById(R.id.bottomBar);
        RelativeLayout deleteButtonLayout = (RelativeLayout) mLayout.findViewById(R.id.deleteButtonLayout);

        // set color of the rounded bg from the delete button
        GradientDrawable gradientDrawable = (GradientDrawable) deleteButtonLayout.getBackground();
        // This cast requires the delete button's background to be a GradientDrawable.
        gradientDrawable.setColor(ContextCompat.getColor(mActivity, R.color.white50A));

        // set bg color of the view
        bottomBar.setBackgroundColor(mColors.getLighterBackgroundColor());

        // set color of the rounded bg from the cam button
        cameraButton(true);

        deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteWOIImage();
            }
        });

        MeaRegularTextView anonTv = (MeaRegularTextView) mLayout.findViewById(R.id.anonTv);
        anonTv.setVisibility(mAnonymousAllowed ? View.VISIBLE : View.GONE);
        anonTv.setText(L.get(LKey.WOI_BTN_POST_AS_ANONYMOUS));

        mAnonCheckBox = (CheckBox) mLayout.findViewById(R.id.anonCheckBox);
        mAnonCheckBox.findViewById(R.id.meaCheckbox).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mAnonCheckBox.setVisibility(mAnonymousAllowed ? View.VISIBLE : View.GONE);

        // The box starts checked when anonymous posting is allowed and nobody is logged in. It
        // also starts checked when the logged-in profile's visible setting is "no", even if
        // anonymous posting is not allowed and the box is hidden.
        mAnonCheckBox.setChecked(
                (mAnonymousAllowed && !UserManager.INSTANCE.isLoggedIn()) ||
                        (UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile().getVisible().equals("no"))
        );
        // When anonymous posting is not allowed, the box cannot be toggled, so post() sends its
        // initial state.
        mAnonCheckBox.setClickable(mAnonymousAllowed);

        mAnonCheckBox.findViewById(R.id.label).setVisibility(View.GONE);
        mAnonCheckBox.findViewById(R.id.topBorder).setVisibility(View.GONE);
        mAnonCheckBox.findViewById(R.id.bottomBorder).setVisibility(View.GONE);

        // Only unchecking calls checkAnonWarning, which may check the box again. The listener sees
        // that second change with checked true and ignores it.
        mAnonCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!checked) {
                    checkAnonWarning();
                }
            }
        });

        mPostEditText = (MeaRegularEditText) mLayout.findViewById(R.id.postEditText);
        // The limit here, the counter in afterTextChanged, updateView and the initial
        // mCharsLeftCounter all use Const.WOI_MAX_INPUT_CHARS, so the counter and the posting rule
        // stay in step.
        mPostEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Const.WOI_MAX_INPUT_CHARS)});
        mPostEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPostEditText.setHint(L.get(LKey.WOI_LBL_INSERT_IDEA));

        mPostEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                // WOI_MAX_INPUT_CHARS matches the LengthFilter cap on the edit text, so the counter
                // runs from that value (empty) down to 0 (full) and never goes negative through
                // typing.
                mCharsLeftCounter = Const.WOI_MAX_INPUT_CHARS - s.length();

                updateView(mCharsLeftCounter);
            }
        });

        mOnPostClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                post();
            }
        };

        mPostTimeHandler = new Handler();
        // Scheduled by showPostDone to run after the success popup time. It ends in
        // goToWallFragment, which closes this screen.
        mPostTimeRunnable = new Runnable() {

            @Override public void run() {
                // find previous WOIFragment in the fragmentManager
                FragmentManager fMan = getFragmentManager();
                List<Fragment> fragList = fMan.getFragments();
                for (Fragment frag : fragList) {
                    if (frag != null) {
                        if (frag instanceof WOIFragment && frag.isVisible()) {
                            break;
                        }
                    }
                }

                goToWallFragment();
            }
        };

        if (this.mWall != null) {
            setTitle(L.get(LKey.WOI_NAV_ITEM_TITLE));
            disableMenuButton();
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    cancel();
                }
            });

            // The click handler stays attached while posting is not allowed. updateView only dims
            // the button to alpha 0.5, and post() itself checks the flag.
            mPostButton = enableRightMultiPurposeButton(L.get(LKey.GENERAL_BTN_POST), mOnPostClick);

            // setup back button click listener
            mActivity.setBackButtonListener(this);
            // Starts in the empty-field state: the counter shows WOI_MAX_INPUT_CHARS and posting
            // is disabled.
            updateView(Const.WOI_MAX_INPUT_CHARS);
            showKeyboard();
        } else {
            errorHandling();
        }

        super.onStart();
    }

    @Override public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        // When the fragment returns while a task is still decoding, the progress view and counter
        // are refreshed. The updateView call also keeps posting blocked while the task's status is
        // RUNNING.
        if (mProfileImgTask != null && mProfileImgTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateWOIImage();
            updateView(mCharsLeftCounter);
        }

        // With an image present, posting is enabled whatever the text or network state. The camera
        // is greyed out so no second selection can start.
        if (mBitImage != null) {
            cameraButton(false);
            mPostButton.setAlpha(1f);
            mPostingAllowed = true;

        }
    }

    /**
     * Shows the camera button only when the wall allows shared pictures. When enabled, it is
     * tinted with the link colour and opens the picker after the permission check. When disabled,
     * it is greyed out and its listener removed, so no new selection starts while an image is
     * attached or loading.
     */
    private void cameraButton(boolean isEnabled) {

        ImageView camButton = (ImageView) mLayout.findViewById(R.id.cameraButton);

        if (mWall != null && mWall.getSharePicturesAllowed()) {
            camButton.setVisibility(View.VISIBLE);

            if (isEnabled) {

                camButton.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                camButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // If this returns false, nothing opens here. onRequestPermissionsResult
                        // below opens a picker once the permission answer arrives.
                        if (mPermissionHelper.requestExternalStorageAndCamera(mFragment)) {
                            Log.d(TAG, "Camera and write external storage permissions granted");
                            // Started from the activity rather than the fragment. The result is
                            // expected back here through the registration made in onCreateView.
                            mActivity.startActivityForResult(showPopup(), Const.IMAGE_PICKER_SELECT);
                        } else {
                            Log.d(TAG, "Camera and write external storage permissions denied");
                        }

                    }
                });

            } else {
                camButton.setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);
                camButton.setOnClickListener(null);
            }

        } else {
            camButton.setVisibility(View.GONE);
        }
    }

    @Override public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        // remove any custom backButtonListeners
        mActivity.removeBackButtonListener(this);

        // Removes the pending close, so the back stack is not popped again after the view is gone.
        if (mPostTimeHandler != null) {
            mPostTimeHandler.removeCallbacks(mPostTimeRunnable);
        }

        Utils.hideKeyboard(mPostEditText, mActivity);
        enableMenuButton();
        disableLeftMultiPurposeButton();
        disableRightMultiPurposeButton();

        super.onDestroyView();
    }

    @Override
    public void backButtonPressed() {
        cancel();
    }

    @Override public String getName() {
        return mName;
    }

    @Override public void setName(String name) {
        WOIPostFragment.mName = name;
    }

    private void showKeyboard() {
        // Waits for the first pre-draw pass so the edit text is laid out before the keyboard is
        // requested. The listener removes itself, so this runs once.
        mLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                mLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                Utils.showKeyboard(mPostEditText);
                return true;
            }
        });
    }

    private void cancel() {
        // Asks for confirmation only when the text has non-whitespace characters. Empty or
        // whitespace-only text closes at once, even if an image is attached.
        if (!mPostEditText.getText().toString().trim().isEmpty()) {
            DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    goToWallFragment();
                }
            };

            Utils.alert(L.get(LKey.ALERT_TITLE_ADVICE), L.get(LKey.WOI_ALERT_MSG_CONFIRM), L.get(LKey.GENERAL_BTN_BACK), L.get(LKey.GENERAL_BTN_OK), null, onYesClick, mActivity);
        } else {
            goToWallFragment();
        }
    }

    /**
     * Does nothing unless updateView or image loading has set mPostingAllowed. The success popup
     * and the delayed close wait for the image conversion but not for the request.
     */
    private void post() {

        if (mPostingAllowed) {
            // Cleared before the asynchronous conversion, so a second tap during it sends nothing.
            mPostingAllowed = false;
            Utils.hideKeyboard(mPostEditText, mActivity);
            PushController.pausePendingQueue();
            if (mBitImage != null) {
                // The bitmap is converted off the UI thread. The callback sends the text, the
                // anonymous flag as a string and the Base64 image.
                new ImageToBase64(new ImageToBase64.ImgBase64Callbacks() {
                    @Override
                    public void finishConverting(boolean completed, String base64Img) {
                        if (completed) {
                            sendWOIPostRequest(Utils.booleanToString(mAnonCheckBox.isChecked()), mWallId, mPostEditText.getText().toString(), base64Img);
                            // The request is sent even if the user has left during the conversion.
                            // The popup and delayed close are only shown while the fragment is
                            // still added.
                            if (isAdded()) {
                                showPostDone();
                            }
                        } else {
                            Toast.makeText(mActivity, "Error converting images", Toast.LENGTH_LONG).show();
                            // Re-enables posting so the user can try again after a failed
                            // conversion.
                            mPostingAllowed = true;
                        }
                    }
                }).execute(mBitImage);
            } else {
                // Without an image, an empty string fills the Base64 field.
                sendWOIPostRequest(Utils.booleanToString(mAnonCheckBox.isChecked()), mWallId, mPostEditText.getText().toString(), "");
                showPostDone();
            }
        }
    }

    private void showPostDone() {
        // The popup lasts WOI_MAX_POST_POPUP_TIME and the close runnable waits the same delay, so
        // the screen closes as the popup ends.
        Utils.showPopupWithIcon(mActivity, L.get(LKey.WOI_LBL_POST_DONE), R.drawable.checked_popup, Const.WOI_MAX_POST_POPUP_TIME, false);
        mPostTimeHandler.postDelayed(mPostTimeRunnable, Const.WOI_MAX_POST_POPUP_TIME);
    }

    private void sendWOIPostRequest(String isAnon, long id, String postBody, String base64Img) {
        // The fourth PostData argument and the controller callback are both null, so the outcome
        // of the request is not observed here.
        PostData postData = new PostData(postBody, isAnon, base64Img, null);
        WoiController.INSTANCE.postContent(id, postData, null);
    }

    private void updateView(int charsLeftCounter) {
        // Posting needs at least one character typed (WOI_MAX_INPUT_CHARS means the field is empty), a
        // network connection, and no image task still running; the alpha of 1 or 0.5 mirrors this
        // flag.
        mPostingAllowed = charsLeftCounter != Const.WOI_MAX_INPUT_CHARS && mConnection.isNetworkConnected() && (mProfileImgTask == null || mProfileImgTask.getStatus() != AsyncTask.Status.RUNNING);
        // Shows the remaining count, WOI_MAX_INPUT_CHARS minus the text length. The value passed
        // from onStart shows the full limit.
        mCharsLeftTv.setText(String.valueOf(charsLeftCounter));
        mPostButton.setAlpha(mPostingAllowed ? 1f : 0.5f);
    }

    private void checkAnonWarning() {
        // Guests and logged-in users with an invisible profile may not post under their name. For
        // them the box is checked again and an alert offers login or the privacy settings. Visible
        // logged-in users keep the box unchecked with no alert.
        boolean isNotLoggedIn = !UserManager.INSTANCE.isLoggedIn();
        boolean isNoVisible = UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile().getVisible().equals("no");
        if (isNotLoggedIn || isNoVisible) {
            mAnonCheckBox.setChecked(true);

            DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // When isNoVisible is false here, the user is not logged in, so this branch
                    // leads to the login flow.
                    if (!isNoVisible) {
                        // not logged in: reset the session and go to login
                        MainMenuFragment.clearMenuNotifiers();
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }
                        L.resetLocalization();
                        UserManager.INSTANCE.logout();
                        GlobalPreferences.getInstance().clearConventionHistory();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        UserPreferences.INSTANCE.setStayLogged(false);
                        MeaColor.getInstance().updateMainColors();

                        Fragment newFrag = new SplashscreenGlobalFragment();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("leaved", true);
                        newFrag.setArguments(bundle);

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.mainView, newFrag).commit();
                    } else {
                        // profile is invisible: navigate to Settings > Privacy
                        mViewController.deepLinkNavigation(getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile/privacy");
                    }
                }
            };

            Utils.alert(
                    L.get(LKey.ALERT_TITLE_ADVICE),
                    L.get(isNoVisible ? LKey.WOI_ALERT_MSG_INVISIBLE : LKey.WOI_ALERT_MSG_LOGIN_FIRST),
                    L.get(LKey.GENERAL_BTN_CANCEL),
                    L.get(isNoVisible ? LKey.GENERAL_LBL_MENU_SETTINGS : LKey.LOGIN_BTN_LOGIN),
                    null,
                    onYesClick,
                    mActivity
            );
        }
    }

    private void goToWallFragment() {
        // The activity-result registration is cleared before popping, so later results are not
        // routed to a fragment that has been removed.
        mActivity.setFragmentForCustomActivityResult(null);
        getFragmentManager().popBackStack();
    }

    /**
     * Builds a chooser with the gallery picker as its main intent and camera capture as an extra
     * option. Both intents carry EXTRA_OUTPUT pointing at the temporary file. As a side effect, it
     * resets mOutputFileUri, which ProfileImgTask and the crop step then use.
     */
    public Intent showPopup() {
        Log.d(TAG, "showPopup");

        Intent galleryIntent;

        // Before KitKat the gallery is opened with ACTION_PICK on the MediaStore images. From
        // KitKat on it uses ACTION_OPEN_DOCUMENT limited to openable images.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
        } else {
            galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            galleryIntent.setType("image/*");
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        // open camera
        Intent takePictureFromCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(Environment.getExternalStorageDirectory(), "/mea_temporay_camera_person_photo.png");

        // A leftover file from an earlier selection is deleted first, so the file exists
        // afterwards only if the camera writes it.
        if (file.exists()) {
            Log.e("WOIPostFragment", "delete existing file");
            file.delete();
        }

        // save picture on a temp memory
        mOutputFileUri = Uri.fromFile(file);

        galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select or take a new Picture");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePictureFromCameraIntent });

        return chooserIntent;
    }

    /**
     * Gallery-only picker, used when storage is granted but the camera is not. It does not set
     * mOutputFileUri, so EXTRA_OUTPUT carries the earlier value, possibly null. onActivityResult
     * fills a null URI before cropping.
     */
    public Intent showExternalStorage() {
        Intent galleryIntent;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
        } else {
            galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            galleryIntent.setType("image/*");
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        return galleryIntent;
    }

    /**
     * Drops the attached bitmap, deletes the temporary file and hides the image area. The refresh
     * at the end re-enables the camera button.
     */
    private void deleteWOIImage() {

        if (null != mBitImage) {
            mBitImage = null;
        }

        try {
            // If mOutputFileUri is null, getPath throws and the catch logs it. The view is still
            // reset below.
            File f = new File(mOutputFileUri.getPath());
            if (f.exists()) {
                // The URI is cleared only when the file existed. delete on a missing file simply
                // returns false.
                mOutputFileUri = null;
            }

            f.delete();
        } catch (Exception e) {
            Log.e("ProfileBannerHelper", "*** Error During Image Deleting ***");
        }

        Log.d(TAG, "deleteProfileImage - setProfileChangedWithoutSave true");

        mImageLayout.setVisibility(View.GONE);

        updateWOIImage();
    }

    /**
     * switches between showing the progress bar while images are loading or showing
     * the selected image.
     */
    public void updateWOIImage() {
        Log.e(TAG, "updateWOIImage");

        // get all relevant views
        ProgressBar mProgressBar = (ProgressBar) mLayout.findViewById(R.id.loadingProgressCircle);
        MeaRegularTextView mLoadingText = (MeaRegularTextView) mLayout.findViewById(R.id.loadingText);
        ImageView selectedImage = (ImageView) mLayout.findViewById(R.id.selectedImage);

        // While an operation runs, the image area is shown with the picture hidden and a tinted
        // progress indicator in its place.
        if (mImageOperationsRunning) {

            mImageLayout.setVisibility(View.VISIBLE);
            selectedImage.setVisibility(View.INVISIBLE);

            // set color to progress indicator and text
            mProgressBar.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            mLoadingText.setTextColor(mColors.getCorporateLinkColor());

            // make sure progress bar and it's label are visible
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);

            // The camera is disabled so no new selection starts mid-operation.
            cameraButton(false);

        } else {

            // hide progress indicator and loading text
            mProgressBar.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);

            // set image
            Bitmap replaceWith = null;

            if (mBitImage == null) {
                cameraButton(true);
                mImageLayout.setVisibility(View.GONE);

            } else {
                cameraButton(false);
                replaceWith = mBitImage;

                mImageLayout.setVisibility(View.VISIBLE);
                selectedImage.setVisibility(View.VISIBLE);

            }

            // The bitmap is passed as the placeholder of a load of an empty string, so Glide shows
            // it in the view. With a null bitmap the placeholder is an empty drawable, which
            // clears the previous image. dontAnimate avoids a fade.
            MeaGlide.with(this)
                    .load("")
                    .apply(new RequestOptions()
                            .placeholder(new BitmapDrawable(mActivity.getResources(), replaceWith))
                            .dontAnimate()
                    )
                    .into(selectedImage);
        }

    }

    /**
     * Handles two request codes: IMAGE_PICKER_SELECT from the chooser and UCrop.REQUEST_CROP from
     * the crop screen. A result that is not OK resets the image state whatever the request code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Const.IMAGE_PICKER_SELECT) { // if select image from gallery
                    // delete or reset last loaded bitmap
                    mBitImage = null;
                    mImageOperationsRunning = true;

                    // With no data Uri the camera was used, and its picture is already at
                    // mOutputFileUri. The first task pass rotates it and then opens the crop
                    // screen.
                    if (data == null || data.getData() == null) {

                        // use the empty mOutpuFileUri, because nothing was chosen from gallery
                        mProfileImgTask = new ProfileImgTask(false, null);
                        Utils.setSelectingImg(true);
                        mProfileImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        // check if we have external file pointer like from google drive
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            // The picked Uri is replaced with a file Uri built from the path that
                            // Utils.realFile returns. An exception here falls through to the outer
                            // catch, which resets the image state.
                            String realFile = Utils.realFile(data.getData());
                            data.setData(Uri.fromFile(new File(realFile)));
                        }

                        // inside crop
                        try {

                            // The gallery-only flow through showExternalStorage can leave this
                            // null, so the same temporary path is set up as the crop destination.
                            if (mOutputFileUri == null) {
                                mOutputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/mea_temporay_camera_person_photo.png"));
                            }
                            // mOptions is shared, so once set here the PNG format also applies to
                            // later camera crops.
                            mOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
                            // Gallery images skip the first task pass and go straight to the crop
                            // screen, from the picked file to the temporary file.
                            UCrop.of(data.getData(), mOutputFileUri).
                                    withOptions(mOptions).
                                    withMaxResultSize(1920, 1920).
                                    start(mActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mImageOperationsRunning = false;
                            updateWOIImage();
                        }
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    // delete or reset last loaded bitmap
                    mBitImage = null;

                    // Second pass: decodes the cropped file into mBitImage and ends the selection.
                    mProfileImgTask = new ProfileImgTask(true, null);

                    Utils.setSelectingImg(true);
                    mProfileImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else { //if not select image from gallery
                // A cancelled picker or crop clears the bitmap and hides the progress state.
                mImageOperationsRunning = false;
                mBitImage = null;

                updateWOIImage();
            }

        } catch (Exception e) {
            Log.e(TAG, "*** Error During Image Loading ***");

            mBitImage = null;
            mImageOperationsRunning = false;
            updateWOIImage();
        }
    }

    /**
     * Handles four cases. Both granted opens the chooser. Camera only explains storage. Storage
     * only opens the gallery-only picker. Neither explains the camera.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // doing map instead of checking array, because order of permissions is not guaranteed
        HashMap<String, Integer> resultMap = new HashMap<>();

        // prepare map for easier access of grantResults
        resultMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        resultMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        for (int i = 0; i < permissions.length; i++) {
            resultMap.put(permissions[i], grantResults[i]);
        }

        if (resultMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && resultMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mActivity.startActivityForResult(showPopup(), Const.IMAGE_PICKER_SELECT);
        } else if (resultMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && !(resultMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // After a denial, a false rationale means the user chose not to be asked again. A
            // Snackbar then offers the app's system settings; otherwise only a short toast is
            // shown.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar.make(getView(), R.string.permission_external_explanation, Snackbar.LENGTH_LONG).setAction(R.string.permission_to_setting, new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mActivity.startActivityForResult(
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                    }
                }).show();
            } else {
                Toast.makeText(mActivity, R.string.permission_external_deny, Toast.LENGTH_SHORT).show();
            }
        } else if (resultMap.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && resultMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Without the camera, only the gallery picker is offered, and its result uses the same
            // request code.
            mActivity.startActivityForResult(showExternalStorage(), Const.IMAGE_PICKER_SELECT);
        } else {
            // This branch checks the camera rationale, matching the camera messages it shows.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Snackbar.make(getView(), R.string.permission_camera_explanation, Snackbar.LENGTH_LONG).setAction(R.string.permission_to_setting, new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mActivity.startActivityForResult(
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                    }
                }).show();
            } else {
                Toast.makeText(mActivity, R.string.permission_camera_deny, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
