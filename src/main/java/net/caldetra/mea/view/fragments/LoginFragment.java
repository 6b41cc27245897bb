/*
 * Drives the login screen: onStart binds the inflated layout's fields, labels, links and
 * checkboxes to localized text and theme colors, and wires listeners that call isLoginPossible so
 * the login button is enabled only once username, password and any required policy and terms
 * checkboxes are filled. Pressing the button validates the username and passes the credentials to
 * LoginController. On success the session and, optionally, the refresh token are stored, and
 * redirect routes to password setup, two-factor setup or convention entry; failures end in
 * showError or a lock dialog. showError and hideError share mIsErrorLabelVisible to keep the error
 * label and the form's layout rule in step. The typed username is kept in mMail from onPause to
 * the next onStart and cleared in onDestroy.
 */
package net.caldetra.mea.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.joshdholtz.sentry.Sentry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.user.LoginController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.model.refac.general.login.UserLogin;
import net.caldetra.mea.model.refac.profile.ProfileResponse;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.SupportMailer;
import net.caldetra.mea.util.TitlebarMoreButtonHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.convention.ConventionController;

public class LoginFragment extends MeaFragment implements BackButtonListener {

    private static final String TAG = "LoginFragment";

    /**
     * Guards showError and hideError so the BELOW layout rule is added once when the label appears
     * and removed once when it goes away.
     */
    private boolean mIsErrorLabelVisible = false;

    private View mLayout;
    private MeaRegularTextView mErrorLabel;
    private MeaRegularTextView mUsernameLabel;
    private MeaRegularEditText mUsernameInputField;
    private TextWatcher mUsernameWatcher;
    private MeaRegularTextView mPasswordLabel;
    private MeaRegularEditText mPasswordInputField;
    private TextWatcher mPasswordWatcher;
    private MeaRegularTextView mSavePasswordLabel;
    private CheckBox mSavePasswordCheckbox;
    private MeaButton mLoginButton;
    private MeaRegularTextView mTermsText;
    private MeaRegularTextView mTermsAdditionalText;
    private CheckBox mPolicyCheckbox;
    private CheckBox mTermsCheckbox;

    /**
     * Set in onLoginSuccess from the profile's global-setup flag; redirect sends the user to
     * SetupPasswordFragment while it is false.
     */
    private boolean mIsSetupComplete = false;
    /**
     * True when two-factor auth is off globally or the profile already has a mobile entry;
     * redirect opens Setup2FAFragment while it is false and setup is complete.
     */
    private boolean mIs2FASetupComplete = false;

    /**
     * Holds the username text between onPause and the next onStart so the field is refilled when
     * the fragment returns; onDestroy empties it again.
     */
    private String mMail = "";

    /**
     * Read from global preferences at the start of onStart, before any view uses it, so the policy
     * row, the extra terms text and isLoginPossible all see the same value.
     */
    private boolean mIsPrivacyOptInActivated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode lets the window shrink when the keyboard opens, so the form is laid out
        // above it rather than being covered.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the root is inflated here; every child lookup and listener setup happens in onStart
        // on this stored view.
        mLayout = inflater.inflate(R.layout.login, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        return mLayout;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Must come before the policy and terms setup below, which decide visibility and listeners
        // from this flag.
        mIsPrivacyOptInActivated = mGlobalPreferences.getLoginPolicyOptIn();
        disableMenuButton();
        enableBackToSplashscreen();
        setTitle(L.get(LKey.LOGIN_NAV_ITEM_TITLE));
        setBigTitlebarIconAndDesc(R.drawable.login_header, L.get(LKey.LOGIN_LBL_HEADER_MESSAGE));
        mPiwikTracker.trackScreenView("login", null, mActivity.getApplicationContext());
        // Registered in onStart and again in onResume; onPause removes it, so back presses reach
        // backButtonPressed only while this screen is active.
        mActivity.setBackButtonListener(this);

        mColors.updateMainColors();

        TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);

