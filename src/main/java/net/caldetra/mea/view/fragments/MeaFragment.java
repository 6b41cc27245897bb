/*
 * Provides the shared base for the app's screens, which run either embedded or as modal dialogs.
 * The constructor pulls shared singletons and the current convention. The lifecycle callbacks then
 * work in pairs: onStart registers for menu callbacks, styles the title bar and sizes any dialog,
 * and onPause undoes the registration. onResume reapplies the scroll and list positions that
 * onPause captured, and onDismiss releases notification and push blocking. Subclasses drive one
 * shared title bar layout through enable and disable helpers for the menu, back, left and right
 * buttons, search, filter and export. The validation helpers return a localized message, or an
 * empty string when the input passes.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.OfflineDataController;
import net.caldetra.mea.controll.refac.OfflineDataListener;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.ThreadBuilder;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Abstract base that each screen extends. It is a dialog fragment, so it can be shown modally, and
 * it also listens for menu setup, palette changes and offline data completion; those callbacks
 * default to no-ops or menu handling further down.
 */
public abstract class MeaFragment extends AppCompatDialogFragment implements MenuSetupNotifier, UpdateColorsNotifier, OfflineDataListener {
    private static final String TAG = "MeaFragment";

    private static LoadingIndicatorFragment sLoadingIndicatorFragment;
    /**
     * Static, so it holds only the listener from the most recent getOnDismissListener call, across
     * all instances.
     */
    private static DialogInterface.OnDismissListener sOnDismissListener;
    /**
     * Field initializers run before the constructor body, so this singleton is already set when
     * the constructor reads the current activity from it.
     */
    protected Controller mController = Controller.getInstance();
    protected MainActivity mActivity;
    protected Resources mResources;
    public ViewController mViewController;
    protected DaoSession mDaoSession;
    public GlobalPreferences mGlobalPreferences;
    protected PiwikTracker mPiwikTracker;
    protected MeaColor mColors;
    /**
     * Vertical scroll offset that onPause captures from mScrollView and onResume reapplies; -1
     * marks that nothing has been captured yet.
     */
    protected int mScrollY = -1;
    /**
     * Subclasses clear this to stop the no-argument coloringStatusBar from recoloring; the
     * three-color overload ignores it.
     */
    protected boolean allowColoringStatusBarByParent = true;
    /**
     * When false, enableMenuButton neither shows the menu layout nor enables menu clicks, though
     * it can still start menu setup.
     */
    protected boolean allowEnableMenu = true;
    /**
     * Set by setBigTitlebarIconAndDesc. While it is true, setTitle does not move accessibility
     * focus to the small title, which leaves focus on the big header description.
     */
    protected boolean isBigTitleActive = false;
    /**
     * When true, the fragment registers with OfflineDataController in onResume and unregisters in
     * onPause, so it gets offlineDataRequestIsFinished while resumed.
     */
    protected boolean  offlineDataListener =false;
    /**
     * Convention id read once, at construction; later convention switches do not update it.
     */
    protected Long currentConvention = null;

    protected ListView mListView;
    protected GridView mGridView;
    protected ScrollView mScrollView;
    protected RecyclerView mRecyclerView;
    /**
     * Parcelled positions captured in onPause for the views registered through the enableSave
     * methods, and handed back to those views in onResume.
     */
    protected Parcelable listViewState, gridViewState, recyclerViewState;

    public String mTitleName = "";

    /**
     * Last title text set through setTitle or setTitleAndIcon.
     */
    protected String mTitle;

    /**
     * When true, onStart gives a dialog the full screen even on tablets, instead of the
     * calcDialogWidth and calcDialogHeight size.
     */
    protected boolean useFullScreen = false;
    /**
     * Set in onCreateDialog and cleared in onDismiss. menuIsCreated skips modal screens, and
     * onStart logs when a modal root is not a RelativeLayout.
     */
    protected boolean isModal = false;

    /**
     * Read from the FROM_DEEPLINK argument in onCreate; when true, enableMenuButton shows a back
     * button in place of the menu.
     */
    private boolean mIsDeeplink = false;
    /**
     * True from onCreateDialog or onResume until onPause.
     */
    protected boolean isValidViewState;
    /**
     * Kept so that setupTitleBar can remove its previous listener before adding a new one;
     * otherwise each onStart would stack another fade listener on the app bar.
     */
    private AppBarLayout.OnOffsetChangedListener mBigTitleOffsetListener;

    public abstract String getName();

    public abstract void setName(String param);

    /**
     * The fragment may only be constructed while the controller's current activity is a non-null
     * MainActivity; otherwise the cast or the getResources call fails at once.
     */
    public MeaFragment() {
        mActivity = (MainActivity) mController.getCurrentActivity();
        mResources = mActivity.getResources();
        mViewController = ViewController.getInstance();
        mDaoSession = DatabaseController.mDaoSession;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mPiwikTracker = PiwikTracker.getInstance();
        mColors = MeaColor.getInstance();
        currentConvention = GlobalPreferences.getInstance().getCurrentConventionLong();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Marks the view state usable as soon as the dialog is built, which is before onResume.
        isValidViewState = true;
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog's content is not added yet at this point, so requesting the no-title feature
        // here still takes effect.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideInFromBottom;
        // isModal is set when a dialog is created and cleared again in onDismiss.
        isModal = true;
        return dialog;
    }

