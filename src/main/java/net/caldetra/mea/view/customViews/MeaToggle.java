/*
 * Builds two tappable text parts in code and keeps a single boolean as the state. Taps and callers
 * both go through setChecked, which repaints both parts and notifies the listener only when the
 * value really changes. updateParts must run after both parts exist, because it paints each part.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.TypeFaces;

/**
 * Two-part switch: the positive part (left) is filled when checked, the negative part (right)
 * when not. Tapping a part selects it; the listener hears every change of state.
 */
public class MeaToggle extends LinearLayout {

    /**
     * The listener is told the new state, once per real change.
     */
    public interface OnCheckChangeListener {
        void OnCheckChange(boolean isChecked);
    }

    private TextView mPositive;
    private TextView mNegative;
    private boolean mChecked = false;
    private OnCheckChangeListener mListener;

    public MeaToggle(Context context) {
        super(context);
        init(context);
    }

    public MeaToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeaToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Default labels, which setPositiveText and setNegativeText replace.
        mPositive = createPart(context, "Yes", true);
        mNegative = createPart(context, "No", false);
        addView(mPositive);
        addView(mNegative);
        updateParts();
    }

    /**
     * checksOnTap is the state this part selects: the positive part sets true and the negative
     * part sets false.
     */
    private TextView createPart(Context context, String text, final boolean checksOnTap) {
        TextView part = new TextView(context);
        int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        part.setPadding(padH, padV, padH, padV);
        part.setGravity(Gravity.CENTER);
        part.setText(text);
        part.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Skips the custom typeface in the layout editor preview.
        if (!isInEditMode() && TypeFaces.mRegular != null) {
            part.setTypeface(TypeFaces.mRegular);
        }
        part.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the part that is already selected changes nothing, so the listener is
                // not called.
                setChecked(checksOnTap);
            }
        });
        return part;
    }

    public void setPositiveText(String text) {
        mPositive.setText(text);
    }

    public void setNegativeText(String text) {
        mNegative.setText(text);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // The change is worked out before mChecked is overwritten; setting the same value again
        // repaints the parts but stays silent.
        boolean changed = mChecked != checked;
        mChecked = checked;
        // Repaints even when nothing changed, which also brings back the colours after the parts
        // were restyled.
        updateParts();
        if (changed && mListener != null) {
            mListener.OnCheckChange(checked);
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPositive.setEnabled(enabled);
        mNegative.setEnabled(enabled);
        // Half alpha is the only visual sign of the disabled state; the parts keep their colours.
        setAlpha(enabled ? 1f : 0.5f);
    }

    /** The selected part is filled, the other one stays on the toggle's background. */
    private void updateParts() {
        // The colours are fixed resources here and are read again on every repaint.
        int selectedBg = ContextCompat.getColor(getContext(), R.color.meaBlue);
        int selectedText = ContextCompat.getColor(getContext(), R.color.white);
        int unselectedText = ContextCompat.getColor(getContext(), R.color.black);
        paint(mPositive, mChecked, selectedBg, selectedText, unselectedText);
        paint(mNegative, !mChecked, selectedBg, selectedText, unselectedText);
    }

    private void paint(TextView part, boolean selected, int selectedBg, int selectedText, int unselectedText) {
        // Each repaint builds a fresh drawable for each part, so the two parts never share one
        // background instance.
        GradientDrawable shape = new GradientDrawable();
        // 4dp corners in pixels; the unselected part is transparent, so the toggle's own
        // background shows through it.
        shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        shape.setColor(selected ? selectedBg : Color.TRANSPARENT);
        part.setBackground(shape);
        part.setTextColor(selected ? selectedText : unselectedText);
    }
}
