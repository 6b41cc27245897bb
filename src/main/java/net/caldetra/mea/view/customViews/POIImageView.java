/*
 * Zooms a displayed image toward a point and then places a popup with a pulsing marker over that
 * point. smoothZoomToPosition converts bitmap coordinates to view pixels using the ratio set by
 * setImage, works out a scale pivot and a correcting translation, and runs one animation set. When
 * a previous zoom is still applied, the set first animates back out and delays the new zoom until
 * that finishes. The last scale, pivot and translation are kept in fields so the next zoom or
 * smoothZoomOut can reverse them. Popup views are looked up by id in the view's grandparent layout
 * and in the layout passed by the caller.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;

public class POIImageView extends ImageView {

    /**
     * Milliseconds for each zoom-out or zoom-in phase, so a zoom that follows an earlier one takes
     * twice this.
     */
    private static final int ZOOM_DURATION = 1200;

    /**
     * Displayed width divided by bitmap width, set by setImage and 1 until then.
     */
    private float mBitmapScale = 1f;
    private ImageView mPointImage;
    /**
     * Pivot of the zoom currently applied, in view pixels, used to animate that zoom back out.
     */
    private float mLastRawX = 0;
    private float mLastRawY = 0;
    /**
     * Scale currently applied; 1 means no zoom is in effect, and the zoom-out phase is then
     * skipped.
     */
    private float mLastScale = 1;
    private int mPointX = 0;
    private int mPointY = 0;
    /**
     * Shift applied on top of the scaling so the zoomed image does not pull empty space in past a
     * view edge; it stays zero when the zoomed window fits.
     */
    private float mTransformX = 0;
    private float mTransformY = 0;
    /**
     * Translation currently applied, reversed by the next zoom or by smoothZoomOut.
     */
    private float mLastTransformX = 0;
    private float mLastTransformY = 0;

    public POIImageView(Context context) {
        super(context);
    }

    public POIImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public POIImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void smoothZoomToPosition(final int x, final int y, final float scale, final View.OnClickListener clickListener, final RelativeLayout popUpLayout, final String link) {

        // Bitmap coordinates become view pixels; with mBitmapScale 0.5, x 400 gives a pivot of
        // 200.
        mPointX = (int) (x * mBitmapScale);
        mPointY = (int) (y * mBitmapScale);

        mTransformX = 0;
        mTransformY = 0;

        // The zoomed window is getWidth()/scale wide and centred on the point. Example: width
        // 1000, scale 2 and pivot 100 give 100 - 250 < 0, so the transform is 100, which moves the
        // scaled left edge from -100 back to 0.
        if (mPointX - 0.5 * (getWidth() / scale) < 0) {
            mTransformX = ((mPointX) * (scale - 1));
        } else if (mPointX + 0.5 * (getWidth() / scale) > getWidth()) {
            mTransformX = ((mPointX - getWidth()) * (scale - 1));
        }

        // Same edge correction vertically, using the view height.
        if (mPointY - 0.5 * (getHeight() / scale) < 0) {
            mTransformY = ((mPointY) * (scale - 1));
        } else if (mPointY + 0.5 * (getHeight() / scale) > getHeight()) {
            mTransformY = ((mPointY - getHeight()) * (scale - 1));
        }

        // Scale & Move Animation
        boolean zoomAnimated = mLastScale != 1;

        // Passing true makes every child animation share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        // DeZoom the last zoom
        if (zoomAnimated) {
            // Undoes the previous zoom around its stored pivot and translation, so the new zoom
            // starts from scale 1.
            ScaleAnimation zoomOutAnimation = new ScaleAnimation(mLastScale, 1f, mLastScale, 1f, Animation.ABSOLUTE, mLastRawX, Animation.ABSOLUTE, mLastRawY);
            zoomOutAnimation.setDuration(ZOOM_DURATION);
            zoomOutAnimation.setFillBefore(false);
            zoomOutAnimation.setFillAfter(true);
            animationSet.addAnimation(zoomOutAnimation);

            TranslateAnimation transformAnimation = new TranslateAnimation(mLastTransformX, 0, mLastTransformY, 0);
            transformAnimation.setDuration(ZOOM_DURATION);
            animationSet.addAnimation(transformAnimation);
        }

        // Scale new zoom
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, scale, 1f, scale, Animation.ABSOLUTE, mPointX, Animation.ABSOLUTE, mPointY);
        scaleAnim.setDuration(ZOOM_DURATION);
        if (zoomAnimated) {
            // Delays the new zoom until the zoom-out phase ends; without the offset both phases
            // would run at once.
            scaleAnim.setStartOffset(ZOOM_DURATION);
        }
        scaleAnim.setFillBefore(false);
        scaleAnim.setFillAfter(true);
        animationSet.addAnimation(scaleAnim);

        TranslateAnimation transformAnimation2 = new TranslateAnimation(0, mTransformX, 0, mTransformY);
        transformAnimation2.setDuration(ZOOM_DURATION);
        if (zoomAnimated) {
            transformAnimation2.setStartOffset(ZOOM_DURATION);
        }
        animationSet.addAnimation(transformAnimation2);

        // Keeps the final transformation once the set ends, so the view stays zoomed instead of
        // snapping back.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The cast requires the view to sit two levels below a RelativeLayout.
                RelativeLayout mapView = (RelativeLayout) getParent().getParent();

                if (mapView != null) {
                    ImageView arrowImage = (ImageView) mapView.findViewById(R.id.imagePoi);
                    if (arrowImage != null) {
                        // Hides any marker and popup left from an earlier zoom while the image
                        // moves.
                        arrowImage.setVisibility(View.INVISIBLE);
                        setPopupVisibility(View.INVISIBLE, mapView);
                        arrowImage.setAnimation(null);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With no popup layout, the zoom ends without a marker.
                if (popUpLayout != null) {
                    // find pointImage or create it if not available
                    mPointImage = (ImageView) popUpLayout.findViewById(R.id.imagePoi);
                    // The marker is created only once per popup layout; later zooms find it again
                    // by its id.
                    if (mPointImage == null) {
                        mPointImage = new ImageView(getContext());
                        mPointImage.setId(R.id.imagePoi);
                        mPointImage.setImageResource(R.drawable.ellipse);
                        mPointImage.setVisibility(INVISIBLE);
                        popUpLayout.addView(mPointImage);
                    }

                    // assign the click listener
                    if (clickListener != null) {
                        mPointImage.setOnClickListener(clickListener);
                        mPointImage.setClickable(true);
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, R.id.roundedLayout);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // Places the marker below the bubble, 65% of the arrow size dimension lower.
                    params.setMargins(0, (int) (0.65 * getResources().getDimensionPixelSize(R.dimen.poiDownArrowSize)), 0, 0);
                    mPointImage.setLayoutParams(params);

                    final RelativeLayout.LayoutParams popupLayoutParameters = (RelativeLayout.LayoutParams) popUpLayout.getLayoutParams();
                    // Setting the same params again requests a new layout pass.
                    popUpLayout.setLayoutParams(popupLayoutParameters);

                    // animate the pointImage
                    final int poiHeight = mPointImage.getDrawable().getIntrinsicHeight();
                    // Posting defers the placement until the popup has been laid out, so getWidth
                    // and getHeight return measured sizes.
                    popUpLayout.post(new Runnable() {
                        public void run() {
                            // After scaling about its own pivot, the point stays at mPointX plus
                            // the translation, so subtracting half the popup width centres the
                            // popup on it horizontally.
                            int margin = (int) ((mPointX - 0.5f * popUpLayout.getWidth() + mTransformX));
                            // Puts the popup's bottom edge half the marker's intrinsic height
                            // below the point, shifted by the same vertical translation as the
                            // image.
                            int topMargin = mPointY - popUpLayout.getHeight() + (int) (0.5f * poiHeight) + (int) mTransformY;
                            popupLayoutParameters.setMargins(margin, topMargin, 0, 0);
                            popUpLayout.setLayoutParams(popupLayoutParameters);
                            // An empty link hides the bubble and arrow, leaving only the marker.
                            if (!(link).equals("")) {
                                setPopupVisibility(View.VISIBLE, popUpLayout);
                            } else {
                                setPopupVisibility(View.INVISIBLE, popUpLayout);
                            }

                            // Pulses the marker between 20% and 80% opacity, reversing every 375
                            // ms without end.
                            AlphaAnimation alpha = new AlphaAnimation(0.2f, 0.8f);
                            alpha.setDuration(375);
                            alpha.setRepeatCount(Animation.INFINITE);
                            alpha.setRepeatMode(Animation.REVERSE);
                            mPointImage.startAnimation(alpha);

                            mPointImage.setVisibility(VISIBLE);
                        }
                    });
                }
            }
        });

        startAnimation(animationSet);

        // Saved after the animation starts so the next call or smoothZoomOut can reverse this
        // zoom.
        mLastScale = scale;
        mLastRawX = mPointX;
        mLastRawY = mPointY;
        mLastTransformX = mTransformX;
        mLastTransformY = mTransformY;
    }

    /**
     * Sets the same visibility on the bubble and the down arrow found by id inside the given
     * layout.
     */
    private void setPopupVisibility(int visibility, RelativeLayout mapView) {
        RelativeLayout poiLinkPopUpText = (RelativeLayout) mapView.findViewById(R.id.roundedLayout);
        poiLinkPopUpText.setVisibility(visibility);

        View poiLinkPopUpArrowDown = mapView.findViewById(R.id.poiLinkPopUpArrowDown);
        poiLinkPopUpArrowDown.setVisibility(visibility);
    }

    /**
     * Hides the marker and popup at once, then animates from the stored scale back to 1 over 500
     * ms. With no zoom applied, it animates from 1 to 1.
     */
    public void smoothZoomOut() {
        RelativeLayout mapView = (RelativeLayout) getParent().getParent();
        if (mapView != null) {
            ImageView arrowImage = (ImageView) mapView.findViewById(R.id.imagePoi);
            if (arrowImage != null) {
                arrowImage.setVisibility(View.INVISIBLE);
                setPopupVisibility(View.INVISIBLE, mapView);
                arrowImage.setAnimation(null);
            }
        }

        AnimationSet animationSet = new AnimationSet(true);

        // Scale down
        final ScaleAnimation scaleAnim = new ScaleAnimation(mLastScale, 1f, mLastScale, 1f, Animation.ABSOLUTE, mLastRawX, Animation.ABSOLUTE, mLastRawY);
        scaleAnim.setDuration(500);
        scaleAnim.setFillBefore(true);
        scaleAnim.setFillAfter(true);
        animationSet.addAnimation(scaleAnim);

        // Move zoomed point to the center again
        TranslateAnimation transAnim = new TranslateAnimation(mLastTransformX, 0, mLastTransformY, 0);
        transAnim.setDuration(500);
        animationSet.addAnimation(transAnim);

        startAnimation(animationSet);

        // Resetting to 1 makes the next smoothZoomToPosition skip its zoom-out phase; the stored
        // pivot is left as is because scale 1 ignores it.
        mLastScale = 1;
        mLastTransformX = 0;
        mLastTransformY = 0;

    }

    /**
     * didLoadWidth is the width at which the image is shown; a 2000-pixel bitmap shown at 1000
     * gives 0.5, so callers of smoothZoomToPosition pass bitmap pixels.
     */
    public void setImage(final Bitmap bitmap, int didLoadWidth) {
        super.setImageBitmap(bitmap);
        // Divides the displayed width by the bitmap width. Throws if the bitmap is null.
        mBitmapScale = didLoadWidth / (float) bitmap.getWidth();
    }
}