        mErrorLabel = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText);
        mUsernameLabel = (MeaRegularTextView) mLayout.findViewById(R.id.loginUsername);
        mUsernameInputField = (MeaRegularEditText) mLayout.findViewById(R.id.loginUsernameInput);
        mPasswordLabel = (MeaRegularTextView) mLayout.findViewById(R.id.loginPasswordLabel);
        mPasswordInputField = (MeaRegularEditText) mLayout.findViewById(R.id.loginPasswordInput);

        mSavePasswordLabel = (MeaRegularTextView) mLayout.findViewById(R.id.savePasswordText);
        mSavePasswordCheckbox = (CheckBox) mLayout.findViewById(R.id.savePasswordCheckbox);

        mLoginButton = (MeaButton) mLayout.findViewById(R.id.loginButton);

        MeaRegularTextView forgotPasswordText = (MeaRegularTextView) mLayout.findViewById(R.id.loginForgotPassword);
        MeaRegularTextView forgotUsernameText = (MeaRegularTextView) mLayout.findViewById(R.id.loginForgotUsername);
        MeaIconImageView showPasswordIcon = (MeaIconImageView) mLayout.findViewById(R.id.loginEye);

        MeaRegularTextView policyText = (MeaRegularTextView) mLayout.findViewById(R.id.policyText);
        mPolicyCheckbox = (CheckBox) mLayout.findViewById(R.id.policyCheckbox);

        mTermsText = (MeaRegularTextView) mLayout.findViewById(R.id.termsText);
        mTermsAdditionalText = (MeaRegularTextView) mLayout.findViewById(R.id.termsAdditionalText);
        mTermsCheckbox = (CheckBox) mLayout.findViewById(R.id.termsCheckbox);

        MeaRegularTextView supportText = (MeaRegularTextView) mLayout.findViewById(R.id.supportText);

        mUsernameLabel.setText(L.get(LKey.USER_LBL_USERNAME));
        mUsernameLabel.setTextColor(mColors.getLighterFontColor());
        mUsernameInputField.setHint(L.get(LKey.USER_LBL_USERNAME_PLACEHOLDER));
        mUsernameInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Restores the username saved by onPause when the fragment comes back; on first start
        // mMail is empty and the field keeps its layout text.
        if (Utils.hasContent(mMail)) {
            mUsernameInputField.setText(mMail);
        }
        mUsernameInputField.setBackgroundColor(mColors.getLighterBackgroundColor());
        mUsernameInputField.setTextColor(mColors.getFontColor());
        // onStart can run again on the same layout, so the previous watcher is detached before a
        // new one is attached; otherwise each restart would add another listener calling
        // isLoginPossible.
        mUsernameInputField.removeTextChangedListener(mUsernameWatcher);
        mUsernameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit of the username re-evaluates whether the login button may be enabled.
                isLoginPossible();
            }
        };
        mUsernameInputField.addTextChangedListener(mUsernameWatcher);

        mPasswordLabel.setText(L.get(LKey.USER_LBL_PASSWORD));
        mPasswordLabel.setTextColor(mColors.getLighterFontColor());
        mPasswordInputField.setHint(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER));
        mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Setting a password input type can switch the field's typeface, so the username field's
        // typeface is copied over to keep both fields looking the same.
        mPasswordInputField.setTypeface(mUsernameInputField.getTypeface());
        mPasswordInputField.setBackgroundColor(mColors.getLighterBackgroundColor());
        mPasswordInputField.setTextColor(mColors.getFontColor());

        forgotPasswordText.setText(L.get(LKey.LOGIN_BTN_FORGOT));
        forgotPasswordText.disableColorChange();
        forgotPasswordText.setTextColor(mColors.getCorporateLinkColor());
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mViewController.changeFragment(new ForgotPasswordFragment(), true, true);
            }
        });
        // The forgot-password link is hidden when password recovery is turned off in global
        // preferences; the forgot-username link stays visible.
        if(!mGlobalPreferences.getRecoverPWEnabled()){
            //recover pw disabled
            forgotPasswordText.setVisibility(View.GONE);
        }

        forgotUsernameText.setText(L.get(LKey.LOGIN_BTN_FORGET_USERNAME));
        forgotUsernameText.disableColorChange();
        forgotUsernameText.setTextColor(mColors.getCorporateLinkColor());
        forgotUsernameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mViewController.changeFragment(new ForgotUsernameFragment(), true, true);
            }
        });

        // Focus is blocked on the eye icon so accessibility navigation moves between the fields
        // and not onto the toggle.
        AccessibilityHelper.Companion.blockFocus(showPasswordIcon);
        showPasswordIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {

            // Toggle state lives in this listener instance; each onStart creates a new listener,
            // so the state starts again at hidden.
            boolean mEyeButtonWasPressed = false;

            @Override
            public void onClick(View view) {
                // First tap shows the password in plain text, second tap masks it again,
                // alternating from there.
                mEyeButtonWasPressed = !mEyeButtonWasPressed;

                if (mEyeButtonWasPressed) {
                    showPasswordIcon.setImageResource(R.drawable.pw_invisible);
                    mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the entered text.
                    mPasswordInputField.setSelection(mPasswordInputField.length());
                }
                else{
                    showPasswordIcon.setImageResource(R.drawable.pw_visible);
                    mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Returning to the password type can change the typeface again, so it is
                    // copied from the username field as at setup.
                    mPasswordInputField.setTypeface(mUsernameInputField.getTypeface());
                    mPasswordInputField.setSelection(mPasswordInputField.length());
                }
            }
        });

        // Same detach-before-attach as for the username watcher, so repeated onStart calls don't
        // stack password watchers.
        mPasswordInputField.removeTextChangedListener(mPasswordWatcher);
        mPasswordWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                isLoginPossible();
            }
        };
        mPasswordInputField.addTextChangedListener(mPasswordWatcher);

        // On phones only, focusing the password field collapses the app bar so more of the form
        // stays in view; tablets keep the bar as it is.
        if(!Utils.isTablet(mActivity)){
            mPasswordInputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        AppBarLayout appBarLayout = (AppBarLayout) mLayout.findViewById(R.id.app_bar_layout);
                        appBarLayout.setExpanded(false);
                    }
                }
            });
        }

        // Check if Link is present for Policy, retrieve link and hide text and checkbox
        policyText.setTextColor(mColors.getLighterFontColor());
        policyText.setLinkTextColor(mColors.getCorporateLinkColor());

        String policyContentString = L.get(LKey.LOGIN_LBL_POLICY_MESSAGE_CHECKBOX).replace("://", getResources().getString(R.string.custom_schema) + "://");
        policyText.setText(Utils.prepareContent(policyContentString));
        policyText.setMovementMethod(new LinkToWebView(getFragmentManager()));

        // With accessibility on, the whole text becomes one click target that opens the policy
        // through deep-link navigation, not only the inline link.
        if(AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity)) {
            policyText.disableColorChange();
            policyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.deepLinkNavigation(getResources().getString(R.string.custom_schema) + "://imprint/policy" );
                }
            });
        }

        // The policy checkbox row is shown only when a policy text exists and the opt-in is
        // active; these are the same conditions under which isLoginPossible requires the box to be
        // checked.
        if(Utils.hasContent(mGlobalPreferences.getPolicy()) && mIsPrivacyOptInActivated){
            mPolicyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isLoginPossible();
                }
            });
        }
        else{
            mLayout.findViewById(R.id.policyLayout).setVisibility(View.GONE);
        }

        mTermsText.setTextColor(mColors.getLighterFontColor());
        mTermsText.setLinkTextColor(mColors.getCorporateLinkColor());
        // Same custom-scheme rewrite as the policy text: the scheme string is inserted before each
        // "://" in the localized terms message.
        String termsContentString = L.get(LKey.LOGIN_LBL_TERMS_MESSAGE_CHECKBOX).replace("://", getResources().getString(R.string.custom_schema) + "://");
        mTermsText.setText(Utils.prepareContent(termsContentString));
        mTermsText.setMovementMethod(new LinkToWebView(getFragmentManager()));

        if(AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity)) {
            mTermsText.disableColorChange();
            mTermsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.deepLinkNavigation(getResources().getString(R.string.custom_schema) + "://imprint/terms" );
                }
            });
        }

        // Without terms content the whole terms row is hidden and isLoginPossible skips the terms
        // checkbox; with content, toggling the box re-evaluates the button.
        if(!Utils.hasContent(mGlobalPreferences.getTerms())){
            mLayout.findViewById(R.id.termsLayout).setVisibility(View.GONE);
        }
        else{
            mTermsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isLoginPossible();
                }
            });
        }

        mTermsAdditionalText.setTextColor(mColors.getLighterFontColor());
        mTermsAdditionalText.setLinkTextColor(mColors.getCorporateLinkColor());
        mTermsAdditionalText.setText(Utils.prepareContent(L.get(LKey.LOGIN_LBL_POLICY_MESSAGE)));
        // The extra policy message is shown only when the opt-in checkbox is off, so the user sees
        // the policy note either as a checkbox row or as plain text.
        mTermsAdditionalText.setVisibility(mIsPrivacyOptInActivated ? View.GONE : View.VISIBLE);

        supportText.setTextColor(mColors.getLighterFontColor());
        supportText.setLinkTextColor(mColors.getCorporateLinkColor());
        supportText.setText(Utils.prepareContent(L.get(LKey.LOGIN_LBL_SUPPORT)));
        supportText.setMovementMethod(new LinkToWebView(getFragmentManager()));

        if(AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity)) {
            supportText.disableColorChange();
            // With accessibility on, tapping the support text opens a support mail; a missing mail
            // app or package lookup failure is caught and only logged, so the tap does nothing
            // visible.
            supportText.setOnClickListener(view -> {
                try {
                    SupportMailer.sendMail(mActivity);
                    Log.d(TAG, "Finished sending email...");
                } catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
                    //if the mail is not configured
                    Log.d(TAG, "There is no email client installed.");
                }
            });
        }

        // Tint Checkbox
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        // Both entries use the link color, so the checkboxes look the same tint checked and
        // unchecked; the empty state set matches every state not caught by the checked entry.
        int[] colors = new int[]{
                mColors.getCorporateLinkColor(),
                mColors.getCorporateLinkColor()
        };
        ColorStateList myList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(mSavePasswordCheckbox, myList);
        CompoundButtonCompat.setButtonTintList(mPolicyCheckbox, myList);
        CompoundButtonCompat.setButtonTintList(mTermsCheckbox, myList);

        mSavePasswordLabel.setTextColor(mColors.getLighterFontColor());
        mSavePasswordLabel.setText(L.get(LKey.LOGIN_LBL_SAVE_PASSWORD));

        mLayout.findViewById(R.id.loginButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());

        mLoginButton.setText(L.get(LKey.LOGIN_BTN_LOGIN));
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset Fields
                mUsernameLabel.setTextColor(mColors.getLighterFontColor());
                mUsernameInputField.setTextColor(mColors.getFontColor());
                mPasswordLabel.setTextColor(mColors.getLighterFontColor());
                mPasswordInputField.setTextColor(mColors.getFontColor());

                LoginFragment.this.hideError();

                // Both inputs are trimmed before use, so leading and trailing spaces in the
                // password are removed before it is sent.
                String enteredMail = mUsernameInputField.getText().toString().trim();
                String enteredUserPassword = mPasswordInputField.getText().toString().trim();

                // Only the username is checked on the client; an invalid one marks the username
                // label and field in the fail color and no request is sent.
                if(!Utils.validateUsername(enteredMail)){
                    showError(L.get(LKey.USER_ALERT_MSG_USERNAME_INVALID));
                    mUsernameInputField.setTextColor(getResources().getColor(R.color.failColor));
                    mUsernameLabel.setTextColor(getResources().getColor(R.color.failColor));
                } else {
                    InputMethodManager inputManager = (InputMethodManager)
                            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden before the request, so the loading screen and any
                    // error label are not covered by it.
                    inputManager.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);

                    sendLoginRequest(enteredMail, enteredUserPassword);
                }
            }
        });

        // The button starts disabled and faded; the isLoginPossible call that follows enables it
        // at once if restored text and checkbox states already meet the rules.
        mLoginButton.setEnabled(false);
        mLoginButton.setAlpha(0.25f);

        isLoginPossible();
    }


    /**
     * Enables the button only when both fields have content and each active agreement is met. The
     * policy part passes when opt-in is off, no policy exists, or the policy box is checked. The
     * terms part passes when no terms exist or the terms box is checked. Example: both fields
     * filled, opt-in on, policy present and unchecked gives a disabled button at 0.25 alpha;
     * checking the box calls this again and enables it at full alpha.
     */
    private void isLoginPossible() {
        if (
            Utils.hasContent(mUsernameInputField)
            && Utils.hasContent(mPasswordInputField)
            && (
                !mIsPrivacyOptInActivated
                || !Utils.hasContent(mGlobalPreferences.getPolicy())
                || (
                    Utils.hasContent(mGlobalPreferences.getPolicy())
                    && mPolicyCheckbox.isChecked()
                )
            )
            && (
                !Utils.hasContent(mGlobalPreferences.getTerms())
                || (
                    Utils.hasContent(mGlobalPreferences.getTerms())
                    && mTermsCheckbox.isChecked()
                )
            )
        ) {
            mLoginButton.setEnabled(true);
            mLoginButton.setAlpha(1.0f);
            mLoginButton.setContentDescription(L.get(LKey.LOGIN_BTN_LOGIN));
        }
        else {
            mLoginButton.setEnabled(false);
            mLoginButton.setAlpha(0.25f);

            AccessibilityHelper.Companion.isAccessibilityEnabled(mActivity);
        }
    }

    private void showError(String errorText) {
        // Any open loading screen is dismissed first, so an error that arrives from a request
        // callback is not hidden behind it.
        ViewController.hideLoadingScreen();

        // On the first error the label is shown in bold and the form mask is anchored below it;
        // while it is already visible, only non-empty text replaces the message and the layout
        // rule stays as it is.
        if (mIsErrorLabelVisible == false) {
            mIsErrorLabelVisible = true;
            mErrorLabel.setText(errorText);
            mErrorLabel.setTypeface(TypeFaces.mBold);
            mErrorLabel.setVisibility(View.VISIBLE);

            LinearLayout fieldLayout = (LinearLayout) mLayout.findViewById(R.id.loginMask);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fieldLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, net.caldetra.mea.cfg.R.id.errorText);
        } else {
            if (!errorText.isEmpty()) {
                mErrorLabel.setText(errorText);
            }
        }

        // Focus moves to the error label so accessibility services read the new message.
        AccessibilityHelper.Companion.requestFocus(mErrorLabel);
    }

    private void hideError() {
        // Does nothing when no error is shown; otherwise it clears the label and removes the BELOW
        // rule that showError added, so the form returns to its original position.
        if (mIsErrorLabelVisible == true) {
            mIsErrorLabelVisible = false;
            mErrorLabel.setText("");
            mErrorLabel.setVisibility(View.GONE);

            LinearLayout fieldLayout = (LinearLayout) mLayout.findViewById(R.id.loginMask);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fieldLayout.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
        }
    }


    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }


    /**
     * The success callback forwards the profile to onLoginSuccess. The error callback shows the
     * connectivity message when there is no connection and otherwise hands the status code and
     * error to onLoginError; both return null as their Unit result.
     */
    private void sendLoginRequest(String mail, String userPassword){
        UserLogin login = new UserLogin(mail, userPassword);

        LoginController.INSTANCE.login(login, new Function1<ProfileResponse, Unit>() {
            @Override
            public Unit invoke(ProfileResponse profileResponse) {
                onLoginSuccess(profileResponse);
                return null;
            }
        }, (errorCode, error, noConnectivity) -> {
            if(noConnectivity){
                showError(L.get(LKey.ALERT_MSG_NO_CONNECTIVITY));
            }
            else{
                onLoginError(errorCode, error);
            }
            return null;
        });
    }

    private void onLoginSuccess(ProfileResponse response) {
        // Order matters: the session is stored in UserManager before the setup flags are computed
        // and before any screen change.
        Sentry.addBreadcrumb("User", "real login");
        UserManager.INSTANCE.login(response.getIdentifier(), response.getProfile());
        mIsSetupComplete = !response.getProfile().getNeedGlobalSetup();
        // Example: with two-factor enabled and an empty mobile entry this is false, so redirect
        // later opens Setup2FAFragment.
        mIs2FASetupComplete = !mGlobalPreferences.isTwoFactorAuthEnabled() || Utils.hasContent(response.getProfile().getMobile());

        // The checkbox decides whether the session persists; the refresh token is stored only when
        // it is checked.
        boolean stayLogged = mSavePasswordCheckbox.isChecked();
        UserPreferences.INSTANCE.setStayLogged(stayLogged);
        if(stayLogged){
            UserPreferences.INSTANCE.setRefreshToken(response.getRefreshToken());
        }

        // Incomplete global setup goes straight to password setup without fetching conventions; a
        // complete setup loads conventions first and redirects after that.
        if (!mIsSetupComplete){
            redirect();
        }
        else {
            startConventionRequest();
        }

    }

    private void startConventionRequest() {
        // The fetched list is not used here; the callback only marks setup complete and calls
        // redirect once the fetch reports back.
        ConventionController.INSTANCE.fetchConventions(conventions -> {
            mIsSetupComplete = true;
            redirect();
            return null;
        });
    }

    private void onLoginError(int errorCode, PError error){
        switch (errorCode) {
            // 401 marks both labels and fields in the fail color and shows the invalid-account
            // message under the form.
            case 401: {
                mUsernameLabel.setTextColor(getResources().getColor(R.color.failColor));
                mUsernameInputField.setTextColor(getResources().getColor(R.color.failColor));
                mPasswordLabel.setTextColor(getResources().getColor(R.color.failColor));
                mPasswordInputField.setTextColor(getResources().getColor(R.color.failColor));
                showError(L.get(LKey.LOGIN_ALERT_MSG_INVALID_ACCOUNT));
                break;
            }
            // 423 shows the same red fields and message as 401 and then opens a dialog saying
            // whether the lock is timed or permanent.
            case 423: {
                mUsernameLabel.setTextColor(getResources().getColor(R.color.failColor));
                mUsernameInputField.setTextColor(getResources().getColor(R.color.failColor));
                mPasswordLabel.setTextColor(getResources().getColor(R.color.failColor));
                mPasswordInputField.setTextColor(getResources().getColor(R.color.failColor));
                showError(L.get(LKey.LOGIN_ALERT_MSG_INVALID_ACCOUNT));
                String message = "";

                if(error.getLockedUntil() != null){
                    //time based lock
                    //locked_until is epoch in seconds
                    final long mili = 1000L;
                    // The lock end is given in epoch seconds and converted to milliseconds; a
                    // value that is not a decimal number makes Long.valueOf throw.
                    long lockedUntil = Long.valueOf(error.getLockedUntil()) * mili;
                    final long minute = 60000L;
                    final long hour = 3600000L;
                    long diff = lockedUntil - System.currentTimeMillis();
                    // Integer division truncates: a lock ending 90.5 minutes from now gives
                    // minutes 90 and hours 1. A lock that has already passed gives 0 or a negative
                    // count.
                    long minutes = diff / minute;
                    long hours = diff / hour;

                    message += L.get(LKey.LOGIN_LBL_BLOCKED);
                    message += "\n";

                    message += "\n";

                    // Up to 60 minutes the remaining time is shown in minutes, above that in whole
                    // hours. Example: 90 minutes gives hours 1, which takes the singular hour
                    // label; 30 minutes gives "30" with the plural minute label; 1, 0 or a
                    // negative count take the singular minute label.
                    if(minutes <= 60){
                        if(minutes > 1){
                            message += minutes + " " + L.get(LKey.GENERAL_LBL_MINUTES);
                        }
                        else{
                            // singular form, might not work in every language ...
                            message += minutes + " " + L.get(LKey.GENERAL_LBL_MINUTE);
                        }
                    }
                    else{
                        if(hours > 1){
                            message += hours + " " + L.get(LKey.GENERAL_LBL_HOURS);
                        }
                        else{
                            // singular form, might not work in every language ...
                            message += hours + " " + L.get(LKey.GENERAL_LBL_HOUR);
                        }
                    }

                    message += "\n";

                    message += "\n";

                    // A timed lock message ends with the forgot-password hint after a blank line;
                    // a lock without a time shows only the permanent-block text.
                    message += L.get(LKey.LOGIN_LBL_FORGOT_PASSWORD);
                }
                else{
                    message += L.get(LKey.LOGIN_LBL_BLOCKED_PERMANENT);

                }
                new MeaDialogHelper()
                        .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                        .setMessage(message)
                        .setNegativeButton(L.get(LKey.GENERAL_BTN_OK));
                MeaDialogHelper.createDialog(null).show();
                break;
            }
            // 500 shows the no-server message; any other code shows the generic error title and is
            // logged with its code.
            case 500: {
                showError(L.get(LKey.LOGIN_ALERT_MSG_NO_SERVER));
                break;
            }
            default: {
                showError(L.get(LKey.ALERT_TITLE_ERROR));
                Log.ee(TAG, "login error - " + errorCode);
                break;
            }
        }
    }

    @Override
    public boolean initDeepLinkParams(String params) {
        // The deep-link parameters are ignored and the call always reports success.
        return true;
    }



    private void enableBackToSplashscreen(){
        // The titlebar's left button acts like the system back button here: both lead to
        // goToSplashscreen.
        enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
            public void onClick(View v) {
                goToSplashscreen();
            }
        });
    }


    /**
     * Clear the backstack and go to the splashscreen.
     */
    private void goToSplashscreen() {
        // The back stack is cleared first so the splashscreen becomes the only screen and back
        // navigation can't return to this login.
        mViewController.clearBackStack();
        mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
    }

    @Override
    public void backButtonPressed() {
        goToSplashscreen();
    }


    private void redirect() {
        // The loading screen from the request is closed before stored timestamps are deleted and
        // the main menu is reset, so the next screen starts fresh.
        ViewController.hideLoadingScreen();
        PersonQueries pQueries = new PersonQueries();
        pQueries.deleteTimestamps();
        if(MainMenuFragment.isMainMenuFragmentInitialized()){
            MainMenuFragment.reset();
        }

        // Password setup comes before two-factor setup; only when both are done does the user
        // enter a convention.
        if(!mIsSetupComplete){
            mViewController.changeFragment(new SetupPasswordFragment(), false, true, false);
        }
        else if(!mIs2FASetupComplete){
            mViewController.changeFragment(new Setup2FAFragment(), false, true, false);
        }
        else{
            // The splashscreen's cached scaled background is dropped before entering the
            // convention.
            SplashscreenGlobalFragment.mBackgroundBitmapScaled = null;

            EnterConventionHelper.INSTANCE.enterConvention();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers again for back presses when the fragment returns to the foreground, matching
        // the removal in onPause.
        mActivity.setBackButtonListener(this);
    }

    @Override
    public void onPause() {
        // The username is captured before the fragment leaves the foreground so the next onStart
        // can put it back into the field.
        mMail = mUsernameInputField.getText().toString();
        mActivity.removeBackButtonListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the saved username here means a newly created login screen starts with the
        // layout's default field text.
        mMail = "";
        super.onDestroy();
    }
}
