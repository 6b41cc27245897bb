/*
 * Shows a read-only profile field whose value is picked from a list of MetaFieldOptions in a
 * single- or multi-choice dialog. The chosen option names appear in mInput, joined by commas,
 * while a second edit text, mOptionIdList, holds the chosen option ids as a JSON array string.
 * initView restores the saved selection from setSelectedMetaFields() by loading each id through
 * the DAO session, then attaches a watcher to mOptionIdList. Each later text change there is what
 * notifies the inherited observable. Tapping mInput calls generateDialog, whose listeners rewrite
 * both views and mSelectedList.
 */
package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.ProfileDropdownDialogHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.editText.MeaProfileEditTextView;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;

import org.json.JSONArray;
import org.json.JSONException;

abstract public class MeaProfileDropdownTextView extends MeaProfileEditTextView {

    private static final String TAG = "MeaProfileDropdownTextView";
    /**
     * Holds the selected option ids as JSON array text, or the literal text "null" after a cleared
     * selection; in this class its text watcher is the one place that notifies observers.
     */
    private MeaRegularEditText mOptionIdList;
    private ImageView mDropdownIcon;

    /**
     * Read each time the dialog opens; any value other than TYPE_SINGLE_CHOICE gives the
     * multi-choice dialog.
     */
    private int mDropdownType = 0;
    public static int TYPE_SINGLE_CHOICE = 0;
    public static int TYPE_MULTI_CHOICE = 1;

    /**
     * Options offered by the dialog, loaded from setMetaFieldOptions() on the first opening and
     * reused afterwards.
     */
    private List<MetaFieldOptions> mDataList;
    /**
     * Options currently chosen, in the same order as the names shown in mInput; the multi-choice
     * listener replaces it with the list it receives.
     */
    private List<MetaFieldOptions> mSelectedList;

    /**
     * While true, id text changes are not reported to observers.
     */
    private boolean mOnlyDisplay = false;

    public MeaProfileDropdownTextView(Context context) {
        super(context);
    }

