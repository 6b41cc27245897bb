/*
 * Shows a two-field password entry screen that serves either as a step of profile setup or, when
 * launched with a reset token, as the place to set a new password directly. onCreate copies the
 * launch arguments into fields, onStart binds and styles the views, and two text watchers keep the
 * next button enabled only while both fields have content. Clicking next checks the pair; if it
 * passes, the click either forwards the password and the carried setup data to
 * SetupProfileFragment or sends a PasswordRequest through PasswordController, whose callbacks show
 * a message and, on success, return to login. showError and hideError share mIsErrorLabelVisible
 * so that the error label and the password block's layout rule change together.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.user.PasswordController;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.refac.general.user.PasswordRequest;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.TitlebarMoreButtonHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Registers itself as the activity's back-button listener in onStart and onResume and removes
 * itself in onPause, so the back key opens the discard dialog in backButtonPressed only while this
 * screen is active.
 */
public class SetupPasswordFragment extends MeaFragment implements BackButtonListener {

    private static final String TAG = "SetupPasswordFragment";
    private MeaRegularTextView mErrorLabel;
    private MeaRegularTextView mPasswordLabel;
    private MeaRegularTextView mPasswordRepeatLabel;
    private MeaButton mNextButton;
    private MeaRegularEditText mPasswordInputField;
    private TextWatcher mPasswordWatcher;
    private MeaRegularEditText mPasswordRepeatInputField;
    private TextWatcher mPasswordRepeatWatcher;
    private View mLayout;
    /**
     * True while the error label is visible and the password block carries the BELOW rule;
     * showError and hideError read it so that each change is applied once.
     */
    private boolean mIsErrorLabelVisible = false;
    /**
     * Text used to prefill both fields in onStart. It comes from the "setupPassword" argument or
     * from the first field's text saved in onPause, and onDestroy clears it.
     */
    private String mPassword = "";
    /**
     * Picture value passed on to SetupProfileFragment under "setupPicture". It stays empty in
     * reset-token mode because the picture is only read in the other branches of onCreate.
     */
    private String mBitImage = "";
    /**
     * Error message supplied by the caller under "setupErrorPw"; onStart shows it right away when
     * it is non-empty.
     */
    private String mErrorText = "";
    /**
     * Data carried through unchanged from the "setupInputs" argument to the next fragment.
     * onCreate replaces it with whatever the bundle returns for that key, which may be null.
     */
    private ArrayList<String> mInputsFromProfile = new ArrayList<>();
    /**
     * Stored as an enum ordinal so it can travel in a Bundle as an int; defaults to the
     * globalSetup ordinal when the caller passes no "profileType".
     */
    private int mSetupType = SetupProfileFragment.eSetupType.globalSetup.ordinal();
    /**
     * Token-setup array from "tokenSetup"; onCreate reads index 1 as the email, so the array must
     * have at least two entries. It is forwarded as-is to the next fragment.
     */
    private String[] mTokenEmail;
    /**
     * A non-empty value puts the screen in reset mode: the button reads finalize, and the click
     * sends a PasswordRequest instead of moving on to profile setup.
     */
    private String mPasswordToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resizes the window when the soft keyboard opens, so the layout shrinks around the input
        // fields instead of panning.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Starts from an empty Profile and uses the stored one only for a logged-in user; the
        // photo of whichever profile wins becomes the default picture.
        Profile profile = new Profile();
        if(UserManager.INSTANCE.isLoggedIn()){
            profile = UserPreferences.INSTANCE.getProfile();
        }

