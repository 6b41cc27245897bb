/*
 * Shows a profile form whose input fields are built from meta-field definitions, lets the user
 * pick, crop and preview a profile photo, validates the username, mail and social URLs, and then
 * saves the profile or hands it to the next onboarding screen. The mode in mSelectedType picks the
 * progress header, the button label, where success and the back button lead, and whether the next
 * button needs an edit first. onCreate reads the arguments once, and onStart rebuilds the fields
 * on every start, restoring typed text by position from mInputCache, which onPause fills. The
 * photo runs through a chain that shares mOutputFileUri, mBitImage and mImageOperationsRunning:
 * picker or camera result, then ProfileImgTask, then a UCrop screen, then a second ProfileImgTask,
 * then updateImage. Other screens reached from here get this fragment's state in Bundle arguments
 * under the same keys that onCreate reads.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.GalleryAccess;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.TitlebarMoreButtonHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.customViews.editText.MeaProfileEditTextView;
import net.caldetra.mea.view.customViews.editText.MeaSocialEditTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.convention.ConventionController;

/**
 * Implements BackButtonListener so the activity sends back presses here; it is registered in
 * onStart and onResume and removed in onPause and just before leaving.
 */
public class SetupProfileFragment extends MeaFragment implements BackButtonListener {

    private static final String TAG = "SetupProfileFragment";

    private MeaRegularTextView mErrorLabel;
    private MeaButton mNextButton;
    private boolean mIsErrorLabelVisible = false; // error label already shown or not
    private LinearLayout mDynamicFieldContainer;
    /**
     * Two entries from the "tokenSetup" argument: index 0 is copied to mToken and index 1 to
     * mRegisteredMail.
     */
    private String[] mTokenEmail;
    String mToken; // token to setup profile
    String mPassword = ""; // user set password
    Bitmap mBitImage = null; // already created bitmap image (on resume)
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    Uri mOutputFileUri = null; // location to tempstore profile picture
    /**
     * True from a picker or camera result until the cropped file is decoded; while set,
     * updateImage shows the progress circle, and onStart does not load the stored remote photo
     * over the pending one.
     */
    private boolean mImageOperationsRunning = false;
    /**
     * Latest background image task; onResume checks its status to decide whether the progress view
     * must be shown again.
     */
    private ProfileImgTask mProfileImgTask = null;
    /**
     * Crop screen styling, set in onCreateView and used by both crop launches (gallery result and
     * camera post-processing).
     */
    private UCrop.Options mOptions = new UCrop.Options();
    /**
     * Set when a camera or gallery pick starts or the photo is removed; on save it makes the
     * profile take the temp file path, or "" when the uri was cleared.
     */
    boolean mImageChanged = false;
    /**
     * Set only after a successful save in the profile modes, so backButtonPressed no longer asks
     * about unsaved changes.
     */
    private boolean mSaved = false;
    /**
     * Set by every text watcher; in the profile modes the next button stays disabled until it is
     * true, and back asks before leaving while it is true.
     */
    private boolean mSomethingChanged = false;
    /**
     * Text and meta-field id of a text block edited in ProfileDescriptionFragment and handed back
     * through the "profileTextBlock" and "profileTextBlockId" arguments.
     */
    private String mTextblock = "";
    private long mTextBlockId = 0;
    /**
     * From the "fromSAML" argument; changes the progress step count, the button label and turns
     * back into a confirm-and-logout dialog.
     */
    private boolean mSAML = false;

    /**
     * Privacy choices passed in for conventionSetup; they are copied into the profile as "yes" or
     * "no" and passed on to the next or previous screen.
     */
    private boolean mEmailFlag = false;
    private boolean mChatFlag = false;
    private boolean mVisibleFlag = false;

    /**
     * Photo source dialog currently shown; each option dismisses it before acting.
     */
    private Dialog mDialog;

    /**
     * Entries are read back by position, so they must follow the container order that getAllInputs
     * produces.
     */
    private ArrayList<String> mInputCache = new ArrayList<>(); // cache to save user input on resume and bundle transfers
    String mRegisteredMail;
    MeaProfileEditTextView mMailInput;
    MeaProfileEditTextView mUsernameInput;
    MeaSocialEditTextView mLinkedInInput;
    MeaSocialEditTextView mXingInput;

    /**
     * Built once by the layout builder and then kept, so later onStart calls reuse the same data,
     * including a text block merged in earlier.
     */
    DynamicProfileData mData;
    eSetupType mSelectedType = eSetupType.globalSetup;

    View mLayout;

