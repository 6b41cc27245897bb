/*
 * Builds a round floating filter button entirely in code. It is a RelativeLayout with a layered
 * background tinted in the corporate background color, holding a centred container with an icon
 * above a localized label, plus a small counter badge near the top-right corner. Every constructor
 * runs init, which creates all the children and stores the badge's generated id in
 * mFilterCounterViewId, so that setCounter can find the badge later. On each attach to a window,
 * the button replaces its own layout params with a 63dp square pinned to the bottom right of its
 * parent. Those rules take effect when the parent is a RelativeLayout.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class MeaFilterButton extends RelativeLayout {

    /**
     * The generated id of the counter badge, set once in init and used by setCounter to look the
     * badge up.
     */
    private int mFilterCounterViewId;

    public MeaFilterButton(Context context) {
        super(context);
        init(context);
    }

    public MeaFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeaFilterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument View constructor exists only from API 21 on.
     */
    public MeaFilterButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        //Setting Background
        setBackgroundResource(R.drawable.floatingbutton_background);

        // The casts rely on floatingbutton_background being a layer list whose layer with id
        // background is a shape drawable.
        LayerDrawable layerDrawable = (LayerDrawable) getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
        gradientDrawable.setColor(MeaColor.getInstance().getCorporateBackgroundColor());

        // Main-Container
        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        container.setLayoutParams(containerParams);

        // Filter ImageView
        ImageView filterImageView = new ImageView(context);
        int filterImageViewId;
        // View.generateViewId() exists only from API 17 (JELLY_BEAN_MR1), so older devices use
        // Utils.generateViewId(). The id is needed because the label is placed BELOW the icon by
        // id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            filterImageViewId = Utils.generateViewId();
        } else {
            filterImageViewId = View.generateViewId();
        }
        filterImageView.setId(filterImageViewId);
        filterImageView.setImageResource(R.drawable.ic_filter);
        filterImageView.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams filterImageViewLayoutParams = new RelativeLayout.LayoutParams((int) Utils.convertDpToPixel(22), (int) Utils.convertDpToPixel(22));
        // A negative 3dp bottom margin pulls the label, which sits below the icon, 3dp closer to
        // it.
        filterImageViewLayoutParams.bottomMargin = -(int) Utils.convertDpToPixel(3);

        filterImageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        filterImageView.setLayoutParams(filterImageViewLayoutParams);

        // Label
        MeaRegularTextView filterLabelTextView = new MeaRegularTextView(context);
        int filterLabelTextViewId;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            filterLabelTextViewId = Utils.generateViewId();
        } else {
            filterLabelTextViewId = View.generateViewId();
        }

        filterLabelTextView.setId(filterLabelTextViewId);
        filterLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        filterLabelTextView.setText(L.get(LKey.SCHEDULE_LBL_FILTER));
        filterLabelTextView.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
        filterLabelTextView.setTypeface(TypeFaces.mBold);
        RelativeLayout.LayoutParams filterLabelTextViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A BELOW rule resolves only between siblings, and both views are added to the same
        // container.
        filterLabelTextViewParams.addRule(RelativeLayout.BELOW, filterImageViewId);
        filterLabelTextView.setLayoutParams(filterLabelTextViewParams);

        // Set views
        container.addView(filterImageView);
        container.addView(filterLabelTextView);
        // The container is added before the badge, so the badge is drawn on top of it.
        addView(container);

        // CounterView
        MeaRegularTextView counterTextView = new MeaRegularTextView(context);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mFilterCounterViewId = Utils.generateViewId();
        } else {
            mFilterCounterViewId = View.generateViewId();
        }

        counterTextView.setId(mFilterCounterViewId);
        counterTextView.setBackgroundResource(R.drawable.floatingbutton_filter_background);
        counterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        counterTextView.setTextColor(MeaColor.getInstance().getCorporateBackgroundColor());
        counterTextView.setTypeface(TypeFaces.mBold);
        counterTextView.setGravity(Gravity.CENTER);
        // The badge is a 13dp square, placed 13dp in from the right edge and 5dp down from the
        // top.
        RelativeLayout.LayoutParams counterTextViewParams = new RelativeLayout.LayoutParams((int) Utils.convertDpToPixel(13), (int) Utils.convertDpToPixel(13));
        counterTextViewParams.rightMargin = (int) Utils.convertDpToPixel(13);
        counterTextViewParams.topMargin = (int) Utils.convertDpToPixel(5);

        counterTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        // Color the layers of the counter background
        LayerDrawable counterTextViewLayerDrawable = (LayerDrawable) counterTextView.getBackground();
        GradientDrawable cooperateBackgroundDrawable = (GradientDrawable) counterTextViewLayerDrawable.findDrawableByLayerId(R.id.cooperateBackground);
        GradientDrawable contrastBackgroundDrawable = (GradientDrawable) counterTextViewLayerDrawable.findDrawableByLayerId(R.id.contrastBackground);
        cooperateBackgroundDrawable.setColor(MeaColor.getInstance().getCorporateBackgroundColor());
        contrastBackgroundDrawable.setColor(MeaColor.getInstance().getCorporateContrastColor());


        counterTextView.setLayoutParams(counterTextViewParams);
        addView(counterTextView);
    }

    /**
     * Zero hides the badge with GONE, and any other value, negatives included, shows it. Before
     * the first call, the badge is visible with no text.
     */
    public void setCounter(int count) {
        MeaRegularTextView counterView = (MeaRegularTextView)findViewById(mFilterCounterViewId);
        counterView.setText(String.valueOf(count));
        if (count == 0) {
            counterView.setVisibility(GONE);
        } else {
            counterView.setVisibility(VISIBLE);
        }

        // Switching between GONE and VISIBLE changes the layout, so a new layout pass is
        // requested, not only a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This runs on every attach and overwrites any layout params given in XML or to addView
        // with a 63dp square, 16dp from the right and bottom edges.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams((int) Utils.convertDpToPixel(63), (int)Utils.convertDpToPixel(63));
        layoutParams.rightMargin = (int) Utils.convertDpToPixel(16);
        layoutParams.bottomMargin = (int) Utils.convertDpToPixel(16);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        setLayoutParams(layoutParams);

        requestLayout();
        invalidate();

    }
}
