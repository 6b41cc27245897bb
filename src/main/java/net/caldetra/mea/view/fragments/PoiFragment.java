/*
 * Shows a zoomable floor-plan image for one POI layer, with a marker for each POI and a legend
 * listing the same POIs. onCreateView loads the layer and its POIs. onStart builds the legend and,
 * when the fragment is visible, calls addPoiImage, which either configures the TileView from a
 * cached file or starts a download whose completion callback runs addPoiImage again. addPoiPoints
 * creates markers whose tap handlers expand one POI at a time, zoom to it and highlight its legend
 * row; they share mOpenPoi, mMarkerMap and mLegendMap. The image is padded on every side by
 * BITMAP_BORDER, so layer sizes and marker coordinates are all shifted by that amount.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qozix.tileview.TileView;
import com.qozix.tileview.geom.FloatMathHelper;
import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.FileDownloadController;
import net.caldetra.mea.controll.refac.FileDownloadListener;
import net.caldetra.mea.controll.refac.eFileType;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.PoiQueries;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.ImageActivity;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Registers itself as the single download listener in onStart and unregisters in onDestroy, so
 * image downloads started by loadImage come back through fileDownloadIsFinished.
 */
public class PoiFragment extends MeaFragment implements FileDownloadListener {

    /**
     * The download callback runs addPoiImage again, which re-checks the cache path and builds the
     * map if the file is there, or asks for the download again if it is not.
     */
    @Override
    public void fileDownloadIsFinished() {
        addPoiImage();
    }

    private static final String TAG = "PoiFragment";

    @Override
    public String getName() {return null;}

    @Override
    public void setName(String name) {}

    /**
     * Tilt states for the two legend handle bars set by manipulateLegendArrow: UP while collapsed,
     * DOWN while expanded, STRAIGHT while a finger is on the handle.
     */
    private enum eArrowDirection {
        UP,
        DOWN,
        STRAIGHT
    }

    private View mLayout;
    private List<Poi> mPOIList;
    /**
     * When true, the tab bar height is taken off the screen height in the phone legend sizing.
     */
    private boolean mTabBar = false;
    /**
     * Stays null until a cached image exists and addPoiImage configures it; the legend click
     * handler checks it before touching markers.
     */
    private TileView mPoiImage;
    /**
     * Cache file path built from the image URL's hashCode; read by BitmapProviderGlide when tiles
     * are decoded.
     */
    private StringBuilder mImagePath;
    private Uri mImageUri;
    private PoiLayer mPoiLayer;
    private RelativeLayout mLegendLayout;
    /**
     * Resting (collapsed) Y of the phone legend, captured on the first touch; 0 means not yet
     * captured.
     */
    private float mViewYPosition = 0;
    /**
     * Marker currently expanded, or null; at most one is open because opening another closes this
     * one first.
     */
    private View mOpenPoi;
    private boolean mMakeCloseAnimation = true; // false skips the zoom-out when another POI gets opened
    /**
     * Id of a POI to open once the map is shown; -1 means none. Cleared when that POI is closed,
     * so it is not reopened after a reload.
     */
    private long mPoiFromDeeplink = -1;
    /**
     * Toggled by the floating button; while false, markers are INVISIBLE except the one the user
     * is viewing.
     */
    private boolean mPoiVisible = true;
    private ProgressBar mLoadingBar;

    /**
     * Padding added on every side of the layer image so markers near the edge can still be
     * centred; for example, 150 px at a density where one dp is one pixel.
     */
    private int BITMAP_BORDER = (int) Utils.convertDpToPixel(150);

    /**
     * Padded layer size in pixels, set in onCreateView as the layer size plus twice BITMAP_BORDER.
     */
    private int LAYER_WIDTH = 0;
    private int LAYER_HEIGHT = 0;

    /**
     * Both maps are keyed by Poi id: legend rows and map markers, letting a legend tap open its
     * marker and a marker tap highlight its row.
     */
    private HashMap<Long, View> mLegendMap = new HashMap<>();
    private HashMap<Long, View> mMarkerMap = new HashMap<>();

