/*
 * Edit text with the condensed light typeface and MeaColor text, hint and background colors. An
 * attribute can switch its background to the lighter color. It drops focus when the back key is
 * released, before the keyboard handles the key.
 */
package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TypeFaces;

public class MeaCondensedLightEditText extends MeaBaseEditText {

    public MeaCondensedLightEditText(Context context) {
        super(context);
        init(context);
    }

    public MeaCondensedLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        checkAttrs(context,attrs,0);
        setAttributes(context, attrs, 0);
    }

    public MeaCondensedLightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        checkAttrs(context, attrs, defStyle);
        setAttributes(context, attrs, defStyle);
    }

    private void init(Context context) {
        // In the layout editor the typeface and colors are skipped, but checkAttrs still sets the
        // background.
        if (isInEditMode()) {
            return;
        }

        setTypeface(TypeFaces.mCondensedLight);

        setTextColor(MeaColor.getInstance().getFontColor());
        setHintTextColor(MeaColor.getInstance().getInputPlaceholderColor());
        setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
    }

    /**
     * Runs only for the attribute constructors, after init.
     */
    private void checkAttrs(Context context, AttributeSet attrs, int defStyle){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeaLayout, defStyle, 0);

        // isLighterBackgroundColor selects the lighter background. This overrides the
        // color set in init.
        if(a.getBoolean(R.styleable.MeaLayout_isLighterBackgroundColor, false)){
            setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
        } else {
            setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
        }

        a.recycle();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Clearing on release, not press, acts once per back press; super still gets every
                // event, so key listeners hear both press and release.
                clearFocus();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
