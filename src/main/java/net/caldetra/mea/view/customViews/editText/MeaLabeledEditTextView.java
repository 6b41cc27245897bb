/*
 * Form row that inflates a label, a lock icon and an edit text, and maps small integer codes to
 * the edit text's input type and keyboard action. Locking is the central state: setIsLocked shows
 * the icon, dims and disables the input and calls setEditable. For read-only email, phone, link
 * and text block fields, setEditable turns the content into links that open externally.
 * setInputType and setEditable read each other's stored state, so the input type must be set
 * before locking for link handling to apply. setErrorColor recolors the row and puts an error
 * prefix into the input's content description.
 */
package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * MeaLabeledEditTextView
 * Layout a custom view with a label above a edittext
 * Optionally, a lock icon next to the label can be shown, too
 */

public class MeaLabeledEditTextView extends LinearLayout {

    /**
     * Values of the imeOption attribute, mapped to keyboard actions by setImeOptions.
     */
    public static final int IME_DONE = 0;
    public static final int IME_NEXT = 1;

    /**
     * Values of the labeledInputType attribute and setInputType; TYPE_LINK gets a plain text
     * keyboard and differs only in setEditable's link handling.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_PASSWORD = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_LINK = 4;
    public static final int TYPE_TEXTBLOCK = 5;
    public static final int TYPE_NUMBER = 6;

    private static final String TAG = "MeaLabeledEditTextView";

    protected LinearLayout mLayout;
    protected MeaRegularTextView mLabel;
    protected MeaIcoMoonTextView mLockIcon;
    protected MeaRegularEditText mInput;

    protected boolean mIsLocked = false;
    protected boolean mIsSingleLine = false;
    /**
     * Read by setInputType for text blocks; setEditable keeps it in step.
     */
    protected boolean mEditable = true;

    protected String mLabelText = "";
    protected String mInputText = "";
    protected String mInputHint = "";
    protected int mInputType = TYPE_TEXT;
    protected int mImeOptions = 0;

    public MeaLabeledEditTextView(Context context) {
        super(context);
        initView(context);
    }

