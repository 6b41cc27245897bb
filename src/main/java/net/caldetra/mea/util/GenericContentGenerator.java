/*
 * Turns a JSON array of page elements into native Android views stacked in a vertical container
 * inside a scroll view, which the constructor adds to the given root layout. generateContent sorts
 * the elements, reads each element's "type" and hands its "page_element_content" object to one add
 * method; that method builds the views, appends them to mContainer and attaches click handlers.
 * The click handlers swap fragments into R.id.mainView with a back-stack entry, start external
 * intents through buttonClick, or call deep-link navigation. Image, video and map elements share
 * one width and one 16:9 height, both computed once in the constructor.
 */
package net.caldetra.mea.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.comparators.CustomPageComparator;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CachedPdfFragment;
import net.caldetra.mea.view.fragments.MapFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.TouchableMapFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.YoutubeWebFragment;
import net.caldetra.mea.view.fragments.videoPlayer.VideoPlayerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one page's generated views; page and element ids are kept as fields so each element's text
 * handlers can be labelled with them.
 */
public class GenericContentGenerator {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Layout supplied by the caller; it receives the scroll view, and findUnusedMapContainerId
     * also searches it for ids already in use.
     */
    private LinearLayout mRootView;
    /**
     * Vertical layout inside the scroll view that every add method appends to, in sorted element
     * order.
     */
    private LinearLayout mContainer;
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    /**
     * Width of the screen minus the container's left and right padding, and the 16:9 height
     * derived from it; media and map elements use these sizes.
     */
    private int mCorrespondingHeight, mUsableWidth;
    private float mDensity;
    /**
     * Stays "-1" until the first sorted element supplies a page_id and is never reset, so a later
     * generateContent call keeps the first page's id.
     */
    private String mPageId = "-1";
    /**
     * Replaced for each element before its add method runs, so the handlers built in that method
     * capture the current element's id.
     */
    private String mPageElementId = "-1";
    private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private MeaColor mColors = MeaColor.getInstance();

    public GenericContentGenerator(LinearLayout rootView, Activity activity) {
        this.mActivity = activity;
        // The fragment manager comes from the Controller's current activity, not from the activity
        // argument; every fragment transaction in this class goes through it.
        mFragmentManager = Controller.getInstance().getCurrentActivity().getSupportFragmentManager();
        mDensity = AppSettings.density;

        this.mRootView = rootView;
        FrameLayout.LayoutParams rootViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ScrollView rootScrollView = new ScrollView(this.mActivity);
        rootScrollView.setLayoutParams(rootViewLayoutParams);
        mRootView.addView(rootScrollView);
        // Activity horizontal margin in pixels, used as padding on all four sides of mContainer.
        float paddingValue = this.mActivity.getResources().getDimension(R.dimen.activity_horizontal_margin);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mContainer = new LinearLayout(this.mActivity);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setLayoutParams(containerLayoutParams);
        int paddingValueInt = (int) paddingValue;
        mContainer.setPadding(paddingValueInt, paddingValueInt, paddingValueInt, paddingValueInt);
        //set content width according to mobile usable space
        mUsableWidth = (int) (AppSettings.screenWidth - (paddingValue * 2));
        // 16:9 height for that width: 984 * 9 / 16 = 553.5, which truncates to 553 px.
        mCorrespondingHeight = (int) (mUsableWidth * (9d / 16d));

        rootScrollView.addView(mContainer);
    }

