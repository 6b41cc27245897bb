/*
 * Profile text field that starts from an origin value, reports each later edit that differs from
 * it to one observer and to the profile actions, and flags empty required input. Construction runs
 * init first, which reads the required, read-only and private flags and builds the observable. It
 * then runs initView, which inflates the field, fills in the origin value and only afterwards
 * attaches the text watcher, so the initial text is never reported. Read-only locks the field,
 * private shows an icon, and setLabel turns all three states into spoken hints.
 */
package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;

import net.caldetra.mea.R;
import net.caldetra.mea.helper.ProfileAction;
import net.caldetra.mea.interfaces.IDynamicProfile;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * This is a deviation of MeaLabeledEditTextView, needed for UserProfiles.
 * It changes its appearance, depending on required, readonly and private state.
 */

public abstract class MeaProfileEditTextView extends MeaLabeledEditTextView implements IDynamicProfile.IProfileView, IDynamicProfile.IProfileViewActions {


    private static final String TAG = "MeaProfileEditTextView";
    protected boolean isRequired;
    protected boolean isReadOnly;
    protected boolean isPrivate;
    protected long observerId = -1; //default for no id;

    protected ProfileElementObservable observable;
    protected String originValue;
    protected ProfileAction profileActions;
    protected TextWatcher mTextWatcher;

    /**
     * Observable tagged with the field's observer id; setDataChanged exposes setChanged because
     * java.util.Observable only notifies observers while that flag is set, and it clears the flag
     * after each notification.
     */
    public static class ProfileElementObservable extends Observable {
        public static final String TAG = "MeaProfileEditTextView$ProfileElementObservable";
        private final long id;

        public ProfileElementObservable(long id) {
            this.id = id;
        }

        public void setDataChanged() {
            setChanged();
        }

        @Override
        public void notifyObservers(Object data) {
            super.notifyObservers(data);
        }

        public long getId() {
            return id;
        }
    }

    public MeaProfileEditTextView(Context context) {
        super(context);
        init();
        initView(context);
    }

    public MeaProfileEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initView(context);
        initAttrs(context, attrs);
    }

    public MeaProfileEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initView(context);
        initAttrs(context, attrs);
    }

    @Override
    public void beforeValueChange() {
        if (profileActions != null) {
            profileActions.notifyPreActions();
        }
    }

    @Override
    public void afterValueChange() {
        if (profileActions != null) {
            profileActions.notifyPostActions();
        }
    }

    @Override
    public void onIllegalInput() {
        if (profileActions != null) {
            profileActions.notifyIllegalValueAction();
        }
    }

    /**
     * Must run before initView: it fills the flags, originValue, mInputText and observable that
     * initView reads, and a non-null observable is what stops initView from returning early.
     */
    protected void init() {
        isRequired = isRequired();
        isReadOnly = isReadOnly();
        isPrivate = isPrivate();
        originValue = setOriginValue();
        mInputText = originValue;
        observerId = setObserverId();
        observable = new ProfileElementObservable(observerId);
        observable.addObserver(getObserver());
        profileActions = setActions();
    }

    /**
     * False only when the field is required and the current input has no content per
     * Utils.hasContent; an optional field always counts as filled.
     */
    protected boolean hasContent() {
        return (!isRequired || Utils.hasContent(mInput.getText().toString()));
    }

    @Override
    protected void initView(Context context) {
        if (observable == null) {
            return;  // called by the super constructor before init(); the constructor here inflates once
        }
        super.initView(context);
        // No watcher is attached yet, so setting the origin value fires no change notification; an
        // empty required origin is flagged just below instead.
        setInputText(originValue);
        if (!hasContent()) {
            onIllegalInput();
        }
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // originValue is never updated, so every text that differs from it is reported
                    // and returning to it is not. Example: with origin "abc", typing "abcd"
                    // notifies with "abcd", and deleting back to "abc" sends nothing. A null
                    // origin treats any non-empty text as a change, and nothing is sent while
                    // mEditable is false.
                    if (((originValue == null && !s.toString().isEmpty())
                            || (originValue != null && !originValue.equals(s.toString())))
                            && mEditable) {
                        beforeValueChange();
                        observable.setDataChanged();
                        synchronized (observable) {
                            observable.notifyObservers(mInput.getText().toString());
                        }
                        afterValueChange();
                    } else if (s.toString().isEmpty() && isRequired){
                        onIllegalInput();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mInput.addTextChangedListener(mTextWatcher);
        if (isReadOnly) {
            setIsLocked(true);
        }
        if (isPrivate) {
            MeaIcoMoonTextView privateIcon = (MeaIcoMoonTextView) this.findViewById(R.id.privateIcon);
            privateIcon.setTextColor(MeaColor.getInstance().getLighterFontColor());
            privateIcon.setVisibility(View.VISIBLE);
            AccessibilityHelper.Companion.blockFocus(privateIcon);
        }
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        // Only reapplies the read-only lock; no XML attributes are read here.
        if (isReadOnly) {
            setIsLocked(true);
        }
    }

    @Override
    public void setInputType(int inputType) {
        super.setInputType(inputType);
        // A text block stops reporting edits: with the watcher detached, neither observers nor
        // profile actions hear about later changes.
        if (inputType == TYPE_TEXTBLOCK) {
            mInput.removeTextChangedListener(mTextWatcher);
        }
        invalidate();
    }

    /**
     * Extends the label's content description with accessibility hints
     * for required, read-only and private fields.
     */
    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        // A required flag or an asterisk in the label swaps the asterisk in the current content
        // description for the localized required word, so a screen reader speaks it. The
        // not-editable and not-public hints are then appended in that order, each after a space.
        if (isRequired || label.contains("*")) {
            mLabel.setContentDescription(mLabel.getContentDescription().toString().replace("*", "") + " " + L.get(LKey.USER_LBL_REQUIRED));
        }
        if (isReadOnly) {
            mLabel.setContentDescription( mLabel.getContentDescription() + " " + L.get(LKey.USER_LBL_NOT_EDITABLE));
        }
        if (isPrivate) {
            mLabel.setContentDescription( mLabel.getContentDescription() + " " + L.get(LKey.USER_LBL_NOT_PUBLIC));
        }
    }

    @Override
    public MeaRegularTextView getLabelView() {
        return this.mLabel;
    }

    @Override
    public int getInputType() {
        return mInputType;
    }
}
