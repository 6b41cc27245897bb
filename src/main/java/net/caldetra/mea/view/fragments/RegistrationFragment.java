/*
 * Shows a registration screen where the user enters an email address and must tick the
 * privacy-policy and terms checkboxes whenever those texts exist in the global preferences.
 * onStart wires up the views, and the text watcher and checkbox listeners call isRegisterPossible
 * to enable or dim the button. A click clears any message, checks connectivity and input, then
 * hands a UserRegistration to RegisterController. Success shows an info message and schedules a
 * return to the previous screen, which onPause cancels together with the pending network requests.
 * showError and hideError share mIsErrorLabelVisible to toggle the message label and the layout
 * rule that places the form below it.
 */
package net.caldetra.mea.view.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.refac.user.RegisterController;
import net.caldetra.mea.model.refac.general.register.UserRegistration;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TitlebarMoreButtonHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class RegistrationFragment extends MeaFragment {
    private static final String TAG = "RegistrationFragment";
    /**
     * Static, so every instance of this fragment shares one name, and the last setName call wins.
     */
    private static String mName;

    private View mLayout;
    private MeaRegularTextView mErrorLabel;
    private MeaRegularTextView mEmailLabel;
    private MeaRegularEditText mEmailInput;
    private TextWatcher mEmailWatcher;
    private MeaButton mRegisterButton;
    private CheckBox mPolicyCheckbox;
    private CheckBox mTermsCheckbox;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the delayed redirect runs there.
     */
    private Handler mRedirectHandler = new Handler();
    /**
     * Created in onStart, posted after a successful registration and removed in onPause by this
     * same reference.
     */
    private Runnable mRedirectRunnable;
    /**
     * Lets showError add the layout rule and the failure colors only on its first call, and lets
     * hideError undo them only when they were applied.
     */
    private boolean mIsErrorLabelVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // ADJUST_RESIZE shrinks the window when the soft keyboard opens instead of panning it.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.registration, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // Rebuilt on every start; any earlier instance was already removed from the handler in
        // onPause.
        mRedirectRunnable = new Runnable() {
            @Override
            public void run() {
                backToStartPage();
            }
        };

        this.mPiwikTracker.trackScreenView("register", null, this.mActivity.getApplicationContext());
        this.setTitle(L.get(LKey.REGISTER_NAV_ITEM_TITLE));
        this.setBigTitlebarIconAndDesc(R.drawable.profile_header, L.get(LKey.REGISTER_LBL_HEADER_MESSAGE));
        TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);
        this.disableMenuButton();
        this.enableBackButton();

        mErrorLabel = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText);
        mEmailLabel = (MeaRegularTextView) mLayout.findViewById(R.id.registerMailLabel);
        mEmailInput = (MeaRegularEditText) mLayout.findViewById(R.id.registerMailInput);

        mEmailLabel.setText(L.get(LKey.REGISTER_LBL_MAIL));
        mEmailLabel.setTextColor(mColors.getLighterFontColor());

        mEmailInput.setHint(L.get(LKey.REGISTER_LBL_PLACEHOLDER_MAIL));
        mEmailInput.setBackgroundColor(mColors.getLighterBackgroundColor());
        mEmailInput.setTextColor(mColors.getLighterFontColor());

        //check if input is empty to enable/disable Register button
        mEmailInput.removeTextChangedListener(mEmailWatcher);
        // The removal just above drops the watcher from an earlier onStart, so restarting does not
        // stack listeners; on the first start the field is still null.
        mEmailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-evaluates the button state, so clearing the field disables it
                // immediately.
                isRegisterPossible();
            }
        };
        mEmailInput.addTextChangedListener(mEmailWatcher);
        // Overrides the lighter font color set a few lines above with the regular font color.
        mEmailInput.setTextColor(mColors.getFontColor());

        /* REGISTER TEXT */
        MeaRegularTextView registerText = (MeaRegularTextView) mLayout.findViewById(R.id.registerText);
        registerText.setText(Utils.prepareContent(L.get(LKey.REGISTER_LBL_INFO_MESSAGE)));
        registerText.setTextColor(mColors.getLighterFontColor());
        registerText.setLinkTextColor(mColors.getCorporateLinkColor());
        registerText.setMovementMethod(new LinkToWebView(getFragmentManager()));

        /* REGISTER BUTTON */
        mLayout.findViewById(R.id.registerButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());
        mRegisterButton = (MeaButton) mLayout.findViewById(R.id.registerButton);
        mRegisterButton.setText(L.get(LKey.REGISTER_BTN_REGISTER));
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting first makes a later showError take its full path, so the label, the
                // email field colors and the layout rule all match the new message.
                hideError();

                if (MeaConnectionManager.getInstance().isNetworkConnected()) {
                    if (checkInput()) {
                        // The payload uses the untrimmed text; checkInput trims only for its
                        // emptiness test.
                        UserRegistration registration = new UserRegistration(mEmailInput.getText().toString());
                        try {
                            sendRegistration(registration);
                        } catch (Exception e) {
                            showError(L.get(LKey.REGISTER_ALERT_MSG_REGISTRATION_FAILED), false);
                        }
                    }
                } else {
                    showError(L.get(LKey.ALERT_MSG_NO_CONNECTIVITY), false);
                }
            }
        });

        /* PRIVACY POLICY CHECKBOX */
        mPolicyCheckbox = (CheckBox) mLayout.findViewById(R.id.policyCheckbox);
        MeaRegularTextView policyText = (MeaRegularTextView) mLayout.findViewById(R.id.policyText);

        /* TERMS AND CONDITIONS CHECKBOX */
        mTermsCheckbox = (CheckBox) mLayout.findViewById(R.id.termsCheckbox);
        MeaRegularTextView termsText = (MeaRegularTextView) mLayout.findViewById(R.id.termsText);
        policyText.setTextColor(mColors.getLighterFontColor());
        policyText.setLinkTextColor(mColors.getCorporateLinkColor());
        String policyLink = L.get(LKey.LOGIN_LBL_POLICY_MESSAGE_CHECKBOX).replace("://", this.getResources().getString(R.string.custom_schema) + "://");
        policyText.setText(Utils.prepareContent(policyLink));
        policyText.setMovementMethod(new LinkToWebView(getFragmentManager()));

        /* If there is no Policy, hide everything (CheckBox and Text) */
        if (!Utils.hasContent(mGlobalPreferences.getPolicy())) {
            mLayout.findViewById(R.id.policyLayout).setVisibility(View.GONE);

        } else {
            mPolicyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isRegisterPossible();
                }
            });
        }

        termsText.setTextColor(mColors.getLighterFontColor());
        termsText.setLinkTextColor(mColors.getCorporateLinkColor());
        String termsLink = L.get(LKey.LOGIN_LBL_TERMS_MESSAGE_CHECKBOX).replace("://", this.getResources().getString(R.string.custom_schema) + "://");
        termsText.setText(Utils.prepareContent(termsLink));
        termsText.setMovementMethod(new LinkToWebView(getFragmentManager()));

        /* If there is no Terms, hide everything (CheckBox and Text) */
        if (!Utils.hasContent(mGlobalPreferences.getTerms())) {
            mLayout.findViewById(R.id.termsLayout).setVisibility(View.GONE);

        } else {
            mTermsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isRegisterPossible();
                }
            });
        }

        /* CHECKBOX COLORS */
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // default
        };

        // Checked and default states map to the same link color; the empty state set matches any
        // state, so it must come last.
        int[] colors = new int[]{
                mColors.getCorporateLinkColor(),
                mColors.getCorporateLinkColor()
        };

        CompoundButtonCompat.setButtonTintList(mPolicyCheckbox, new ColorStateList(states, colors));
        CompoundButtonCompat.setButtonTintList(mTermsCheckbox, new ColorStateList(states, colors));

        // Sets the initial button state; with an empty email field the button starts disabled and
        // dimmed.
        isRegisterPossible();
    }

    /**
     * Hides the keyboard, then registers with two callbacks that both return null. Success shows
     * the mail-sent text as an info message and schedules the redirect; failure shows the
     * mail-already-exists text whatever the code, message or status.
     */
    private void sendRegistration(final UserRegistration data) {
        Utils.hideKeyboard(mEmailInput, mActivity);

        RegisterController.INSTANCE.register(data,
                (status) -> {
                    showError(L.get(LKey.REGISTER_ALERT_MSG_MAIL_SENT), true);
                    // The 2000 ms delay leaves the confirmation visible before backToStartPage
                    // pops the back stack.
                    mRedirectHandler.postDelayed(mRedirectRunnable, 2000);
                    return null;
                }, (code, errorMsg, status) -> {
                    showError(L.get(LKey.USER_ALERT_MSG_MAIL_ALREADY_EXISTS), false);
                    return null;
                }
        );
    }

    @Override
    public void onPause() {
        Utils.hideKeyboard(mEmailInput, mActivity);
        // Cancels outstanding requests through NetworkController and removes a pending redirect,
        // so the pop cannot fire after the fragment has been paused.
        NetworkController.INSTANCE.cancelAllRequests();
        mRedirectHandler.removeCallbacks(mRedirectRunnable);
        super.onPause();
    }

    @Override
    public String getName() {
        return this.mName;
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Returns false after showing a message when the trimmed text is empty, so "   " counts as
     * empty, or when Utils.validateEmail rejects the raw text; otherwise returns true.
     */
    private boolean checkInput() {
        boolean emailInputEmpty = mEmailInput.getText().toString().trim().isEmpty();
        boolean isMailValid;

        if (emailInputEmpty) {
            showError(L.get(LKey.LOGIN_LBL_NO_EMAIL_PROVIDED), false);
            return false;
        }

        isMailValid = Utils.validateEmail(mEmailInput.getText().toString());

        if (!isMailValid) {
            showError(L.get(LKey.USER_ALERT_MSG_EMAIL_INVALID), false);

            return false;
        }

        return true;
    }

    /**
     * The button is enabled at full alpha only when the email has content and each of policy and
     * terms is either absent from the preferences or has its checkbox ticked. Example: email "a",
     * policy present but unticked, terms absent gives disabled at alpha 0.25. The email format is
     * checked only on click.
     */
    private void isRegisterPossible() {
        if (Utils.hasContent(mEmailInput.getText().toString())) // If Email Text OK
                if (!Utils.hasContent(mGlobalPreferences.getPolicy()) || (Utils.hasContent(mGlobalPreferences.getPolicy()) && mPolicyCheckbox.isChecked())) // and either Policy CB is empty() or checked
                    if (!Utils.hasContent(mGlobalPreferences.getTerms()) || (Utils.hasContent(mGlobalPreferences.getTerms()) && mTermsCheckbox.isChecked())) { // and either Terms CB is empty() or checked
                        mRegisterButton.setEnabled(true);
                        mRegisterButton.setAlpha(1f);
                        return;
                    }

        mRegisterButton.setEnabled(false);
        mRegisterButton.setAlpha(0.25f);
    }

    @SuppressWarnings("deprecation")
    private void showError(String errorMessage, boolean isInfo) {
        // The label color is updated on every call, even when the label is already visible.
        if (isInfo) {
            mErrorLabel.setTextColor(getResources().getColor(R.color.successColor));
        } else {
            mErrorLabel.setTextColor(getResources().getColor(R.color.failColor));
        }

        // On the first call the text, bold typeface, visibility, failure coloring and layout rule
        // are applied. Later calls while visible replace the text only when it is non-empty and
        // leave the email field colors as the first call set them.
        if (!mIsErrorLabelVisible) {
            mIsErrorLabelVisible = true;

            mErrorLabel.setText(errorMessage);
            mErrorLabel.setTypeface(TypeFaces.mBold);
            mErrorLabel.setVisibility(View.VISIBLE);

            if (!isInfo) {
                mEmailLabel.setTextColor(getResources().getColor(R.color.failColor));
                mEmailInput.setTextColor(getResources().getColor(R.color.failColor));
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout.findViewById(R.id.registerMask).getLayoutParams();
            // Moves registerMask below the message label so the label does not overlap the form.
            params.addRule(RelativeLayout.BELOW, net.caldetra.mea.cfg.R.id.errorText);

        } else if (!errorMessage.isEmpty()) {
            mErrorLabel.setText(errorMessage);
        }
    }

    @SuppressWarnings("deprecation")
    private void hideError() {
        // Does nothing when no message is shown.
        if (mIsErrorLabelVisible) {
            mIsErrorLabelVisible = false;

            mErrorLabel.setText("");
            mErrorLabel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout.findViewById(R.id.registerMask).getLayoutParams();
            // Removing the rule returns registerMask to its position from the layout file.
            params.removeRule(RelativeLayout.BELOW);

            // Both the label and the input revert to the lighter font color.
            mEmailLabel.setTextColor(mColors.getLighterFontColor());
            mEmailInput.setTextColor(mColors.getLighterFontColor());
        }
    }

    private void backToStartPage() {
        // Runs from the delayed handler, so it pops only while a fragment manager exists and the
        // activity is neither null nor destroyed.
        if (this.getFragmentManager() != null && this.mActivity != null && !this.mActivity.isDestroyed()) {
            this.getFragmentManager().popBackStack();
        }
    }
}
