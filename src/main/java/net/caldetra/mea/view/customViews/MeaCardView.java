/*
 * A CardView subclass whose one method, setPreLollipopElevation, rewrites the card's margins
 * inside its parent layout on devices below API 21. The method first checks the API level, the
 * mode, the parent and compat padding, then reads the card's elevation and corner radius. For each
 * side the mode names, it sets a margin built from a dimension resource, minus an elevation term,
 * plus a radius term. Top and bottom subtract 1.5 times the elevation, while left and right
 * subtract it once. Only RelativeLayout and LinearLayout parents are handled, so the view must
 * already sit in one of them with layout params before the call.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.caldetra.mea.util.Utils;

public class MeaCardView extends CardView {
    public MeaCardView(Context context){
        super(context);
    }

    public MeaCardView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MeaCardView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Names which sides of the card get a computed margin: single values set one side, pairs set
     * two, and all sets four. Sides a mode does not name keep whatever margin they already had.
     */
    public enum eMarginSets {
        top, bottom, right, left, top_bottom, top_right, top_left, bottom_right, bottom_left, right_left, all
    }


    // logic
    public MeaCardView setPreLollipopElevation(@DimenRes int HorizontalDimension,
                                               @DimenRes int VerticalDimension,
                                               eMarginSets MarginSetMode) throws Exception
    {
        // check for compatible api-level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This check runs first, so on API 21 and above nothing is changed. NoSuchMethodError
            // is an Error, not an Exception, so a catch (Exception) around the call will not catch
            // it.
            throw new NoSuchMethodError("Method are not available API 21 (Lollipop) and above");
        }
        // Without this check, the switch on a null enum below would still throw a
        // NullPointerException, just without this message.
        if (MarginSetMode == null) {
            throw new NullPointerException("Margin-Set is null");
        }
        // getParent() returns null until the view has been added to a parent, so the method can
        // only run after inflation or addView.
        ViewParent parent = getParent();
        if (parent == null) {
            throw new NullPointerException("View has no Parent");
        }
        if (!(parent instanceof ViewGroup)) {
            throw new Exception("ParentView is no instance of a ViewGroup");
        }
        // Compat padding must be turned off, through setUseCompatPadding(false) or the XML
        // attribute, before this method will change any margin.
        if (getUseCompatPadding()) {
            throw new Exception("compat padding has to be false");
        }
        // get used shadow elevation and radius from view
        float mElevation = getCardElevation();
        // Elevation and radius come back from CardView in pixels and enter the margin formula
        // in pixels, like the dimension resources below.
        float mRadius = getRadius();

        // make Lollipop calculation and set view paddings
        if (parent instanceof RelativeLayout) {

            // The cast expects the params a RelativeLayout gives its children. Params of any other
            // type throw ClassCastException here, before the null check is reached.
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)getLayoutParams());
            if (layoutParams == null) {
                throw new NullPointerException("relative layout parameters aren't set");
            }

            // Each case writes only the sides it names. The all case, and any constant not listed,
            // fall through to default, which writes all four sides.
            switch (MarginSetMode) {
                case top_bottom: {
                    // Vertical margin = dimension - 1.5 * elevation + (1 - cos 45) * radius.
                    // Math.cos takes radians, so 45 here is 45 radians, where cos is about 0.525.
                    // Example: 16px dimension, 2px elevation and 4px radius give 16 - 3 + 1.9 =
                    // 14.9, cast down to 14.
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                case right_left: {
                    // Horizontal margin = dimension - elevation + (1 - cos 45) * radius. Example:
                    // a 16px dimension, 2px elevation and 4px radius give 16 - 2 + 1.9 = 15.9,
                    // cast down to 15. The int cast truncates toward zero, so -0.5 becomes 0 and
                    // -1.5 becomes -1.
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                case top: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case bottom: {
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case right: {
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case left: {
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                case top_right: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case top_left: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case bottom_right: {
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case bottom_left: {
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                // all and default share one body, so every mode not matched above gets margins on
                // all four sides.
                case all:
                default: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
            }
            // Setting the changed params back makes the parent lay the card out again, and
            // invalidate() redraws it.
            setLayoutParams(layoutParams);
            invalidate();

        }
        else if (parent instanceof LinearLayout) {

            // Same steps as the RelativeLayout branch, using LinearLayout.LayoutParams. A
            // mismatched params type fails at this cast.
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)getLayoutParams());
            if (layoutParams == null) {
                throw new NullPointerException("relative layout parameters aren't set");
            }

            // The cases and formulas match the RelativeLayout switch one for one, so a change to a
            // formula must be made in both switches.
            switch (MarginSetMode) {
                case top_bottom: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                case right_left: {
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                case top: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case bottom: {
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case right: {
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case left: {
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                case top_right: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case top_left: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case bottom_right: {
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
                case bottom_left: {
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;

                case all:
                default: {
                    layoutParams.topMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.bottomMargin = (int) (getResources().getDimension(VerticalDimension) - (mElevation * 1.5) + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.leftMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                    layoutParams.rightMargin = (int) (getResources().getDimension(HorizontalDimension) - mElevation + (1 - Math.cos(45d)) * mRadius);
                }
                break;
            }
            setLayoutParams(layoutParams);
            invalidate();
        }
        else {
            // Any other parent type ends here after all the checks above have passed, and no
            // margin is changed.
            throw new Exception("parent view group not supported yet, feel free to edit");
        }
        // Returns the card itself so that calls can be chained.
        return this;
    }
}
