/*
 * Profile field for a social network URL, built from an inflated layout with a label, a network
 * icon and an input, all colored from MeaColor. While it is editable, edits that differ from the
 * origin value go to one observer and to the profile actions, following the same pattern as
 * MeaProfileEditTextView. Once it is read-only, the input shows only the last path segment of the
 * URL, and a click opens the full URL through ViewController. Construction runs initView, which
 * loads the origin value and attaches the watcher, and then initAttrs, which applies the label, an
 * optional URL and the network styling.
 */
package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Observable;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.helper.ProfileAction;
import net.caldetra.mea.interfaces.IDynamicProfile;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public abstract class MeaSocialEditTextView extends LinearLayout implements IDynamicProfile.IProfileView, IDynamicProfile.IProfileViewActions{


    /**
     * Values of the socialNetwork XML attribute and of setSocialNetwork; any other value keeps the
     * default icon and hint.
     */
    public static final int SOCIAL_XING = 0;
    public static final int SOCIAL_LINKEDIN = 1;

    protected MeaRegularTextView mLabel;
    protected ImageView mIcon;
    protected RelativeLayout mClickLayout;
    protected MeaRegularEditText mInput;
    /**
     * Holds the full URL; while read-only the input shows only its short form, so getProfileUrl
     * and the click handler read this field instead of the input.
     */
    private String mProfileUrl = "";
    private long observerId = -1;
    private ProfileElementObservable observable;
    private String originValue;
    /**
     * Read by the text watcher and getProfileUrl; initView clears it through setEditable(false)
     * for read-only profiles.
     */
    private boolean isEditable = true;
    private ProfileAction action;

    public MeaSocialEditTextView(Context context) {
        super(context);

        initView(context);
    }

    public MeaSocialEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
        initAttrs(context, attrs);
    }

    public MeaSocialEditTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
        initAttrs(context, attrs);
    }

    /**
     * setDataChanged is private but still callable from the enclosing view's watcher; it sets the
     * flag that java.util.Observable requires before notifyObservers reaches anyone.
     */
    public static class ProfileElementObservable extends Observable {
        public static final String TAG = "MeaSocialEditTextView$ProfileElementObservable";
        private final long id;

        public ProfileElementObservable(long id) {
            this.id = id;
        }

        private void setDataChanged() {
            setChanged();
        }
        public long getId() {
            return id;
        }
    }

    @Override
    public void onIllegalInput() {
        if (action != null) {
            action.notifyIllegalValueAction();
        }
    }

    @Override
    public void afterValueChange() {
        if (action != null) {
            action.notifyPostActions();
        }
    }

    @Override
    public void beforeValueChange() {
        if (action != null) {
            action.notifyPreActions();
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.mea_social_edit_text_view, this);

        mLabel = (MeaRegularTextView)findViewById(R.id.label);
        mIcon = (ImageView)findViewById(R.id.icon);
        mInput = (MeaRegularEditText) findViewById(R.id.input);
        mClickLayout = (RelativeLayout)findViewById(R.id.clickOverlay);

        this.setBackgroundColor(
                MeaColor.getInstance().getLighterBackgroundColor());
        mLabel.setTextColor(MeaColor.getInstance().getLighterFontColor());
        mInput.setTextColor(MeaColor.getInstance().getFontColor());
        mInput.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());

        // action, originValue and the observable are set before the watcher is attached, and
        // setProfileUrl runs while no watcher exists, so loading the origin value reports nothing.
        action = setActions();
        originValue = setOriginValue();
        setProfileUrl(originValue);
        observerId = setObserverId();
        observable = new ProfileElementObservable(observerId);
        observable.addObserver(getObserver());
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // originValue is never updated, so every text that differs from it is
                    // reported, and a null origin counts any non-empty text as a change. Nothing
                    // is reported while isEditable is false.
                    if (((originValue == null && !s.toString().isEmpty())
                            || (originValue != null && !originValue.equals(s.toString())))
                            && isEditable) {
                        beforeValueChange();
                        observable.setDataChanged();
                        synchronized (observable) {
                            observable.notifyObservers(mInput.getText().toString());
                        }
                        afterValueChange();
                    } else if (s.toString().isEmpty() && isRequired()){
                        onIllegalInput();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        mInput.setLongClickable(true);

        // Runs last, so the short URL and the click handler replace the full URL just placed in
        // the input.
        if (isReadOnly()) {
            setEditable(false);
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Read the XML attributes and apply them to the view.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.MeaSocialEditTextView, 0, 0);
        // Without a socialNetwork attribute the XING styling is used.
        int iconType = attributeArray.getInteger(R.styleable.MeaSocialEditTextView_socialNetwork, SOCIAL_XING);
        String networkLabel = attributeArray.getString(R.styleable.MeaSocialEditTextView_networkLabel);
        String profileStringUrl = attributeArray.getString(R.styleable.MeaSocialEditTextView_profileUrl);
        attributeArray.recycle();

        setNetworkLabel(networkLabel);
        // A URL attribute, if given, replaces the origin value set in initView.
        if (profileStringUrl != null) {
            setProfileUrl(profileStringUrl);
        }
        setSocialNetwork(iconType);
    }

    public void setSocialNetwork(final int socialNetwork) {
        switch (socialNetwork) {
            case SOCIAL_XING:
                mIcon.setImageResource(R.drawable.xing);
                mInput.setHint("https://www.xing.com/profile/example");
                mLabel.setTextColor(Color.parseColor("#006064"));
                break;
            case SOCIAL_LINKEDIN:
                mIcon.setImageResource(R.drawable.linkedin);
                mInput.setHint("https://www.linkedIn.com/in/example");
                mLabel.setTextColor(Color.parseColor("#0288D1"));
                break;
        }
        // Read-only fields replace the network hint with the localized not-editable text, whatever
        // network was chosen.
        if(isReadOnly())
            mInput.setHint(L.get(LKey.USER_LBL_NOT_EDITABLE));
        invalidate();
    }

    public void setProfileUrl(String url) {
        mProfileUrl = url;
        // Sets the full URL in the input, or the short name once the field is read-only; it is
        // reported as a change only after construction and only if it differs from the origin
        // value.
        mInput.setText(isEditable ? url : generateShortUrl());
        invalidate();
    }

    public String getProfileUrl() {
        // A read-only input holds only the short name, so the stored full URL is returned instead,
        // with null read as empty.
        if (!isEditable) {
            return mProfileUrl != null ? mProfileUrl : "";
        }
        return mInput.getText().toString();
    }

    public void setNetworkLabel(String networkLabel) {
        mLabel.setText(networkLabel);
        invalidate();
    }

    public MeaRegularTextView getLabelView() {
        return mLabel;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
        mInput.setFocusable(isEditable);
        // Clickable stays true in both states and only focus is toggled, so a read-only field
        // still receives the click that opens the profile.
        mInput.setClickable(true);
        if (!isEditable) {
            mInput.setText(generateShortUrl());
            mInput.setTextColor(MeaColor.getInstance().getLighterFontColor());
            // The listener reads mProfileUrl at click time, so a later setProfileUrl changes the
            // target; an empty or null URL makes the click do nothing.
            mInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProfileUrl != null && !mProfileUrl.isEmpty()) {
                        ViewController.getInstance().changeFragment(mProfileUrl, true, false, false);
                    }
                }
            });
        }

        invalidate();
    }

    public void setImeOptions(int imeOption) {
        // Accepts 0 for done and 1 for next; any other value leaves the IME action unchanged.
        switch (imeOption) {
            case 0:
                mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            case 1:
                mInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
        }
        invalidate();
    }

    public void setErrorColor(boolean hasError) {
        // The error description puts the localized error title before the label text so the error
        // is spoken; clearing the error restores the normal font color and removes the
        // description.
        if (hasError) {
            mInput.setTextColor(getResources().getColor(R.color.failColor));
            mInput.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + " " + mLabel.getText());
        } else {
            mInput.setTextColor(MeaColor.getInstance().getFontColor());
            mInput.setContentDescription(null);
        }
        invalidate();
    }

    public MeaRegularEditText getInputView() {
        return mInput;
    }

    private String generateShortUrl() {
        if (Utils.hasContent(mProfileUrl)) {
            String[] splitUrl = mProfileUrl.split("/");
            String shortUrl = splitUrl[splitUrl.length - 1];
            if (shortUrl.isEmpty()) {
                shortUrl = splitUrl[splitUrl.length - 2];
            }
            return shortUrl;
        }
        return "";
    }

}