    public MeaProfileDropdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MeaProfileDropdownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }


    @Override
    protected void initView(Context context) {
        if (observable == null) {
            return;  // called by the super constructor before init(); the constructor inflates once
        }
        inflate(context, R.layout.mea_dropdown_text_view, this);

        mLabel = (MeaRegularTextView) findViewById(R.id.label);
        mInput = (MeaRegularEditText) findViewById(R.id.input);
        mOptionIdList = (MeaRegularEditText) findViewById(R.id.optionIdList);
        mDropdownIcon = (ImageView) findViewById(R.id.dropDownIcon);
        setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
        mLabel.setTextColor(MeaColor.getInstance().getLighterFontColor());
        mInput.setTextColor(MeaColor.getInstance().getFontColor());
        mInput.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());

        LayerDrawable dropDownIconBackground = (LayerDrawable) mDropdownIcon.getBackground();
        GradientDrawable backgroundGradient = (GradientDrawable) dropDownIconBackground.findDrawableByLayerId(R.id.background);
        Drawable icon = dropDownIconBackground.findDrawableByLayerId(R.id.icon);
        backgroundGradient.setColor(MeaColor.getInstance().getBackgroundColor());
        icon.setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        setEditable(false);
        setInputHint(L.get(LKey.SETUP_LBL_PLEASE_SELECT));

        mInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                generateDialog();
            }
        });

        try {
            mSelectedList = new ArrayList<>();

            // The saved value is a JSON array of option ids. For example, "[3,7]" loads options 3
            // and 7, and an id with no database row is skipped, so mOptionIdList can list more ids
            // than mSelectedList holds. Malformed JSON is only logged, which leaves the list empty
            // or partly filled.
            if (Utils.hasContent(setSelectedMetaFields())) {
                JSONArray selectedList = new JSONArray(setSelectedMetaFields());
                mOptionIdList.setText(setSelectedMetaFields());

                for (int i = 0; i < selectedList.length(); i++) {
                   long selectedId = selectedList.getLong(i);
                   MetaFieldOptions selectedOption = DatabaseController.getDaoSession().getMetaFieldOptionsDao().load(selectedId);
                   if (selectedOption != null) {
                       mSelectedList.add(selectedOption);
                   }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Names are joined with ", " and the last two characters are dropped: "Red" and "Blue"
        // give "Red, Blue, " and then "Red, Blue"; with nothing selected mInput is left untouched.
        StringBuilder builder = new StringBuilder();
        for (MetaFieldOptions option : mSelectedList) {
            builder.append(option.getOptionName());
            builder.append(", ");
        }
        if (builder.length()>0) {
            mInput.setText(builder.substring(0, builder.length() - 2));
        }

        // Attached only after the restored ids are set on mOptionIdList, so loading the saved
        // value does not count as a change.
        mOptionIdList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // A change is reported only when the id text differs from originValue and the
                    // view is not display-only; an empty value on a required field calls
                    // onIllegalInput instead. Observers receive the id JSON text, not the display
                    // names, and any exception is only logged.
                    if(((MeaProfileDropdownTextView.this.originValue == null && !s.toString().isEmpty()) || !MeaProfileDropdownTextView.this.originValue.equals(s.toString()))
                            && !mOnlyDisplay){
                        beforeValueChange();
                        MeaProfileDropdownTextView.this.observable.setDataChanged();
                        synchronized (MeaProfileDropdownTextView.this.observable) {
                            MeaProfileDropdownTextView.this.observable.notifyObservers(mOptionIdList.getText().toString());
                        }
                        afterValueChange();
                    }else if(s.toString().isEmpty() && MeaProfileDropdownTextView.this.isRequired) {
                        onIllegalInput();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // When isPrivate is set, the private icon in the layout is shown in the lighter font color
        // and kept out of accessibility focus.
        if (isPrivate) {
            MeaIcoMoonTextView privateIcon = (MeaIcoMoonTextView) findViewById(R.id.privateIcon);
            privateIcon.setTextColor(MeaColor.getInstance().getLighterFontColor());
            privateIcon.setVisibility(VISIBLE);
            AccessibilityHelper.Companion.blockFocus(privateIcon);
        }

        invalidate();
    }

    /**
     * Takes effect the next time the dialog opens; the current selection is kept.
     */
    public void setDropdownType(int type) {
        mDropdownType = type;
        invalidate();
    }

    public List<MetaFieldOptions> getSelectedList() {
        return mSelectedList;
    }

    @Override
    public void onIllegalInput() {
        super.onIllegalInput();
    }

    @Override
    public void beforeValueChange() {
        super.beforeValueChange();
    }

    @Override
    public void afterValueChange() {
        super.afterValueChange();
    }

    /**
     * Passing true hides the dropdown icon and removes the click handler. Passing false afterwards
     * only re-enables observer notification and does not restore either.
     */
    public void setOnlyDisplay(boolean onlyDisplay) {
        mOnlyDisplay = onlyDisplay;

        if(mOnlyDisplay){
            mDropdownIcon.setVisibility(GONE);
            mInput.setOnClickListener(null);
        }
    }

    @Override
    public MeaRegularEditText getInputView() {
        return mInput;
    }

    private void generateDialog() {
        // Options are fetched on the first opening only, so later changes to their source are not
        // seen.
        if (mDataList == null) {
            mDataList = setMetaFieldOptions();
        }

        if (mDropdownType == (TYPE_SINGLE_CHOICE)) {

            ProfileDropdownDialogHelper.SingleSelectListener selectedListener = new ProfileDropdownDialogHelper.SingleSelectListener() {
                @Override
                public void isSelected(MetaFieldOptions selectedOption) {
                    // Either branch rewrites mOptionIdList, which fires the text watcher and so
                    // notifies observers. A null choice clears the field and stores the text
                    // "null".
                    if (selectedOption != null) {
                        mInput.setText(selectedOption.getOptionName());
                        // Option id 42 is stored as "[42]", the same JSON array form that initView
                        // parses back.
                        mOptionIdList.setText("[" + String.valueOf(selectedOption.getOptionId()) + "]");
                        mSelectedList.clear();
                        mSelectedList.add(selectedOption);
                    } else {
                        mSelectedList.clear();
                        mInput.setText("");
                        mOptionIdList.setText("null");
                    }
                    AccessibilityHelper.Companion.requestFocus(mInput);
                }
            };
            // The first selected option, if any, is passed to the dialog as its preselection.
            ProfileDropdownDialogHelper.createSingleChoiceProfileDialog(String.valueOf(mLabel.getText()), mDataList, mSelectedList.size() > 0 ? mSelectedList.get(0) : null, selectedListener).show();
        } else {
            ProfileDropdownDialogHelper.MultiSelectListener selectedListener = new ProfileDropdownDialogHelper.MultiSelectListener() {
                @Override
                public void isSelected(List<MetaFieldOptions> optionList) {
                    // Builds display names and an id array in one pass. For options 3 "Red" and 7
                    // "Blue" this gives "Red, Blue" and "[3,7]"; an empty result writes "" and
                    // "null".
                    StringBuilder builder = new StringBuilder();
                    JSONArray idList = new JSONArray();
                    for (MetaFieldOptions option : optionList) {
                        builder.append(option.getOptionName());
                        builder.append(", ");
                        idList.put(option.getOptionId());
                    }
                    if (builder.length()>0) {
                        mInput.setText(builder.substring(0, builder.length() - 2));
                        mOptionIdList.setText(idList.toString());
                    } else {
                        mInput.setText("");
                        mOptionIdList.setText("null");
                    }

                    // The listener's list object is kept as the new selection and is passed back
                    // as the preselection on the next opening.
                    mSelectedList = optionList;
                    AccessibilityHelper.Companion.requestFocus(mInput);
                }
            };
            ProfileDropdownDialogHelper.createMultiChoiceProfileDialog(String.valueOf(mLabel.getText()), mDataList, mSelectedList, selectedListener).show();
        }
    }
}