    /**
     * Stores the layer id and tab bar flag as arguments, which onCreateView reads back with
     * defaults of 0 and false if arguments are absent.
     */
    public static PoiFragment newInstance(long layerId, boolean tabVisible) {
        PoiFragment fragment = new PoiFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("LAYER_ID", layerId);
        bundle.putBoolean("TAB_VISIBLE", tabVisible);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayout = inflater.inflate(R.layout.poi_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        mLoadingBar = mLayout.findViewById(R.id.loadingProgressCircle);

        long layerId = 0;

        if (getArguments() != null) {
            layerId = getArguments().getLong("LAYER_ID", 0);
            mTabBar = getArguments().getBoolean("TAB_VISIBLE", false);
        }

        // POIs and the layer are loaded synchronously here, so generateLegendLayout and
        // addPoiImage in onStart can use them; a missing layer id falls back to 0.
        mPOIList = PoiQueries.getInstance().getPoiForLayer(layerId);
        mPoiLayer = mDaoSession.getPoiLayerDao().loadDeep(layerId);
        // Example: a 2000 x 1500 layer with a 150 px border gives a 2300 x 1800 padded size,
        // matching the bitmap built by addBitmapBorder.
        LAYER_WIDTH = mPoiLayer.getWidth().intValue() + (2 * BITMAP_BORDER);
        LAYER_HEIGHT = mPoiLayer.getHeight().intValue() + (2 * BITMAP_BORDER);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        enableMenuButton();

        // The legend is built before the image so the legend rows exist in mLegendMap when markers
        // look them up.
        generateLegendLayout();

        // Only the visible page loads the image; a page hidden at start gets its image through the
        // download or offline-data callbacks.
        if (getUserVisibleHint()) {
            addPoiImage();
        }

        // Registration happens on every start, so the most recently started fragment receives
        // download callbacks.
        FileDownloadController.INSTANCE.setFileDownloadListener(this);

        offlineDataListener = true;
        // Full-sensor orientation lets the device rotate, which onConfigurationChanged uses to
        // open the landscape image screen.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // Tutorial --------------------------------------------
        if (mGlobalPreferences.getOpenPoiTutorial()) {
            // The tutorial preference is updated before the dialog is built, then the pinch-zoom
            // and show/hide hints are shown with a continue button.
            mGlobalPreferences.setOpenPoiTutorial();

            View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_poi_tutorial, null, false);

            MeaRegularTextView titlePinchZoom = view.findViewById(R.id.pinchToZoomText);
            MeaRegularTextView textShowHide = view.findViewById(R.id.showHideText);

            titlePinchZoom.setTextColor(mColors.getFontColor());
            titlePinchZoom.setText(L.get(LKey.POI_LBL_TUTORIAL_PINCH_ZOOM));

            textShowHide.setTextColor(mColors.getFontColor());
            textShowHide.setText(L.get(LKey.POI_LBL_TUTORIAL_SHOW_HIDE));

            MeaDialogHelper.get().setContentView(view)
                    .setTitle(L.get(LKey.POI_LBL_TUTORIAL_HEADLINE))
                    .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE));
            MeaDialogHelper.createDialog(null).show();
        }
        // -------------------------------------------------------
    }

    @SuppressLint("ClickableViewAccessibility")
    private void generateLegendLayout() {
        // Builds one legend row per POI and, on phones, sizes the legend as a bottom sheet that
        // can be dragged or tapped open and closed.
        mLegendLayout = mLayout.findViewById(R.id.legendLayout);

        // Tablets get a tinted scroll view; phones instead tint the two handle bars that show the
        // open/close state.
        if (Utils.isTablet(mActivity)) {
            mLayout.findViewById(R.id.legendScrollView).setBackgroundColor(mColors.getLighterBackgroundColor());
        }
        else {
            mLegendLayout.findViewById(R.id.left).getBackground()
                    .setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            mLegendLayout.findViewById(R.id.right).getBackground()
                    .setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        }

        MeaRegularTextView legendLabel = mLayout.findViewById(R.id.legendLabel);
        legendLabel.setText(L.get(LKey.POI_LBL_LEGEND));
        legendLabel.setTextColor(mColors.getLighterFontColor());

        final LinearLayout container = mLayout.findViewById(R.id.legendContainer);
        // Existing rows are removed first, so calling this again does not duplicate entries.
        container.removeAllViews();

        for (final Poi current : mPOIList) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_poi_legend, container, false);

            final RelativeLayout label = view.findViewById(R.id.poiItemLabel);
            MeaRegularTextView name = view.findViewById(R.id.poiName);
            final MeaRegularTextView textLabel = view.findViewById(R.id.labelText);
            final MeaIcoMoonTextView iconLabel = view.findViewById(R.id.labelIcon);

            // The row label background is a layer list: the outer layer takes the POI color (or
            // the corporate link color when the POI has none) and the inner layer the lighter
            // background, drawing a colored ring that hightlightLegendItem later fills.
            LayerDrawable poiLabelLayerDrawable = (LayerDrawable) label.getBackground();
            GradientDrawable cooperateBackground = (GradientDrawable) poiLabelLayerDrawable.findDrawableByLayerId(R.id.cooperateBackground);
            GradientDrawable innerBackground = (GradientDrawable) poiLabelLayerDrawable.findDrawableByLayerId(R.id.lighterBackground);
            innerBackground.setColor(mColors.getLighterBackgroundColor());

            // sets label color
            if (Utils.hasContent(current.getColor())) {
                cooperateBackground.setColor(Color.parseColor(current.getColor()));
            }
            else {
                cooperateBackground.setColor(mColors.getCorporateLinkColor());
            }

            view.setBackgroundColor(mColors.getLighterBackgroundColor());

            // if accessibility is enabled we trigger the link from the legend item
            if (AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity)) {
                // Focus is blocked on the label parts, legend container, overlay (phones only) and
                // image, so a screen reader lands on the whole row with its spoken description.
                AccessibilityHelper.Companion.blockFocus(textLabel);
                AccessibilityHelper.Companion.blockFocus(iconLabel);
                AccessibilityHelper.Companion.blockFocus(mLegendLayout);

                if (!Utils.isTablet(mActivity)) {
                    AccessibilityHelper.Companion.blockFocus(mLayout.findViewById(R.id.overlay));
                }

                // blocks poi imageview
                AccessibilityHelper.Companion.blockFocus(mLayout.findViewById(R.id.poiImage));

                // Rows only get a description and action when the POI has a reference; room POIs
                // use the same spoken label as deep links.
                if (Utils.hasContent(current.getReference())) {
                    if (current.getType().equals(DEEPLINK)) {
                        view.setContentDescription(current.getName() + ", " + L.get(LKey.POI_LBL_OPEN_DEEPLINK));
                    }
                    else if (current.getType().equals(ROOM)) {
                        view.setContentDescription(current.getName() + ", " + L.get(LKey.POI_LBL_OPEN_DEEPLINK));
                    }
                    else {
                        view.setContentDescription(current.getName() + ", " + L.get(LKey.POI_LBL_OPEN_EXHIBITOR));
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The action depends on the type: a deep link reference is navigated
                            // directly, a room reference is URL-encoded into an agenda deep link,
                            // and an exhibitor reference is parsed as a numeric id to open its
                            // details.
                            switch (current.getType()) {
                                case DEEPLINK:
                                    mViewController.deepLinkNavigation(current.getReference());
                                    break;
                                case ROOM:
                                    String deeplink = Utils.generateDeeplink("agenda/all/all/0/1/0/0/1/" + "room/" + URLEncoder.encode(current.getReference()));
                                    mViewController.deepLinkNavigation(deeplink);
                                    break;
                                case EXHIBITOR:
                                    mViewController.changeFragment(new ExhibitorDetailsFragment(Long.valueOf(current.getReference())), true, true, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
            else {

                // Without accessibility, a row tap opens the marker on the map instead.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mPoiImage != null) {
                            // The marker is made visible first, even if markers are hidden,
                            // because the close handler hides it again when markers are off.
                            mMarkerMap.get(current.getId()).setVisibility(View.VISIBLE);
                            mMarkerMap.get(current.getId()).findViewById(R.id.pinDetailLayout).callOnClick();

                            if (!Utils.isTablet(mActivity)) {
                                // On phones, tapping a row collapses the legend to its resting Y
                                // and clears the overlay so the opened marker is not covered.
                                mLegendLayout.animate().y(mViewYPosition).setDuration(250).start();
                                manipulateLegendArrow(eArrowDirection.UP);
                            }

                            hightlightLegendItem(container, view, current.getColor());

                            if (!Utils.isTablet(mActivity)) {
                                animateOverlay(false);
                            }
                        }
                    }
                });
            }

            // Labels longer than three characters are treated as a hexadecimal code point for the
            // icon font: for example "e900" parses to 0xE900 and is shown as that one character.
            // Shorter labels are shown as bold text.
            if (current.getLabel().length() > 3) {
                iconLabel.setVisibility(View.VISIBLE);
                textLabel.setVisibility(View.GONE);

                // icon color
                if (Utils.hasContent(current.getColor())) {
                    iconLabel.setTextColor(Color.parseColor(current.getColor()));
                }
                else {
                    iconLabel.setTextColor(mColors.getCorporateLinkColor());
                }

                iconLabel.setText(String.valueOf((char) Integer.parseInt(current.getLabel(), 16)));
            }
            else {
                iconLabel.setVisibility(View.GONE);
                textLabel.setVisibility(View.VISIBLE);

                // text color
                if (Utils.hasContent(current.getColor())) {
                    textLabel.setTextColor(Color.parseColor(current.getColor()));
                }
                else {
                    textLabel.setTextColor(mColors.getCorporateLinkColor());
                }

                textLabel.setText(current.getLabel());
                textLabel.setTypeface(TypeFaces.mBold);
            }

            name.setTextColor(mColors.getFontColor());
            name.setText(current.getName());

            mLegendMap.put(current.getId(), view);

            container.addView(view);
        }

        // calculates layout height of the legend
        if (!Utils.isTablet(mActivity)) {
            boolean needsResize = false;

            int POICount = mPOIList.size();
            int screenMargin = (int) Utils.convertDpToPixel(25);
            int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titleBarHeight);
            int tabBarHeight = mTabBar ? getResources().getDimensionPixelSize(R.dimen.smarttab_height) : 0;
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.poi_legend_item_height);
            int titleHeight = (int) Utils.convertDpToPixel(56);
            int expandOffSet = (int) Utils.convertDpToPixel(49);
            int restOfSpaceBelowContainerView = (int) Utils.convertDpToPixel(49);

            // Tallest allowed legend. Example at one pixel per dp: screen 1000, margin 25, title
            // bar 50, no tab bar, offset 49 gives 876.
            int layoutHeightFullSize = AppSettings.screenHeight - screenMargin - titleBarHeight - tabBarHeight - expandOffSet;
            int POIsHeight = (itemHeight * POICount);

            // Height of the fully expanded legend; with title 56, items 20 x 40 = 800 and bottom
            // space 49 this is 905.
            int allHeight = titleHeight + POIsHeight + restOfSpaceBelowContainerView;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLegendLayout.getLayoutParams();

            // In the example 905 > 876, so the legend height is clamped to 876 and bottomMargin
            // becomes -876 + 56 + 1 = -819, leaving the 56 px title plus 1 px on screen. Otherwise
            // the margin hides exactly the items and bottom space.
            if (allHeight > layoutHeightFullSize) {
                needsResize = true;

                layoutParams.height = layoutHeightFullSize;
                layoutParams.bottomMargin = (int) (-layoutHeightFullSize + titleHeight + Utils.convertDpToPixel(1));
            }
            else {
                layoutParams.bottomMargin = -(POIsHeight + restOfSpaceBelowContainerView);
            }
            mLegendLayout.setLayoutParams(layoutParams);

            // stay-on-screen-view
            float defaultY = AppSettings.screenHeight - titleHeight
                    - restOfSpaceBelowContainerView
                    - POIsHeight
                    - screenMargin
                    - titleBarHeight
                    - tabBarHeight;
            // Copied into finals so the anonymous touch listener can read them.
            final boolean RESIZED = needsResize;
            final float NOT_RESIZED_MAX_Y = defaultY;

            // Touch handling separates a tap from a drag: a movement under SCROLL_THRESHOLD pixels
            // counts as a tap that toggles the legend, and a longer move drags it and then snaps
            // it open or shut on release.
            mLegendLayout.setOnTouchListener(new View.OnTouchListener() {
                private final float SCROLL_THRESHOLD = 10;
                float dY, mDownY;
                private boolean isOnClick;

                public boolean onTouch(final View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The first touch records the resting Y; later drags are clamped to it
                            // so the legend never moves below where it started.
                            if (mViewYPosition == 0) {
                                mViewYPosition = view.getY();
                            }

                            // dY keeps the offset between the view top and the finger, so the view
                            // follows the finger without jumping to it.
                            dY = view.getY() - event.getRawY();
                            mDownY = event.getY();
                            manipulateLegendArrow(eArrowDirection.STRAIGHT);
                            isOnClick = true;

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // mDownY and getY are view-relative; once the finger moves more than
                            // 10 px from the down point, the gesture becomes a drag for the rest
                            // of the touch.
                            if (isOnClick && Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD) {
                                isOnClick = false;
                            }

                            if (!isOnClick) {
                                // fix that you cant scroll it up too much
                                if (RESIZED) {
                                    // A resized legend can be dragged between the title bar bottom
                                    // and its resting Y. Otherwise the top limit is
                                    // NOT_RESIZED_MAX_Y, so the sheet never shows empty space
                                    // below its last item.
                                    if (event.getRawY() + dY >= titleBarHeight && event.getRawY() + dY <= mViewYPosition)
                                        view.animate()
                                                .y(event.getRawY() + dY)
                                                .setDuration(0)
                                                .start();
                                }
                                else {
                                    if (event.getRawY() + dY >= NOT_RESIZED_MAX_Y && event.getRawY() + dY <= mViewYPosition) { // mViewYPosition = the default y staying at the bottom
                                        view.animate()
                                                .y(event.getRawY() + dY)
                                                .setDuration(0)
                                                .start();
                                    }
                                }
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            if (isOnClick) {
                                // On a tap, a legend at its resting Y opens; anywhere else it
                                // closes.
                                if (mViewYPosition == mLegendLayout.getY()) {
                                    animateLegendView(RESIZED ? titleBarHeight : NOT_RESIZED_MAX_Y);
                                    animateOverlay(true);
                                    manipulateLegendArrow(eArrowDirection.DOWN);
                                }
                                else {
                                    animateLegendView(mViewYPosition);
                                    animateOverlay(false);
                                    manipulateLegendArrow(eArrowDirection.UP);
                                }
                            }
                            else {
                                // On release after a drag, the legend snaps by position. Resized
                                // example: 876 / 2 + 56 = 494, so releasing with its top at 400
                                // opens it to the title bar and releasing at 600 closes it.
                                int y = (int) (event.getRawY() + dY);

                                if (RESIZED) {
                                    if (y <= (layoutHeightFullSize / 2) + titleHeight) {
                                        animateLegendView(titleBarHeight);
                                        animateOverlay(true);
                                        manipulateLegendArrow(eArrowDirection.DOWN);
                                    }
                                    else {
                                        animateLegendView(mViewYPosition);
                                        animateOverlay(false);
                                        manipulateLegendArrow(eArrowDirection.UP);
                                    }
                                }
                                else {
                                    // The non-resized threshold is half the content height above
                                    // the resting Y, shifted down by the title height.
                                    if (y <= mViewYPosition - (allHeight / 2) + titleHeight) {
                                        animateLegendView(NOT_RESIZED_MAX_Y);
                                        animateOverlay(true);
                                        manipulateLegendArrow(eArrowDirection.DOWN);
                                    }
                                    else {
                                        animateLegendView(mViewYPosition);
                                        animateOverlay(false);
                                        manipulateLegendArrow(eArrowDirection.UP);
                                    }
                                }
                            }

                            break;
                        default:
                            // Other actions, including cancel, are not consumed and fall through
                            // to the view's default handling.
                            return false;
                    }

                    return true;
                }
            });


            // With accessibility on, the legend is opened at once and dragging is turned off, so
            // every row stays reachable without gestures.
            if(AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity)) {
                animateLegendView(RESIZED ? titleBarHeight : NOT_RESIZED_MAX_Y);
                animateOverlay(true);
                manipulateLegendArrow(eArrowDirection.DOWN);
                // Disable custom on touch listener
                mLegendLayout.setOnTouchListener(null);
            }
        }
    }

    /**
     * Slides the legend's top to the given screen Y over 250 ms.
     */
    private void animateLegendView(float y) {
        mLegendLayout.animate().y(y).setDuration(250).start();
    }

    /**
     * Fades the dimming overlay in to 25% alpha or out to zero, but only when that changes its
     * state; repeated calls with the same value do nothing.
     */
    private void animateOverlay(final boolean show) {
        final RelativeLayout overlay = mLayout.findViewById(R.id.overlay);

        if ((show && overlay.getVisibility() == View.GONE) || (!show && overlay.getVisibility() == View.VISIBLE)) {
            // Visibility is set before either fade so the fade-out runs on a visible view; GONE is
            // applied only when the fade-out ends.
            overlay.setVisibility(View.VISIBLE);
            overlay.clearAnimation();

            AlphaAnimation animation;

            if (show) {
                animation = new AlphaAnimation(0, 0.25f);
                // While shown, tapping the overlay collapses the legend and fades the overlay
                // away.
                overlay.setOnClickListener(new View.OnClickListener() { // click it gone
                    @Override
                    public void onClick(View view) {
                        animateLegendView(mViewYPosition);
                        animateOverlay(false);
                    }
                });
                // fillAfter keeps the 25% alpha after the fade-in ends; without it the overlay
                // would snap back to fully opaque.
                animation.setFillAfter(true);
            }
            else {
                animation = new AlphaAnimation(0.25f, 0);
            }

            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!show) {
                        overlay.setOnClickListener(null); // remove click it gone
                        overlay.setVisibility(View.GONE);
                    }
                }
            });

            overlay.startAnimation(animation);
        }
    }

    /**
     * The two handle bars are tilted by opposite angles: 15 degrees one way for UP, the other way
     * for DOWN, and flat for STRAIGHT.
     */
    private void manipulateLegendArrow(eArrowDirection arrowDirection) {
        View left = mLegendLayout.findViewById(R.id.left);
        View right = mLegendLayout.findViewById(R.id.right);

        switch (arrowDirection) {
            case UP:
                left.setRotation(-15);
                right.setRotation(15);
                break;
            case STRAIGHT:
                left.setRotation(0);
                right.setRotation(0);
                break;
            case DOWN:
                left.setRotation(15);
                right.setRotation(-15);
                break;
        }
    }

    /**
     * Keeps one highlighted legend row, tracked with the view tag "checked"; passing null only
     * clears the current highlight.
     */
    private void hightlightLegendItem(LinearLayout container, @Nullable View view, String color) {
        // Looks up the previous row by tag, so no field is needed to remember it.
        View old = container.findViewWithTag("checked");

        // Reset old item
        if (old != null) {
            // Resetting clears the tag and returns the background and inner label fill to the
            // lighter background; the glyph is recolored with the passed color, or the corporate
            // link color when it is empty.
            old.setBackgroundColor(mColors.getLighterBackgroundColor());
            old.setTag("");

            LayerDrawable poiLabelDrawable = (LayerDrawable) old.findViewById(R.id.poiItemLabel).getBackground();
            GradientDrawable poiLabelGradient = (GradientDrawable) poiLabelDrawable.findDrawableByLayerId(R.id.lighterBackground);
            poiLabelGradient.setColor(mColors.getLighterBackgroundColor());

            if (old.findViewById(R.id.labelIcon).getVisibility() == View.VISIBLE) {
                if (Utils.hasContent(color)) {
                    ((TextView) old.findViewById(R.id.labelIcon)).setTextColor(Color.parseColor(color));
                }
                else {
                    ((TextView) old.findViewById(R.id.labelIcon)).setTextColor(mColors.getCorporateLinkColor());
                }
            }
            else {
                if (Utils.hasContent(color)) {
                    ((TextView) old.findViewById(R.id.labelText)).setTextColor(Color.parseColor(color));
                }
                else {
                    ((TextView) old.findViewById(R.id.labelText)).setTextColor(mColors.getCorporateLinkColor());
                }
            }
        }
        // ----------------------------------------

        // Highlight current item
        if (view != null) {
            // Highlighting tints the row with the link color at 15% alpha, fills the inner label
            // with the POI color and turns the glyph light so it stays readable against the fill.
            view.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f));
            view.setTag("checked");

            LayerDrawable poiLabelDrawable = (LayerDrawable) view.findViewById(R.id.poiItemLabel).getBackground();
            GradientDrawable lighterBackground = (GradientDrawable) poiLabelDrawable.findDrawableByLayerId(R.id.lighterBackground);

            if (Utils.hasContent(color)) {
                lighterBackground.setColor(Color.parseColor(color));
            }
            else {
                lighterBackground.setColor(mColors.getCorporateLinkColor());
            }

            if (view.findViewById(R.id.labelIcon).getVisibility() == View.VISIBLE) {
                ((TextView) view.findViewById(R.id.labelIcon)).setTextColor(mColors.getLighterBackgroundColor());
            }
            else {
                ((TextView) view.findViewById(R.id.labelText)).setTextColor(mColors.getLighterBackgroundColor());
            }
        }
        // --------------------------------------------
    }

    /**
     * Builds the map if the image is cached, otherwise starts a download. The FAB is styled and
     * wired on each call, and a layer with no image just hides the spinner.
     */
    public void addPoiImage() {
        final FloatingActionButton fab = mLayout.findViewById(R.id.markerVisible);
        fab.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        // Set GeneralBackground color
        fab.setBackgroundTintList(ColorStateList.valueOf(mColors.getLighterBackgroundColor()));

        // The marker toggle is hidden for accessibility users because no markers are created for
        // them.
        if (AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity)) {
            fab.setVisibility(View.GONE);
        }

        // if image is null
        if (mPoiLayer.getImage().isEmpty() || mPoiLayer.getImage().equals("null")) {
            mLoadingBar.setVisibility(View.GONE);
        }
        else {
            String imageUrl = Endpoints.INSTANCE.getC_BASE_URL() + mPoiLayer.getImage();
            // The cache file name is the hashCode of the full image URL under
            // rootDir/CachedPictures, so the same URL always maps to the same file.
            mImagePath = new StringBuilder()
                    .append(AppSettings.rootDir)
                    .append("/CachedPictures/")
                    .append(imageUrl.hashCode());

            File image = new File(String.valueOf(mImagePath));
            mPoiImage = mLayout.findViewById(R.id.poiImage);

            if (image.exists()) {
                mImageUri = Uri.fromFile(image);
                // One detail level at scale 1 uses tiles as large as the whole padded image, so
                // the level has a single tile that BitmapProviderGlide fills with the full bitmap.
                // Zoom is limited to 0.5 to 5.
                mPoiImage.setSize(LAYER_WIDTH, LAYER_HEIGHT);
                mPoiImage.setScaleLimits(0.5f, 5f);
                mPoiImage.setBitmapProvider(new BitmapProviderGlide());
                mPoiImage.setShouldUpdateDetailLevelWhileZooming(false);
                mPoiImage.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.NONE);
                mPoiImage.addDetailLevel(1, mImageUri.toString(), LAYER_WIDTH, LAYER_HEIGHT);
                // Markers are added right after the detail level, so a deep-linked POI is already
                // stored in mOpenPoi when the delayed runnable checks it.
                addPoiPoints();

                // After a 200 ms delay the spinner is hidden and either the deep-linked POI is
                // opened or the view is centred.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingBar.setVisibility(View.GONE);

                                if (mOpenPoi != null && mPoiFromDeeplink != -1) {
                                    mOpenPoi.findViewById(R.id.pinDetailLayout).callOnClick();
                                }
                                else {
                                    // As in moveToMarkerAndScale, the target is given already
                                    // multiplied by the scale: with LAYER_WIDTH 2300, 2300 / 4 =
                                    // 575 at scale 0.5 is the middle of the 1150 px scaled width.
                                    mPoiImage.slideToAndCenterWithScale(LAYER_WIDTH / 4, LAYER_HEIGHT / 4, 0.5f); // hardcoded initial location on PoiImage
                                }
                            }
                        });
                    }
                }, 200);
            }
            else {
                loadImage(imageUrl);
            }

            // Hide/Show POI marker -----------------
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPoiVisible = !mPoiVisible;

                    for (View markerView : mMarkerMap.values()) {
                        if (mPoiVisible) {
                            markerView.setVisibility(View.VISIBLE);
                        }
                        else {
                            markerView.setVisibility(View.INVISIBLE);
                        }
                    }

                    // The icon shows the action the next tap will perform and is re-tinted because
                    // a newly loaded drawable has no color filter.
                    if (mPoiVisible) {
                        fab.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pw_invisible));
                    }
                    else {
                        fab.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pw_visible));
                    }

                    fab.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                }
            });
            // --------------------------------------
        }
    }

    /**
     * Requests the image from the download controller; the result comes back through
     * fileDownloadIsFinished.
     */
    private void loadImage(String imageUrl) {
        Log.e("PoiFragment", "loadImage");
        FileDownloadController.INSTANCE.downloadFileFromCMS(imageUrl, eFileType.IMAGE, false);
    }

    // Init POI Map
    private void addPoiPoints() {
        // Removes markers from any earlier call before adding new ones, so rebuilding after a
        // download or data refresh does not stack duplicates.
        if (mMarkerMap == null) {
            mMarkerMap = new HashMap<>();
        }
        else {
            for (View marker : mMarkerMap.values()) { // clear markers
                mPoiImage.removeMarker(marker);
            }
            mMarkerMap.clear();
        }

        // With accessibility on, no markers are created and the legend rows act as the links
        // instead.
        if (!AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity)) {
            for (final Poi current : mPOIList) {
                View marker = mActivity.getLayoutInflater().inflate(R.layout.poi_marker_item, (ViewGroup) mLayout, false);

                RelativeLayout layout = marker.findViewById(R.id.pinDetailLayout);
                // mutate gives each marker its own drawable state, so setting one marker's colors
                // and corner radii does not change the others inflated from the same resource.
                Drawable background = layout.getBackground().mutate();
                final LayerDrawable mainLayerDrawable = (LayerDrawable) background;
                final GradientDrawable cooperateColorBackground = (GradientDrawable) mainLayerDrawable.findDrawableByLayerId(R.id.cooperateBackground);
                final GradientDrawable lighterColorBackground = (GradientDrawable) mainLayerDrawable.findDrawableByLayerId(R.id.lighterBackground);

                if (Utils.hasContent(current.getColor())) {
                    cooperateColorBackground.setColor(Color.parseColor(current.getColor()));
                }
                else {
                    cooperateColorBackground.setColor(mColors.getCorporateLinkColor());
                }
                lighterColorBackground.setColor(mColors.getLighterBackgroundColor());

                final MeaIcoMoonTextView labelIcon = marker.findViewById(R.id.poiIconLabel);
                final MeaRegularTextView labelText = marker.findViewById(R.id.poiTextLabel);
                final MeaRegularTextView labelName = marker.findViewById(R.id.labelName);
                final MeaRegularTextView deeplink = marker.findViewById(R.id.poiDeeplink);
                ImageView triangle = marker.findViewById(R.id.triangle);
                final ImageView closeIcon = marker.findViewById(R.id.closeIcon);

                layout.bringToFront();

                // Set triangle color
                if (Utils.hasContent(current.getColor())) {
                    triangle.setColorFilter(Color.parseColor(current.getColor()));
                }
                else {
                    triangle.setColorFilter(mColors.getCorporateLinkColor());
                }

                if (current.getLabel().length() > 3) {
                    labelIcon.setVisibility(View.VISIBLE);
                    labelText.setVisibility(View.GONE);

                    // set label icon color
                    if (Utils.hasContent(current.getColor())) {
                        labelIcon.setTextColor(Color.parseColor(current.getColor()));
                    }
                    else {
                        labelIcon.setTextColor(mColors.getCorporateLinkColor());
                    }
                    labelIcon.setText(String.valueOf((char) Integer.parseInt(current.getLabel(), 16)));
                }
                else {
                    labelIcon.setVisibility(View.GONE);
                    labelText.setVisibility(View.VISIBLE);

                    // set label text color
                    if (Utils.hasContent(current.getColor())) {
                        labelText.setTextColor(Color.parseColor(current.getColor()));
                    }
                    else {
                        labelText.setTextColor(mColors.getCorporateLinkColor());
                    }

                    labelText.setText(current.getLabel());
                    labelText.setTypeface(TypeFaces.mBold);
                }

                labelName.setText(current.getName());

                // set label name color
                if (Utils.hasContent(current.getColor())) {
                    labelName.setTextColor(Color.parseColor(current.getColor()));
                }
                else {
                    labelName.setTextColor(mColors.getCorporateLinkColor());
                }

                // measure and set divider width
                labelName.measure(0, 0);
                labelText.measure(0, 0);
                labelIcon.measure(0, 0);

                // The divider spans the name plus whichever label is shown (the hidden one is
                // GONE) plus 30 dp. The click handler compares the link width with this to decide
                // whether to widen it.
                final int DIVIDER_WIDTH = (int) (labelName.getMeasuredWidth() + labelText.getMeasuredWidth() + labelIcon.getMeasuredWidth()+ Utils.convertDpToPixel(30));
                marker.findViewById(R.id.divider).getLayoutParams().width = DIVIDER_WIDTH; // fixed width of divider
                // --------------------------------------------------------------------------------------

                if (!current.getReference().trim().isEmpty() && !current.getReference().equals("null")) {
                    if (Utils.hasContent(current.getColor())) {
                        deeplink.setTextColor(Color.parseColor(current.getColor()));
                    }
                    else {
                        deeplink.setTextColor(mColors.getCorporateLinkColor());
                    }

                    if (current.getType().equals(DEEPLINK)) {
                        deeplink.setText(L.get(LKey.POI_LBL_OPEN_DEEPLINK));
                    }
                    else if (current.getType().equals(ROOM)) {
                    }
                    else {
                        deeplink.setText(L.get(LKey.POI_LBL_OPEN_EXHIBITOR));
                    }

                    if (Utils.hasContent(current.getColor())) {
                        ((MeaIcoMoonTextView) marker.findViewById(R.id.deeplinkArrow)).setTextColor(Color.parseColor(current.getColor()));
                    }
                    else {
                        ((MeaIcoMoonTextView) marker.findViewById(R.id.deeplinkArrow)).setTextColor(mColors.getCorporateLinkColor());
                    }

                    // disableColorChange is called before the click listener is attached.
                    deeplink.disableColorChange();
                    deeplink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (current.getType()) {
                                case DEEPLINK:
                                    mViewController.deepLinkNavigation(current.getReference());
                                    break;
                                case ROOM:
                                    String deeplink = Utils.generateDeeplink("agenda/all/all/0/1/0/0/1/" + "room/" + URLEncoder.encode(current.getReference()));
                                    mViewController.deepLinkNavigation(deeplink);
                                    break;
                                case EXHIBITOR:
                                    mViewController.changeFragment(new ExhibitorDetailsFragment(Long.valueOf(current.getReference())), true, true, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

                // pop open the POI and go to the position and zoom in
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // close opened POI first
                        if (mOpenPoi != null && mOpenPoi != marker) {
                            mMakeCloseAnimation = false;
                            mOpenPoi.findViewById(R.id.closeIcon).callOnClick();
                        }

                        hightlightLegendItem((LinearLayout) mLegendMap.get(current.getId()).getParent(), mLegendMap.get(current.getId()), current.getColor());

                        // bringToFront draws the opened marker above its neighbours.
                        marker.bringToFront();
                        moveToMarkerAndScale(marker, 2);

                        if (current.getType().equals(ROOM)) {
                            // A room with more than one event gets the room link text; otherwise
                            // the deep-link text is used.
                            int eventsInRoomCount = BlockQueries.getInstance().getEventsByRooms(current.getReference()).size();

                            if (eventsInRoomCount > 1) {
                                deeplink.setText(L.get(LKey.POI_LBL_OPEN_ROOM));
                            }
                            else {
                                deeplink.setText(L.get(LKey.POI_LBL_OPEN_DEEPLINK));
                            }
                        }

                        // resize the divider correctly if link is wider
                        deeplink.measure(0, 0);
                        if (deeplink.getMeasuredWidth() > DIVIDER_WIDTH) {
                            marker.findViewById(R.id.divider).getLayoutParams().width = (int) (deeplink.getMeasuredWidth() + Utils.convertDpToPixel(15));
                            ((RelativeLayout.LayoutParams) closeIcon.getLayoutParams()).leftMargin = -(int) Utils.convertDpToPixel(30);
                            ((RelativeLayout.LayoutParams) closeIcon.getLayoutParams()).removeRule(RelativeLayout.RIGHT_OF);
                            ((RelativeLayout.LayoutParams) closeIcon.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.divider);
                        }

                        labelName.setVisibility(View.VISIBLE);
                        closeIcon.setVisibility(View.VISIBLE);

                        if (Utils.hasContent(current.getReference())) {
                            deeplink.setVisibility(View.VISIBLE);
                            marker.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                            marker.findViewById(R.id.deeplinkArrow).setVisibility(View.VISIBLE);
                        }

                        // An open marker uses 6 dp corners (4 dp for the inner layer), while a
                        // closed one uses 17 dp. The shadow layers are updated too so their
                        // outline matches.
                        float radius = Utils.convertDpToPixel(6);

                        cooperateColorBackground.setCornerRadius(radius);
                        lighterColorBackground.setCornerRadius(Utils.convertDpToPixel(4));

                        LayerDrawable shadowLayerList = (LayerDrawable) mainLayerDrawable.findDrawableByLayerId(R.id.shadowLayerList);
                        for (int i = 0; i < shadowLayerList.getNumberOfLayers(); i++) {
                            ((GradientDrawable) shadowLayerList.getDrawable(i)).setCornerRadius(radius);
                        }

                        mOpenPoi = marker;
                    }
                });

                if (Utils.hasContent(current.getColor())) {
                    closeIcon.setColorFilter(Color.parseColor(current.getColor()));
                }
                else {
                    closeIcon.setColorFilter(mColors.getCorporateLinkColor());
                }

                // Closing collapses the marker to its small rounded form, removes the legend
                // highlight and, unless another marker is opening, zooms back to scale 1 after 250
                // ms.
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { // close icon
                        hightlightLegendItem((LinearLayout) mLegendMap.get(current.getId()).getParent(), null, current.getColor());

                        labelName.setVisibility(View.GONE);
                        closeIcon.setVisibility(View.GONE);
                        deeplink.setVisibility(View.GONE);
                        marker.findViewById(R.id.divider).setVisibility(View.GONE);
                        marker.findViewById(R.id.deeplinkArrow).setVisibility(View.GONE);

                        float radius = Utils.convertDpToPixel(17);

                        cooperateColorBackground.setCornerRadius(radius);
                        lighterColorBackground.setCornerRadius(radius);

                        LayerDrawable shadowLayerList = (LayerDrawable) mainLayerDrawable.findDrawableByLayerId(R.id.shadowLayerList);
                        for (int i = 0; i < shadowLayerList.getNumberOfLayers(); i++) {
                            ((GradientDrawable) shadowLayerList.getDrawable(i)).setCornerRadius(radius);
                        }

                        // The delayed zoom-out also hides the marker again when markers are off,
                        // since a legend tap may have shown it.
                        if(mMakeCloseAnimation) {
                            Handler handler = new Handler();
                            // delay scaling out
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.runInUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPoiImage.smoothScaleFromCenter(1); // scale back as before

                                            if (!mPoiVisible) {
                                                marker.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });
                                }
                            }, 250);
                        }
                        // The flag is reset right after use, so only the close triggered by
                        // opening another marker skips the animation.
                        mMakeCloseAnimation = true;
                        mOpenPoi = null;

                        if (!mPoiVisible) {
                            marker.setVisibility(View.INVISIBLE);
                        }

                        // the POI from the deeplink is not reopened once it was closed
                        if (mPoiFromDeeplink != -1) {
                            if (current.getId().equals(mPoiFromDeeplink)) {
                                mPoiFromDeeplink = -1;
                            }
                        }
                    }
                });

                mMarkerMap.put(current.getId(), marker);

                // Positions are shifted by BITMAP_BORDER to match the padded image. Anchors of
                // -0.5 and -1 place the marker's horizontal centre and bottom edge on the point.
                mPoiImage.addMarker(marker, current.getX().intValue() + BITMAP_BORDER, current.getY().intValue() + BITMAP_BORDER, -0.5f, -1f);

                // find the OpenPoi from the deeplink and set it. it is clicked after the image was added in addPoiImage
                if (mPoiFromDeeplink != -1) {
                    if (current.getId().equals(mPoiFromDeeplink)) {
                        mOpenPoi = marker;
                    }
                }
            }
        }
    }

    /**
     * Takes effect only if called before addPoiImage builds the markers, because the id is matched
     * while they are created.
     */
    public void deeplinkPoi(long poiId) {
        mPoiFromDeeplink = poiId;
    }

    /**
     * Marker layout params hold the unscaled position, so it is multiplied by the target scale
     * first. Example: x 1000 at scale 2 becomes 2000, the on-screen position at that zoom.
     */
    private void moveToMarkerAndScale(View marker, float scale) {
        MarkerLayout.LayoutParams markerParams = (MarkerLayout.LayoutParams) marker.getLayoutParams();
        int x = FloatMathHelper.scale(markerParams.x, scale);
        int y = FloatMathHelper.scale(markerParams.y, scale);

        mPoiImage.slideToAndCenterWithScale(x, y, scale);
    }

    /**
     * Returns a copy enlarged by the border on every side and filled with the background color,
     * with the source drawn at offset BITMAP_BORDER. Example: 2000 x 1500 with 150 becomes 2300 x
     * 1800. RGB_565 uses two bytes per pixel and has no alpha.
     */
    private Bitmap addBitmapBorder(Bitmap srcBitmap, int borderWidth) {
        Bitmap dstBitmap = Bitmap.createBitmap(
                srcBitmap.getWidth() + borderWidth * 2,
                srcBitmap.getHeight() + borderWidth * 2,
                Bitmap.Config.RGB_565
        );

        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawColor(mColors.getBackgroundColor());
        canvas.drawBitmap(srcBitmap, BITMAP_BORDER, BITMAP_BORDER, null);

        return dstBitmap;
    }

    /**
     * Ignores the tile and decodes the whole cached image at the layer size, then pads it, because
     * the only detail level has a single tile as large as the padded image.
     */
    public class BitmapProviderGlide implements BitmapProvider {
        @Override
        public Bitmap getBitmap(final Tile tile, final Context context) {
            Bitmap poiBitmap = ImageLoader.loadLargeBitmap(mImagePath.toString(), mPoiLayer.getWidth(), mPoiLayer.getHeight());
            poiBitmap = addBitmapBorder(poiBitmap, BITMAP_BORDER);

            return poiBitmap;
        }
    }

    /**
     * Once offline data is refreshed and the activity is still alive, the POIs are reloaded for
     * this layer and the map is rebuilt if the fragment is visible.
     */
    @Override
    public void offlineDataRequestIsFinished() {
        if (mActivity != null) {
            if (!mActivity.isDestroyed()) {
                if ("net.caldetra.mea.cfg".equals("net.caldetra.mea.clientapp")) {
                    mPOIList = PoiQueries.getInstance().getPoiForLayer(mPoiLayer.getId());

                    if (getUserVisibleHint()) {
                        addPoiImage();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to landscape while visible opens the full-screen image activity for the same
        // layer id.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getUserVisibleHint()) {
                Intent intent = new Intent(mActivity, ImageActivity.class);
                intent.putExtra("LAYER_ID", mPoiLayer.getId());

                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment goes away, so the controller no longer calls addPoiImage
        // on a destroyed view.
        FileDownloadController.INSTANCE.removeFileDownloadListener(this);
        super.onDestroy();
    }

    /**
     * These are compile-time constants, which lets them serve as case labels in the switch
     * statements on a POI's type.
     */
    private final String DEEPLINK = "deeplink";
    private final String EXHIBITOR = "exhibitor";
    private final String ROOM = "room";
}
