/*
 * Runs the global start screen: it shows a cached background image or a pulsing placeholder,
 * fetches global versions and configuration, and opens a slide-in login mask with login, guest,
 * registration, imprint, language and SAML provider controls. A tap on the screen routes by
 * session state: it opens the mask, restores a stored session, sends the user to profile or
 * password setup, or fetches conventions and enters one. The static scaled bitmap, the loginOpen
 * flag and mLeavedFragment are shared by these paths. mLeavedFragment decides whether onStart runs
 * the network fetch and measures the mask. Pending setup deep links are resolved after a language
 * is chosen and the config reloads. A finished file download redraws the view when the cached
 * image or its position has changed.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.FCMController;
import net.caldetra.mea.controll.LanguageController;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.controll.refac.ConfigController;
import net.caldetra.mea.controll.refac.FileDownloadController;
import net.caldetra.mea.controll.refac.FileDownloadListener;
import net.caldetra.mea.controll.refac.TokenController;
import net.caldetra.mea.controll.refac.VersionController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.model.greenDao.SAML;
import net.caldetra.mea.model.greenDao.SAMLDao;
import net.caldetra.mea.model.refac.general.register.TokenValidationRequest;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.LanguageDialogHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.SplashscreenImageHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.convention.ConventionController;

/**
 * Registers itself as the FileDownloadController listener in onStart and unregisters in onPause,
 * so fileDownloadIsFinished only arrives while the fragment is started.
 */
public class SplashscreenGlobalFragment extends MeaFragment implements FileDownloadListener {
    private static final String TAG = "SplashscreenGlobalFragment";

    //Layout
    private View mSplashscreenLayout;

    //Controls
    private TextView mGettingStartedText;
    /**
     * Holds the bitmap as read from the cache or as scaled for the screen; after scaling it is the
     * same object as mBackgroundBitmapScaled.
     */
    private Bitmap mBackgroundBitmap;
    /**
     * Static, so a later instance can show the already scaled image without reading the file
     * again; onDestroyView and each successful convention fetch set it back to null.
     */
    public static Bitmap mBackgroundBitmapScaled;
    /**
     * Hash of the splash image preference that is shown, compared in fileDownloadIsFinished;
     * starting at 0, a redraw happens whenever a non-zero hash arrives, and the
     * mAlreadyInitialized check also catches the first download.
     */
    private Integer mOldBgHash = 0;

    //Data

    private Boolean mLeavedFragment;
    /**
     * Created on the first animateText call and reused, so onPause can cancel the same delayed
     * runnable.
     */
    private Handler mDisplayTextHandler;
    private Runnable mDisplayTextRunnable;
    /**
     * Set false in onCreateView and true by initializeView; lets fileDownloadIsFinished draw the
     * view once even when the image preference has not changed.
     */
    private Boolean mAlreadyInitialized;
    /**
     * True while the login mask is shown; every mask button checks and clears it, so a tap during
     * or after the closing animation does nothing.
     */
    private Boolean loginOpen;
    /**
     * Splash position preference at the last draw; compared with TextUtils.equals because it
     * starts as null.
     */
    private String mOldPosition;
    private RelativeLayout loginMask;
    private ImageView loginMaskMeaLogo;
    private LinearLayout languageContainer;
    private TextView mInfoText;

    private String mName;
    /**
     * Set by the constructor when returning from a SAML web login; initializeView then fires one
     * synthetic tap on the layout and clears it.
     */
    private boolean mBackFromSaml = false;

    /**
     * Pixel height of the login mask, measured once in onStart before the mask is hidden;
     * openLoginMask uses it as the company logo's bottom padding, and it stays 0 if the
     * measurement never ran.
     */
    private int mLoginMaskHeight;
    private View mLoginMaskView;

    /**
     * Created in onStart and attached in initializeView, so initializeView must not run before
     * onStart or the layout gets a null listener.
     */
    private View.OnClickListener splashScreenOnClick;

    public SplashscreenGlobalFragment() {

    }

