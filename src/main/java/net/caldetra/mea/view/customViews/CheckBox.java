/*
 * Builds the whole row in code when constructed, so no layout file is inflated. The checked state
 * and the change listener live only in the inner MeaCheckbox, and the public methods pass straight
 * through to it. The ids set on the children let callers find the borders, label and checkbox with
 * findViewById, for example to hide a border.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.R;

/**
 * A settings row: a line above (topBorder), the label (label, from android:text) next to a
 * MeaCheckbox (meaCheckbox), and a line below (bottomBorder).
 */
public class CheckBox extends LinearLayout {

    private TextView mLabel;
    private MeaCheckbox mCheckbox;

    public CheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Converts 1dp to pixels and truncates; on a screen with density 0.75 that gives 0, so the
        // floor of 1 keeps both border lines visible.
        int line = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // One colour is shared by the top and bottom borders.
        int separator = ContextCompat.getColor(context, R.color.grey155);

        View top = new View(context);
        top.setId(R.id.topBorder);
        top.setBackgroundColor(separator);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, line));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mLabel = new TextView(context);
        mLabel.setId(R.id.label);
        if (attrs != null) {
            // Only android:text is read from the layout attributes, so the other attributes set on
            // the row do not reach the label.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            mLabel.setText(a.getText(0));
            a.recycle();
        }
        // Width 0 with weight 1 gives the label all the width the checkbox does not take, which
        // pushes the checkbox to the right edge.
        row.addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mCheckbox = new MeaCheckbox(context);
        mCheckbox.setId(R.id.meaCheckbox);
        row.addView(mCheckbox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View bottom = new View(context);
        bottom.setId(R.id.bottomBorder);
        bottom.setBackgroundColor(separator);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, line));
    }

    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckbox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckbox.setOnCheckedChangeListener(listener);
    }

    /** A row that is not clickable cannot be toggled by touch either. */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // mCheckbox is null until init has run, so a call that comes before then only changes the
        // row itself.
        if (mCheckbox != null) {
            mCheckbox.setClickable(clickable);
        }
    }
}