        if(getArguments() != null){
            // A reset token takes precedence: when "setupResetPw" is present, none of the other
            // setup arguments are read.
            if(getArguments().getString("setupResetPw") != null){
                mPasswordToken = getArguments().getString("setupResetPw");
            } else {
                if(getArguments().getStringArray("tokenSetup") != null){
                    mTokenEmail = getArguments().getStringArray("tokenSetup");
                    String email = mTokenEmail[1];

                    // For token setup, any logged-in profile is replaced by a fresh one that holds
                    // only the email from the token array, with name and photo emptied.
                    profile = new Profile();
                    profile.setPersonEmail(email);
                    profile.setFirstName("");
                    profile.setLastName("");
                    profile.setPhoto("");
                }

                mPassword = getArguments().getString("setupPassword", "");
                mInputsFromProfile = getArguments().getStringArrayList("setupInputs");
                mSetupType = getArguments().getInt("profileType", SetupProfileFragment.eSetupType.globalSetup.ordinal());
                // Bundle.getString with a default returns the profile's photo when the key is
                // absent or mapped to null, so a caller-supplied picture wins over the profile's.
                mBitImage = getArguments().getString("setupPicture", profile.getPhoto());
                mErrorText = getArguments().getString("setupErrorPw", "");
            }
        } else {
            // With no arguments at all, only the picture is taken from the profile; password,
            // inputs and setup type keep their field defaults.
            mBitImage = profile.getPhoto();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.setup_password_fragment, container, false);

        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again in onResume; onPause removes it, so the listener is active only while the
        // fragment is in the foreground.
        mActivity.setBackButtonListener(this);
        disableMenuButton();
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });

        setTitle(L.get(LKey.FORGOT_PW_LBL_HEADER_MESSAGE));

        setBigTitlebarIconAndDesc(R.drawable.set_password_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_PASSWORD));

        mPiwikTracker.trackScreenView("login", null, mActivity.getApplicationContext());

        mColors.updateMainColors();

        TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);

        // Marks this screen as the first of two steps in the big title bar's progress display.
        addProgressToBigTitlebar(0, 2);

        mErrorLabel = mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText);
        mPasswordLabel = mLayout.findViewById(R.id.passwordLabel);
        mPasswordInputField = mLayout.findViewById(R.id.passwordInput);
        mPasswordRepeatLabel = mLayout.findViewById(R.id.passwordRepeatLabel);
        mPasswordRepeatInputField = mLayout.findViewById(R.id.passwordRepeatInput);
        mNextButton = mLayout.findViewById(net.caldetra.mea.cfg.R.id.nextButton);
        final MeaRegularTextView loginShowPWText = mLayout.findViewById(R.id.loginShowPWText);
        final MeaIconImageView showPasswordIcon = mLayout.findViewById(R.id.showPasswordIcon);
        LinearLayout layout = mLayout.findViewById(R.id.loginShowPWLayout);
        final MeaRegularTextView hintText = mLayout.findViewById(R.id.passwordHint);

        mPasswordLabel.setText(L.get(LKey.USER_LBL_PASSWORD));
        mPasswordLabel.setTextColor(mColors.getLighterFontColor());

        // Fills the field before its watcher is attached below, so this setText does not trigger
        // isNextPossible; the call at the end of onStart syncs the button instead.
        if(!mPassword.isEmpty()){
            mPasswordInputField.setText(mPassword);
        }
        mPasswordInputField.setTextColor(mColors.getFontColor());
        mPasswordInputField.setBackgroundColor(mColors.getLighterBackgroundColor());
        mPasswordInputField.setHint(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER));
        mPasswordInputField.setContentDescription(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + "." + L.get(LKey.USER_LBL_PASSWORD_INFO));

        // onStart can run more than once for the same fragment, so the watcher from an earlier
        // start is removed before a new one is made; otherwise the watchers would stack on the
        // field.
        mPasswordInputField.removeTextChangedListener(mPasswordWatcher);
        mPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the next button after every edit of the first field.
                isNextPossible();
            }
        };
        mPasswordInputField.addTextChangedListener(mPasswordWatcher);

        mPasswordRepeatLabel.setText(L.get(LKey.USER_LBL_PASSWORD_REPEAT));
        mPasswordRepeatLabel.setTextColor(mColors.getLighterFontColor());

        if(!mPassword.isEmpty()){
            mPasswordRepeatInputField.setText(mPassword);
        }
        mPasswordRepeatInputField.setTextColor(mColors.getFontColor());
        mPasswordRepeatInputField.setBackgroundColor(mColors.getLighterBackgroundColor());
        mPasswordRepeatInputField.setHint(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER));
        mPasswordRepeatInputField.setContentDescription(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + " " + L.get(LKey.USER_LBL_PASSWORD_REPEAT));

        // Same reason as for the first field: drop the previous watcher so repeated onStart calls
        // do not stack listeners.
        mPasswordRepeatInputField.removeTextChangedListener(mPasswordRepeatWatcher);
        mPasswordRepeatWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isNextPossible();
            }
        };
        mPasswordRepeatInputField.addTextChangedListener(mPasswordRepeatWatcher);

        // Only on devices that are not tablets, focusing the repeat field collapses the app bar;
        // losing focus leaves it as it is.
        if(!Utils.isTablet(mActivity)) {
            mPasswordRepeatInputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AppBarLayout appBarLayout = (AppBarLayout) mLayout.findViewById(R.id.app_bar_layout);
                        appBarLayout.setExpanded(false);
                    }
                }
            });
        }

        loginShowPWText.setText(L.get(LKey.USER_LBL_PASSWORD) + " " + L.get(LKey.USER_LBL_SHOW_PASSWORD));
        loginShowPWText.setTextColor(mColors.getCorporateLinkColor());

        showPasswordIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        AccessibilityHelper.Companion.blockFocus(layout);
        AccessibilityHelper.Companion.blockFocus(loginShowPWText);
        AccessibilityHelper.Companion.blockFocus(showPasswordIcon);

        // The whole row toggles visibility for both fields at once, so the two fields always share
        // the same shown or hidden state.
        layout.setOnClickListener(new View.OnClickListener() {
            boolean mEyeButtonWasPressed = false; // whether the passwords are currently shown in plain text

            @Override
            public void onClick(View v) {

                // The assignment flips the flag and then tests its new value. On the first click
                // it goes false to true and both fields switch to visible text; on the second it
                // goes back to false and they are masked again.
                if (mEyeButtonWasPressed = !mEyeButtonWasPressed){
                    showPasswordIcon.setImageResource(R.drawable.pw_invisible);
                    // This variation is combined with TYPE_CLASS_TEXT, as in the hidden branch
                    // below.
                    mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so the selection is put back
                    // after the last character of each field.
                    mPasswordInputField.setSelection(mPasswordInputField.length());
                    mPasswordRepeatInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordRepeatInputField.setSelection(mPasswordRepeatInputField.length());

                    loginShowPWText.setText(L.get(LKey.USER_LBL_PASSWORD) + " " + L.get(LKey.USER_LBL_HIDE_PASSWORD));
                } else {
                    showPasswordIcon.setImageResource(R.drawable.pw_visible);
                    mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordInputField.setTypeface(Typeface.DEFAULT); //Restore the default typeface
                    mPasswordInputField.setSelection(mPasswordInputField.length());
                    mPasswordRepeatInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordRepeatInputField.setTypeface(Typeface.DEFAULT); //Restore the default typeface
                    mPasswordRepeatInputField.setSelection(mPasswordRepeatInputField.length());

                    loginShowPWText.setText(L.get(LKey.USER_LBL_PASSWORD) + " " + L.get(LKey.USER_LBL_SHOW_PASSWORD));
                }
            }
        });

        hintText.setTextColor(mColors.getLighterFontColor());
        hintText.setText(L.get(LKey.USER_LBL_PASSWORD_INFO));

        mLayout.findViewById(R.id.nextButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());
        
        // The button text shows the mode: next when the password feeds profile setup, finalize
        // when a reset token is present.
        if(mPasswordToken.isEmpty()){
        	mNextButton.setText(L.get(LKey.GENERAL_BTN_NEXT));
        } else {
            mNextButton.setText(L.get(LKey.USER_BTN_FINALIZE));
        }

        // Starts disabled and faded; the isNextPossible call at the end of onStart sets the real
        // state from the current field contents.
        mNextButton.setEnabled(false);
        mNextButton.setAlpha(0.25F);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides any earlier error first, so that showError below takes its first branch
                // and both sets the new text and re-applies the layout rule.
                hideError();

                String password = mPasswordInputField.getText().toString();
                String passwordRepeat = mPasswordRepeatInputField.getText().toString();
                // An empty return value means the pair passed the check; any other string is the
                // message shown to the user.
                String passwordErrorMessage = passwordErrorHandling(password, passwordRepeat, true);

                // On failure, both labels and fields turn the fail colour and their content
                // descriptions get the localized error title as a prefix, so screen readers
                // announce the error state.
                if(!passwordErrorMessage.isEmpty()){
                    showError(passwordErrorMessage, false);

                    //Set Text Color Red if String is not empty
                    mPasswordLabel.setTextColor(getResources().getColor(R.color.failColor));
                    mPasswordInputField.setTextColor(getResources().getColor(R.color.failColor));
                    mPasswordRepeatLabel.setTextColor(getResources().getColor(R.color.failColor));
                    mPasswordRepeatInputField.setTextColor(getResources().getColor(R.color.failColor));

                    //Append Error in Content Description for Accessibility Purposes
                    mPasswordLabel.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + ": " + mPasswordLabel.getText());
                    mPasswordRepeatLabel.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + ": " + mPasswordRepeatLabel.getText());
                    mPasswordInputField.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + ": " + L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + "." + L.get(LKey.USER_LBL_PASSWORD_INFO));
                    mPasswordRepeatInputField.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + ": " + L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + " " + L.get(LKey.USER_LBL_PASSWORD_REPEAT));
                } else {
                    //Only set Text Colors back if no error is shown
                    mPasswordLabel.setTextColor(mColors.getLighterFontColor());
                    mPasswordInputField.setTextColor(mColors.getFontColor());
                    mPasswordRepeatLabel.setTextColor(mColors.getLighterFontColor());
                    mPasswordRepeatInputField.setTextColor(mColors.getFontColor());
                    mPasswordLabel.setContentDescription(null);
                    mPasswordRepeatLabel.setContentDescription(null);
                    mPasswordInputField.setContentDescription(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + "." + L.get(LKey.USER_LBL_PASSWORD_INFO));
                    mPasswordRepeatInputField.setContentDescription(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + " " + L.get(LKey.USER_LBL_PASSWORD_REPEAT));

                    // Without a token, the password goes forward in a bundle with the same keys
                    // that onCreate reads, together with the carried inputs, setup type and, when
                    // present, the token array and picture.
                    if (mPasswordToken.isEmpty() ) {
                        SetupProfileFragment profileFragment = new SetupProfileFragment();
                        Bundle bundle = new Bundle();
                        if (mTokenEmail != null) {
                            bundle.putStringArray("tokenSetup", mTokenEmail);
                        }
                        bundle.putString("setupPassword", password);
                        bundle.putStringArrayList("setupInputs", mInputsFromProfile);
                        bundle.putInt("profileType", mSetupType);
                        if (mBitImage != null) {
                            bundle.putString("setupPicture", mBitImage);
                        }
                        profileFragment.setArguments(bundle);
                        mViewController.changeFragment(profileFragment, false, true, false);
                    } else {
                        // In reset mode the token and both typed strings are sent; the result
                        // comes back through the callbacks in sendPasswordRequest.
                        sendPasswordRequest(mPasswordToken, password, passwordRepeat);
                    }
                }
            }
        });
        
        // Shows a caller-supplied error as soon as the screen starts, marking the fields in the
        // fail colour before the user types anything.
        if (!mErrorText.isEmpty()) {
            showError(mErrorText, false);

            //Set Text Color Red
            mPasswordLabel.setTextColor(getResources().getColor(R.color.failColor));
            mPasswordInputField.setTextColor(getResources().getColor(R.color.failColor));
            mPasswordRepeatLabel.setTextColor(getResources().getColor(R.color.failColor));
            mPasswordRepeatInputField.setTextColor(getResources().getColor(R.color.failColor));

            //Append Error in Content Description for Accessibility Purposes
            mPasswordLabel.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + mPasswordLabel.getText());
            mPasswordRepeatLabel.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + mPasswordLabel.getText());
            mPasswordInputField.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + mPasswordLabel.getText());
            mPasswordRepeatInputField.setContentDescription(L.get(LKey.ALERT_TITLE_ERROR) + mPasswordLabel.getText());
        }
        // Sets the button state from any text that was prefilled from mPassword above.
        isNextPossible();
    }

    /**
     * Enables the button only when both fields pass Utils.hasContent, and does not compare the two
     * values; matching is checked on click by passwordErrorHandling.
     */
    private void isNextPossible(){
        String password = mPasswordInputField.getText().toString();
        String repeat = mPasswordRepeatInputField.getText().toString();

        if(Utils.hasContent(password) && Utils.hasContent(repeat)){
            mNextButton.setEnabled(true);
            mNextButton.setAlpha(1.0F);
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setAlpha(0.25F);
        }
    }

    /**
     * Hides the loading screen and picks the success or fail colour on every call. The first call
     * while hidden sets the text, shows the label and places the password block under it. Later
     * calls replace the text only if the new message is non-empty, and focus always moves to the
     * label.
     */
    private void showError(String _ErrorMessage, boolean _Success) {
        ViewController.hideLoadingScreen();
        if(_Success)mErrorLabel.setTextColor(getResources().getColor(R.color.successColor)); else mErrorLabel.setTextColor(getResources().getColor(R.color.failColor));
        if (!mIsErrorLabelVisible) {
            //extend layout
            mIsErrorLabelVisible = true;

            mErrorLabel.setText(_ErrorMessage);
            mErrorLabel.setTypeface(TypeFaces.mBold);

            //show
            mErrorLabel.setVisibility(View.VISIBLE);

            LinearLayout mPasswordLayout = mLayout.findViewById(R.id.passwordLayout);

            RelativeLayout.LayoutParams mLabelParams = (RelativeLayout.LayoutParams) mPasswordLayout.getLayoutParams();
            // Adds a rule to the existing layout params, so the password block moves below the
            // error label once the layout is next laid out.
            mLabelParams.addRule(RelativeLayout.BELOW, net.caldetra.mea.cfg.R.id.errorText);

        } else if (!_ErrorMessage.isEmpty()) {
            //set message
            mErrorLabel.setText(_ErrorMessage);
        }

        AccessibilityHelper.Companion.requestFocus(mErrorLabel);
    }

    /**
     * Undoes showError only when the label is visible: clears the text, removes the label from the
     * layout and drops the BELOW rule so the password block moves back up.
     */
    private void hideError() {
        if (mIsErrorLabelVisible) {
            mIsErrorLabelVisible = false;

            //clear text
            mErrorLabel.setText("");

            //hide
            mErrorLabel.setVisibility(View.GONE);

            LinearLayout mPasswordLayout = mLayout.findViewById(R.id.passwordLayout);

            RelativeLayout.LayoutParams mLabelParams = (RelativeLayout.LayoutParams) mPasswordLayout.getLayoutParams();
            mLabelParams.removeRule(RelativeLayout.BELOW);
        }
    }

    /**
     * Shows the reset confirmation in the success colour, then waits 1000 ms before replacing this
     * screen with LoginFragment, so the message stays readable for a moment.
     */
    private void onPasswordSuccess() {
        showError(L.get(LKey.SET_PW_PASSWORD_RESETTED), true);
        final SetupPasswordFragment fragment = this;
        new Handler().postDelayed(() -> {
            // set fragment
            fragment.mViewController.changeFragment(new LoginFragment(), false, false, true);
        }, 1000);
    }

    /**
     * Maps a returned error code to a localized message; any code not listed keeps the generic
     * error title. Codes 4241 and 4242 each select their own message, separate from 424.
     */
    private void onPasswordError(int errorCode) {
        String errorText = L.get(LKey.ALERT_TITLE_ERROR);

        switch (errorCode){
            case 400:
                errorText = L.get(LKey.ALERT_MSG_BAD_REQUEST);
                break;
            case 401:
                errorText = L.get(LKey.REGISTER_LBL_TOKEN_INVALID);
                break;
            case 404:
                errorText = L.get(LKey.FORGOT_PW_ALERT_MESSAGE_MAIL_NOT_FOUND);
                break;
            case 424:
                errorText = L.get(LKey.USER_LBL_PASSWORD_INFO);
                break;
            case 4241:
                errorText = L.get(LKey.GENERAL_LBL_PW_ALREADY_USED);
                break;
            case 4242:
                errorText = L.get(LKey.GENERAL_LBL_PW_NOT_ALLOWED);
                break;
            case 500:
                errorText = L.get(LKey.ALERT_MSG_SERVER_ERROR);
                break;
        }

        showError(errorText, false);
    }

    /**
     * Both callbacks return early once the fragment is no longer added, so a late response does
     * not touch views of a detached fragment. In the error callback, a missing connection is
     * reported first, ahead of the error code.
     */
    private void sendPasswordRequest(String token, String password, String repeat){
        PasswordRequest request = new PasswordRequest(token, password, repeat);
        final SetupPasswordFragment fragment = this;

        PasswordController.INSTANCE.sendNewPassword(request, response -> {
            if (!fragment.isAdded()) {
                return null;
            }
            fragment.onPasswordSuccess();
            return null;
        }, (errorCode, error, noConnectivity) -> {
            if (!fragment.isAdded()) {
                return null;
            }
            if(noConnectivity){
                fragment.showError(L.get(LKey.ALERT_MSG_NO_CONNECTIVITY), false);
            } else {
                fragment.onPasswordError(errorCode);
            }
            return null;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the listener that onPause removed, for returns that do not pass through
        // onStart.
        mActivity.setBackButtonListener(this);
    }

    @Override
    public void onPause() {
        mActivity.removeBackButtonListener(this);
        // Saves only the first field, and onStart puts that value into both fields. For example,
        // with "abc" typed first and "abd" repeated, both fields hold "abc" after a restart.
        mPassword = mPasswordInputField.getText().toString();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops the saved password when the fragment is destroyed, so it does not carry over.
        mPassword = "";
        super.onDestroy();
    }

    @Override
    public void backButtonPressed() {
        // Asks for confirmation before leaving the screen. Continue logs out a logged-in user and
        // goes to SplashscreenGlobalFragment, while cancel only closes the dialog and keeps the
        // entered text.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
        alertDialog.setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
                .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(UserManager.INSTANCE.isLoggedIn()){
                            UserManager.INSTANCE.logout();
                        }

                        mViewController.changeFragment(new SplashscreenGlobalFragment(), false, false, false);
                    }
                }).setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String _FragmentName) {

    }
}