    /**
     * Parses the whole array, sorts it with CustomPageComparator and builds one element at a time.
     * Types not listed in the switch are skipped. Malformed JSON, or a missing
     * "page_element_content" or "type", ends the loop at that element; views already added stay,
     * and nothing is reported.
     */
    public void generateContent(String contentAsJsonStr) {
        try {
            JSONObject tempJsonObj;
            JSONArray contentAsJsonArray = new JSONArray(contentAsJsonStr);
            // The JSONArray is copied into a List because Collections.sort needs a List.
            List<JSONObject> orderedJsonList = new ArrayList();

            for (int i = 0; i < contentAsJsonArray.length(); i++) {
                orderedJsonList.add(contentAsJsonArray.getJSONObject(i));
            }
            Collections.sort(orderedJsonList, new CustomPageComparator());

            for (JSONObject jsonObject : orderedJsonList) {
                tempJsonObj = jsonObject.getJSONObject("page_element_content");
                // Only the first element in sorted order sets the page id; the following elements
                // keep it.
                if (mPageId.equals("-1")) {
                    mPageId = jsonObject.getString("page_id");
                }
                // optString lets elements with no "page_element_id" fall back to "-1" instead of
                // throwing.
                mPageElementId = jsonObject.optString("page_element_id", "-1");

                switch (tempJsonObj.getString("type")) {
                    case "vertical_spacing":
                        addVerticalSpacingElement(tempJsonObj);
                        break;
                    case "image":
                        addImageElement(tempJsonObj);
                        break;
                    case "video":
                        addVideoElement(tempJsonObj);
                        break;
                    case "headline":
                        addHeadlineElement(tempJsonObj);
                        break;
                    case "text":
                        addTextElement(tempJsonObj);
                        break;
                    case "map":
                        addMapElement(tempJsonObj);
                        break;
                    case "push_button":
                        addButtonElement(tempJsonObj);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears only the container's children; the scroll view and container stay in the root, so
     * generateContent can fill the same container again.
     */
    public void freeMemoryOfGenerator() {
        mContainer.removeAllViews();
    }

    /**
     * The JSON value is in dp and is scaled by density to pixels. For example, "20" at density 3.0
     * gives a 60 px high spacer across the full width. A value that is not a number throws, and no
     * spacer is added.
     */
    private void addVerticalSpacingElement(JSONObject tempJson) {
        try {
            int verticalSpacingHeight = Integer.valueOf(tempJson.getString("vertical_spacing_value"));
            verticalSpacingHeight = (int) (verticalSpacingHeight * mDensity);
            LinearLayout.LayoutParams spacingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, verticalSpacingHeight);
            View spacer = new View(mActivity);
            spacer.setLayoutParams(spacingLayoutParams);
            mContainer.addView(spacer);
        } catch (Exception e) {
        }
    }

    /**
     * Body text goes through Utils.prepareContent with a page/element label, then gets a movement
     * method that routes link taps through LinkToWebView with the same label and the current
     * convention id.
     */
    private void addTextElement(JSONObject tempJson) {
        try {
            CharSequence textElementText = Utils.prepareContent(tempJson.getString("text_content"), "PageId " + mPageId + " | ElementId " + mPageElementId);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            MeaLightTextView textElementTextView = new MeaLightTextView(mActivity);
            textElementTextView.setText(textElementText);
            textElementTextView.setTextColor(mColors.getFontColor());
            textElementTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.mainTextSize));
            textElementTextView.setLinkTextColor(mColors.getCorporateLinkColor());
            textElementTextView.setMovementMethod(new LinkToWebView(mFragmentManager, "CustomPage", "PageId " + mPageId + " | ElementId " + mPageElementId, "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));
            textElementTextView.setLayoutParams(textLayoutParams);
            textElementTextView.disableColorChange();
            mContainer.addView(textElementTextView);
        } catch (Exception e) {
        }
    }

    /**
     * Works like addTextElement, except it uses the larger detailsDescriptionTextSize and a bold
     * typeface and calls prepareContent without a label.
     */
    private void addHeadlineElement(JSONObject tempJson) {
        try {
            CharSequence headlineElementText = Utils.prepareContent(tempJson.getString("headline_content"));
            LinearLayout.LayoutParams headlineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            MeaLightTextView headlineElementTextView = new MeaLightTextView(mActivity);
            headlineElementTextView.setText(headlineElementText);
            headlineElementTextView.setTextColor(mColors.getFontColor());
            headlineElementTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.detailsDescriptionTextSize));
            headlineElementTextView.setTypeface(TypeFaces.mBold);
            headlineElementTextView.setLinkTextColor(mColors.getCorporateLinkColor());
            headlineElementTextView.setMovementMethod(new LinkToWebView(mFragmentManager, "CustomPage", "PageId " + mPageId + " | ElementId " + mPageElementId, "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));
            headlineElementTextView.setLayoutParams(headlineLayoutParams);
            mContainer.addView(headlineElementTextView);
        } catch (Exception e) {
        }
    }

    /**
     * Reads all four button fields before building anything, so a missing or mistyped field throws
     * and no button is added. The lowercased link is computed once here and captured by the click
     * handler along with the original link.
     */
    private void addButtonElement(final JSONObject tempJson) {
        try {
            String btnTitle = tempJson.getString("button_title");
            final String btnLink = tempJson.getString("button_link");
            final boolean btnExtern = tempJson.getBoolean("button_extern");
            boolean btnOutline = tempJson.getBoolean("button_outline");
            final String btnLinkLowerCase = btnLink.toLowerCase();

            //init dimensions
            int buttonHeight = (int) mActivity.getResources().getDimension(R.dimen.buttonHeight);
            // dp-to-pixel values truncated to int. At density 2.625 they become 2, 18 and 13 px.
            int p1 = (int) (mDensity * 1f);
            int p7 = (int) (mDensity * 7f);
            int p5 = (int) (mDensity * 5f);

            //'outer' container
            LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, buttonHeight);
            containerLayoutParams.setMargins(0, p7, 0, p7);
            LinearLayout buttonContainer = new LinearLayout(mActivity);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            buttonContainer.setLayoutParams(containerLayoutParams);
            // The 1 dp padding leaves a ring of the container's corporate-tinted background around
            // the inner button, which draws the outline.
            buttonContainer.setPadding(p1, p1, p1, p1);
            buttonContainer.setGravity(Gravity.CENTER);
            buttonContainer.setBackgroundResource(R.drawable.button_container_round_edges);
            buttonContainer.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            ////'inner' button
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Outline style fills the inner button with the plain background color and sets
            // corporate-colored text, so only the 1 dp ring shows the corporate color. The filled
            // style below uses corporate fill with contrast text and renders the title as HTML;
            // the outline style sets the title as plain text.
            if (btnOutline) {
                MeaRegularTextView button = new MeaRegularTextView(mActivity);
                button.setGravity(Gravity.CENTER);
                button.setPadding(p5, 0, p5, 0);
                button.setText(btnTitle);
                button.setTextColor(mColors.getCorporateBackgroundColor());
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setSingleLine(true);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.detailsDescriptionTextSize));
                button.setLayoutParams(buttonLayoutParams);
                button.setBackgroundResource(R.drawable.button_round_edges);
                button.getBackground().setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                button.disableColorChange();
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        buttonClick(btnLinkLowerCase, btnLink, btnExtern);
                    }
                });
                buttonContainer.addView(button);
            } else {
                MeaLightTextView button = new MeaLightTextView(mActivity);
                button.setGravity(Gravity.CENTER);
                button.setPadding(p5, 0, p5, 0);
                button.setText(Html.fromHtml(btnTitle));
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.detailsDescriptionTextSize));
                button.setTextColor(mColors.getCorporateContrastColor());
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setSingleLine(true);
                button.setLayoutParams(buttonLayoutParams);
                button.setBackgroundResource(R.drawable.button_round_edges);
                button.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                button.disableColorChange();
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        buttonClick(btnLinkLowerCase, btnLink, btnExtern);
                    }
                });
                buttonContainer.addView(button);
            }

            mContainer.addView(buttonContainer);
        } catch (Exception e) {
        }
    }

    /**
     * Image URLs are relative and get the base URL prepended. The click behaviour is chosen in
     * order: gallery mode opens a full-screen picture, otherwise a link other than "null" opens as
     * a PDF, a deep link or a web page, and with neither the image is not clickable.
     */
    private void addImageElement(JSONObject tempJson) {
        try {
            final String pictureTitle = tempJson.getString("image_title");
            final boolean galleryMode = tempJson.getBoolean("image_gallery_mode");
            final String imageSrc = tempJson.getString("image_src");
            final String pictureLink = tempJson.getString("image_link");
            final String replacedUrl = Endpoints.INSTANCE.getC_BASE_URL() + imageSrc;

            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView image = new ImageView(mActivity);
            image.setLayoutParams(imageLayoutParams);
            // The width is fixed to the usable width and the height wraps; adjustViewBounds lets
            // the height follow the loaded image's aspect ratio.
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setAdjustViewBounds(true);

            // accesibility
            if (pictureTitle != null && !pictureTitle.isEmpty()) {
                image.setContentDescription(pictureTitle);
            } else {
                AccessibilityHelper.Companion.blockFocus(image);
            }


            if (galleryMode) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PictureFragment pictureFragment = new PictureFragment(replacedUrl, pictureTitle);

                        mFragmentManager.beginTransaction()
                                .replace(R.id.mainView, pictureFragment)
                                .addToBackStack("PICTURE")
                                .commit();
                    }
                });
            } else if (!pictureLink.equals("null")) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in this order: a link ending in ".pdf" opens in the cached
                        // PDF viewer even if it also starts with the custom schema, and anything
                        // that is neither goes to the in-app web view.
                        if (pictureLink.endsWith(".pdf")) {
                            mFragmentManager.beginTransaction()
                                    .replace(R.id.mainView, CachedPdfFragment.newInstance(-1L, pictureLink))
                                    .addToBackStack("DOCUMENT")
                                    .commit();
                        } else if (pictureLink.startsWith(mActivity.getString(R.string.custom_schema))) {
                            ViewController.getInstance().deepLinkNavigation(pictureLink);
                        } else {
                            mFragmentManager.beginTransaction()
                                    .replace(R.id.mainView, new WebViewFragment(pictureLink, true))
                                    .addToBackStack("WEB_VIEW")
                                    .commit();
                        }
                    }
                });
            }

            // Glide loads the image asynchronously and shows the placeholder until then; the view
            // is added to the container straight away.
            Glide.with(mActivity).load(replacedUrl).
                    apply(new RequestOptions().
                            placeholder(R.drawable.imageplaceholder).
                            fitCenter().
                            dontAnimate()).into(image);

            mContainer.addView(image);
        } catch (Exception e) {
        }
    }

    /**
     * The zoom text may use a comma as its decimal separator: "12,5" becomes "12.5" before
     * parsing. The latitude and longitude are parsed as-is, so a value that is not a number throws
     * and no map is added.
     */
    private void addMapElement(JSONObject tempJson) {
        try {
            final float mapZoomFactor = Float.valueOf(tempJson.getString("map_zoom_factor").replace(",", "."));
            final String mapLocationName = tempJson.getString("map_location_name");
            final LatLng mapLocationAdress = new LatLng(Float.valueOf(tempJson.getString("map_lat")), Float.valueOf(tempJson.getString("map_lon")));

            // When the isBlackBerryOS flag is set, the map is drawn by a WebView page; otherwise a
            // Google Maps fragment is used.
            if (AppSettings.isBlackBerryOS) {
                mapBlackBerry(mapZoomFactor, mapLocationName, mapLocationAdress);
            } else {
                mapNative(mapLocationName, mapZoomFactor, mapLocationAdress);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Builds a 16:9 tile: the poster (or a black background when the poster is "null") with the
     * play_button drawable centred over it. A tap opens the MP4 stream or the YouTube player.
     */
    private void addVideoElement(JSONObject tempJson) {
        try {
            final String videoTitle = tempJson.getString("video_title");
            final String sourceMP4 = tempJson.getString("video_src_mp4");
            final String youtubeID = tempJson.getString("video_youtube_id");
            final String posterImage = tempJson.getString("video_poster_image");
            final String replacedUrl = Endpoints.INSTANCE.getC_BASE_URL() + posterImage;

            //mainContainer + video elements
            LinearLayout.LayoutParams imageLayoutParams;
            ImageView playButton = new ImageView(mActivity);
            RelativeLayout mainContainer = new RelativeLayout(mActivity);

            mainContainer.setContentDescription(videoTitle);
            playButton.setContentDescription(videoTitle);

            // With no title, both the tile and the play image are kept out of accessibility focus.
            if (videoTitle != null && !videoTitle.isEmpty()) {
                mainContainer.setContentDescription(videoTitle);
                playButton.setContentDescription(videoTitle);
            } else {
                AccessibilityHelper.Companion.blockFocus(playButton);
                AccessibilityHelper.Companion.blockFocus(mainContainer);
            }

            if (!posterImage.equals("null")) {
                imageLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);
                playButton.setLayoutParams(imageLayoutParams);
                playButton.setScaleType(ImageView.ScaleType.CENTER);
                // override(mUsableWidth, mUsableWidth) limits the decode size to a square of the
                // usable width, and fitCenter scales the poster into it.
                Glide.with(mActivity).load(replacedUrl).
                        apply(new RequestOptions().
                                fitCenter().
                                override(mUsableWidth, mUsableWidth)).into(playButton);

                ImageView triangle = new ImageView(mActivity);
                imageLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);
                triangle.setLayoutParams(imageLayoutParams);
                triangle.setScaleType(ImageView.ScaleType.CENTER);
                triangle.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.play_button));
                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Centring the overlay in the RelativeLayout places the play icon over the middle
                // of the poster.
                containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mainContainer.addView(playButton);
                mainContainer.addView(triangle, containerLayoutParams);
            } else {
                imageLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);
                playButton.setLayoutParams(imageLayoutParams);
                playButton.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
                playButton.setImageResource(R.drawable.play_button);
                playButton.setScaleType(ImageView.ScaleType.CENTER);

                ImageView triangle = new ImageView(mActivity);
                imageLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);
                triangle.setLayoutParams(imageLayoutParams);
                triangle.setScaleType(ImageView.ScaleType.CENTER);
                triangle.setImageDrawable(mActivity.getDrawable(R.drawable.play_button));
                triangle.setScaleType(ImageView.ScaleType.CENTER);
                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mainContainer.addView(playButton);
                mainContainer.addView(triangle, containerLayoutParams);
            }

            //onclick listener
            if (!sourceMP4.equals("null")) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //build onClickListener
                        //video invocation
                        String videoMP4URL = Endpoints.INSTANCE.getC_BASE_URL() + sourceMP4;
                        MeaFragment videoFragment = VideoPlayerFragment.newInstanceForStream(Uri.parse(videoMP4URL), videoTitle);

                        mFragmentManager.beginTransaction()
                                .replace(R.id.mainView, videoFragment)
                                .addToBackStack("VIDEO")
                                .commit();
                    }
                });
            }

            // A view holds a single click listener, so when an element has both an MP4 source and
            // a YouTube id, this listener replaces the MP4 one and YouTube is played.
            if (!youtubeID.equals("null")) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeaFragment videoFragment;
                        //build onClickListener
                        //video invocation
                        if (AppSettings.isBlackBerryOS) {
                            videoFragment = new YoutubeWebFragment(mUsableWidth, mCorrespondingHeight, youtubeID);
                        } else {
                            videoFragment = VideoPlayerFragment.newInstanceForYoutube(youtubeID, videoTitle);
                        }
                        mFragmentManager.beginTransaction()
                                .replace(R.id.mainView, videoFragment)
                                .addToBackStack("VIDEO")
                                .commit();
                    }
                });
            }
            mContainer.addView(mainContainer);
        } catch (Exception e) {
        }
    }

    /**
     * Loads a bundled HTML map page and registers a JavaScriptInterface under the name "android";
     * the page calls back through it to receive the coordinates. The tap handler on the frame
     * opens MapFragment at a fixed zoom of 13, not the element's zoom.
     */
    @SuppressLint("AddJavascriptInterface")
    private void mapBlackBerry(final float zoom, final String locationName, final LatLng currentAddress) {
        //container
        FrameLayout frameContainer = new FrameLayout(mActivity);
        LinearLayout.LayoutParams frameContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameContainer.setLayoutParams(frameContainerLayoutParams);
        frameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeaFragment mapsCtrPortraitFragment = new MapFragment(currentAddress, locationName, 13);

                mFragmentManager.beginTransaction()
                        .replace(R.id.mainView, mapsCtrPortraitFragment)
                        .addToBackStack("MAPS")
                        .commit();
            }
        });

        WebView webView = new WebView(mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/html/maps.html");
        // The interface is registered after loadUrl. The page only reaches it when its script
        // calls mapLoaded, and the map is initialised at that point, not while the page is
        // loading.
        webView.addJavascriptInterface(new JavaScriptInterface(webView, currentAddress, locationName, zoom), "android");
        webView.addView(frameContainer);

        mContainer.addView(webView);
    }

    /**
     * Shows a static, gesture-free Google map preview covered by a transparent overlay that
     * catches taps and opens the full MapFragment at zoom 13. The map fragment is only attached
     * once its container is on screen.
     */
    private void mapNative(final String location, final float zoomFactor, final LatLng currentAddress) {
        RelativeLayout.LayoutParams clickOverlayParams = new RelativeLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);
        final RelativeLayout clickOverlay = new RelativeLayout(mActivity);
        clickOverlay.setLayoutParams(clickOverlayParams);
        // At alpha 0 the overlay is invisible but still receives clicks.
        clickOverlay.setAlpha(0.0f);
        clickOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //navigate to map fragment
                mFragmentManager.beginTransaction().replace(R.id.mainView, new MapFragment(currentAddress, location, 13))
                        .addToBackStack("MAPS").commit();
            }
        });

        // Each map container needs its own view id because the fragment is added by container id
        // and also tagged with it; several maps on one page would otherwise clash.
        final int containerId = findUnusedMapContainerId();
        final RelativeLayout container = new RelativeLayout(mActivity);
        container.setId(containerId);
        container.setLayoutParams(clickOverlayParams);
        container.setClickable(false);
        container.addView(clickOverlay);
        mContainer.addView(container);

        final TouchableMapFragment mapFragment = new TouchableMapFragment();
        final Handler mapLoader = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only initialize the map if it's visible and has not yet been initialized
                boolean mapReady = container.isShown() && !mapFragment.isAdded();

                if (mapReady) {
                    mFragmentManager.beginTransaction().add(containerId, mapFragment, String.valueOf(containerId)).commit();

                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.addMarker(new MarkerOptions().position(currentAddress).title(location));
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentAddress, zoomFactor));
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomFactor));
                            // All gestures are turned off, so the map is only a preview;
                            // interaction happens in MapFragment.
                            googleMap.getUiSettings().setAllGesturesEnabled(false); // disable all touch gestures

                            // Make sure the overlay is in front of the actual map obj
                            clickOverlay.bringToFront();
                        }
                    });
                } else if (!mapFragment.isAdded() && container.getWindowToken() != null) {
                    mapLoader.postDelayed(this, 1000);
                }
            }
        };
        // Re-attaching restarts the check immediately and detaching cancels pending retries, so no
        // polling runs against a detached container.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mapLoader.removeCallbacks(runnable);
                runnable.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mapLoader.removeCallbacks(runnable);
            }
        });
        // The first run usually happens before the container is attached; neither branch applies
        // then, and the attach listener triggers the real check.
        runnable.run();
    }

    /**
     * Starts at a generated resource id and counts upward past ids found in the container, then in
     * the root view, then in the activity. For example, if the container already has a map at that
     * id, the next integer is tried.
     */
    private int findUnusedMapContainerId() {
        int id = R.id.generatedCustomPageMap;
        while (mContainer.findViewById(id) != null) {
            id++;
        }
        while (mRootView.findViewById(id) != null) {
            id++;
        }
        while (mActivity.findViewById(id) != null) {
            id++;
        }
        return id;
    }

    /**
     * Exposed to the bundled map page. It holds the coordinates, name and zoom captured at
     * creation and returns them to the page or to outside map apps.
     */
    private class JavaScriptInterface {

        private WebView mWebView;
        private LatLng mCurrentAddress;
        private float mZoom;
        private String mLocationName;

        public JavaScriptInterface(WebView webView, LatLng currentAddress, String locationName, float zoom) {
            this.mWebView = webView;
            this.mCurrentAddress = currentAddress;
            this.mZoom = zoom;
            this.mLocationName = locationName;

        }

        /**
         * Called by the page once its map script is ready. WebView only accepts calls on the UI
         * thread, which is why the work is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void mapLoaded() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // escape the name so it stays inside the single-quoted JS string literal
                    String escapedLocationName = mLocationName == null ? null
                            : mLocationName.replace("\\", "\\\\").replace("'", "\\'");
                    // Locale.ENGLISH keeps a dot as the decimal separator in the coordinates. The
                    // zoom is truncated, so 12.7 is passed as 12. Backslashes are escaped before
                    // quotes so the added escapes are not doubled: O'Hare becomes O\'Hare.
                    String initMapStr = String.format(Locale.ENGLISH, "javascript:initMap(%.5f, %.5f, %d, '%s');", mCurrentAddress.latitude, mCurrentAddress.longitude, (int) mZoom, escapedLocationName);
                    mWebView.loadUrl(initMapStr);
                    mWebView.loadUrl("javascript:adjustMapSize()");
                }
            });
        }

        @JavascriptInterface
        public void directionButtonClick() {
            // Opens an outside maps app or browser with the stored coordinates as the destination
            // for directions.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + mCurrentAddress.latitude + "," + mCurrentAddress.longitude));
            mActivity.startActivity(intent);
        }

        @JavascriptInterface
        public void mapButtonClick() {
            // Builds a geo URI that centres on the coordinates and queries the same point, with
            // the location name in parentheses as its label.
            String mapsDecoderStr = String.format(Locale.ENGLISH, "geo:%.5f,%.5f?q=%.5f,%.5f(%s)", mCurrentAddress.latitude, mCurrentAddress.longitude, mCurrentAddress.latitude, mCurrentAddress.longitude, mLocationName);
            Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsDecoderStr));
            mActivity.startActivity(intent2);
        }
    }

    /**
     * Classifies the link by its lowercased form in a fixed order: telephone, PDF, mail, custom
     * schema, then any other non-empty link as a web address. An empty link does nothing.
     */
    private void buttonClick(String btnLinkAsLowerCase, String btnLinkOriginal, boolean btnExtern) {
        // TELEPHONE
        if (!btnLinkAsLowerCase.equals("") && btnLinkAsLowerCase.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_DIAL);
            // The dialer and mail branches pass the lowercased link, while the PDF and web
            // branches keep the original casing.
            i.setData(Uri.parse(btnLinkOriginal.toLowerCase()));
            mActivity.startActivity(i);
            // PDF
        } else if (!btnLinkAsLowerCase.equals("") && btnLinkAsLowerCase.endsWith(".pdf")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(btnLinkOriginal));
            mActivity.startActivity(i);
            // MAIL
        } else if (!btnLinkAsLowerCase.equals("") && btnLinkAsLowerCase.startsWith("mailto:")) {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse(btnLinkOriginal.toLowerCase()));
            mActivity.startActivity(i);
        } else if (!btnLinkAsLowerCase.equals("") && btnLinkAsLowerCase.startsWith(mActivity.getString(R.string.custom_schema))) {
            // Only the part after "://" is passed on: "<schema>://news/5" navigates to "news/5". A
            // link that ends right after "://" yields one piece and is ignored.
            String[] split = btnLinkAsLowerCase.split("://");
            if (split.length > 1) {
                ViewController.getInstance().deepLinkNavigation(split[1]);
            }
        } else if (!btnLinkAsLowerCase.equals("")) {
            String url = btnLinkOriginal;
            String[] splitForPregMatch = btnLinkOriginal.split("://");
            if (splitForPregMatch.length == 1) {
                url = "http://" + btnLinkOriginal;
            }

            // button_extern chooses between the in-app web view fragment and an ACTION_VIEW intent
            // for an outside app. Only the outside-app path catches ActivityNotFoundException.
            if (!btnExtern) {
                //internal webview
                mFragmentManager.beginTransaction()
                        .replace(R.id.mainView, new WebViewFragment(url, true))
                        .addToBackStack("WEB_VIEW")
                        .commit();
            } else {
                //intent, send to...
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showNoActivityFound();
                }

            }
        }
    }

    /**
     * Sets title, message and OK button on the shared MeaDialogHelper before creating the dialog,
     * since createDialog builds from whatever was set last.
     */
    private void showNoActivityFound() {
        MeaDialogHelper.get().setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
        MeaDialogHelper.get().setMessage(L.get(LKey.ALERT_MSG_NO_CONTENT));
        MeaDialogHelper.get().setPositiveButton(L.get(LKey.GENERAL_BTN_OK));

        MeaDialogHelper.createDialog(null).show();
    }

}