    /**
     * Passed between screens as its ordinal under "profileType", so the order of the constants is
     * part of that exchange.
     */
    public static enum eSetupType {
        globalSetup,
        globalProfile,
        conventionSetup,
        conventionProfile
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load passed data on first time of loading
        if (getArguments() != null) {

            if (getArguments().getStringArray("tokenSetup") != null) // load tokens of passed paramenters
            {
                mTokenEmail = getArguments().getStringArray("tokenSetup");
                // The token goes to mToken and the second entry becomes the locked mail value
                // shown in the "login" field.
                mToken = mTokenEmail[0];
                mRegisteredMail = mTokenEmail[1];
            }
            // Bundle.getString returns null when the key is absent, which is why the save path
            // checks mPassword for null before use.
            mPassword = getArguments().getString("setupPassword");
            // May be null when no inputs were passed; onStart and onPause both handle null.
            mInputCache = getArguments().getStringArrayList("setupInputs");
            // The stored int is used as an index into values(), so it must be a valid ordinal; it
            // defaults to globalSetup when missing.
            mSelectedType = eSetupType.values()[getArguments().getInt("profileType", eSetupType.globalSetup.ordinal())];
            mTextblock = getArguments().getString("profileTextBlock", "");
            mTextBlockId = getArguments().getLong("profileTextBlockId", 0);
            // Defaults to "" so the contains checks below are safe when no picture was passed.
            String img = getArguments().getString("setupPicture", "");
            mSAML = getArguments().getBoolean("fromSAML", false);

            // A local file uri means a photo was already cropped earlier in this setup, so the
            // task runs in crop mode and only decodes the file, without another crop screen.
            if (img.contains("file://")) // load passed image
            {
                mOutputFileUri = Uri.parse(img);
                mImageChanged = true;
                // The pass-through counts as a changed image, so saving writes this file path into
                // the profile.
                mProfileImgTask = new ProfileImgTask(true, null);
                Utils.setSelectingImg(true);
                mProfileImgTask.execute();
            } else if (img.contains("https://")) {
                Glide.with(this).asBitmap().load(img).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mBitImage = resource;
                        updateImage();
                    }
                });
            }

            // The flags are read only for conventionSetup, matching the only mode that writes and
            // uses them.
            if(mSelectedType.equals(eSetupType.conventionSetup)) {
                mEmailFlag = getArguments().getBoolean("emaiLFlag", false);
                mChatFlag = getArguments().getBoolean("chatFlag", false);
                mVisibleFlag = getArguments().getBoolean("visibleFlag", false);
            }
        }

        // Resize mode makes the layout shrink above the soft keyboard so the lower fields and the
        // next button stay reachable.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the fields, listeners and photo are set up in onStart, which
        // runs again on each return to this screen.
        mLayout = inflater.inflate(R.layout.setup_profile_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        // Colors the crop screen with the current corporate colors; these options are shared by
        // both crop launches.
        mOptions.setStatusBarColor(mColors.getCorporateColorDark());
        mOptions.setToolbarWidgetColor(mColors.getCorporateContrastColor()); // icon color
        mOptions.setActiveWidgetColor(mColors.getCorporateBackgroundColor());
        mOptions.setToolbarColor(mColors.getCorporateBackgroundColor()); // bg color
        mOptions.setDimmedLayerColor(Color.BLACK);
        mOptions.setCropFrameColor(Color.WHITE);
        mOptions.setCropGridColor(Color.WHITE);
        mOptions.setLogoColor(mColors.getCorporateLinkColor());
        mOptions.setToolbarTitle(mActivity.getResources().getString(R.string.ucrop_title));

        return mLayout;
    }

    @Override
    public void onStart() { // called everytime, on e.g. back button from dynamic fragment
        super.onStart();
        Log.d(TAG, "onStart");

        // Makes the activity forward picker, camera and crop results to this fragment's
        // onActivityResult; onDestroy clears it.
        mActivity.setFragmentForCustomActivityResult(this);
        mActivity.setBackButtonListener(this);

        disableMenuButton();
        enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });
        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_PROFILE));

        mPiwikTracker.trackScreenView("profile", null, mActivity.getApplicationContext());

        mColors.updateMainColors();

        // Views are looked up again on each start because all listeners and fields below are
        // rebuilt here too.
        RelativeLayout imgLayout = mLayout.findViewById(R.id.userImageLayout);
        mErrorLabel = mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText);
        mNextButton = mLayout.findViewById(net.caldetra.mea.cfg.R.id.nextButton);
        mDynamicFieldContainer = mLayout.findViewById(R.id.dynamicProfile);

        //Generates the dynamic layout
        String profileLayoutTag = null;

        DynamicProfileLayoutBuilder profileBuilder = new DynamicProfileLayoutBuilder(mActivity);
        // Asks the builder to include private and system fields as well, so the form shows every
        // field.
        profileBuilder.setIsPrivateAndSystem(true); // show everything
        switch (mSelectedType)
        {
            // Initial setup: a SAML login shows step 0 of 1, otherwise step 1 of 2 in the title
            // bar progress.
            case globalSetup:
                profileLayoutTag = "setup";
                profileBuilder.setLayoutTag(profileLayoutTag);
                profileBuilder.setIsSetup(true);

                if(mSAML) {
                    addProgressToBigTitlebar(0, 1);
                } else {
                    addProgressToBigTitlebar(1, 2);
                }

                TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);
                setBigTitlebarIconAndDesc(R.drawable.profile_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_PROFILE));
                break;
            // Convention setup has one more step when matchmaking is on: step 1 of 3 instead of 1
            // of 2.
            case conventionSetup:
                profileLayoutTag = "setup";
                profileBuilder.setLayoutTag(profileLayoutTag);
                int steps = 2;

                if(GlobalPreferences.getInstance().getMatchmakingEnabled()) steps = 3;

                addProgressToBigTitlebar(1, steps);
                TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);
                setBigTitlebarIconAndDesc(R.drawable.profile_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_PROFILE));
                break;
            // Both profile modes use the "profile" layout tag and a locked title bar, with no
            // progress steps.
            case globalProfile:
            case conventionProfile:
                profileLayoutTag = "profile";
                profileBuilder.setLayoutTag(profileLayoutTag);
                lockBigTitlebar();
                break;
        }
        // Only a logged-in user has a person id to load existing values for.
        if (UserManager.INSTANCE.isLoggedIn()) {
            profileBuilder.setPerson(UserPreferences.INSTANCE.getProfile().getPersonId());
        }
        profileBuilder.setConventionId(mGlobalPreferences.getCurrentConventionString());

        // Generated only on the first start; later starts keep the same object so changes held in
        // it are not lost.
        if(mData == null) {
            mData = profileBuilder.generateDynamicProfileData();
        }

        // The flags are stored as the strings "yes" and "no" on the user profile.
        if(mSelectedType.equals(eSetupType.conventionSetup)) {
            mData.getUserProfile().setEmailFlag(mEmailFlag ? "yes" : "no");
            mData.getUserProfile().setChat(mChatFlag ? "yes" : "no");
            mData.getUserProfile().setVisible(mVisibleFlag ? "yes" : "no");
        }

        // Shared watcher for fields without a regex, for the "login" field and for social fields:
        // any edit marks a change and re-checks the next button.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSomethingChanged = true;
            }
            @Override
            public void afterTextChanged(Editable s) {
                isNextPossible();
            }
        };

        // Cleared first so that repeated onStart calls do not add the fields twice.
        mDynamicFieldContainer.removeAllViews();
        // Position in mInputCache; it advances once per profile or social field, in the same order
        // as getAllInputs. Example: text, social, text fields read cache entries 0, 1 and 2.
        int cacheCount = 0;
        for (int i = 0; i < mData.getMetaFields().size(); i++) {
            MetaFields fields = mData.getMetaFields().get(i);
            // The factory may return null for a field type it does not display; such fields add no
            // view and take no cache position.
            View customeField = profileBuilder.viewFactory(fields, mData, null);

            if (customeField != null) {

                if (customeField instanceof MeaProfileEditTextView) {
                    MeaProfileEditTextView customTextField = (MeaProfileEditTextView) customeField;
                    // The tag holds "true" or "false" and is what isNextPossible reads to find
                    // required fields.
                    customeField.setTag(String.valueOf(fields.getRequired()));
                    if (fields.getRequired()) {
                        customTextField.setLabel(customTextField.getLabel() + "*");
                    }

                    // A field with a regex gets its own watcher instead of the shared one;
                    // Pattern.compile throws for an invalid expression, which would stop onStart.
                    if (Utils.hasContent(fields.getFieldRegex())) { // regex to compare
                        Pattern regEx = Pattern.compile(fields.getFieldRegex());
                        customTextField.getInputView().addTextChangedListener(new TextWatcher() {

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                mSomethingChanged = true;

                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                // matches() needs the whole text to match, and empty text passes.
                                // Example: regex "[0-9]+" with "12a" turns the label red and
                                // disables the button, while "" hands the decision to
                                // isNextPossible.
                                if (!s.toString().isEmpty() && !regEx.matcher(s.toString()).matches()) {
                                    ((MeaProfileEditTextView)customeField).getLabelView().setTextColor(mActivity.getColor(R.color.failColor));
                                    mNextButton.setEnabled(false);
                                    mNextButton.setAlpha(0.25f);
                                } else {
                                    ((MeaProfileEditTextView)customeField).getLabelView().setTextColor(mColors.getLighterFontColor());
                                    isNextPossible();
                                }
                            }
                        });
                    }

                    // Every field but the last meta field gets no keyboard action.
                    if (i < mData.getMetaFields().size() - 1) {
                        customTextField.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    }

                    // Restores the text saved by onPause or passed by another screen, using the
                    // running position, so the cache must hold an entry for each field in order.
                    if (mInputCache != null && mInputCache.size() > 0) {
                        customTextField.getInputView().setText(mInputCache.get(cacheCount));
                    }

                    // The "login" field is kept for mail validation and saving; with a token mail
                    // it is locked and filled with that mail, so the user cannot change it.
                    if (fields.getType().equals("login")) {
                        mMailInput = customTextField; // init error feature on existing mail @ next button
                        mMailInput.getInputView().addTextChangedListener(inputWatcher);
                        mMailInput.setLabel(mMailInput.getLabel() + "*");
                        if (Utils.hasContent(mRegisteredMail)) {
                            customTextField.setIsLocked(true); // lock mail cause of token
                            customTextField.setInputText(mRegisteredMail);
                        }
                    }

                    if (fields.getType().equals("login_username")) // needed to get edittextview afterwards
                    {
                        mUsernameInput = customTextField;
                        mUsernameInput.setLabel(mUsernameInput.getLabel() + "*");
                    }

                    // Fields with a regex already have a watcher that marks changes and checks the
                    // button, so the shared one is only added to the others.
                    if(!Utils.hasContent(fields.getFieldRegex())) {
                        customTextField.getInputView().addTextChangedListener(inputWatcher);
                    }


                    // Text blocks are edited on their own screen: a tap opens
                    // ProfileDescriptionFragment, and the edited text comes back in this
                    // fragment's arguments.
                    if (customTextField.getInputType() == MeaLabeledEditTextView.TYPE_TEXTBLOCK) // textblock
                    {
                        // Only the field whose id matches the passed id takes the text; it is
                        // written to the input, to the user profile and to the person meta-field
                        // map, adding a map entry when none exists.
                        if (Utils.hasContent(mTextblock) && mTextBlockId == fields.getId() ) // passed by ProfileDescriptionFragment
                        {
                            customTextField.getInputView().setText(Utils.prepareContent(mTextblock));
                            mData.updateUserProfile(mTextBlockId, mTextblock, false);
                            if (mData.getPersonMetaFields().get(mTextBlockId) != null) {
                                mData.getPersonMetaFields().get(mTextBlockId).setDataValue(mTextblock);
                            } else {
                                PersonMetaFields newField1 = new PersonMetaFields();
                                newField1.setDataValue(mTextblock);

                                mData.getPersonMetaFields().put(mTextBlockId, newField1);
                            }
                        }

                        customTextField.getInputView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bnd = new Bundle();
                                // Sends the current value from the meta-field map, or "" when the
                                // field has none yet.
                                bnd.putString("profileTextBlock", mData.getPersonMetaFields().get(fields.getId()) == null ? "" : mData.getPersonMetaFields().get(fields.getId()).getDataValue()); // testblock content
                                bnd.putLong("profileTextBlockId", fields.getId());  //textblock id
                                bnd.putInt("profileType", mSelectedType.ordinal());

                                if(mSelectedType.equals(eSetupType.conventionSetup)) {
                                    bnd.putBoolean("emaiLFlag", mEmailFlag);
                                    bnd.putBoolean("chatFlag", mChatFlag);
                                    bnd.putBoolean("visibleFlag", mVisibleFlag);
                                }

                                // All current inputs go along so the next instance of this screen
                                // can restore them by position.
                                bnd.putStringArrayList("setupInputs", getAllInputs()); // save passed bundles aswell

                                ProfileDescriptionFragment frag = new ProfileDescriptionFragment();
                                frag.setArguments(bnd);
                                frag.setName(customTextField.getLabel());
                                mViewController.changeFragment(frag, false, true);
                            }
                        });

                    }
                    // Advances once per profile field, whether or not a cached value was used.
                    cacheCount++;
                }
                // Social fields store a profile URL instead of plain text and share the same
                // position counter.
                if (customeField instanceof MeaSocialEditTextView) {
                    MeaSocialEditTextView customSocialTextField = (MeaSocialEditTextView) customeField;
                    customSocialTextField.getInputView().addTextChangedListener(inputWatcher);
                    if (i < mData.getMetaFields().size() - 1) {
                        customSocialTextField.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    }
                    if (mInputCache != null && mInputCache.size() > 0) {
                        customSocialTextField.setProfileUrl(mInputCache.get(cacheCount));
                    }
                    cacheCount++;

                    // Only the "xing" and "linkedin" field types are kept, for URL validation on
                    // the next button.
                    switch (fields.getType()) {
                        case "xing":
                            mXingInput = customSocialTextField;
                            break;
                        case "linkedin":
                            mLinkedInInput = customSocialTextField;
                            break;
                    }
                }
                mDynamicFieldContainer.addView(customeField);
            }
        }

        // Loads the stored remote photo only outside globalSetup and only when no local bitmap, no
        // picked file and no running image job exist, so a freshly picked photo is never replaced.
        if ((mSelectedType.equals(eSetupType.globalProfile) || mSelectedType.equals(eSetupType.conventionProfile) || mSelectedType.equals(eSetupType.conventionSetup)) && mBitImage == null && mOutputFileUri == null && Utils.hasContent(mData.getPerson().getFotoPath()) && !mImageOperationsRunning) {
            Glide.with(this).asBitmap().load(mData.getPerson().getFotoPath()).apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate().dontTransform()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mBitImage = resource;
                    updateImage();
                }
            });
        } else {
            // Otherwise shows whatever state exists: progress, the held bitmap or the placeholder.
            updateImage();
        }

        imgLayout.setContentDescription("Profilbild bearbeiten");
        imgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens here only when the helper reports the permissions as available;
                // the remove option is offered only while a bitmap is shown.
                if(mPermissionHelper.requestExternalStorageAndCamera(SetupProfileFragment.this)){
                    imageDialog(true, true, (mBitImage != null ? true: false));
                } else {
                    Log.d(TAG, "Camera and write external storage permissions denied");
                }
            }
        });

        mLayout.findViewById(R.id.nextButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());

        // The condition reduces to conventionSetup with matchmaking on and no SAML login; only
        // then is the label "next", because the tags screen follows, and in every other case it is
        // "save".
        if(mSelectedType.equals(eSetupType.conventionSetup) && (!mSelectedType.equals(eSetupType.conventionSetup) || GlobalPreferences.getInstance().getMatchmakingEnabled())
         && !mSAML) {
            mNextButton.setText(L.get(LKey.GENERAL_BTN_NEXT));
        } else {
            mNextButton.setText(L.get(LKey.GENERAL_BTN_SAVE));
        }

        // Checks run in order: username, mail, then the two social URLs. All share one message, so
        // a later failure replaces an earlier one. Example: an empty username plus a bad URL
        // colors both fields but shows only the URL message.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideError();
                String emailErrorText = "";


                // check if username is valid
                if (mUsernameInput != null) {
                    // Error coloring is cleared first, so fields fixed since the last tap lose
                    // their red state.
                    mUsernameInput.setErrorColor(false);
                    if (mUsernameInput.getInputText().trim().isEmpty()) {
                        mUsernameInput.setErrorColor(true);
                        emailErrorText = L.get(LKey.USER_ALERT_MSG_USERNAME_EMPTY);
                    }else if (!Utils.validateUsername(mUsernameInput.getInputText().trim())) {
                        mUsernameInput.setErrorColor(true);
                        emailErrorText = L.get(LKey.USER_ALERT_MSG_USERNAME_INVALID);
                    }
                }

                // check if mail is valid
                if (mMailInput != null) {
                    mMailInput.setErrorColor(false);

                    // Mail is checked only when the username passed; a non-empty string from
                    // emailErrorHandling means the mail failed.
                    if (emailErrorText.isEmpty()) {
                        emailErrorText = emailErrorHandling(mMailInput.getInputText());
                    }
                    if (!emailErrorText.isEmpty()) {
                        mMailInput.setErrorColor(true);
                    }
                }

                // check if xing url is valid
                if (mXingInput != null) {
                    mXingInput.setErrorColor(false);
                    // An empty URL is allowed; a non-empty one must match the whole pattern.
                    if (!mXingInput.getProfileUrl().isEmpty()
                            && !xingRegex.matcher(mXingInput.getProfileUrl()).matches()) {

                            emailErrorText = L.get(LKey.USER_LBL_INVALID_URL);
                            mXingInput.setErrorColor(true);

                    }
                }

                // check if linked in url is valid
                if (mLinkedInInput != null) {
                    mLinkedInInput.setErrorColor(false);
                    if (!mLinkedInInput.getProfileUrl().isEmpty()
                            && !linkedInRegex.matcher(mLinkedInInput.getProfileUrl()).matches()) {
                            emailErrorText = L.get(LKey.USER_LBL_INVALID_URL);
                            mLinkedInInput.setErrorColor(true);
                    }
                }


                // validation of all fields successful or not
                if (!emailErrorText.isEmpty()) {
                    showError(emailErrorText);
                } else {
                    // With matchmaking on, convention setup does not save here: the data, with the
                    // image path if one was picked, goes to the tags screen, which continues the
                    // setup.
                    if(mSelectedType.equals(eSetupType.conventionSetup) && GlobalPreferences.getInstance().getMatchmakingEnabled()) {
                        // store changed image locally in the profile data
                        if(mImageChanged) {
                            // The id 0 is passed together with the picture path or "" and the
                            // changed flag, the same call the save path below makes.
                            mData.updateUserProfile(0, mOutputFileUri == null ? "" : mOutputFileUri.getPath(), mImageChanged);
                        }

                        // change to static matchmaking fragment
                        SetupConventionTags setupConventionInterests = new SetupConventionTags(mData);
                        mViewController.changeFragment(setupConventionInterests, false, true);
                    } else {
                        // email with token passed
                        if (mToken != null) {
                            mData.getUserProfile().setPersonEmail(mRegisteredMail + ";" + mToken);
                        } else {
                            // mail from input
                            if(mMailInput != null) {
                                mData.getUserProfile().setPersonEmail(mMailInput.getInputText());
                            }
                        }

                        if(mUsernameInput != null) {
                            // The username is saved trimmed, the same form that was validated
                            // above.
                            mData.getUserProfile().setUsername(mUsernameInput.getInputText().trim());
                        }

                        // saving changed information
                        if(mImageChanged) {
                            // Without a pick or removal the profile keeps its stored picture,
                            // because this call is skipped.
                            mData.updateUserProfile(0, mOutputFileUri == null ? "" : mOutputFileUri.getPath(), mImageChanged);
                        }

                        // password set?
                        if (mPassword != null && !mPassword.isEmpty())
                        {
                            // set account pw with what was stored in local variable
                            mData.getUserProfile().setPassword(mPassword);
                            // The password is sent only when a non-empty one was passed from the
                            // password screen.
                            mData.getUserProfile().setPasswordConfirm(mPassword);
                        }

                        // before saving/closing
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // Hides the keyboard before the save, since the result may switch screens.
                        imm.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);

                        //save
                        mData.save(new DynamicProfileData.SaveListener() {
                            @Override
                            public void isSaved(int result, PError error) {
                                // The save result is handled on the UI thread because every branch
                                // changes views or fragments.
                                Utils.runInUiThread(() -> {
                                    switch (result) {
                                        // Each result code leads to its own route: success moves
                                        // on, 401 and unknown codes show the generic error, 424
                                        // returns to the password screen and 409 reports a
                                        // username or mail conflict.
                                        case Const.Network.Success: {
                                            reqSuccess();
                                            break;
                                        }
                                        case 401: {
                                            reqError();
                                            break;
                                        }
                                        case 424: {
                                            // Returns to the password screen with the password,
                                            // all inputs and the mode, so that screen can come
                                            // back here with the same state.
                                            Bundle bn = new Bundle();
                                            bn.putString("setupPassword", mPassword);
                                            bn.putStringArrayList("setupInputs", getAllInputs()); //save passed bundles aswell
                                            bn.putInt("profileType", mSelectedType.ordinal());

                                            if (error.getMessage() != null) {
                                                // The password screen gets a message chosen from the
                                                // server message; an unknown message gets the
                                                // general password info text.
                                                switch (error.getMessage()) {
                                                    case "password already used":
                                                        bn.putString("setupErrorPw", L.get(LKey.GENERAL_LBL_PW_ALREADY_USED));
                                                        break;
                                                    case "not dictionary attack safe":
                                                        bn.putString("setupErrorPw", L.get(LKey.GENERAL_LBL_PW_NOT_ALLOWED));
                                                        break;
                                                    default:
                                                        bn.putString("setupErrorPw", L.get(LKey.USER_LBL_PASSWORD_INFO));
                                                        break;
                                                }
                                            }

                                            if (mOutputFileUri != null || mBitImage != null) {
                                                if(mOutputFileUri != null) {
                                                    bn.putString("setupPicture", mOutputFileUri.toString());
                                                }
                                            } else {
                                                bn.putString("setupPicture", "");
                                            }
                                            SetupPasswordFragment newFrag = new SetupPasswordFragment();
                                            newFrag.setArguments(bn);
                                            mViewController.changeFragment(newFrag, false, true, true);
                                            break;
                                        }
                                        case 409: {
                                            if (error != null && error.getMessage() != null) {
                                                if (error.getMessage().equals("username already exists")) {
                                                    // The server suggestion replaces "%@" in the message
                                                    // and is also written into the username field, so a
                                                    // second tap can use it.
                                                    showError(L.get(LKey.USER_ALERT_MSG_USERNAME_TAKEN).replace("%@", error.getSuggestion()));
                                                    if (mUsernameInput != null) {
                                                        mUsernameInput.setInputText(error.getSuggestion());
                                                    }
                                                } else {
                                                    showError(L.get(LKey.USER_ALERT_MSG_MAIL_ALREADY_EXISTS));
                                                }
                                            }
                                            break;
                                        }
                                        default: {
                                            reqError();
                                            break;
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

            }
        });

        // enable next button depending on input status
        isNextPossible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again because onPause removed the listener; a still-running task means the
        // progress view has to be shown again.
        mActivity.setBackButtonListener(this);
        if(mProfileImgTask != null && mProfileImgTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateImage();
        }
    }

    final void showError(String text) {
        // Hides any loading overlay so the message is visible.
        ViewController.hideLoadingScreen();

        // The first call fills and shows the label; while it is shown, later calls replace the
        // text only when it is non-empty.
        if (!mIsErrorLabelVisible) {
            mIsErrorLabelVisible = true;
            mErrorLabel.setText(text);
            mErrorLabel.setTypeface(TypeFaces.mBold);
            mErrorLabel.setVisibility(View.VISIBLE);
            AccessibilityHelper.Companion.requestFocus(mErrorLabel);
        } else {
            if (!text.isEmpty()) {
                mErrorLabel.setText(text);
            }
        }

        // Focus moves to the label so accessibility services read the message out.
        AccessibilityHelper.Companion.requestFocus(mErrorLabel);
    }

    final void hideError() {
        // Does nothing when no error is shown, so it is cheap to call before each validation.
        if (mIsErrorLabelVisible) {
            mIsErrorLabelVisible = false;
            mErrorLabel.setText("");
            mErrorLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the next button when every field tagged "true" has content. In the profile modes an
     * edit is needed too. Example: an unchanged globalProfile form with all required fields filled
     * stays disabled, while globalSetup is enabled.
     */
    private void isNextPossible() {
        boolean valid = true;
        for (int i = 0; i < mDynamicFieldContainer.getChildCount(); i++) {
            // Stops at the first empty required field, since one is enough to disable the button.
            if(!valid) break;
            View child = mDynamicFieldContainer.getChildAt(i);

            // Only profile text fields are checked; social fields are never required here.
            if (child instanceof MeaProfileEditTextView) {
                if (child.getTag().equals("true")) { // is required
                    if (!Utils.hasContent(((MeaProfileEditTextView) child).getInputView().getText().toString())) { // is empty
                        valid = false;
                    }
                }
            }
        }

        if (valid && (mSomethingChanged || mSelectedType.equals(eSetupType.conventionSetup) || mSelectedType.equals(eSetupType.globalSetup))) {
            mNextButton.setEnabled(true);
            mNextButton.setAlpha(1);
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setAlpha(0.25f);
        }
    }

    /**
     * Builds a vertical list of up to three options, with camera, gallery and remove each switched
     * on by its own flag.
     */
    private void imageDialog(boolean camera, boolean gallery, boolean remove) {
        //Init
        LinearLayout output = new LinearLayout(mActivity);
        MeaRegularTextView fromCam = new MeaRegularTextView(mActivity);
        MeaRegularTextView fromGalery = new MeaRegularTextView(mActivity);
        MeaRegularTextView deleteImage = new MeaRegularTextView(mActivity);



        // The temporary file is deleted when the camera or gallery is chosen, so the camera writes
        // a fresh file. The same uri also serves as the crop destination for both the camera and
        // the gallery path.
        File file = new File(Environment.getExternalStorageDirectory(), "/mea_temporay_camera_person_photo.png");

        // The width is 200 dp and each option row is 45 dp high.
        output.setLayoutParams(new LinearLayout.LayoutParams((int)Utils.convertDpToPixel(200), LinearLayout.LayoutParams.WRAP_CONTENT)); //XXX: Hard coded width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,(int) Utils.convertDpToPixel(45));

        if (camera) {
            fromCam.setTextColor(mColors.getFontColor());
            fromCam.setText(getResources().getString(R.string.from_camera));
            fromCam.setLayoutParams(params);
            fromCam.disableColorChange();
            fromCam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent chooserIntent;
                    // Deleting the old temp file makes the camera write a fresh one at the same
                    // path.
                    if (file.exists()) {
                        file.delete();
                    }
                    mOutputFileUri = Uri.fromFile(file);
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full image to this uri, and the result arrives in
                    // onActivityResult with no data, which is how that method tells camera from
                    // gallery.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                    chooserIntent = Intent.createChooser(captureIntent, "");
                    // Started on the activity, which forwards the result to this fragment because
                    // of the registration in onStart.
                    mActivity.startActivityForResult(chooserIntent, Const.IMAGE_PICKER_SELECT);

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Set as soon as the source is picked; a cancelled pick later clears the
                    // bitmap but does not reset this flag.
                    mImageChanged = true;
                }
            });
            output.addView(fromCam);
        }

        if (gallery){
            fromGalery.setTextColor(mColors.getFontColor());
            fromGalery.setText(getResources().getString(R.string.from_gallery));
            //Use the same params
            fromGalery.setLayoutParams(params);
            fromGalery.disableColorChange();
            fromGalery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Before KitKat the media store picker is used; from KitKat on a document
                    // picker limited to openable images is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                    }

                    if (file.exists()) {
                        file.delete();
                    }
                    // The temp file uri becomes the crop destination for the picked gallery image.
                    mOutputFileUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                    mActivity.startActivityForResult(intent, Const.IMAGE_PICKER_SELECT);


                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mImageChanged = true;
                }
            });
            output.addView(fromGalery);
        }

        if (remove) {
            deleteImage.setTextColor(mColors.getFontColor());
            deleteImage.setText(getResources().getString(R.string.delete_image));
            //Use the same params
            deleteImage.setLayoutParams(params);
            deleteImage.disableColorChange();
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing both the bitmap and the uri makes updateImage show the placeholder
                    // and makes the save send an empty picture path.
                    mBitImage = null;
                    mOutputFileUri = null;

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    updateImage();
                    mImageChanged = true;
                }
            });
            output.addView(deleteImage);
        }

        output.setOrientation(LinearLayout.VERTICAL);

        //Create Dialog with above content
        MeaDialogHelper meaDialogHelper = MeaDialogHelper.get();
        // Title and content are set on the shared helper before createDialog builds the dialog
        // from them.
        meaDialogHelper.setTitle(getResources().getString(R.string.choose_image))
                .setContentView(output);
        mDialog = MeaDialogHelper.createDialog(null);
        mDialog.show();
    }

    public void updateImage() {
        ProgressBar progressBar =  mLayout.findViewById(R.id.loadingProgressCircle);
        MeaRegularTextView loadingText =  mLayout.findViewById(R.id.loadingText);
        RoundedImageViewGlide userImg = mLayout.findViewById(R.id.userImage);

        // While an image job runs, the photo is hidden and a progress circle and text in the link
        // color are shown instead.
        if(mImageOperationsRunning) {
            userImg.setVisibility((View.INVISIBLE));
            progressBar.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            loadingText.setTextColor(mColors.getCorporateLinkColor());
            progressBar.setVisibility((View.VISIBLE));
            loadingText.setVisibility((View.VISIBLE));
        } else {
            progressBar.setVisibility((View.GONE));
            loadingText.setVisibility((View.GONE));

            if(mBitImage == null) {
                // An empty load with a placeholder shows the placeholder drawable, or the held
                // bitmap as a drawable, without starting a real download.
                MeaGlide.with(this).load("").apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate()).into(userImg);
            } else {
                MeaGlide.with(this).load("").apply(new RequestOptions().placeholder(new BitmapDrawable(mActivity.getResources(), mBitImage)).dontAnimate()).into(userImg);
            }
            userImg.setVisibility(View.VISIBLE);
        }
    }

    final void reqSuccess() {
        //when in new setup
        if (mSelectedType.equals(eSetupType.globalSetup)) {
            // load conventions and move to conventions list if necessary
            final boolean enteredLocally = !ConventionQueries.getInstance().getConventionList().isEmpty()
                    && !(UserManager.INSTANCE.isLoggedIn() && mGlobalPreferences.isTwoFactorAuthEnabled() && !Utils.hasContent(UserPreferences.INSTANCE.getProfile().getMobile()) && UserPreferences.INSTANCE.getProfile().getProviderId() == null);
            // The fetch runs in every case; its callback acts only when the local shortcut was not
            // taken, and then either opens two-factor setup or enters a convention.
            ConventionController.INSTANCE.fetchConventions((conventions) -> {
                // The mode is checked again inside the callback before any navigation.
                if (mSelectedType.equals(eSetupType.globalSetup) && !enteredLocally) {
                    if(UserManager.INSTANCE.isLoggedIn() && mGlobalPreferences.isTwoFactorAuthEnabled() && !Utils.hasContent(UserPreferences.INSTANCE.getProfile().getMobile()) && UserPreferences.INSTANCE.getProfile().getProviderId() == null) {
                        Setup2FAFragment frag = new Setup2FAFragment();
                        mViewController.changeFragment(frag, false, true);
                    } else {
                        EnterConventionHelper.INSTANCE.enterConvention();
                    }
                }
                return null;
            });
            // If conventions are already stored locally and no two-factor setup is due, a
            // convention is entered at once, without waiting for the fetch. The fetch callback
            // then does nothing.
            if(enteredLocally) {
                EnterConventionHelper.INSTANCE.enterConvention();
            }
        }
        //In case of convention setup
        else if (mSelectedType.equals(eSetupType.conventionSetup)) {
            // Convention setup without matchmaking ends on the dashboard after a successful save.
            DashboardFragment frag = new DashboardFragment();
            mViewController.changeFragment(frag, false, false);

        } else {
            // Marks the profile as saved and clears the change flag so the back step below leaves
            // without the unsaved-changes dialog.
            mSaved = true;
            mSomethingChanged = false;

            // display name change
            MainMenuFragment.getInstance().updateProfileInformation();

            // leave the profile
            backButtonPressed();
        }
    }

    final void reqError() {
        // Any error from the save ends the loading overlay and shows the generic setup message.
        ViewController.hideLoadingScreen();
        showError(L.get(LKey.USER_ALERT_MSG_SETUP_NOT_AVAILABLE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permissions start as granted, so one missing from the results counts as granted.
        // Example: a result with only CAMERA granted opens the full dialog.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        // Initial
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        // Fill with results
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        // Check for CAMERA and WRITE_EXTERNAL_STORAGE
        Boolean cameraPermission = perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        Boolean externalPermission = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Both granted gives the full dialog; only storage granted gives the dialog without the
        // camera option; a missing camera or storage grant otherwise gives a hint.
        if (cameraPermission && externalPermission) {
            imageDialog(true, true, (mBitImage != null ? true : false));
        }
        else if(cameraPermission && !externalPermission ) {
            // When Android gives no rationale, such as after a permanent denial, a snackbar offers
            // the app settings; otherwise a short toast explains the denial.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar snackbar = Snackbar.make(getView(), R.string.permission_external_explanation, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.permission_to_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                    }
                });
                snackbar.show();
            } else {
                Toast.makeText(mActivity, R.string.permission_external_deny, Toast.LENGTH_SHORT).show();
            }
        }
        else if(!cameraPermission && externalPermission) {
            imageDialog(false, true, (mBitImage != null ? true : false));
        }
        else {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Snackbar snackbar = Snackbar.make(getView(), R.string.permission_camera_explanation, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.permission_to_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                    }
                });
                snackbar.show();
            } else {
                Toast.makeText(mActivity, R.string.permission_camera_deny, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult((requestCode),(resultCode),(data));

        // load image on result
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case (Const.IMAGE_PICKER_SELECT): {
                    try {
                        // The old bitmap is dropped and the progress view is started before the
                        // new image is processed.
                        mBitImage = null;
                        mImageOperationsRunning = true;

                        // A camera capture returns no data uri because it wrote to mOutputFileUri;
                        // the task then rotates the file and starts the crop screen.
                        if (data == null || data.getData() == null) // camera
                        {
                            mProfileImgTask = new ProfileImgTask(false, null);
                            Utils.setSelectingImg(true);
                            mProfileImgTask.execute();
                        } else { // gallery
                            // resolve the real file path
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //Kitkat
                                // From KitKat on the picker gives a content uri, which is turned
                                // into a file uri for the crop source.
                                String realPath = Utils.realFile(data.getData());
                                data.setData(Uri.fromFile(new File(realPath)));
                            }
                            try {
                                mOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
                                // Crops the picked image into the temp file as a square PNG of at
                                // most 512 by 512 pixels; the result comes back as
                                // UCrop.REQUEST_CROP.
                                UCrop.of(data.getData(), mOutputFileUri).withAspectRatio(1, 1).withMaxResultSize(512, 512).withOptions(mOptions).start(mActivity);
                               }
                               catch (Exception e) {
                                e.printStackTrace();
                                // If the crop screen cannot start, the progress view is stopped so
                                // the user is not left waiting.
                                mImageOperationsRunning = false;
                                updateImage();
                            }
                        }

                    } catch (Exception exp) {
                        Log.e(TAG, "*** Error During Image Loading ***");
                        mBitImage = null;
                        mImageOperationsRunning = false;
                        updateImage();
                    }
                    break;
                }
                case (UCrop.REQUEST_CROP): {
                    try {
                        mBitImage = null;
                        // The crop result is already in mOutputFileUri, so the task only decodes
                        // it and refreshes the preview.
                        mProfileImgTask = new ProfileImgTask(true, null);
                        Utils.setSelectingImg(true);
                        mProfileImgTask.execute();
                    } catch (Exception exp) {
                        Log.e(TAG, "*** Error During Image Loading ***");
                        mBitImage = null;
                    }
                    break;
                }
            }
        }
        else {
            try {
                mImageOperationsRunning = false;
                mBitImage = null;
                // With mBitImage now null the preview falls back to the placeholder, even if a
                // photo was shown before the pick.
                updateImage();
            } catch (Exception exp) {
                Log.e(TAG, "*** Error During Image Loading ***");
                mBitImage = null;
            }
        }
    }

    @Override
    public void backButtonPressed() {
        // return to welcome screen because no user is logged in
        if (mSAML) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            alertDialog.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
            alertDialog
                .setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
                .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(UserManager.INSTANCE.isLoggedIn()) {
                            UserManager.INSTANCE.logout();
                        }
                        mViewController.changeFragment(new SplashscreenGlobalFragment(), false, false, false);
                    }
                })
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }

        // return to password setup fragment
        else if (mSelectedType.equals(eSetupType.globalSetup)) {
            // Initial setup goes back to the password screen with the password, the inputs and the
            // picture, using the same picture rule as the 424 save result.
            Bundle bn = new Bundle();
            bn.putString("setupPassword", mPassword);
            bn.putStringArrayList("setupInputs", getAllInputs()); //save passed bundles aswell
            if (mOutputFileUri != null || mBitImage != null) {
                if(mOutputFileUri != null) {
                    bn.putString("setupPicture", mOutputFileUri.toString());
                }
            } else {
                bn.putString("setupPicture", "");
            }
            SetupPasswordFragment frag = new SetupPasswordFragment();
            frag.setArguments(bn);
            mViewController.changeFragment(frag, false, true, true);
        }

        // go back to privacy settings fragment
        else if (mSelectedType.equals(eSetupType.conventionSetup)) {
            // Convention setup goes back to the privacy screen with the current flag values.
            Bundle bn = new Bundle();

            bn.putBoolean("emaiLFlag", mEmailFlag);
            bn.putBoolean("chatFlag", mChatFlag);
            bn.putBoolean("visibleFlag", mVisibleFlag);

            SetupConventionPrivacy frag = new SetupConventionPrivacy();

            frag.setArguments(bn);
            mViewController.changeFragment(frag, false, true, true);
        }

        // ask before discarding unsaved changes
        else {
            // The profile modes ask only when there are unsaved changes; the listener is removed
            // before handleBackButton so this fragment no longer intercepts back presses.
            if(!mSaved && mSomethingChanged) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
                alertDialog
                        .setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
                        .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mActivity.removeBackButtonListener(SetupProfileFragment.this);
                                handleBackButton();
                            }
                        })
                        .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                mActivity.removeBackButtonListener(this);
                handleBackButton();
            }
        }
    }

    /**
     * Collects profile field text and social URLs in container order, which is the order onStart
     * reads back through cacheCount.
     */
    final ArrayList<String> getAllInputs() {

        ArrayList<String> output = new ArrayList<>();
        for (int i = 0; i < mDynamicFieldContainer.getChildCount(); i++) {

            View child = mDynamicFieldContainer.getChildAt(i);

            if (child instanceof MeaProfileEditTextView) {
                output.add(((MeaProfileEditTextView)child).getInputView().getText().toString());
            }

            if (child instanceof MeaSocialEditTextView) {
                output.add(((MeaSocialEditTextView)child).getProfileUrl());
            }
        }
        return output;
    }

    @Override public void onPause() {
        // The back listener is removed while paused, and onStart and onResume register it again. The inputs
        // are saved here so that onStart can restore them by position.
        mActivity.removeBackButtonListener(this);

        // The arguments may have left the cache null, so a list is created before it is refilled.
        if(mInputCache == null) {
            mInputCache = new ArrayList<>();
        }

        mInputCache.clear();
        mInputCache.addAll(getAllInputs());
        super.onPause();
    }

    @Override public void onDestroy() {
        // Stops the activity from forwarding further results to this destroyed fragment.
        mActivity.setFragmentForCustomActivityResult(null);
        super.onDestroy();
    }

    @Override
    public String getName() {
        // No name is stored; setName ignores its argument.
        return null;
    }

    @Override
    public void setName(String fragmentName) {

    }

    /**
     * Background image step with two modes: crop mode decodes the cropped file, and load mode
     * prepares a new picture and then starts the crop screen. The bitmap is written on the worker
     * thread and shown on the UI thread in onPostExecute.
     */
    private class ProfileImgTask extends AsyncTask<Void, Void, Void> {

        private static final String TAG = "ProfileImgTask";

        /**
         * Crop mode only decodes; load mode prepares a new picture and then starts the crop screen
         * from onPostExecute.
         */
        private boolean cropTask = false;
        private Intent intGallery = null;

        public ProfileImgTask(boolean cropTask, Intent intent) {
            Log.d(TAG, "ProfileImgTask - crop: " + cropTask);
            this.cropTask = cropTask;
            intGallery = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the work, so the progress state is set before the work
            // starts.
            mImageOperationsRunning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Created for each run; it is only used on the gallery-intent branch.
            GalleryAccess galleryAccess = new GalleryAccess(mActivity);

            if (cropTask) { // on crop
                if(mOutputFileUri != null) {
                    try {
                        // BitmapFactory.decodeFile returns null for a missing or unreadable file,
                        // which leaves the placeholder in the preview.
                        mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            } else { //Load new image
                // A gallery intent with data is loaded through GalleryAccess; otherwise the camera
                // file at mOutputFileUri is used.
                if (intGallery != null && intGallery.getData() != null) { // gallery
                    try {
                        mBitImage = galleryAccess.loadBitmap(intGallery, -1);
                    } catch (Exception exp) {
                        Log.e(TAG, "error while load from gallery");
                    }
                } else {
                    if (mOutputFileUri != null) { // camera
                        try {
                            mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());
                            // The camera image is rotated and, when that gives a bitmap, written
                            // back as PNG at quality 100, so the crop screen reads the upright
                            // version.
                            Bitmap bitmap = Utils.rotateImage(mOutputFileUri.getEncodedPath(), mBitImage);
                            if (bitmap != null) {
                                mBitImage = bitmap;
                                FileOutputStream out = new FileOutputStream(mOutputFileUri.getEncodedPath());
                                try {
                                    mBitImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                } finally {
                                    // Closed in finally so the file stream is released even when
                                    // compress or flush throws.
                                    out.close();
                                }
                            }

                        } catch (Exception exp) {
                            Log.e(TAG, "error while prepare image from cam");
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears the running flag, so updateImage no longer shows progress.
            mImageOperationsRunning = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            // In load mode the next step is the crop screen, reading and writing the same temp
            // file; the running flag stays set until the crop result is decoded.
            if (!cropTask) {
                try {
                    UCrop.of(mOutputFileUri, mOutputFileUri).withOptions(mOptions).withAspectRatio(1, 1).withMaxResultSize(512, 512).start(mActivity);
                } catch (Exception exp) {
                    Log.e(TAG,"error while trying to prepare crop intent");
                    mImageOperationsRunning = false;
                    updateImage();
                }
            } else {
                // Crop mode ends the chain: it clears the selecting flag set before execute, stops
                // the progress and shows the new bitmap.
                Utils.setSelectingImg(false);
                mImageOperationsRunning = false;
                updateImage();
            }
        }

    }

    static final Pattern linkedInRegex = Pattern.compile("http(s)?:\\/\\/([w]{3}\\.)?linkedin\\.com\\/in\\/([a-zA-Z0-9-]{5,30})\\/?");
    static final Pattern xingRegex = Pattern.compile("http(s)?:\\/\\/([w]{3}\\.)?xing\\.com\\/profile\\/([a-zA-Z0-9-_]*)\\/?");

}
