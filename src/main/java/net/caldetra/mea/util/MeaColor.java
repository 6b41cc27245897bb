/*
 * Holds the app's theme colors as a singleton created on first use, starting from fixed defaults
 * and overwriting them from ColorsDao rows whose name matches a known key. Rows are chosen by the
 * current convention id from GlobalPreferences: rows with a null convention id when none is set,
 * otherwise rows for that id. Main, menu and dashboard colors load in separate methods, and the
 * mUpdate field makes a full reload send a single notification, from whichever method finishes the
 * batch. Registered UpdateColorsNotifier listeners are then called on the UI thread of the current
 * MainActivity, and views read the values back through the getters.
 */
package net.caldetra.mea.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;

/**
 * Implements UpdateColorsNotifier itself, so updateColorsOnViews is the one place that passes a
 * refresh on to every registered listener.
 */
public class MeaColor implements UpdateColorsNotifier {
    private static String TAG = "MeaColor";
    private static MeaColor sInstance;
    private ColorsDao mDao;
    private GlobalPreferences mGlobalPreferences;
    /**
     * Listeners to call after a reload; addUpdateColorsNotifier keeps this list free of nulls and
     * duplicates.
     */
    private List<UpdateColorsNotifier> mUpdateColorsNotifier;


    // database value fields
    private int mCorporateBackgroundColor;
    private int mCorporateLinkColor;
    private int mCorporateContrastColor;

    /**
     * Each of these keeps its constructor default until a row with its key is read, and a key
     * missing from a later query leaves the value from any earlier load in place.
     */
    private int mFontColor;
    private int mLighterFontColor;
    private int mBackgroundColor;
    private int mLighterBackgroundColor;
    private int mDarkerBackgroundColor;
    private int mSeparatorColor;
    /**
     * Derived in updateMainColors from the font color; no row of its own sets it.
     */
    private int mInputPlaceholderColor;
    private int mLetterTileBackgroundColor;

    private int mStartscreenButtonColor;
    private int mStartscreenButtonTextColor;
    private int mStartscreenLinkButtonColor;

    private int mDashboardBackgroundColor;
    private int mDashboardSliderTextColor;

    private int mMenuBackgroundColor;
    private int mMenuDividerColor;
    private int mMenuTextColor;
    private int mMenuActiveTextColor;
    private int mMenuActiveBackgroundColor;
    private int mMenuIndicatorColor;
    private int mMenuDropdownBackgroundColor;
    private int mMenuDropdownTextColor;
    private int mMenuHighlightColor;

    /**
     * These icon, reminder, booking and blue colors are assigned only in the constructor; no load
     * method changes them.
     */
    private int mSystemIconBgColor;
    private int mPushIconBgColor;
    private int mNewsIconBgColor;
    private int mBeaconIconBgColor;
    private int mChatIconBgColor;
    private int mReminderColor;
    private int mBookingColor;
    private int mMeaBlueColor;


    // calculated value fields
    private int mMenuDarkerIndicatorColor;
    /**
     * Both are derived from the corporate background color whenever that row is read, and stay 0
     * until then.
     */
    private int mCorporateColorDarker;
    private int mCorporateColorLighter;


    // helper fields
    private eColorUpdate mUpdate = eColorUpdate.none;

    /**
     * Marks which load started the current refresh: none means idle, main, dash or menu a single
     * load called on its own, and all a full updateAll with a convention set. updateColorsOnViews
     * resets it to none.
     */
    private enum eColorUpdate {
        none,
        all,
        main,
        dash,
        menu
    }