    public MeaLabeledEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context, attrs);
    }

    public MeaLabeledEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initAttrs(context, attrs);
    }

    /*
        Internal
        ---------------------------------------------------------------------------------------------------------------
     */

    protected void initView(Context context) {
        // Inflates into this view, and every setter uses the fields found here, so initView must
        // run first.
        inflate(context, R.layout.mea_labeled_edit_text_view, this);

        mLayout = (LinearLayout) findViewById(R.id.view);
        mLabel = (MeaRegularTextView) findViewById(R.id.label);
        mLockIcon = (MeaIcoMoonTextView) findViewById(R.id.lockIcon);
        mInput = (MeaRegularEditText) findViewById(R.id.input);

        //set colors
        this.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
        mLabel.setTextColor(MeaColor.getInstance().getLighterFontColor());
        mInput.setTextColor(MeaColor.getInstance().getFontColor());
        mInput.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());

        // Goes through setInputHint, so with accessibility enabled no default hint is set.
        setInputHint(L.get(LKey.SETUP_LBL_PLEASE_ENTER));
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeaLabeledEditTextView, 0, 0);
        mIsLocked = a.getBoolean(R.styleable.MeaLabeledEditTextView_isLocked, false);
        mIsSingleLine = a.getBoolean(R.styleable.MeaLabeledEditTextView_isSingleLine, false);

        // Unset strings come back null.
        mLabelText = a.getString(R.styleable.MeaLabeledEditTextView_labelText);
        mInputText = a.getString(R.styleable.MeaLabeledEditTextView_inputText);
        // The hint is set on the input directly below, so an XML hint shows even with
        // accessibility on, and a missing one (null) clears the default hint from initView.
        mInputHint = a.getString(R.styleable.MeaLabeledEditTextView_inputHint);
        mInputType = a.getInteger(R.styleable.MeaLabeledEditTextView_labeledInputType, TYPE_TEXT);
        mImeOptions = a.getInteger(R.styleable.MeaLabeledEditTextView_imeOption, IME_DONE);
        a.recycle();

        mLabel.setText(mLabelText);
        mInput.setText(mInputText);
        mInput.setHint(mInputHint);

        if (mIsSingleLine) {
            mInput.setSingleLine(true);
            mInput.setMaxLines(1);
        }

        // The type is set before locking because setEditable, called from setIsLocked, picks link
        // handling from mInputType.
        setInputType(mInputType);
        setIsLocked(mIsLocked);
    }

    /*
        Center
        ---------------------------------------------------------------------------------------------------------------
     */

    public void setLabel(String label) {
        this.mLabel.setText(label);
        // The label text doubles as its accessibility description.
        this.mLabel.setContentDescription(label);
        invalidate();
    }

    public String getLabel() {
        return this.mLabel.getText().toString();
    }

    public void setInputText(String text) {
        this.mInput.setText(text);
        // Sets the text as given; unlike setInputType and setEditable, it does not prepare
        // text-block content.
        invalidate();
    }

    public String getInputText() {
        return this.mInput.getText().toString();
    }

    public void setInputHint(String text) {
        // With accessibility on, the input keeps its previous hint.
        if(!AccessibilityHelper.Companion.isAccessibilityEnabled(null)) {
            this.mInput.setHint(text);
        }
        invalidate();
    }

    public MeaRegularTextView getLabelView() {
        return mLabel;
    }

    public MeaRegularEditText getInputView() {
        return mInput;
    }

    public MeaIcoMoonTextView getIconView() {
        return mLockIcon;
    }

    public String getInputHint() {
        // Returns an empty string if no hint is set, for example when accessibility
        // suppressed it.
        CharSequence hint = mInput.getHint();
        return hint == null ? "" : hint.toString();
    }

    //0: text, 1: email, 2: password, 3: phone, 4: link
    public void setInputType(int inputType) {
        mInputType = inputType;
        // Unknown codes are stored but leave the input type unchanged.
        switch (inputType) {
            case TYPE_TEXT:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TYPE_EMAIL:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case TYPE_PASSWORD:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TYPE_PHONE:
                mInput.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TYPE_LINK:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TYPE_NUMBER:
                mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TYPE_TEXTBLOCK: {
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);  //text block input
                // Reformats the current text with Utils.prepareContent, so only text present at
                // this call is shown prepared.
                mInput.setText(Utils.prepareContent(mInput.getText().toString()));
                // An editable text block is made clickable but not focusable, so it cannot take
                // text focus.
                if(mEditable) {
                    mInput.setFocusable(false);
                    mInput.setClickable(true);
                }
                break;
            }
        }
        invalidate();
    }

    public int getInputType() {
        return mInputType;
    }

    /*
        Center
        ---------------------------------------------------------------------------------------------------------------
     */

    public void setIsLocked(boolean isLocked) {
        this.mIsLocked = isLocked;

        if (this.mIsLocked) {
            mLockIcon.setTextColor(MeaColor.getInstance().getLighterFontColor());
            mLockIcon.setVisibility(View.VISIBLE);

            // Runs before the color and enabled changes and adds link handling for link-capable
            // types.
            setEditable(false);
            mInput.setTextColor(MeaColor.getInstance().getLighterFontColor());
            mInput.setEnabled(false);

            AccessibilityHelper.Companion.blockFocus(mLockIcon);
        } else {
            mLockIcon.setVisibility(View.GONE);

            // The input becomes focusable again unless it is a text block; link handling added
            // while locked stays in place.
            setEditable(true);
            mInput.setEnabled(true);
            mInput.setTextColor(MeaColor.getInstance().getFontColor());
        }

        invalidate();
    }

    //0: "done", 1: "next"
    public void setImeOptions(int imeOption) {
        mImeOptions = imeOption;
        // Codes other than IME_DONE and IME_NEXT are stored without changing the keyboard action.
        switch (mImeOptions) {
            case IME_DONE:
                mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            case IME_NEXT:
                mInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
        }
        invalidate();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;

        // Text blocks never take focus here, even when editable; the read-only branch below makes
        // them focusable.
        mInput.setFocusable(mEditable && mInputType != TYPE_TEXTBLOCK);
        mInput.setClickable(true);

        // Read-only email, phone and link fields get every link kind detected, the link color and
        // a LinkToWebView movement method that opens URLs externally. This needs Controller to
        // have a current activity for its fragment manager.
        if (!editable && (mInputType == TYPE_EMAIL || mInputType == TYPE_PHONE || mInputType == TYPE_LINK)) {
            Linkify.addLinks(mInput, Linkify.ALL);
            LinkToWebView linkHandler = new LinkToWebView(Controller.getInstance().getCurrentActivity().getSupportFragmentManager());
            linkHandler.openUrlExtern(true);

            mInput.setLinkTextColor(MeaColor.getInstance().getCorporateLinkColor());
            mInput.setMovementMethod(linkHandler);
        }
        // For a read-only text block, the current text is shown as prepared content.
        if (!editable && (mInputType == TYPE_TEXTBLOCK)) {
            mInput.setFocusable(true);
            mInput.setText(Utils.prepareContent(mInput.getText().toString()));

            LinkToWebView linkHandler = new LinkToWebView(Controller.getInstance().getCurrentActivity().getSupportFragmentManager());
            linkHandler.openUrlExtern(true);

            mInput.setLinkTextColor(MeaColor.getInstance().getCorporateLinkColor());
            mInput.setMovementMethod(linkHandler);
        }
        invalidate();
    }

    /**
     * Unlike initAttrs, which can only turn single-line on, this also turns it off.
     */
    public void setSingleLine(boolean isSingleLine) {
        mInput.setSingleLine(isSingleLine);

        if (!isSingleLine) {
            // Integer.MAX_VALUE lifts the one-line limit.
            mInput.setMaxLines(Integer.MAX_VALUE);
        } else {
            mInput.setMaxLines(1);
        }
        invalidate();
    }

    public void setErrorColor(boolean isError) {

        if(isError) {
            mInput.setTextColor(getResources().getColor(R.color.failColor));
            mLabel.setTextColor(getResources().getColor(R.color.failColor));
            // The error is announced through the content description. The else branch clears
            // it.
            mInput.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR)
                    + " " + mLabel.getText());
        } else {
            // Clearing restores the unlocked label and input colors and removes the content
            // description, including one set elsewhere.
            mLabel.setTextColor(MeaColor.getInstance().getLighterFontColor());
            mInput.setTextColor(MeaColor.getInstance().getFontColor());
            mInput.setContentDescription(null);
        }
    }
}
