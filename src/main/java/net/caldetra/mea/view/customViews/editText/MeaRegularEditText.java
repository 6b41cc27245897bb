/*
 * Edit text styled from the shared MeaColor palette with the regular typeface, link-colored text,
 * placeholder-colored hint and the standard background; XML can switch it to the lighter
 * background.
 */
package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TypeFaces;

public class MeaRegularEditText extends MeaBaseEditText {

    public MeaRegularEditText(Context context) {
        super(context);

        init(context);
    }

    public MeaRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        // Runs after init so the MeaLayout background choice overrides the default one; the
        // inherited setAttributes then applies the remaining attributes.
        checkAttrs(context, attrs, 0);
        setAttributes(context, attrs, 0);
    }

    public MeaRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
        checkAttrs(context, attrs, defStyleAttr);
        setAttributes(context, attrs, defStyleAttr);
    }

    private void init(Context context) {

        // Skipped in the layout editor preview, where isInEditMode is true, so the preview never
        // touches TypeFaces or the MeaColor singleton.
        if (!this.isInEditMode()) {
            this.setTypeface(TypeFaces.mRegular);
            this.setBackgroundColor(
                    MeaColor.getInstance().getBackgroundColor());

            this.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
            this.setHintTextColor(MeaColor.getInstance().getInputPlaceholderColor());
        }
    }

    /**
     * Reads the MeaLayout styleable; when its isLighterBackgroundColor flag is true, the lighter
     * background replaces the one set in init.
     */
    private void checkAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributeArray;
        attributeArray = context.obtainStyledAttributes(attrs, R.styleable.MeaLayout, defStyleAttr, 0);

        if (attributeArray.getBoolean(R.styleable.MeaLayout_isLighterBackgroundColor, false) == true) {
            this.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
        } else {
            this.setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
        }

        // Recycled once the flag is read; the TypedArray must not be used after this.
        attributeArray.recycle();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void setCursorDrawableColor(int cursorDrawableColor) {
        super.setCursorDrawableColor(cursorDrawableColor);
    }


}