    /**
     * Default returns true for any input, null included, without reading it.
     */
    public boolean initDeepLinkParams(String deepLinkParams) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isValidViewState = true;
        // Reapplies positions saved in onPause. Each view takes part only once it has been
        // registered through its enableSave method and a state has been captured.
        if (mScrollView != null) {
            mScrollView.scrollTo(0, mScrollY);
        }
        if (mListView != null && listViewState != null) {
            mListView.onRestoreInstanceState(listViewState);
        }
        if (mGridView != null && gridViewState != null) {
            mGridView.onRestoreInstanceState(gridViewState);
        }
        if (mRecyclerView != null && recyclerViewState != null) {
            // Restoration goes through the layout manager, so the RecyclerView must have one by
            // the time the fragment resumes.
            mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
        // Paired with the removal in onPause, so the offline listener is registered only while the
        // fragment is resumed.
        if(offlineDataListener){
            OfflineDataController.INSTANCE.setOfflineDataListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mScrollView != null) {
            mScrollY = -1;
        }
        if (mListView != null) {
            mListView.onRestoreInstanceState(savedInstanceState);
        }
        if (mGridView != null) {
            mGridView.onRestoreInstanceState(savedInstanceState);
        }
        if (mRecyclerView != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(savedInstanceState);
        }

        // FROM_DEEPLINK is read only when it is present. With no arguments, or with the key
        // missing, the screen stays in normal menu mode.
        if (getArguments() != null && getArguments().containsKey("FROM_DEEPLINK")) {
            mIsDeeplink = getArguments().getBoolean("FROM_DEEPLINK");
        } else {
            mIsDeeplink = false;
        }

        // Registers for palette updates; updateColorsOnViews is the callback and is empty by
        // default.
        MeaColor.getInstance().addUpdateColorsNotifier(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.getView() != null) {
            // The check needs the view to exist. A mismatch is only logged, and the screen still
            // shows.
            if (!(this.getView().getLayoutParams() instanceof RelativeLayout.LayoutParams) && isModal) {
                Log.ee(TAG, "modal with non relative layout as root! - notification only works in relative layout");
            }
        }

        // SlideoutMenu
        MainMenuFragment.addMenuNotifier(this);
        // Runs on every start and reads the current palette each time. The menu notifier
        // registration just above it is undone in onPause.
        setupTitleBar();

        Dialog dialog = getDialog();
        // A dialog exists only when the fragment is shown modally; embedded screens skip the
        // window setup.
        if (dialog != null) {

            // don't make keyboard auto opened
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // set proper window for modals
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Tablets get a centered window scaled down from the display, unless useFullScreen is
            // set. Phones and full-screen modals take the screen size from AppSettings, minus the
            // status bar.
            if (Utils.isTablet(mActivity) && !useFullScreen) {
                dialog.getWindow().setLayout(calcDialogWidth(), calcDialogHeight());
            } else {
                // The status bar height is the platform dimension looked up by name. If it is not
                // found, the id is 0 and nothing is subtracted. For example, a 1920 px screen
                // height with a 63 px status bar gives an 1857 px window.
                int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = 0;
                if (resourceId > 0) {
                    statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
                }
                int screenHeight = AppSettings.screenHeight - statusBarHeight;

                dialog.getWindow().setLayout(AppSettings.screenWidth, screenHeight);
            }

            dialog.getWindow().setGravity(Gravity.CENTER);

            // modal must only be abandoned through button.
            dialog.setCancelable(false);
        }

        // make activity non-rotatable
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Creates a fresh listener on each call and also stores it in the static field, replacing any
     * earlier one. On dismiss it runs enableMenuButton on this instance, which needs a view before
     * it can act.
     */
    protected DialogInterface.OnDismissListener getOnDismissListener() {
        sOnDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enableMenuButton();
            }
        };
        return sOnDismissListener;
    }

    /** The root view; throws while the fragment has none (before onCreateView, after onDestroyView). */
    public View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    protected void errorHandling() {
        // Replaces the current screen with ErrorFragment through the view controller.
        ViewController.getInstance().changeFragment(new ErrorFragment(), false, false);
    }

    protected View enableBackButton() {
        View view = getView();
        if (view != null) {
            // If the convention setting returns false, back replaces the menu entirely, and
            // slide-out is disabled as well. If it returns true, only the menu's text label is
            // hidden and back is shown next to the menu.
            if (!mGlobalPreferences.getMenuAndBackButton(mGlobalPreferences.getCurrentConventionString())) {
                disableMenuButton();
            } else
                view.findViewById(R.id.titleMenuButton).setVisibility(View.GONE);
            View layout = view.findViewById(R.id.backButtonLayout);
            layout.setVisibility(View.VISIBLE);
            layout.setContentDescription(L.get(LKey.GENERAL_BTN_BACK));
            // The listener is reassigned on every call, so repeated calls do not stack handlers.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackButton();
                }
            });
            return layout;
        } else {
            return null;
        }
    }

    protected void disableBackButton() {
        View view = getView();
        if (view != null) {
            View layout = view.findViewById(R.id.backButtonLayout);
            // Tolerates layouts that have no back button.
            if (layout != null) {
                layout.setVisibility(View.GONE);
                layout.setOnClickListener(null);
            }
        }
    }

    public void enableMenuButton() {
        View view = getView();
        // A deep-linked screen always gets back in place of the menu; enableBackButton does its
        // own null check on the view.
        if(mIsDeeplink){
            enableBackButton();
        }  else if (view != null) {
            //Responsible for creating Menu Entries
            if(GlobalPreferences.getInstance().getCurrentConventionLong() != null && GlobalPreferences.getInstance().isConventionConfigSync(GlobalPreferences.getInstance().getCurrentConventionString()) &&
                    (!MainMenuFragment.isMainMenuFragmentInitialized() || (!MainMenuFragment.checkMenuCreated() && !MainMenuFragment.getInstance().isMenuSetupRunning()))){
                // First branch: there is a current convention whose config is synced, and the menu
                // fragment is either not initialized or has neither a created menu nor a running
                // setup. Setup is started, and the menu layout stays untouched on this call;
                // showing it waits for a later call, such as the one from menuIsCreated.
                MainMenuFragment.getInstance().setupMenu();
            }else if(allowEnableMenu && GlobalPreferences.getInstance().getCurrentConventionLong() != null && (MainMenuFragment.isMainMenuFragmentInitialized() || MainMenuFragment.checkMenuCreated())){
                disableLeftMultiPurposeButton();
                // The back button is kept when the convention allows menu and back to show
                // together.
                if (!mGlobalPreferences.getMenuAndBackButton(mGlobalPreferences.getCurrentConventionString())) {
                    disableBackButton();
                }
                View layout = view.findViewById(R.id.menuLayout);
                // When SettingsFragment is the current fragment, the menu layout is not shown, but
                // menu clicks and slide-out are still enabled.
                if (layout != null && !(ViewController.getCurrentFragment() instanceof SettingsFragment)) {
                    layout.setVisibility(View.VISIBLE);
                }
                ViewController.getInstance().setMenuClickEnabled(true);
                ViewController.getInstance().setSlideOutMenuEnabled(true);
            }
        }
    }

    /**
     * Every registered menu notifier is cleared, even when the menu fragment was never
     * initialized. The profile DB sync flag, the menu reset and the static reset happen only for
     * an initialized menu fragment.
     */
    protected void resetMenuCreatedFlag(){
        MainMenuFragment.clearMenuNotifiers();
        if(MainMenuFragment.isMainMenuFragmentInitialized()){
            mGlobalPreferences.setNeedProfileDBSync(true);
            MainMenuFragment.getInstance().resetMenu();
            MainMenuFragment.reset();
        }
    }

    /**
     * Unlike the other disable helpers, this assumes menuLayout exists whenever a view does.
     * Besides hiding the layout, it switches off menu clicks and slide-out.
     */
    public void disableMenuButton() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.menuLayout).setVisibility(View.GONE);
            ViewController.getInstance().setMenuClickEnabled(false);
            ViewController.getInstance().setSlideOutMenuEnabled(false);
        }
    }

    /**
     * Uses the left slot in text mode: it hides the back button and the icon, makes the whole
     * layout the click target, and returns the text view for further styling. Returns null when
     * there is no view.
     */
    public MeaLightTextView enableLeftMultiPurposeButton(String buttonText, View.OnClickListener listener) {
        if (getView() != null) {
            disableBackButton();
            View layout = getView().findViewById(R.id.leftMultiPurposeLayout);
            layout.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.leftMultiPurposeIcon).setVisibility(View.GONE);
            layout.setOnClickListener(listener);

            MeaLightTextView text = (MeaLightTextView) layout.findViewById(R.id.leftMultiPurposeText);
            text.setText(buttonText);
            return text;
        } else {
            return null;
        }
    }

    /**
     * Icon mode of the left slot, with the icon tinted in the corporate contrast color. Only the
     * back, close and profile icons get a content description here; any other resource keeps
     * whatever description the layout already had.
     */
    public ImageView enableLeftMultiPurposeButton(int resource, View.OnClickListener listener) {
        if (getView() != null) {
            disableBackButton();

            View layout = getView().findViewById(R.id.leftMultiPurposeLayout);
            layout.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.leftMultiPurposeText).setVisibility(View.GONE);
            layout.setOnClickListener(listener);

            ImageView icon = (ImageView) layout.findViewById(R.id.leftMultiPurposeIcon);
            icon.setImageResource(resource);
            icon.setColorFilter(mColors.getCorporateContrastColor());

            switch(resource){
                case R.drawable.back_icon:
                    layout.setContentDescription(L.get(LKey.GENERAL_BTN_BACK));
                    break;
                case R.drawable.close_icon:
                case R.drawable.ic_close_24dp:
                    layout.setContentDescription(L.get(LKey.GENERAL_BTN_CLOSE));
                    break;
                case R.drawable.profile:
                    layout.setContentDescription(L.get(LKey.SETUP_NAV_ITEM_TITLE_PROFILE));
                    break;
            }
            return icon;
        } else {
            return null;
        }
    }

    protected void disableLeftMultiPurposeButton() {
        if (getView() != null) {
            View layout = getView().findViewById(R.id.leftMultiPurposeLayout);
            if (layout != null) {
                layout.setVisibility(View.GONE);
                layout.setOnClickListener(null);
            }
        }
    }

    /**
     * Text mode of the right slot. Unlike the left variants, it leaves the back button alone. The
     * listener goes on the whole layout.
     */
    protected MeaLightTextView enableRightMultiPurposeButton(String buttonText, View.OnClickListener listener) {
        if (getView() != null) {
            View layout = getView().findViewById(R.id.rightMultiPurposeLayout);
            layout.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.rightMultiPurposeIcon).setVisibility(View.GONE);
            layout.setOnClickListener(listener);

            MeaLightTextView text = (MeaLightTextView) layout.findViewById(R.id.rightMultiPurposeText);
            text.setText(buttonText);

            return text;
        } else {
            return null;
        }
    }

    /**
     * Same as the text variant above, then overrides the text color with the given value.
     */
    protected MeaLightTextView enableRightMultiPurposeButtonWithTextColor(String buttonText, int textColor, View.OnClickListener listener) {
        if (getView() != null) {
            View layout = getView().findViewById(R.id.rightMultiPurposeLayout);
            layout.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.rightMultiPurposeIcon).setVisibility(View.GONE);
            layout.setOnClickListener(listener);

            MeaLightTextView text = layout.findViewById(R.id.rightMultiPurposeText);
            text.setText(buttonText);
            text.setTextColor(textColor);

            return text;
        } else {
            return null;
        }
    }

    /**
     * Icon mode of the right slot; here the listener goes on the icon rather than on the layout.
     * Content descriptions are set for close, more, person-add, reload and search; other icons
     * keep the previous description.
     */
    public ImageView enableRightMultiPurposeButton(int resource, View.OnClickListener listener) {
        if (getView() != null) {
            View layout = getView().findViewById(R.id.rightMultiPurposeLayout);
            layout.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.rightMultiPurposeText).setVisibility(View.GONE);

            ImageView icon = (ImageView) layout.findViewById(R.id.rightMultiPurposeIcon);
            icon.setImageResource(resource);
            icon.setOnClickListener(listener);
            switch (resource){
                case R.drawable.close_icon:
                    icon.setContentDescription(L.get(LKey.GENERAL_BTN_CLOSE));
                    break;
                case R.drawable.ic_more_vert_white_24dp:
                    icon.setContentDescription(L.get(LKey.GENERAL_BTN_MORE));
                    break;
                case R.drawable.ic_person_add_black_24dp:
                    icon.setContentDescription(L.get(LKey.GALLERY_LBL_SHARE));
                    break;
                case R.drawable.reload_icon:
                    icon.setContentDescription(L.get(LKey.DASHBOARD_LBL_RELOAD));
                    break;
                case R.drawable.search_icon:
                    icon.setContentDescription(L.get(LKey.GENERAL_BTN_SEARCH));
                    break;
            }
            return icon;
        } else {
            return null;
        }
    }

    /**
     * Switches to the combined text-and-icon right layout: the standard right slot is hidden, and
     * the text and the icon get the same listener. Returns the combined layout, or null when there
     * is no view.
     */
    protected View enableRightMultiPurposeButton(String buttonText, int resource, View.OnClickListener listener) {
        View layoutSpezial = null;
        if (getView() != null) {
            View layout = getView().findViewById(R.id.rightMultiPurposeLayout);
            layout.setVisibility(View.GONE);

            layoutSpezial = getView().findViewById(R.id.rightBtnIconLayout);
            layoutSpezial.setVisibility(View.VISIBLE);

            MeaRegularTextView text = (MeaRegularTextView) layoutSpezial.findViewById(R.id.rightText);
            text.setVisibility(View.VISIBLE);
            text.disableColorChange();

            text.setLayoutParams(text.getLayoutParams());
            text.setText(buttonText);
            text.setOnClickListener(listener);
            text.setTextColor(mColors.getCorporateContrastColor());

            ImageView icon = (ImageView) layoutSpezial.findViewById(R.id.rightIcon);
            icon.setImageResource(resource);
            icon.setOnClickListener(listener);
        }

        return layoutSpezial;
    }

    /**
     * Shows the filter entry on the right. The filter layout receives the click listener, and the
     * returned filterIcon has its background tinted with the contrast color.
     */
    protected ImageView enableFilterIcon(View.OnClickListener listener) {
        if (getView() != null) {
            View searchIcon = getView().findViewById(R.id.filterLayout);
            searchIcon.setVisibility(View.VISIBLE);

            View layout = getView().findViewById(R.id.rightMultiPurposeLayout);
            layout.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.rightMultiPurposeText).setVisibility(View.GONE);
            // findViewById on a view matches the view itself, so the filter description lands on
            // the right layout.
            layout.findViewById(R.id.rightMultiPurposeLayout).setContentDescription(L.get(LKey.SCHEDULE_LBL_FILTER));

            ImageView icon = (ImageView) layout.findViewById(R.id.filterIcon);
            icon.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
            icon.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.filterLayout).setOnClickListener(listener);

            return icon;
        } else {
            return null;
        }
    }

     /**
      * Badge for the count of active filters. A count of 0 hides it. Any other value, negative
      * ones included, is shown with colors inverted from the title bar: contrast-color background
      * and background-color text. For example, 3 shows a badge that reads 3.
      */
     protected void setFilterCounter(int count) {
        if (getView() != null) {
            MeaRegularTextView filterCounter = (MeaRegularTextView) getView().findViewById(R.id.titlebarFilterCounter);
            if (count == 0) {
                filterCounter.setVisibility(View.GONE);
            }
            else {
                filterCounter.setVisibility(View.VISIBLE);
                filterCounter.setText(String.valueOf(count));
                filterCounter.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                filterCounter.setTextColor(mColors.getCorporateBackgroundColor());
                filterCounter.setTypeface(TypeFaces.mBold);
            }
        }
    }

    /**
     * Assumes rightMultiPurposeLayout exists whenever there is a view.
     */
    protected void disableRightMultiPurposeButton() {
        if (getView() != null) {
            View layout = getView().findViewById(R.id.rightMultiPurposeLayout);
            layout.setVisibility(View.GONE);
            layout.setOnClickListener(null);
        }
    }

    /**
     * Requires a view that contains the SearchView; its inner text view is found through the
     * platform id looked up by name. With an empty query, only the search icon is installed and
     * the bar opens on click. With text already in the query, the filter row is hidden and the bar
     * opens at once, and the icon is still installed for later.
     */
    protected void enableSearchButtonTitlebar(SearchView.OnQueryTextListener onQueryTextListener, LinearLayout filterLayout, SearchNotifier viewNotifier){
        SearchView searchview = (SearchView) getView().findViewById(R.id.search_view);
        TextView searchText = (TextView) searchview.findViewById(searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextColor(mColors.getCorporateContrastColor());

        String searchTextS = searchText.getText().toString();
        if ((searchTextS == null) || searchTextS.isEmpty()) {
            enableRightMultiPurposeButton(R.drawable.search_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening order: notify that search is enabled, hide the filter row, then show
                    // the bar. Closing reverses this and also hides the keyboard.
                    viewNotifier.searchIsEnabled();
                    if(filterLayout != null){
                        filterLayout.setVisibility(View.GONE);
                    }
                    // Search
                    enableSearchButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewNotifier.searchIsDisabled();
                            if(filterLayout != null){
                                filterLayout.setVisibility(View.VISIBLE);
                            }
                            disableSearchButton();
                            Utils.hideKeyboard(MeaFragment.this.getView(), mActivity);
                        }
                    }, onQueryTextListener);
                }
            });
        } else {
            if(filterLayout != null)
                filterLayout.setVisibility(View.GONE);
            enableRightMultiPurposeButton(R.drawable.search_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewNotifier.searchIsEnabled();
                    if(filterLayout != null){
                        filterLayout.setVisibility(View.GONE);
                    }
                    // Search
                    enableSearchButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewNotifier.searchIsDisabled();
                            if(filterLayout != null){
                                filterLayout.setVisibility(View.VISIBLE);
                            }
                            disableSearchButton();
                            Utils.hideKeyboard(MeaFragment.this.getView(), mActivity);
                        }
                    }, onQueryTextListener);
                }
            });
            // Opens the bar immediately because a query is already present.
            enableSearchButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewNotifier.searchIsDisabled();
                    if(filterLayout != null)
                        filterLayout.setVisibility(View.VISIBLE);
                    disableSearchButton();
                    Utils.hideKeyboard(MeaFragment.this.getView(), mActivity);
                }
            }, onQueryTextListener);
        }
    }

    /**
     * Requires a non-null view. Swaps the title and the right container for the search bar, and
     * makes closeSearchIcon the only way out: the SearchView's own close button is blanked,
     * unwired and shrunk to zero width.
     */
    protected void enableSearchButton(View.OnClickListener listener, SearchView.OnQueryTextListener onQueryTextListener) {
        // GET SEARCH VIEW // SET VISIBILITY VISIBLE
        View view = getView();
        view.findViewById(R.id.searchButtonLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        view.findViewById(R.id.containerRight).setVisibility(View.GONE);

        // GET BUTTON FOR CLOSING THE SEARCH VIEW
        view.findViewById(R.id.closeSearchIcon).setOnClickListener(listener);
        ((ImageView) view.findViewById(R.id.closeSearchIcon)).getDrawable().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

        // GET SEARCH VIEW
        SearchView searchview = (SearchView) view.findViewById(R.id.search_view);
        // ENABLING THE SEARCH VIEW
        searchview.setIconifiedByDefault(false);
        // PASSING THE SEARCH LISTENER
        searchview.setOnQueryTextListener(onQueryTextListener);
        searchview.setSubmitButtonEnabled(false);
        searchview.setQueryHint(L.get(LKey.GENERAL_BTN_SEARCH));

        ImageView searchViewIcon = (ImageView) searchview.findViewById(searchview.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null));
        searchViewIcon.setImageResource(R.drawable.search_icon);
        searchViewIcon.getDrawable().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchview.findViewById(searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(mColors.getCorporateContrastColor());
        searchTextView.setHintTextColor(mColors.getCorporateContrastColor());
        // The search text takes focus before the keyboard is requested, because showSoftInput acts
        // on the focused view.
        searchTextView.requestFocus();

        ImageView closeButton = (ImageView) searchview.findViewById(searchview.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
        closeButton.setImageResource(R.color.transparent);
        closeButton.setOnClickListener(null);
        closeButton.getLayoutParams().width = 0;

        // OPEN KEYBOARD
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);

        // The menu stays disabled while searching; disableSearchButton later restores either the
        // menu or the back button.
        disableMenuButton();
    }

    /**
     * Reverse of enableSearchButton, and it also requires a view. The query text is cleared here,
     * so a reopened bar starts empty.
     */
    protected void disableSearchButton() {
        // GET SEARCH VIEW // SET VISIBILITY to invisible
        View view = getView();
        view.findViewById(R.id.searchButtonLayout).setVisibility(View.GONE);
        view.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.containerRight).setVisibility(View.VISIBLE);

        // GET SEARCH VIEW
        SearchView searchview = (SearchView) view.findViewById(R.id.search_view);

        TextView searchViewText = (TextView) searchview.findViewById(searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchViewText.setText("");

        // GET BUTTON FOR CLOSING THE SEARCH VIEW
        view.findViewById(R.id.closeSearchIcon).setOnClickListener(null);
        // A visible exhibitor or person filter panel means the screen is in filter mode, which
        // shows back in place of the menu.
        if(isFilteredView())
            enableBackButton();
        else
            enableMenuButton();
    }


    /**
     *
     * @param exportRunnable Export function, gets executed in new thread
     */
    @MainThread
    protected void enableExport(@NonNull Runnable exportRunnable) {
        if (getView() != null) {
            MeaIconImageView exportView = (MeaIconImageView) getView().findViewById(R.id.exporterIcon);

            // mutate gives this icon its own drawable state, so the tint does not spread to other
            // users of the same drawable resource.
            exportView.getDrawable().mutate().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
            exportView.setContentDescription("Export");
            exportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click starts its own low-priority thread named Export. The runnable
                    // runs off the main thread, so it must not touch views directly.
                    new ThreadBuilder().setName("Export").setPriority(Thread.MIN_PRIORITY).setRunnable(exportRunnable).build().start();
                }
            });
            exportView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the export icon or null. The icon can exist and still be hidden; see
     * isExportViewEnabled.
     */
    protected MeaIconImageView getExportView() {
        if (getView() != null) {
            return (MeaIconImageView) getView().findViewById(R.id.exporterIcon);
        }else{
            return null;
        }
    }

    /**
     * Clears the click listener as well as hiding the icon, so a hidden icon cannot start an
     * export.
     */
    protected void disableExport(){
        if (getView() != null) {
            MeaIconImageView exportView = (MeaIconImageView) getView().findViewById(R.id.exporterIcon);
            exportView.setOnClickListener(null);
            exportView.setVisibility(View.GONE);

        }
    }

    /**
     * True only when a view exists, contains the export icon, and that icon is VISIBLE; INVISIBLE
     * and GONE both count as disabled.
     */
    protected boolean isExportViewEnabled(){
        return getView() != null && getView().findViewById(R.id.exporterIcon) != null && getView().findViewById(R.id.exporterIcon).getVisibility() == View.VISIBLE;
    }

    /*
    *   Checks if view is in filter mode
    *   @return true if in filter mode
    */
    private boolean isFilteredView(){
        // Requires a view. Either filter panel being VISIBLE counts as filter mode; a missing
        // panel counts as not filtered.
        View view = getView();
        if(view.findViewById(R.id.exhibitorFilterLayout) != null && view.findViewById(R.id.exhibitorFilterLayout).getVisibility() == View.VISIBLE){
            return true;
        }else if(view.findViewById(R.id.personFilterLayout) != null && view.findViewById(R.id.personFilterLayout).getVisibility() == View.VISIBLE){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Forwards to the activity's back handling only while the activity is alive and has not saved
     * its state, because fragment changes after state saving can throw.
     */
    protected void handleBackButton() {
        // Handle Back Navigation
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isActivityStateIsSaved()) {
            mActivity.onBackPressed();
        } else {
            Log.e(TAG, "handleBackButton failed");
            Log.w(TAG, "mActivity " + mActivity);
            Log.w(TAG, "mActivity destroyed ? " + mActivity.isDestroyed());
            Log.w(TAG, "mActivity state saved ? " + mActivity.isActivityStateIsSaved());
        }
    }

    /**
     * Resolves the string resource through the activity and stores it in mTitle. Unlike
     * setTitle(String), it leaves color, typeface and click handling as they are.
     */
    protected void setTitle(int titleResource) {
        View view = getView();
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.titleTextView);
            if (title != null) {
                mTitle = mActivity.getResources().getString(titleResource);
                title.setText(mTitle);
            }
        }
    }

    /**
     * Styles and sets the title, then decides the title's click behavior from ViewController's
     * current fragment. That fragment is looked up globally and need not be this instance. Returns
     * null when there is no view, and the returned title can also be null when the layout lacks
     * it.
     */
    public TextView setTitle(String titleString) {
        View view = getView();
        if (view != null) {
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            TextView title = (TextView) view.findViewById(R.id.titleTextView);
            if (title != null) {
                title.setTextColor(mColors.getCorporateContrastColor());
                title.setTypeface(TypeFaces.mBold);
                mTitle = titleString;
                title.setText(mTitle);

                MeaFragment currentFragment = ViewController.getCurrentFragment();

                // ChatDetailFragment.. work on mTitle text view
                if (currentFragment != null && currentFragment instanceof ChatDetailFragment) {
                    // Chat Fragment.
                    if (titleLayout != null) {
                        // Tapping a chat title opens the partner's person detail through a deep
                        // link of the form convention/person-detail/partnerId. This happens only
                        // when the partner is found with both a first and a last name; otherwise a
                        // toast says the person is no longer available. The lookup runs on the
                        // main thread.
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String partnerId = ((ChatDetailFragment) currentFragment).getPartnerId();

                                PersonQueries personQueries = new PersonQueries();
                                Person personQuery = personQueries.getPersonById(partnerId, GlobalPreferences.getInstance().getCurrentConventionString(), false, false);

                                if (personQuery != null &&
                                        Utils.hasContent(personQuery.getFirstname()) &&
                                        Utils.hasContent(personQuery.getLastname())) {

                                    String deepLink = GlobalPreferences.getInstance()
                                            .getCurrentConventionString() + "/person-detail/" + partnerId;
                                    ViewController.getInstance().deepLinkNavigation(deepLink);
                                } else {
                                    Toast.makeText(mActivity, L.get(LKey.PERSONS_ALERT_MESSAGE_PERSON_NOT_AVAILABLE_ANYMORE), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else if (currentFragment instanceof ScheduleFragment) {

                } else {
                    // Every other screen gets an empty listener, which replaces any earlier one.
                    // Schedule screens keep whatever listener they set themselves.
                    if (titleLayout != null) {
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }

                // Accessibility focus moves to the title, except on the dashboard and once a big
                // title is active.
                if (!isBigTitleActive && !(currentFragment instanceof DashboardFragment)) {
                    AccessibilityHelper.Companion.requestFocus(title);
                }
            }
            return title;
        } else {
            return null;
        }
    }

    /**
     * Sets the text and the icon; the icon is shown only when the layout has titleIcon. Color and
     * click handling are not changed here.
     */
    protected void setTitleAndIcon(String titleString, int titleIcon) {
        View view = getView();
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.titleTextView);
            ImageView icon = (ImageView) view.findViewById(R.id.titleIcon);

            if (title != null) {
                mTitle = titleString;
                title.setTypeface(TypeFaces.mBold);
                title.setText(mTitle);
            }

            if (icon != null) {
                icon.setImageResource(titleIcon);
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates a shape drawable from XML and strokes it with the link color: 1 px on tablets, 2 px
     * on phones. The cast assumes the XML's root is a shape. Any exception is caught and the value
     * assigned so far is returned, so callers can get null. The parser is closed in every case.
     */
    protected Drawable loadCheckboxResource(int checkboxId) {
        Resources resources = getResources();
        GradientDrawable gradientDrawable = null;
        XmlResourceParser checkboxXml = null;

        try {
            checkboxXml = resources.getXml(checkboxId);
            gradientDrawable = (GradientDrawable) Drawable.createFromXml(resources, checkboxXml);

            if (Utils.isTablet(mActivity)) {
                gradientDrawable.setStroke(1, mColors.getCorporateLinkColor());
            } else {
                gradientDrawable.setStroke(2, mColors.getCorporateLinkColor());
            }
        } catch (Exception e) {

        } finally {
            if (checkboxXml != null) {
                checkboxXml.close();
            }
        }

        return gradientDrawable;
    }

    /**
     * Checked boxes get the contrast color and unchecked ones the link color. The color is applied
     * once, so this must be called again after the checked state changes.
     */
    protected void setCheckboxTextColor(CheckBox checkbox) {
        int linkColor = mColors.getCorporateLinkColor();
        int textColor = checkbox.isChecked() ? mColors.getCorporateContrastColor() : linkColor;

        checkbox.setTextColor(textColor);
    }

    /**
     * Requires a view, and does nothing on layouts without the big app bar. It sets
     * isBigTitleActive, tints the icon and the description, and moves accessibility focus to the
     * description.
     */
    public void setBigTitlebarIconAndDesc(int causeIconId, String causeTitleString) {
        View bigTitlebar = getView().findViewById(R.id.app_bar_layout);
        if(bigTitlebar != null){
            this.isBigTitleActive = true;
            ImageView causeIcon = (ImageView) bigTitlebar.findViewById(R.id.icon);
            causeIcon.setImageResource(causeIconId);
            causeIcon.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            MeaRegularTextView causeTitle = (MeaRegularTextView) bigTitlebar.findViewById(R.id.viewDesc);
            causeTitle.setTextColor(mColors.getCorporateContrastColor());
            causeTitle.setText(causeTitleString);
            AccessibilityHelper.Companion.requestFocus(causeTitle);
        }
    }

    /**
     * Enlarges the big title bar to 273 dp on tablets or 173 dp on phones, then draws one 8 dp dot
     * with 4 dp side margins per step. currentPos must be below wholeSize; otherwise the method
     * only logs. For example, currentPos 2 of 5 gives five dots, the third black at half alpha. A
     * negative currentPos highlights no dot.
     */
    public void addProgressToBigTitlebar(int currentPos, int wholeSize){
        LinearLayout progressLayout = getView().findViewById(R.id.progressLayout);

        if(progressLayout != null){
           if(currentPos >= wholeSize){
               Log.e(TAG, "currentPos bigger maxLength");
               return;
           }

            AppBarLayout bigTitlebar = getView().findViewById(R.id.app_bar_layout);
            if(Utils.isTablet(mActivity)){
                bigTitlebar.getLayoutParams().height = (int) Utils.convertDpToPixel(273);
            }else {
                bigTitlebar.getLayoutParams().height = (int) Utils.convertDpToPixel(173);
            }

            progressLayout.setVisibility(View.VISIBLE);

            // Old dots are removed first, so repeated calls redraw the row instead of appending to
            // it.
            progressLayout.removeAllViews();

            int i = 0;
            while (i < wholeSize){
                View view = new View(mActivity);
                // mutate keeps each dot's tint apart from the shared drawable resource; without
                // it, one color filter would apply to every dot.
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.quiz_position_circle).mutate();

                if(i == currentPos){
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP );
                    view.setAlpha(0.5f);
                }else{
                    drawable.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP );
                }

                view.setBackground(drawable);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(8), (int) Utils.convertDpToPixel(8));
                layoutParams.setMargins((int) Utils.convertDpToPixel(4), 0, (int) Utils.convertDpToPixel(4), 0);
                view.setLayoutParams(layoutParams);

                progressLayout.addView(view);

                i++;
            }
        }
    }

    /**
     * Requires a view with the big app bar. It collapses the bar without animation, deactivates it
     * and shrinks it to the regular title bar height.
     */
    public void lockBigTitlebar() {
        AppBarLayout bigTitlebar = getView().findViewById(R.id.app_bar_layout);

        bigTitlebar.setExpanded(false, false);
        bigTitlebar.setActivated(false);
        bigTitlebar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.titleBarHeight);
    }

    /**
     * Sets the scroll container's height to the screen height minus the platform navigation bar
     * and 25 dp; nothing changes if the navigation bar dimension is not found. For example, if 25
     * dp comes to 75 px, 1920 px minus a 126 px navigation bar gives 1719 px.
     */
    public void fixBigTitlebarHeight() {
        int resourceId = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            getView().findViewById(R.id.scroll).getLayoutParams().height = (int) (AppSettings.screenHeight - getResources().getDimensionPixelSize(resourceId) - Utils.convertDpToPixel(25));
        }
    }

    /**
     * Called from onStart. The regular title bar gets the corporate palette, and its menu layout
     * is wired to the activity's menu click; each view id cast here must exist in that layout. The
     * big collapsing header gets its scrim and header colored and the inner title bar made
     * transparent, and the small title fades in once the header is collapsed past half. The status
     * bar is colored last.
     */
    public void setupTitleBar() {
        View view = getView();
        if (view != null) {
            View titleBar = view.findViewById(R.id.titleBar);
            if (titleBar != null) {
                titleBar.setBackgroundColor(mColors.getCorporateBackgroundColor());
                ((TextView) titleBar.findViewById(R.id.titleTextView)).setTextColor(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.titleMenuIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.backButtonIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.leftMultiPurposeIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.rightMultiPurposeIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((TextView) titleBar.findViewById(R.id.leftMultiPurposeText)).setTextColor(mColors.getCorporateContrastColor());
                ((TextView) titleBar.findViewById(R.id.rightMultiPurposeText)).setTextColor(mColors.getCorporateContrastColor());
                TextView menuButton = (TextView) titleBar.findViewById(R.id.titleMenuButton);
                menuButton.setTextColor(mColors.getCorporateContrastColor());
                menuButton.setText(L.get(LKey.GENERAL_BTN_MENU));
                titleBar.findViewById(R.id.menuLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.menuButtonClick(v);
                    }
                });
            }

            final View bigTitleBar = view.findViewById(R.id.app_bar_layout);
            if (bigTitleBar != null) {
                ((CollapsingToolbarLayout) bigTitleBar.findViewById(R.id.collapsingToolbar)).setContentScrimColor(mColors.getCorporateBackgroundColor());
                bigTitleBar.findViewById(R.id.bigHeader).setBackgroundColor(mColors.getCorporateBackgroundColor());
                bigTitleBar.findViewById(R.id.titleBar).setBackgroundColor(Color.TRANSPARENT);

                final TextView title = (TextView) bigTitleBar.findViewById(R.id.titleTextView);
                title.setVisibility(View.INVISIBLE);
                // The listener from a previous call is removed, so only one fade listener is
                // attached at a time.
                if (mBigTitleOffsetListener != null) {
                    ((AppBarLayout) bigTitleBar).removeOnOffsetChangedListener(mBigTitleOffsetListener);
                }
                mBigTitleOffsetListener = new AppBarLayout.OnOffsetChangedListener() {

                    // State kept per listener: isShow tracks whether the small title is currently
                    // faded in, and scrollRange is read on the first offset event and cached from
                    // then on.
                    boolean isShow = false;
                    int scrollRange = -1;

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                        if (scrollRange == -1) {
                            scrollRange = appBarLayout.getTotalScrollRange();
                        }
                        // verticalOffset runs from 0 when expanded toward minus the scroll range
                        // when collapsed, so this branch fires past the halfway point. For
                        // example, with a range of 400 the title shows at offsets of -200 and
                        // below, and hides again above that.
                        if (scrollRange / 2 + verticalOffset <= 0) {
                            if (!isShow) {
                                // Animations run only when the state changes, not on every offset
                                // event.
                                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(200);
                                anim.setFillAfter(true);
                                title.setVisibility(View.VISIBLE);
                                title.startAnimation(anim);
                            }
                            isShow = true;
                        } else if (isShow) {
                            isShow = false;
                            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                            anim.setDuration(200);
                            anim.setFillAfter(true);
                            // Fade-out leaves the view VISIBLE; setFillAfter holds it at alpha 0
                            // instead.
                            bigTitleBar.findViewById(R.id.titleTextView).startAnimation(anim);
                        }
                    }
                };
                ((AppBarLayout) bigTitleBar).addOnOffsetChangedListener(mBigTitleOffsetListener);
            }

            coloringStatusBar();
        }
    }

    /**
     * Replaces the title's click listener, and a null listener clears it. A later setTitle call
     * can override it again.
     */
    public void setTitleBarTextOnClickListener(View.OnClickListener listener) {
        View view = getView();
        if (view != null) {
            View titleBar = view.findViewById(R.id.titleBar);
            if (titleBar != null) {
                View text = titleBar.findViewById(R.id.titleTextView);
                text.setOnClickListener(listener);
            }
        }
    }

    /**
     * Acts only on API 21 and later, and only while allowColoringStatusBarByParent is set. A full
     * screen gets the dark corporate color and a dialog the light one.
     */
    protected void coloringStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && allowColoringStatusBarByParent) {
            Window window = mActivity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The system bar background flag must be on and translucency off for setStatusBarColor
            // to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (getDialog() == null) {
                window.setStatusBarColor(mColors.getCorporateColorDark());
            } else {
                window.setStatusBarColor(mColors.getCorporateColorLight());
            }
        }
    }

    /**
     * Variant with colors chosen by the caller. It ignores allowColoringStatusBarByParent and, for
     * dialogs, tells phones from tablets.
     */
    protected void coloringStatusBar(@ColorInt int colorFullscreen, @ColorInt int colorDialogPhone, @ColorInt int colorDialogTablet) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (getDialog() == null) {
                window.setStatusBarColor(colorFullscreen);
            } else {
                if (Utils.isTablet(mActivity)) {
                    window.setStatusBarColor(colorDialogTablet);
                } else {
                    window.setStatusBarColor(colorDialogPhone);
                }
            }
        }
    }

    /**
     * These delegate to ViewController's shared loading screen, so its visibility is global, not
     * per fragment.
     */
    @Deprecated
    public void showFullIndicator(final String message) {
        ViewController.showLoadingScreen(message);
    }

    /**
     * Gives the same result as isLoadingViewActive.
     */
    public boolean isFullIndicatorVisible() {
        return ViewController.isLoadingScreenVisible();
    }

    @Deprecated
    public void hideFullScreenIndicator() {
        ViewController.hideLoadingScreen();
    }

    @Deprecated
    public boolean isLoadingViewActive(){
        return ViewController.isLoadingScreenVisible();
    }

    /**
     * Posts a status bar notification that serves as a sync spinner, and does nothing without an
     * activity. On Android O and later the channel is created first, with vibration, sound and
     * lights off. The fixed notification id means repeated calls replace one notification, which
     * hideSmallSpinner cancels.
     */
    protected void showSmallSpinner() {

        if (null == mActivity) {
            return;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0, new Intent("dummy intent"), PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the custom_schema string plus .1, and it must match the channel
        // created below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mActivity, this.getString(R.string.custom_schema) + ".1")
                .setSmallIcon(R.drawable.bar_spinner)
                .setContentTitle(L.get(LKey.GENERAL_LBL_SYNC_DATA))
                .setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(this.getString(R.string.custom_schema) + ".1", "Update", NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableVibration(false);
            long[] vibrationPattern = {0L};
            channel.setVibrationPattern(vibrationPattern);
            channel.setSound(null, null);
            channel.enableLights(false);

            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(R.id.statusBarSpinner, mBuilder.build());
    }

    public void hideSmallSpinner() {

        if (null == mActivity) {
            return;
        }

        final NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.id.statusBarSpinner);
    }

    /**
     * Treats the display as 16:10 unless height over width is above 1.7. For example, 1920 by 1200
     * gives 1.6, which counts as 16:10.
     */
    private boolean is16to10Aspect() {
        boolean is16to10 = true;
        // The height is cast to double, so the ratio keeps its fraction. For example, 1920 / 1080
        // gives about 1.78, which is above 1.7.
        if ((double) getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().widthPixels > 1.7) {
            is16to10 = false;
        }
        return is16to10;
    }

    /**
     * Dialog width is 70% of the display width; for example, 1200 px gives 840 px.
     */
    public int calcDialogWidth() {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        return (int) (widthPixels - widthPixels * 0.3);
    }

    /**
     * Dialog height is 70% of the display height on 16:10 displays and 60% on taller ones. For
     * example, 1920 px gives 1344 px or 1152 px.
     */
    public int calcDialogHeight() {
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int dialogHeight;
        if (is16to10Aspect()) {
            dialogHeight = (int) (heightPixels - (heightPixels * 0.3));
        } else {
            dialogHeight = (int) (heightPixels - (heightPixels * 0.4));
        }
        return dialogHeight;
    }

    /*
     ###########
     Validations
     ###########
    */
    public String inputErrorStringHandling(String inputS, boolean inputIsFirstname) {
        // Returns an empty string when the input validates; otherwise the missing first-name or
        // last-name message, chosen by inputIsFirstname.
        String alertMsg = "";
        if (!Utils.validateInput(inputS, false)) {
            alertMsg = inputIsFirstname ? L.get(LKey.USER_ALERT_MSG_FIRST_NAME_MISSING) : L.get(LKey.USER_ALERT_MSG_LAST_NAME_MISSING);
        }
        return alertMsg;
    }

    public String emailErrorHandling(String emailS) {
        // An empty string means the email is valid; otherwise the invalid email message is
        // returned.
        String alertMsg = "";
        if (!Utils.validateEmail(emailS)) {
            alertMsg = L.get(LKey.USER_ALERT_MSG_EMAIL_INVALID);
        }
        return alertMsg;
    }

    /**
     * Returns an empty string when the input is acceptable. Both fields empty with no password
     * required passes; both empty when required gives the missing message. If only the
     * confirmation is filled, the missing message ends in _1; if only the password is, in _2. When
     * both are filled, a bad regex yields the server error message, a failed match the weak
     * message, and matching but different inputs the mismatch message.
     */
    public String passwordErrorHandling(String passwordInput, String confirmPasswordInput, Boolean passwordRequired) {
        String returnMessageString = "";

        if (!(passwordInput.isEmpty() && confirmPasswordInput.isEmpty() && !passwordRequired)) {
            if (!passwordInput.isEmpty() && !confirmPasswordInput.isEmpty()) {
                boolean regex1 = false;
                boolean regex2 = false;
                try {
                    // Pattern.matches compiles the regex on each call and requires the whole input
                    // to match, not just a substring.
                    regex1 = Pattern.matches((GlobalPreferences.getInstance().getPasswordRegex()), passwordInput);
                    regex2 = Pattern.matches((GlobalPreferences.getInstance().getPasswordRegex()), confirmPasswordInput);
                } catch (PatternSyntaxException e) {
                    // A malformed configured regex is reported to Sentry as a warning instead of
                    // being thrown to the caller.
                    Sentry.captureEvent(new Sentry.SentryEventBuilder()
                            .setMessage("Invalid password regex")
                            .setLevel(Sentry.SentryEventLevel.WARNING));
                    return L.get(LKey.ALERT_MSG_SERVER_ERROR);
                }
                if (regex1 && regex2) {
                    if (!passwordInput.equals(confirmPasswordInput)) {
                        return L.get(LKey.USER_ALERT_MSG_PWD_MISMATCH);
                    }
                } else {
                    return L.get(LKey.USER_ALERT_MSG_WEAK_PWD);
                }
            } else {
                if (passwordInput.isEmpty() && !confirmPasswordInput.isEmpty()) {
                    return L.get(LKey.USER_ALERT_MSG_PWD_MISSING) + "_1";
                }
                if (!passwordInput.isEmpty() && confirmPasswordInput.isEmpty()) {
                    return L.get(LKey.USER_ALERT_MSG_PWD_MISSING) + "_2";
                } else {
                    return L.get(LKey.USER_ALERT_MSG_PWD_MISSING);
                }
            }

        } else {
            return returnMessageString;
        }
        return returnMessageString;
    }

    /**
     * Registers the scroll view whose offset onPause saves and onResume restores; it must be set
     * before the first onPause for anything to be kept.
     */
    public void enableSaveScrollViewPosition(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void enableSaveListViewPosition(ListView listView) {
        mListView = listView;
    }

    public void enableSaveGridViewPosition(GridView gridView) {
        mGridView = gridView;
    }

    /**
     * Restoration later goes through the layout manager, which must be set by the time of onPause
     * and onResume.
     */
    public void enableSaveRecyclerViewPosition(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onPause() {
        // Invalidated first, before any other pause work runs.
        isValidViewState = false;
        MainMenuFragment.removeMenuNotifier(this);
        // Hides the keyboard for whichever view currently holds focus in the activity.
        Utils.hideKeyboard(mActivity.getCurrentFocus(), mActivity);
        super.onPause();

        // Positions are captured after super.onPause while the views still exist, and onResume
        // reapplies them.
        if (mScrollView != null) {
            mScrollY = mScrollView.getScrollY();
        }
        if (mListView != null) {
            listViewState = mListView.onSaveInstanceState();
        }
        if (mGridView != null) {
            gridViewState = mGridView.onSaveInstanceState();
        }
        if (mRecyclerView != null) {
            recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }
        if(offlineDataListener){
            OfflineDataController.INSTANCE.removeOfflineDataListener(this);
        }
    }

    /**
     * Empty by default; it is called through the MeaColor registration made in onCreate.
     */
    @Override
    public void updateColorsOnViews() {
    }

    /*
* MenuSetupNotifier
*/
    @Override
    public void menuIsCreated() {
        // enable menubutton, removing backbutton, when ready
        if (!isModal) {
            // The menu button is shown only for a non-modal screen whose current convention is
            // synced, whose view exists, and whose layout has no big app bar.
            if (mGlobalPreferences.isConventionSync(mGlobalPreferences.getCurrentConventionString()) && this.getView() != null && this.getView().findViewById(R.id.app_bar_layout) == null) {
                enableMenuButton();
            }
        }
    }
    @Override
    public void menuSetupError() {
        Log.e(TAG, "*** error during menu setup ***");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Notifications and pending pushes are released before super handles the dismissal.
        // Afterward the current modal is cleared and isModal is reset.
        NotificationController.getInstance().unblockAllNotifications();
        PushController.resumePendingQueue();
        super.onDismiss(dialogInterface);

        // reset current modal
        ViewController.setCurrentModal(null);
        isModal = false;
    }

    /**
     * Empty by default. Registration for this callback happens in onResume and is removed in
     * onPause, and only when offlineDataListener is true.
     */
    @Override
    public void offlineDataRequestIsFinished() {
        //offline data request is finished, override to refresh view
    }
}