    /**
     * Marks the fragment as left, so onStart skips the version and config fetch and the mask
     * measurement, and initializeView opens the mask at once when no user is logged in.
     */
    public SplashscreenGlobalFragment(boolean backFromSaml) {
        this.mBackFromSaml = backFromSaml;
        this.mLeavedFragment = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mSplashscreenLayout = inflater.inflate(R.layout.splashscreen, container, false);

        //Controlls
        mGettingStartedText = mSplashscreenLayout.findViewById(R.id.gettingStarted);
        mInfoText = mSplashscreenLayout.findViewById(R.id.splashscreenInfoText);

        //Data
        mAlreadyInitialized = false;
        loginOpen = false;

        // An argument, when present, overrides the constructor value; a missing "leaved" key reads
        // as false, which also skips the fetch in onStart because only null triggers it.
        if (getArguments() != null) {
            mLeavedFragment = getArguments().getBoolean("leaved");
        }

        // From Android M on, translucent status bar drawing is turned off and the system UI is
        // made visible again, so the screen does not draw under a see-through bar set by an
        // earlier screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Window window = Controller.getInstance().getCurrentActivity().getWindow();

            // clear FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Pan mode moves the window when the keyboard opens instead of resizing it, which would
        // shrink the full-screen background.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Turns off parent colouring before the explicit call below, so the superclass call uses
        // these colours.
        allowColoringStatusBarByParent = false;
        super.coloringStatusBar(Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);

        return mSplashscreenLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Pairs with the removal in onPause.
        FileDownloadController.INSTANCE.setFileDownloadListener(this);

        splashScreenOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty session identifier means no stored session; a non-empty one can be
                // restored.
                String sessionIdentifier = UserPreferences.INSTANCE.getSessionIdentifier();

                // Branch one: no user and no stored session, so the first tap opens the login
                // mask; loginOpen blocks a second opening while it is shown.
                if (!loginOpen && !UserManager.INSTANCE.isLoggedIn() && sessionIdentifier.equals("")) {
                    loginOpen = true;
                    openLoginMask();
                } else if (UserManager.INSTANCE.isLoggedIn()) {
                    if (!UserPreferences.INSTANCE.getProfile().getNeedGlobalSetup()) {
                        makeConventionRequest();
                    } else {
                        if (UserPreferences.INSTANCE.getProfile().getProviderId() == null) {
                            mViewController.changeFragment(new SetupPasswordFragment(), false, true);
                        } else {
                            Bundle conData = new Bundle();
                            conData.putBoolean("fromSAML", true);
                            SetupProfileFragment setupProfileFragment = new SetupProfileFragment();
                            setupProfileFragment.setArguments(conData);
                            mViewController.changeFragment(setupProfileFragment, false, true);
                        }
                    }
                } else if (!sessionIdentifier.equals("")) {
                    if (UserManager.INSTANCE.restoreLogin()) {
                        if (UserPreferences.INSTANCE.getProfile().getNeedGlobalSetup()) {
                            if (UserPreferences.INSTANCE.getProfile().getProviderId() == null) {
                                mViewController.changeFragment(new SetupPasswordFragment(), false, true);
                            } else {
                                Bundle conData = new Bundle();
                                conData.putBoolean("fromSAML", true);
                                SetupProfileFragment setupProfileFragment = new SetupProfileFragment();
                                setupProfileFragment.setArguments(conData);
                                mViewController.changeFragment(setupProfileFragment, false, true);
                            }
                        } else if (mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                            showFullIndicator("");
                            makeConventionRequest();
                        }
                    } else {
                        mGlobalPreferences.clearConventionHistory();
                        mGlobalPreferences.setCurrentConvention("");
                    }
                }
            }
        };

        // The cache file name is the hash code of the image preference string, so a changed
        // preference points to a different file.
        mBackgroundBitmap = ImageLoader.loadBitmap(AppSettings.rootDir + "/CachedPictures/" + mGlobalPreferences.getSplashscreenImage().hashCode());

        // With the literal string "null" or no cached file, a pulsing placeholder and the download
        // message are shown instead of drawing the view; the view is drawn later by
        // fileDownloadIsFinished, because mAlreadyInitialized is still false.
        if (mGlobalPreferences.getSplashscreenImage().equals("null") || mBackgroundBitmap == null) {
            //show loading animation
            Animation textAnimation = new AlphaAnimation(1.0f, 0.5f);
            // 700 ms from full to half opacity, then reversed without end, gives a 1.4 s pulse.
            textAnimation.setDuration(700);
            textAnimation.setRepeatMode(Animation.REVERSE);
            textAnimation.setRepeatCount(Animation.INFINITE);

            View loadingImage = mSplashscreenLayout.findViewById(R.id.splashscreenImage);

            loadingImage.startAnimation(textAnimation);
            mInfoText.setText(getResources().getText(R.string.downloadConfiguration) + "\n" + getResources().getText(R.string.configurationText));
            mInfoText.setVisibility(View.VISIBLE);
        } else {
            initializeView();
        }

        // The side menu stays disabled on the start screen.
        mViewController.setSlideOutMenuEnabled(false);

        // Only a fresh start with mLeavedFragment still null fetches versions and config and
        // measures the mask; returns from other screens skip both.
        if (mLeavedFragment == null) {
            showSmallSpinner();

            // Config is fetched only after the version fetch succeeds; the error callback ignores
            // the error, so on failure the small spinner started above stays until onPause.
            VersionController.INSTANCE.fetchGlobalVersions(
                    versionResponse -> {
                        ConfigController.INSTANCE.fetchGlobalConfig(
                                confResponse -> {
                                    // The callback can arrive after the fragment is detached, when
                                    // getResources would fail, so the text update is guarded; the
                                    // language steps below still run.
                                    if (getActivity() != null && isAdded()) {
                                        mInfoText.setText(getResources().getText(R.string.downloadImage) + "\n" + getResources().getText(R.string.configurationText));
                                    }

                                    // When no language is chosen yet, a preselected global
                                    // language is applied; a real change reloads the config, which
                                    // also handles any pending setup link.
                                    if (!mGlobalPreferences.isLanguageSelected("")) {
                                        Languages language = LanguageQueries.getInstance().getGlobalLanguagePreSelect();
                                        if (language != null) {
                                            if (LanguageController.selectLanguage(language)) {
                                                reloadConfig();
                                            } else if (!mGlobalPreferences.getDeeplinkSetup().isEmpty()) {
                                                // the language is chosen without a change, so no reloadConfig runs the pending setup link
                                                onDeeplinkSetup();
                                            }
                                        }
                                    }

                                    return null;
                                }
                        );
                        return null;
                    },
                    integer -> {
                        return null;
                    }
            );

            // Mask height is read on the first global layout, when its size is known, and the
            // listener removes itself so this runs once; the mask is then hidden until
            // openLoginMask shows it.
            mLoginMaskView = this.getView().findViewById(R.id.loginMaskLayout);
            ViewTreeObserver vto = mLoginMaskView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mLoginMaskHeight = mLoginMaskView.getHeight();
                            // At this point the layout is complete and the
                            // dimensions of myView and any child views are known.
                            mLoginMaskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            mLoginMaskView.setVisibility(View.GONE);
                        }
                    }
            );
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Draws the background and SAML provider buttons and attaches the tap listener; reloadConfig
     * and fileDownloadIsFinished call it again, so each step must allow repeats, for example the
     * SAML container is emptied before it is refilled.
     */
    public void initializeView() {
        mPiwikTracker.trackScreenView("splashscreen", null, mActivity.getApplicationContext());

        mAlreadyInitialized = true;

        final ImageView mSplashscreenImage = mSplashscreenLayout.findViewById(R.id.splashscreenImage);

        mSplashscreenLayout.setOnClickListener(splashScreenOnClick);

        //Use Bitmap if already loaded from previous call
        if (mBackgroundBitmapScaled != null) {
            // The scaled bitmap from an earlier instance is reused, so no file read or scaling is
            // done.
            mSplashscreenImage.setImageBitmap(mBackgroundBitmapScaled);
            // A fragment that was left and returned to, with no user logged in, opens the mask at
            // once so the user need not tap again.
            if (mLeavedFragment != null && mLeavedFragment && !UserManager.INSTANCE.isLoggedIn()) {
                loginOpen = true;
                openLoginMask();
            }
            // Schedules the "getting started" text: visible after 3 s, pulsing after 6 s more.
            animateText(true);
        } else if (!mGlobalPreferences.getSplashscreenImage().isEmpty()) {

            // The large loader receives the screen size, so the bitmap read from the cache is
            // sized for this screen.
            mBackgroundBitmap = ImageLoader.loadLargeBitmap(AppSettings.rootDir + "/CachedPictures/" + "/" + mGlobalPreferences.getSplashscreenImage().hashCode(), AppSettings.screenHeight, AppSettings.screenWidth);

            if (mBackgroundBitmap != null) {
                // Recording the hash and position here lets fileDownloadIsFinished skip a redraw
                // when neither has changed.
                mOldBgHash = mGlobalPreferences.getSplashscreenImage().hashCode();
                mOldPosition = mGlobalPreferences.getSplashscreenPosition();
                // An image larger than the screen in either dimension is placed by
                // SplashscreenImageHelper; a smaller one is stretched to the full width and the
                // screen height minus the status bar.
                if (mBackgroundBitmap.getWidth() > AppSettings.screenWidth ||
                        mBackgroundBitmap.getHeight() > AppSettings.screenHeight) {
                    mBackgroundBitmap = SplashscreenImageHelper.placeSplashscreen(mActivity, mBackgroundBitmap);
                } else {
                    // detect status bar height
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int softKeyHeight = 0;
                    // The identifier lookup returns 0 when the dimension is missing; the height
                    // then stays 0 and the image gets the full screen height.
                    if (resourceId > 0) {
                        softKeyHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                    // Example: a 1920 px screen with a 63 px status bar gives a 1857 px image
                    // height.
                    int splashHeight = AppSettings.screenHeight - softKeyHeight;
                    mSplashscreenImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    mBackgroundBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, AppSettings.screenWidth, splashHeight, true);
                }

                mBackgroundBitmapScaled = mBackgroundBitmap;
                mSplashscreenImage.clearAnimation();
                mSplashscreenImage.setImageBitmap(mBackgroundBitmap);
                if (mLeavedFragment != null && mLeavedFragment && !UserManager.INSTANCE.isLoggedIn()) {
                    loginOpen = true;
                    openLoginMask();
                }
                animateText(true);
            } else {
                // A non-empty image preference whose file is not cached yet keeps the spinner
                // until the download finishes.
                showSmallSpinner();
            }
        }

        RelativeLayout samlDivider = mSplashscreenLayout.findViewById(R.id.samlDivider);
        MeaRegularTextView samlDividerText = mSplashscreenLayout.findViewById(R.id.samlDividerText);
        LinearLayout samlContainer = mSplashscreenLayout.findViewById(R.id.samlContainer);

        // Providers are shown in ascending Position order.
        final List<SAML> samlDatas = mDaoSession.getSAMLDao().queryBuilder().orderAsc(SAMLDao.Properties.Position).list();

        // The provider row appears only when at least one SAML entry is stored and the provider
        // login setting is on.
        if (samlDatas.size() > 0 && mGlobalPreferences.getLoginProvider()) {
            samlDivider.setVisibility(View.VISIBLE);
            samlDividerText.setTextColor(mColors.getSeparatorColor());
            samlDividerText.setBackgroundColor(mColors.getLighterBackgroundColor());
            samlDividerText.setText(L.get(LKey.SPLASH_LBL_SAML_LOGIN));

            // With normal login off but login required, only the provider buttons remain, so the
            // divider is dropped.
            if (!mGlobalPreferences.getLoginEnabled() && mGlobalPreferences.getLoginRequiredEnabled() && mGlobalPreferences.getLoginProvider()) {
                samlDivider.setVisibility(View.GONE);
            }

            // Cleared first because initializeView can run several times; otherwise buttons would
            // be added twice.
            samlContainer.removeAllViews();

            int count = samlDatas.size();

            int samlButtonWidth = (int) mActivity.getResources().getDimension(R.dimen.splashscreenButtonWidth);
            int samlButtonHeight = (int) Utils.convertDpToPixel(50);

            // On tablets the row wraps its content with 32 dp side margins and keeps the full
            // button width; on phones the width is split by the number of providers.
            if (Utils.isTablet(mActivity)) {
                HorizontalScrollView scrollView = mSplashscreenLayout.findViewById(R.id.samlScrollView);

                ViewGroup.LayoutParams scrollViewParams = scrollView.getLayoutParams();
                scrollViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                RelativeLayout.LayoutParams scrollLayout = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                scrollLayout.setMargins((int) Utils.convertDpToPixel(32), 0, (int) Utils.convertDpToPixel(32), 0);

            } else {
                //Calculate width and margin based on amount of provider
                if (count == 2) {
                    // Integer division runs before the dp value is subtracted. Example: a 300 px
                    // base at 2 px per dp gives 300/2 - 10 = 140 px for two providers and 300/3 -
                    // 14 = 86 px for three or more.
                    samlButtonWidth = (int) (samlButtonWidth / 2 - Utils.convertDpToPixel(5));
                } else if (count >= 3) {
                    samlButtonWidth = (int) (samlButtonWidth / 3 - Utils.convertDpToPixel(7));
                }
            }

            for (int i = 0; i < count; i++) {
                final SAML saml = samlDatas.get(i);

                RelativeLayout samlButton = new RelativeLayout(mActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(samlButtonWidth, samlButtonHeight); // value is in pixels

                // Each button except the last gets a 10 dp right gap, so the row ends flush.
                if (i < (count - 1)) {
                    params.setMargins(0, 0, (int) Utils.convertDpToPixel(10), 0); // value is in pixels
                }

                samlButton.setLayoutParams(params);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    samlButton.setBackground(getResources().getDrawable(R.drawable.button_round_edges));
                } else {
                    samlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_round_edges));
                }

                // The provider colour string must be in a format Color.parseColor accepts, such as
                // "#RRGGBB", and tints the rounded background.
                samlButton.getBackground().setColorFilter(Color.parseColor(saml.getBackgroundColor()), PorterDuff.Mode.SRC_ATOP);

                samlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        // The web view is told to show the terms popup only while the SAML terms
                        // are not accepted.
                        data.putBoolean("showPopup", !GlobalPreferences.getInstance().getSamlTermsAccepted());

                        // The authentication URL is the base URL plus "/authenticate/request/",
                        // the provider id and "/android".
                        WebViewFragment webViewFragment = new WebViewFragment(Endpoints.INSTANCE.getC_BASE_URL() + "/authenticate/request/" + saml.getId() + "/android", true);
                        webViewFragment.setArguments(data);
                        mViewController.changeFragment(webViewFragment, true, true);
                    }
                });

                //If there is no icon add a label instead
                if (Utils.hasContent(saml.getIcon())) {
                    ImageView icon = new ImageView(mActivity);
                    RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsIcon.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    icon.setLayoutParams(paramsIcon);

                    int offset = (int) Utils.convertDpToPixel(5);

                    icon.setPadding(offset, offset, offset, offset);

                    MeaGlide.with(this)
                            .load(Endpoints.INSTANCE.getC_BASE_URL() + saml.getIcon())
                            .apply(new RequestOptions().dontAnimate().dontTransform())
                            .into(icon);
                    samlButton.addView(icon);
                } else {
                    MeaRegularTextView displayName = new MeaRegularTextView(mActivity);
                    RelativeLayout.LayoutParams paramsLabel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsLabel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    displayName.setLayoutParams(paramsLabel);
                    displayName.setText(saml.getDisplayName());
                    displayName.setTextColor(Color.parseColor(saml.getTextColor()));
                    displayName.setTextSize(14);
                    displayName.setTypeface(TypeFaces.mBold);
                    displayName.setEllipsize(TextUtils.TruncateAt.END);
                    displayName.setGravity(4);
                    displayName.setMaxLines(2);
                    samlButton.addView(displayName);
                }

                samlContainer.addView(samlButton);
            }
        } else {
            samlDivider.setVisibility(View.GONE);
            mSplashscreenLayout.findViewById(R.id.samlScrollView).setVisibility(View.GONE);
        }

        // A return from SAML login replays a screen tap once, so the session routing in
        // splashScreenOnClick runs without user input.
        if (mBackFromSaml) {
            mSplashscreenLayout.callOnClick();
            mBackFromSaml = false;
        }
    }

    /**
     * With true it posts the reveal runnable 3 s ahead; with false it cancels a pending reveal and
     * hides the text layout. Both share one handler and runnable.
     */
    private void animateText(boolean on) {
        if (mDisplayTextHandler == null) {
            mDisplayTextHandler = new Handler();
            mDisplayTextRunnable = new Runnable() {
                @Override
                public void run() {
                    Animation textAnimation = new AlphaAnimation(0.0f, 1.0f);
                    textAnimation.setDuration(2000);
                    mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setAnimation(textAnimation);
                    mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setVisibility(View.VISIBLE);

                    // A new handler posts the pulse, so removeCallbacks on mDisplayTextHandler
                    // does not cancel it once the reveal has run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation textAnimation = new AlphaAnimation(1.0f, 0.5f);
                            textAnimation.setDuration(700);
                            textAnimation.setRepeatMode(Animation.REVERSE);
                            textAnimation.setRepeatCount(Animation.INFINITE);
                            mGettingStartedText.startAnimation(textAnimation);
                            AccessibilityHelper.Companion.requestFocus(mGettingStartedText);
                        }
                    }, 6000);
                }
            };
        }

        if (on) {
            mDisplayTextHandler.postDelayed(mDisplayTextRunnable, 3000);
        } else {
            mDisplayTextHandler.removeCallbacks(mDisplayTextRunnable);
            mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up and animates the mask: the panel slides up from below, the shadow fades in, and the
     * logos, close button and language selector drop in from above over 700 ms. Each button acts
     * only while loginOpen is true and clears it before leaving.
     */
    private void openLoginMask() {
        // Disable a11y focus for the loading text
        ViewCompat.setImportantForAccessibility(mGettingStartedText, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

        final Animation animBottomIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animBottomIn.setDuration(700);

        final Animation animTopIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animTopIn.setDuration(700);

        final Animation animFadeIn = new AlphaAnimation(0.0f, 1.0f);
        animFadeIn.setDuration(700);

        loginMask = (RelativeLayout) mSplashscreenLayout.findViewById(R.id.loginMaskLayout);
        final RelativeLayout loginMaskShadow = (RelativeLayout) mSplashscreenLayout.findViewById(R.id.loginMaskShadow);

        final ImageView loginMaskClose = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskCloseButton);
        loginMaskMeaLogo = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskMeaLogo);
        final ImageView loginMaskCompanyLogo = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskCompanyLogo);
        languageContainer = (LinearLayout) mSplashscreenLayout.findViewById(net.caldetra.mea.cfg.R.id.languageContainer);

        // Runs after languageContainer and loginMaskMeaLogo are found, because setLanguageBtn does
        // nothing while either is null.
        setLanguageBtn();

        loginMaskClose.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        loginMask.setVisibility(View.VISIBLE);
        loginMaskShadow.setVisibility(View.VISIBLE);

        loginMask.startAnimation(animBottomIn);
        loginMaskShadow.startAnimation(animFadeIn);
        loginMaskMeaLogo.startAnimation(animTopIn);
        loginMaskClose.startAnimation(animTopIn);
        loginMaskCompanyLogo.startAnimation(animTopIn);
        languageContainer.startAnimation(animTopIn);

        // Closing replays the same animations with a reversing interpolator, so everything moves
        // back the way it came.
        final Interpolator reverseInterpolator = new Utils.ReverseInterpolator();

        loginMaskClose.setContentDescription(L.get(LKey.GENERAL_BTN_CLOSE));
        loginMaskClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginOpen) {
                    animBottomIn.setInterpolator(reverseInterpolator);
                    animTopIn.setInterpolator(reverseInterpolator);
                    animFadeIn.setInterpolator(reverseInterpolator);

                    loginMask.startAnimation(animBottomIn);
                    loginMaskShadow.startAnimation(animFadeIn);
                    loginMaskMeaLogo.startAnimation(animTopIn);
                    loginMaskCompanyLogo.startAnimation(animTopIn);
                    loginMaskClose.startAnimation(animTopIn);
                    languageContainer.startAnimation(animTopIn);

                    // Visibility changes right after the animations start; the running animations
                    // still draw the views until they end.
                    loginMask.setVisibility(View.INVISIBLE);
                    loginMaskShadow.setVisibility(View.GONE);

                    loginOpen = false;

                    // Reenable a11y focus for the loading text
                    ViewCompat.setImportantForAccessibility(mGettingStartedText, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }
        });

        // Hidden by branding settings; its click handler checks the same setting again.
        if (!mGlobalPreferences.getBrandingMeaLogoStart()) {
            loginMaskMeaLogo.setVisibility(View.GONE);
        }

        loginMaskMeaLogo.setContentDescription("Mobile Event App: https://mobile-event-app.com");
        loginMaskMeaLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginOpen && mGlobalPreferences.getBrandingMeaLogoStart()) {
                    loginOpen = false;
                    mLeavedFragment = true;
                    mViewController.changeFragment(new WebViewFragment("https://mobile-event-app.com", true), true, true);
                }
            }
        });

        // Company logo file name is the hash of the start screen image preference, in the
        // GenericContent cache folder.
        loginMaskCompanyLogo.setImageBitmap(ImageLoader.loadBitmap(AppSettings.rootDir + "/GenericContent/" + mGlobalPreferences.getStartscreenImage().hashCode()));

        MeaButton loginButton = (MeaButton) mSplashscreenLayout.findViewById(R.id.loginButton);
        // The login button shows only when login is enabled; the margin values set below are
        // pixels.
        if (mGlobalPreferences.getLoginEnabled()) {
            loginButton.setBackgroundColor(mColors.getStartscreenButtonColor());
            loginButton.setText(L.get(LKey.GENERAL_BTN_TO_LOGIN));
            loginButton.setContentDescription(L.get(LKey.GENERAL_BTN_TO_LOGIN));

            loginButton.setTextColor(mColors.getStartscreenButtonTextColor());
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginOpen) {
                        loginOpen = false;

                        mLeavedFragment = true;
                        mViewController.changeFragment(new LoginFragment(), false, true);
                    }
                }
            });

            RelativeLayout.LayoutParams loginButtonParams = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
            if (mGlobalPreferences.getLoginRequiredEnabled()) {
                loginButtonParams.setMargins(0, 0, 0, 0);
            } else {
                loginButtonParams.setMargins(0, 10, 0, 20);
            }
            loginButton.setLayoutParams(loginButtonParams);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.GONE);
        }

        MeaButton skipButton = (MeaButton) mSplashscreenLayout.findViewById(R.id.skipButton);
        // The guest/skip button is hidden when login is both required and enabled. Otherwise its
        // label is guest access when any login path exists, or the convention list when none does.
        if (mGlobalPreferences.getLoginRequiredEnabled() && mGlobalPreferences.getLoginEnabled()) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setBackgroundColor(mColors.getStartscreenButtonColor());
            if (mGlobalPreferences.getLoginEnabled() || mGlobalPreferences.getLoginProvider()) {
                skipButton.setText(L.get(LKey.GENERAL_BTN_GUEST_ACCESS));
                skipButton.setContentDescription(L.get(LKey.GENERAL_BTN_GUEST_ACCESS));
            } else {
                skipButton.setText(L.get(LKey.GENERAL_BTN_TO_CONVENTION_LIST));
                skipButton.setContentDescription(L.get(LKey.GENERAL_BTN_TO_CONVENTION_LIST));
            }
            skipButton.setTextColor(mColors.getStartscreenButtonTextColor());
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginOpen) {
                        loginOpen = false;
                        mLeavedFragment = true;
                        // Starts a guest session before the convention fetch, so the fetch runs
                        // with guest state.
                        UserManager.INSTANCE.startGuestSession();
                        makeConventionRequest();
                    }
                }
            });
            skipButton.setVisibility(View.VISIBLE);
        }

        // Login disabled but required, with a provider, leaves SAML as the only way in, so skip is
        // hidden.
        if (!mGlobalPreferences.getLoginEnabled() && mGlobalPreferences.getLoginRequiredEnabled() && mGlobalPreferences.getLoginProvider()) {
            skipButton.setVisibility(View.GONE);
        }


        MeaRegularTextView registerNow = (MeaRegularTextView) mSplashscreenLayout.findViewById(R.id.registerNow);
        // Registration needs both the register and login settings on.
        if (mGlobalPreferences.getRegisterEnabled() && mGlobalPreferences.getLoginEnabled()) {
            registerNow.setText(L.get(LKey.GENERAL_BTN_CREATE_ACCOUNT));
            registerNow.setContentDescription(L.get(LKey.GENERAL_BTN_CREATE_ACCOUNT));

            registerNow.setTextColor(mColors.getStartscreenLinkButtonColor());
            registerNow.disableColorChange();
            registerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginOpen) {
                        loginOpen = false;
                        mLeavedFragment = true;
                        mViewController.changeFragment(new RegistrationFragment(), true, true);
                    }
                }
            });
            registerNow.setVisibility(View.VISIBLE);
        } else {
            registerNow.setVisibility(View.GONE);
        }

        MeaRegularTextView imprint = (MeaRegularTextView) mSplashscreenLayout.findViewById(R.id.imprint);
        imprint.setText(L.get(LKey.GENERAL_BTN_IMPRINT));
        imprint.setContentDescription(L.get(LKey.GENERAL_BTN_IMPRINT));
        imprint.setTextColor(mColors.getStartscreenLinkButtonColor());
        imprint.disableColorChange();
        imprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginOpen) {
                    loginOpen = false;
                    mLeavedFragment = true;
                    mViewController.changeFragment(new ImprintFragment(false), true, true);
                }
            }
        });

        // Padding starts from the measured mask height and shrinks by the height of hidden
        // buttons. Example: 600 px with the login button hidden at 120 px plus 20 dp (40 px) gives
        // 440 px; if skip is hidden too, its height is also taken off.
        int paddingBottomValue = mLoginMaskHeight;

        if (loginButton.getVisibility() == View.GONE) {
            paddingBottomValue = (int) (paddingBottomValue - (loginButton.getHeight() + Utils.convertDpToPixel(20)));
        }

        loginMaskCompanyLogo.setPadding(0, 0, 0, skipButton.getVisibility() == View.GONE ? paddingBottomValue - skipButton.getHeight() : paddingBottomValue);
        // Cleared so that later initializeView calls do not open the mask again by themselves.
        mLeavedFragment = false;
    }

    /**
     * Shows the first global language as the current one, with its code in upper case and its
     * flag; only with more than one language does a tap open a dialog that reloads the config on
     * selection.
     */
    private void setLanguageBtn() {
        if (languageContainer != null && loginMaskMeaLogo != null) {
            List<Languages> languages = LanguageQueries.getInstance().getGlobalLanguages();
            Languages currLang = LanguageQueries.getInstance().getGlobalLanguages().get(0);

            languageContainer.setVisibility(View.VISIBLE);

            ImageView languageFlag = (ImageView) languageContainer.findViewById(net.caldetra.mea.cfg.R.id.languageFlag);
            MeaRegularTextView languageKey = (MeaRegularTextView) languageContainer.findViewById(R.id.languageKey);

            languageKey.setText(currLang.getLanguage().toUpperCase());
            languageFlag.setImageResource(Utils.getFlagDrawableFromName(currLang.getLanguage()));

            if (languages.size() > 1) {
                languageContainer.setContentDescription(L.get(LKey.SETTINGS_LBL_LANGUAGE_SETTINGS));

                languageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanguageDialogHelper.createDialog(new LanguageListener() {
                            @Override
                            public void onSelectedLanguage(String selectedLanguageCode) {
                                reloadConfig();
                            }
                        }, "", "").show();
                    }
                });
            }
        }
    }

    //region LifeCycle

    @Override
    public void onPause() {
        // Stops the spinner, the download listener and any pending text reveal, so no callback
        // touches this screen while it is paused.
        hideSmallSpinner();
        FileDownloadController.INSTANCE.removeFileDownloadListener(this);
        if (mDisplayTextHandler != null && mDisplayTextRunnable != null) {
            mDisplayTextHandler.removeCallbacks(mDisplayTextRunnable);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The static bitmap is dropped with the view, so the next view reads and scales the image
        // again.
        mBackgroundBitmapScaled = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending setup link waits for a language: with none chosen, onLanguageSetup picks one
        // and reloadConfig then handles the link; with one chosen it is handled now.
        if (!mGlobalPreferences.getDeeplinkSetup().isEmpty()) {
            if (!mGlobalPreferences.isLanguageSelected("")) {
                onLanguageSetup();
            } else {
                onDeeplinkSetup();
            }
        }
    }

    /**
     * Two or more languages open a choice dialog; exactly one is chosen automatically and reloads
     * the config only if selectLanguage reports a change; zero languages do nothing.
     */
    private void onLanguageSetup() {
        List<Languages> languages = LanguageQueries.getInstance().getGlobalLanguages();

        if (languages.size() > 1 && !GlobalPreferences.getInstance().isLanguageSelected("")) {
            LanguageDialogHelper.createDialog(new LanguageListener() {
                @Override
                public void onSelectedLanguage(String languageCode) {
                    reloadConfig();
                }
            }, "", "").show();
        } else if (languages.size() == 1 && !GlobalPreferences.getInstance().isLanguageSelected("")) {
            Languages language = languages.get(0);

            if (LanguageController.selectLanguage(language)) {
                reloadConfig();
            }
        }
    }

    /**
     * The stored link has the form "eventUid/token"; for example "e1/t9" gives event "e1" and
     * token "t9".
     */
    private void onDeeplinkSetup() {
        String setup = mGlobalPreferences.getDeeplinkSetup();

        String[] parts = setup.split("/");
        // Cleared before validation, so onResume and reloadConfig do not start the same link
        // twice.
        mGlobalPreferences.setDeeplinkSetup("");

        validateToken(parts[1], parts[0]);
    }

    private void validateToken(String token, String eventUid) {
        TokenValidationRequest request = new TokenValidationRequest(token, eventUid);

        // A valid token returns a generated deep link that the view controller navigates to.
        TokenController.INSTANCE.validateToken(request, response -> {
            mViewController.deepLinkNavigation(response.getGeneratedDeepLink());
            return null;
        }, (integer, pError, isOffline) -> {

            // Only online (server) errors show a dialog: 401 and 409 mean an invalid token, 404 means not
            // found. Other codes are silent.
            if (!isOffline) {
                switch (integer) {
                    case 401:
                    case 409:
                        buildDialogWithText(L.get(LKey.REGISTER_LBL_TOKEN_INVALID));
                        break;
                    case 404:
                        buildDialogWithText(L.get(LKey.REGISTER_LBL_TOKEN_NOT_FOUND));
                        break;
                }
            }
            return null;
        });
    }

    private void buildDialogWithText(String text) {
        // Built on the current activity from Controller, not on this fragment's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
        builder.setMessage(text);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Fetches the global config again after a language choice. The push registration update runs
     * even when the fragment is gone; all view work after the guard runs only while the fragment
     * is attached.
     */
    private void reloadConfig() {
        ConfigController.INSTANCE.fetchGlobalConfig(
                config -> {
                    FCMController.INSTANCE.updateCMSRegistration();
                    if (getActivity() == null || !isAdded()) {
                        return null;
                    }

                    // Reopens the mask while it is shown, so its labels are set again from the new
                    // language's texts.
                    if (loginOpen) {
                        openLoginMask();
                    }
                    //Show "start now" without waiting for timer from convention on selected
                    mGettingStartedText.setText(L.get(LKey.SPLASH_LBL_START_NOW));

                    initializeView();

                    // A setup link still pending after the reload is handled last, when the view
                    // is drawn in the chosen language.
                    if (!mGlobalPreferences.getDeeplinkSetup().isEmpty()) {
                        onDeeplinkSetup();
                    }

                    return null;
                }
        );
    }

    /**
     * Fetches conventions, then enters one, unless the user is logged in, two-factor auth is on,
     * the profile has no mobile number and the account has no provider; that case goes to 2FA
     * setup first.
     */
    private void makeConventionRequest() {
        final SplashscreenGlobalFragment fragment = this;

        ConventionController.INSTANCE.fetchConventions(
                convention -> {
                    // Dropped because the screen is being left; the next start screen reloads the
                    // image.
                    mBackgroundBitmapScaled = null;

                    if (UserManager.INSTANCE.isLoggedIn() &&
                            fragment.mGlobalPreferences.isTwoFactorAuthEnabled() &&
                            !Utils.hasContent(UserPreferences.INSTANCE.getProfile().getMobile())) {
                        if (UserPreferences.INSTANCE.getProfile().getProviderId() == null) {
                            fragment.mViewController.changeFragment(new Setup2FAFragment(), false, true);
                        } else {
                            EnterConventionHelper.INSTANCE.enterConvention();
                        }
                    } else {
                        EnterConventionHelper.INSTANCE.enterConvention();
                    }

                    return null;
                }
        );
    }

    @Override
    public void fileDownloadIsFinished() {
        // Redraws only when the image hash or position changed since the last draw, or the view
        // was never drawn; the preferences reference is fetched again first, and then the app
        // update check runs.
        if (mOldBgHash != mGlobalPreferences.getSplashscreenImage().hashCode() || !TextUtils.equals(mOldPosition, mGlobalPreferences.getSplashscreenPosition()) || !mAlreadyInitialized) {
            mGlobalPreferences = GlobalPreferences.getInstance();
            initializeView();
            UpdateManager.INSTANCE.checkAppUpdate(GlobalPreferences.getInstance().getAppVersion());
        }
    }
}