    /**
     * Sets defaults before calling updateAll, so a convention without some rows still has usable
     * values. The listener list is empty at this point, so the notification that updateAll
     * triggers reaches no view.
     */
    private MeaColor() {
        this.mGlobalPreferences = GlobalPreferences.getInstance();
        // DatabaseController.mDaoSession must already be set up before the first getInstance call,
        // since it is read here without a check.
        this.mDao = DatabaseController.mDaoSession.getColorsDao();
        this.mUpdateColorsNotifier = new ArrayList<>();

        this.mCorporateBackgroundColor = 0;
        this.mCorporateLinkColor = 0;
        this.mCorporateContrastColor = Color.parseColor("#ffffff");

        this.mFontColor = Color.parseColor("#FFFFFF");
        this.mLighterFontColor = Color.parseColor("#727274");
        this.mBackgroundColor = Color.parseColor("#F4F4F6");
        this.mLighterBackgroundColor = Color.parseColor("#ffffff");
        this.mDarkerBackgroundColor = Color.parseColor("#FFFFFF");
        this.mSeparatorColor = Color.parseColor("#ceced0");
        this.mLetterTileBackgroundColor = Color.parseColor("#FFFFFF");
        this.mInputPlaceholderColor = 0;

        this.mStartscreenButtonColor = Color.parseColor("#287CD1");
        this.mStartscreenButtonTextColor = Color.parseColor("#FFFFFF");
        this.mStartscreenLinkButtonColor = Color.parseColor("#000000");

        this.mDashboardBackgroundColor = Color.parseColor("#FFFFFF");
        this.mDashboardSliderTextColor = Color.parseColor("#636363");

        this.mMenuBackgroundColor = Color.parseColor("#FFFFFF");
        this.mMenuDividerColor = Color.parseColor("#287CD1");
        this.mMenuTextColor = Color.parseColor("#000000");
        this.mMenuDropdownBackgroundColor = Color.parseColor("#CCEAF7");
        this.mMenuDropdownTextColor = Color.parseColor("#000000");
        this.mMenuHighlightColor = 0;
        this.mMenuIndicatorColor = 0;
        this.mMenuActiveBackgroundColor = Color.parseColor("#E5F4FB");
        this.mMenuActiveTextColor = Color.parseColor("#BBFAF5");


        this.mMenuDarkerIndicatorColor = 0;

        this.mSystemIconBgColor = Color.parseColor("#66a7f0");
        this.mPushIconBgColor = Color.parseColor("#efc94c");
        this.mNewsIconBgColor = Color.parseColor("#45b29d");
        this.mBeaconIconBgColor = Color.parseColor("#334d5c");
        this.mChatIconBgColor = Color.parseColor("#C8C7CC");
        this.mReminderColor = Color.parseColor("#EA7947");
        this.mBookingColor = Color.parseColor("#F1B20F");
        this.mMeaBlueColor = Color.parseColor("#009DF1");

        this.mCorporateColorDarker = 0;
        this.mCorporateColorLighter = 0;

        updateAll();
    }

    /**
     * Creates the instance on the first call, which also runs the first database load; later calls
     * return the same object.
     */
    public static MeaColor getInstance() {
        if (sInstance == null) {
            sInstance = new MeaColor();
        }

        return sInstance;
    }


    /**
     * Reloads every group and notifies once. Without a convention, mUpdate becomes main and
     * updateMainColors loads and notifies. With a convention, mUpdate becomes all, so
     * updateMainColors (which notifies only on main) and updateMainMenuColors (only on menu) stay
     * silent, and updateDashboardColors, which accepts all, sends the single notification.
     */
    public void updateAll() {
        this.mUpdate = eColorUpdate.main;

        if (mGlobalPreferences.getCurrentConventionLong() != null) {
            this.mUpdate = eColorUpdate.all;
        }

        updateMainColors();

        // The dashboard step must stay last here, since with mUpdate at all it is the only step
        // that notifies; moving it earlier would notify before the menu colors are loaded.
        if (mGlobalPreferences.getCurrentConventionLong() != null) {
            updateMainMenuColors();
            updateDashboardColors();
        }
    }


    /**
     * Ignores null and listeners already in the list, so registering the same listener twice still
     * gives one callback per refresh.
     */
    public void addUpdateColorsNotifier(UpdateColorsNotifier updateColorsNotifier) {
        if (this.mUpdateColorsNotifier != null) {
            if (updateColorsNotifier != null) {
                if (!this.mUpdateColorsNotifier.contains(updateColorsNotifier)) {
                    this.mUpdateColorsNotifier.add(updateColorsNotifier);
                }
            }
        }
    }

    public void removeUpdateColorsNotifier(UpdateColorsNotifier updateColorsNotifier) {
        if (updateColorsNotifier != null) {
            if (this.mUpdateColorsNotifier.contains(updateColorsNotifier)) {
                this.mUpdateColorsNotifier.remove(updateColorsNotifier);
            }
        }
    }

    @Override
    public void updateColorsOnViews() {
        // Reset before dispatch so the next load called on its own again counts as a fresh batch
        // and notifies.
        this.mUpdate = eColorUpdate.none;

        if (mUpdateColorsNotifier != null && !this.mUpdateColorsNotifier.isEmpty()) {
                for (final UpdateColorsNotifier current : this.mUpdateColorsNotifier) {
                    // The current activity is fetched and cast to MainActivity for each listener,
                    // and each callback is posted to its UI thread, so a load may run on another
                    // thread; nothing is posted once the activity is destroyed.
                    MainActivity currentActivity = ((MainActivity) Controller.getInstance().getCurrentActivity());
                    if (!currentActivity.isDestroyed()) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                current.updateColorsOnViews();
                            }
                        });
                    }
                }
        }
    }


    /**
     * Loads the universal and start-screen colors. Called on its own it sets mUpdate to main and
     * notifies at the end; inside updateAll it leaves mUpdate as updateAll set it.
     */
    public void updateMainColors() {
        if (this.mUpdate == eColorUpdate.none) {
            this.mUpdate = eColorUpdate.main;
        }

        List<Colors> list;
        Long currentConventionLong = this.mGlobalPreferences.getCurrentConventionLong();

        // Without a convention only rows with a null convention id apply; with one, only that
        // convention's rows.
        if (currentConventionLong == null) {
            list = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.isNull()).list();
        } else {
            list = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConventionLong)).list();
        }

        // Names that match no case are skipped; if two rows share a name, the later one in the
        // list wins.
        for (Colors colors : list) {
            String colorName = colors.getName();

            switch (colorName) {
                case "corporate_background_color":
                    this.mCorporateBackgroundColor = colors.getValue();

                    // changeColorContrast turns a brightness of 0 into the factor itself, so black
                    // would come out as a gray of brightness 0.8 rather than darker; black is
                    // therefore kept as its own darker shade.
                    if (this.mCorporateBackgroundColor == Color.BLACK) {
                        this.mCorporateColorDarker = this.mCorporateBackgroundColor;
                    } else {
                        this.mCorporateColorDarker = changeColorContrast(this.mCorporateBackgroundColor, 0.8f);
                    }

                    // Brightness is multiplied by 1.3, so for example 0.5 becomes 0.65.
                    this.mCorporateColorLighter = changeColorContrast(this.mCorporateBackgroundColor, 1.3f);
                    break;
                case "corporate_link_color":
                    this.mCorporateLinkColor = colors.getValue();
                    break;
                case "corporate_contrast_color":
                    this.mCorporateContrastColor = colors.getValue();
                    break;

                case "font_color":
                    this.mFontColor = colors.getValue();
                    // Keeps the red, green and blue of the font color but fixes alpha at 85 out of
                    // 255, so placeholders follow the font color more faintly.
                    this.mInputPlaceholderColor = Color.argb(
                            85,
                            Color.red(colors.getValue()),
                            Color.green(colors.getValue()),
                            Color.blue(colors.getValue())
                    );
                    break;
                case "lighter_font_color":
                    this.mLighterFontColor = colors.getValue();
                    break;
                case "background_color":
                    this.mBackgroundColor = colors.getValue();
                    break;
                case "lighter_background_color":
                    this.mLighterBackgroundColor = colors.getValue();
                    break;
                case "darker_background_color":
                    this.mDarkerBackgroundColor = colors.getValue();
                    break;
                case "seperator_color":
                    this.mSeparatorColor = colors.getValue();
                    break;
                case "lettertile_background_color":
                    this.mLetterTileBackgroundColor = colors.getValue();
                    break;

                case "startscreen_button_color":
                    this.mStartscreenButtonColor = colors.getValue();
                    break;
                case "startscreen_button_text_color":
                    this.mStartscreenButtonTextColor = colors.getValue();
                    break;
                case "startscreen_link_button_color":
                    this.mStartscreenLinkButtonColor = colors.getValue();
                    break;
            }
        }

        // Only a call that set mUpdate to main itself, or updateAll without a convention, notifies
        // here.
        if (this.mUpdate == eColorUpdate.main) {
            updateColorsOnViews();
        }
    }

    /**
     * Loads the dashboard colors for the current convention. It returns without touching mUpdate
     * when no convention is set, because these keys are read only from convention rows.
     */
    public void updateDashboardColors() {
        Long currentConventionLong = this.mGlobalPreferences.getCurrentConventionLong();

        if (currentConventionLong == null) {
            return;
        }

        if (this.mUpdate == eColorUpdate.none) {
            this.mUpdate = eColorUpdate.dash;
        }

        List<Colors> list;
        list = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConventionLong)).list();

        for (Colors colors : list) {
            String colorName = colors.getName();

            switch (colorName) {
                case "dashboard_bg_color":
                    this.mDashboardBackgroundColor = colors.getValue();
                    break;
                case "dashboard_slider_text_color":
                    this.mDashboardSliderTextColor = colors.getValue();
                    break;
            }
        }

        // Accepts all as well as dash, which makes this the notifying last step of updateAll.
        if (this.mUpdate == eColorUpdate.all || this.mUpdate == eColorUpdate.dash) {
            updateColorsOnViews();
        }
    }

    /**
     * Loads the menu colors for the current convention; like the dashboard load, it returns early
     * when no convention is set.
     */
    public void updateMainMenuColors() {
        Long currentConventionLong = this.mGlobalPreferences.getCurrentConventionLong();

        if (currentConventionLong == null) {
            return;
        }

        if (this.mUpdate == eColorUpdate.none) {
            this.mUpdate = eColorUpdate.menu;
        }

        List<Colors> list;
        list = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConventionLong)).list();

        for (Colors colors : list) {
            String colorName = colors.getName();

            switch (colorName) {
                case "menu_background_color":
                    this.mMenuBackgroundColor = colors.getValue();
                    break;
                case "menu_text_color":
                    this.mMenuTextColor = colors.getValue();
                    break;
                case "menu_dropdown_bg_color":
                    this.mMenuDropdownBackgroundColor = colors.getValue();
                    break;
                case "menu_active_background_color":
                    this.mMenuActiveBackgroundColor = colors.getValue();
                    break;
                case "menu_active_text_color":
                    this.mMenuActiveTextColor = colors.getValue();
                    break;
                case "menu_indicator_color":
                    this.mMenuIndicatorColor = colors.getValue();
                    // The darker indicator has 0.8 times the indicator's brightness, so brightness
                    // 0.5 gives 0.4; a black indicator gets brightness 0.8 through the zero
                    // branch.
                    this.mMenuDarkerIndicatorColor = changeColorContrast(this.mMenuIndicatorColor, 0.8f);
                    break;
                case "menu_divider_color":
                    this.mMenuDividerColor = colors.getValue();
                    break;
            }
        }

        // Notifies only when called on its own; within updateAll the dashboard step does it.
        if (this.mUpdate == eColorUpdate.menu) {
            updateColorsOnViews();
        }
    }

    /**
     * Converts to HSV and scales the value (brightness) by factor, keeping hue and saturation. A
     * brightness of 0 cannot be scaled, so it is set to factor instead: factor 0.8 on black yields
     * brightness 0.8.
     */
    public int changeColorContrast(int inputColor, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(inputColor, hsv);

        if (hsv[2] == 0) {
            hsv[2] = factor * 1.0f;
        }
        else {
            hsv[2] *= factor;
        }

        return Color.HSVToColor(hsv);
    }

    /**
     * Works like changeColorContrast but on saturation: saturation 0.6 with factor 0.5 gives 0.3,
     * and a gray with saturation 0 takes the factor itself.
     */
    public int changeColorSaturation(int inputColor, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(inputColor, hsv);

        if (hsv[1] == 0) {
            hsv[1] = factor * 1.0f;
        } else {
            hsv[1] *= factor;
        }

        return Color.HSVToColor(hsv);
    }

    /**
     * Scales only the alpha channel and rounds the result, so alpha 255 with 0.5 gives 127.5,
     * rounded to 128; red, green and blue are unchanged.
     */
    public int changeAlpha(int inputColor, float alpha) {
        return Color.argb(Math.round(Color.alpha(inputColor) * alpha), Color.red(inputColor), Color.green(inputColor), Color.blue(inputColor));
    }


    ////////// universal //////////

    public int getCorporateBackgroundColor() {
        return this.mCorporateBackgroundColor;
    }

    public int getCorporateLinkColor() {
        return this.mCorporateLinkColor;
    }

    public int getCorporateContrastColor() {
        return this.mCorporateContrastColor;
    }

    public int getFontColor() {
        return this.mFontColor;
    }

    public int getLighterFontColor() {
        return this.mLighterFontColor;
    }

    public int getBackgroundColor() {
        return this.mBackgroundColor;
    }

    public int getLighterBackgroundColor() {
        return this.mLighterBackgroundColor;
    }

    public int getDarkerBackgroundColor() {
        return this.mDarkerBackgroundColor;
    }

    public int getSeparatorColor() {
        return this.mSeparatorColor;
    }

    public int getLetterTileBgColor() {
        return this.mLetterTileBackgroundColor;
    }

    public int getCorporateColorDark() {
        return this.mCorporateColorDarker;
    }

    public int getCorporateColorLight() {
        return this.mCorporateColorLighter;
    }

    public int getInputPlaceholderColor() {
        return this.mInputPlaceholderColor;
    }


    ////////// startscreen //////////

    public int getStartscreenButtonColor() {
        return this.mStartscreenButtonColor;
    }

    public int getStartscreenButtonTextColor() {
        return this.mStartscreenButtonTextColor;
    }

    public int getStartscreenLinkButtonColor() {
        return this.mStartscreenLinkButtonColor;
    }


    ////////// dashboard //////////

    public int getDashboardBackgroundColor() {
        return this.mDashboardBackgroundColor;
    }

    public int getDashboardSliderTextColor() {
        return this.mDashboardSliderTextColor;
    }


    ////////// menu //////////

    public int getMenuBackgroundColor() {
        return this.mMenuBackgroundColor;
    }

    public int getMenuDividerColor() {
        return this.mMenuDividerColor;
    }

    public int getMenuTextColor() {
        return this.mMenuTextColor;
    }

    public int getMenuActiveBgColor() {
        return this.mMenuActiveBackgroundColor;
    }

    public int getMenuActiveTextColor() {
        return this.mMenuActiveTextColor;
    }

    public int getMenuIndicatorColor() {
        return this.mMenuIndicatorColor;
    }

    public int getMenuDropDownBgColor() {
        return this.mMenuDropdownBackgroundColor;
    }

    public int getMenuDropDownTextColor() {
        return this.mMenuDropdownTextColor;
    }

    public int getMenuHighlightColor() {
        return this.mMenuHighlightColor;
    }

    public int getMenuDarkerIndicatorColor() {
        return this.mMenuDarkerIndicatorColor;
    }


    // others
    public int getNotificationIconBackground(NotificationConst.eNotificationType eNotificationType) {
        // Types with no case below leave the result at 0.
        int iconBackgroundColor = 0;

        switch (eNotificationType) {
            case SYSTEM:
                iconBackgroundColor = mSystemIconBgColor;
                break;
            case PUSH:
                iconBackgroundColor = mPushIconBgColor;
                break;
            case NEWS:
                iconBackgroundColor = mNewsIconBgColor;
                break;
            case BEACON:
                iconBackgroundColor = mBeaconIconBgColor;
                break;
            case CHAT:
                iconBackgroundColor = mChatIconBgColor;
                break;
            case REMINDER:
                iconBackgroundColor = mReminderColor;
                break;
        }

        return iconBackgroundColor;
    }

    public int getReminderColor() {
        return mReminderColor;
    }

    public int getBookingColor() {
        return mBookingColor;
    }

    public int getMeaBlueColor() {
        return mMeaBlueColor;
    }
}
