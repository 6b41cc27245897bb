/*
 * Builds the account settings screen where a user edits username, email and password or deletes
 * the account. onStart chooses between two layouts based on whether the stored profile has a
 * provider id. Without one it wires the editable fields, the show-password toggle, the save flow
 * and the optional phone-number link. With one those rows are hidden and an info text takes their
 * place. Saving runs local checks in a fixed order, asks for the current password in a dialog and
 * hands an AccountChangeData to AccountController, whose error status codes are mapped to
 * messages. The input views, mSAMLUser and mErrorText are assigned in onStart and read by later
 * listeners and helpers, so those depend on onStart having run.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.user.AccountController;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.model.refac.general.user.AccountChangeData;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Relies on inherited members (mActivity, mColors, mGlobalPreferences, mViewController) for the
 * window, theme colors, feature flags and navigation; none of them are assigned here.
 */
public class SetupCredentialsFragment extends MeaFragment {
    private View mLayout;
    private MeaRegularEditText mPasswordInput;
    private MeaRegularEditText mPasswordRepeatInput;
    private MeaRegularEditText mMailInput;
    private MeaRegularEditText mUserInput;
    private MeaButton mSaveButton;
    private MeaRegularTextView mErrorText;
    /**
     * Recomputed on every onStart from the profile and read again at click time by the delete
     * dialog, so both paths see the value from the latest start.
     */
    private boolean mSAMLUser = false;
    /**
     * Holds the watcher attached during the previous onStart so it can be detached before a new
     * one is added; without this, each restart would stack another listener on all four fields. It
     * is null on the first start.
     */
    private TextWatcher mTextWatcher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to the whole activity window, not only this fragment: the window is resized when
        // the soft keyboard opens rather than panned, so lower fields and the save button can move
        // up above it.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view; mLayout is
        // kept because every view lookup in onStart goes through it.
        mLayout = inflater.inflate(R.layout.setup_credentials_fragment, container, false);

        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        // All lookups and wiring happen here rather than in onCreateView, so they repeat each time
        // the fragment becomes visible again, including a fresh read of the profile.
        super.onStart();
        enableBackButton();
        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_ACCOUNT));

        mErrorText = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText);

        // A non-null provider id selects the reduced layout, in which credentials cannot be edited
        // here; mUserInput, mMailInput, the password inputs and mSaveButton are then not assigned
        // in this start.
        mSAMLUser = UserPreferences.INSTANCE.getProfile().getProviderId() != null;

        if (!mSAMLUser) {
            MeaRegularTextView userLabel = (MeaRegularTextView) mLayout.findViewById(R.id.userLabel);
            mUserInput = (MeaRegularEditText) mLayout.findViewById(R.id.userInput);
            MeaRegularTextView mailLabel = (MeaRegularTextView) mLayout.findViewById(R.id.mailLabel);
            mMailInput = (MeaRegularEditText) mLayout.findViewById(R.id.mailInput);
            MeaRegularTextView passwordLabel = (MeaRegularTextView) mLayout.findViewById(R.id.passwordLabel);
            mPasswordInput = (MeaRegularEditText) mLayout.findViewById(R.id.passwordInput);
            MeaRegularTextView passwordRepeatLabel = (MeaRegularTextView) mLayout.findViewById(R.id.passwordRepeatLabel);
            mPasswordRepeatInput = (MeaRegularEditText) mLayout.findViewById(R.id.passwordRepeatInput);
            LinearLayout showPasswordLayout = mLayout.findViewById(R.id.showPWLayout);
            ImageView showPasswordIcon = mLayout.findViewById(R.id.showPasswordIcon);
            MeaRegularTextView loginShowPWText = (MeaRegularTextView) mLayout.findViewById(R.id.loginShowPWText);
            MeaRegularTextView passwordHintView = (MeaRegularTextView) mLayout.findViewById(R.id.passwordHint);
            MeaRegularTextView twoFactorAuthLabel = (MeaRegularTextView) mLayout.findViewById(R.id.twoFactorAuthLabel);
            MeaRegularTextView twoFactorAuthHint = (MeaRegularTextView) mLayout.findViewById(R.id.twoFactorAuthHint);

            // The phone-number link appears only when two-factor auth is both enabled and
            // changeable; in every other combination the label and its hint are hidden.
            if (mGlobalPreferences.isTwoFactorAuthEnabled() && mGlobalPreferences.isTwoFactorAuthChangeable()) {
                twoFactorAuthLabel.setTextColor(mColors.getCorporateLinkColor());
                twoFactorAuthLabel.setText(L.get(LKey.TF_LBL_CHANGE_PHONE_NUMBER));
                twoFactorAuthLabel.disableColorChange();
                twoFactorAuthLabel.setOnClickListener((view) -> {
                    Setup2FAFragment twoFAFragment = new Setup2FAFragment();
                    Bundle arguments = new Bundle();
                    // The "fromProfile" flag tells the next fragment it was opened from this
                    // screen; it is the only argument passed.
                    arguments.putBoolean("fromProfile", true);
                    twoFAFragment.setArguments(arguments);
                    mViewController.changeFragment(twoFAFragment, true, true);
                });
                twoFactorAuthHint.setTextColor(mColors.getLighterFontColor());
                twoFactorAuthHint.setText(L.get(LKey.TF_LBL_CHANGE_PHONE_NUMBER_HINT));
            } else {
                twoFactorAuthLabel.setVisibility(View.GONE);
                twoFactorAuthHint.setVisibility(View.GONE);
            }

            mSaveButton = (MeaButton) mLayout.findViewById(R.id.saveButton);
            mLayout.findViewById(R.id.saveButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());

            userLabel.setText(L.get(LKey.USER_LBL_USERNAME));
            userLabel.setTextColor(mColors.getLighterFontColor());
            mUserInput.setBackgroundColor(mColors.getLighterBackgroundColor());
            // Username and email are prefilled from the stored profile before the text watcher is
            // attached further down, so this prefill does not trigger isSavePossible.
            mUserInput.setText(UserPreferences.INSTANCE.getProfile().getUsername());
            mUserInput.setHint(L.get(LKey.USER_LBL_USERNAME_PLACEHOLDER));
            mUserInput.setTextColor(mColors.getFontColor());
            mailLabel.setText(L.get(LKey.REGISTER_LBL_MAIL));
            mailLabel.setTextColor(mColors.getLighterFontColor());
            mMailInput.setBackgroundColor(mColors.getLighterBackgroundColor());
            mMailInput.setText(UserPreferences.INSTANCE.getProfile().getPersonEmail());
            mMailInput.setHint(L.get(LKey.REGISTER_LBL_PLACEHOLDER_MAIL));
            mMailInput.setTextColor(mColors.getFontColor());
            passwordLabel.setText(L.get(LKey.USER_LBL_PASSWORD));
            passwordLabel.setTextColor(mColors.getLighterFontColor());
            mPasswordInput.setHint(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER));
            mPasswordInput.setBackgroundColor(mColors.getLighterBackgroundColor());
            mPasswordInput.setTextColor(mColors.getFontColor());
            // TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD masks the input.
            mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Screen readers announce the placeholder together with the password rules, since the
            // visible hint text sits in a separate view.
            mPasswordInput.setContentDescription(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + " - " + L.get(LKey.USER_LBL_PASSWORD_INFO));
            passwordRepeatLabel.setText(L.get(LKey.USER_LBL_PASSWORD_REPEAT));
            passwordRepeatLabel.setTextColor(mColors.getLighterFontColor());
            mPasswordRepeatInput.setHint(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER));
            mPasswordRepeatInput.setBackgroundColor(mColors.getLighterBackgroundColor());
            mPasswordRepeatInput.setTextColor(mColors.getFontColor());
            mPasswordRepeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordRepeatInput.setContentDescription(L.get(LKey.USER_LBL_PASSWORD_PLACEHOLDER) + " - " + L.get(LKey.USER_LBL_PASSWORD_INFO));
            loginShowPWText.setText(L.get(LKey.USER_LBL_PASSWORD) + " " + L.get(LKey.USER_LBL_SHOW_PASSWORD));
            loginShowPWText.setTextColor(mColors.getCorporateLinkColor());
            showPasswordIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

            // The toggle keeps its own state in the anonymous listener. It starts false, matching
            // the masked input type just set, and because a new listener is created on every
            // onStart, the state and the input type reset together.
            showPasswordLayout.setOnClickListener(new View.OnClickListener() {
                boolean mEyeButtonWasPressed = false;

                @Override
                public void onClick(View v) {
                    mEyeButtonWasPressed = !mEyeButtonWasPressed;

                    if (mEyeButtonWasPressed) {
                        // Show password
                        showPasswordIcon.setImageResource(R.drawable.pw_invisible);
                        // Both password fields are switched together so the new password and its
                        // repeat are always shown or hidden as a pair.
                        mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type can move the cursor; setting the selection to
                        // the text length puts it back at the end so typing continues where it
                        // left off.
                        mPasswordInput.setSelection(mPasswordInput.length());
                        mPasswordRepeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        mPasswordRepeatInput.setSelection(mPasswordRepeatInput.length());
                        loginShowPWText.setText(L.get(LKey.USER_LBL_PASSWORD) + " " + L.get(LKey.USER_LBL_HIDE_PASSWORD));
                    } else {
                        // Hide password
                        showPasswordIcon.setImageResource(R.drawable.pw_visible);
                        // Going back to hidden uses the same input type set at setup. The typeface
                        // is reset because switching input types can change the font of the field.
                        mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mPasswordInput.setTypeface(Typeface.DEFAULT);
                        mPasswordInput.setSelection(mPasswordInput.length());
                        mPasswordRepeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mPasswordRepeatInput.setTypeface(Typeface.DEFAULT);
                        mPasswordRepeatInput.setSelection(mPasswordRepeatInput.length());
                        loginShowPWText.setText(L.get(LKey.USER_LBL_PASSWORD) + " " + L.get(LKey.USER_LBL_SHOW_PASSWORD));
                    }
                }
            });

            // In the editable layout the hint view shows the password rules; the reduced layout
            // reuses the same view for its info text.
            passwordHintView.setTextColor(mColors.getLighterFontColor());
            passwordHintView.setText(L.get(LKey.USER_LBL_PASSWORD_INFO));

            // Only afterTextChanged is used: once any edit is complete the save button state is
            // recomputed from all four fields.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    isSavePossible();
                }
            };

            // Detaches the watcher from the previous start before storing and attaching the new
            // one; the same single instance is shared by all four inputs.
            mUserInput.removeTextChangedListener(mTextWatcher);
            mMailInput.removeTextChangedListener(mTextWatcher);
            mPasswordInput.removeTextChangedListener(mTextWatcher);
            mPasswordRepeatInput.removeTextChangedListener(mTextWatcher);
            mTextWatcher = textWatcher;

            mUserInput.addTextChangedListener(textWatcher);
            mMailInput.addTextChangedListener(textWatcher);
            mPasswordInput.addTextChangedListener(textWatcher);
            mPasswordRepeatInput.addTextChangedListener(textWatcher);

            mSaveButton.setText(L.get(LKey.GENERAL_BTN_SAVE));

            // A save click resets colors, validates locally, and only then prompts for the current
            // password; nothing is sent until that dialog's positive button is pressed.
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the error and restoring the default colors first ensures that only
                    // the field failing this attempt ends up in the fail color.
                    hideError();

                    mUserInput.setTextColor(mColors.getFontColor());
                    userLabel.setTextColor(mColors.getLighterFontColor());
                    mMailInput.setTextColor(mColors.getFontColor());
                    mailLabel.setTextColor(mColors.getLighterFontColor());
                    mPasswordInput.setTextColor(mColors.getFontColor());
                    mPasswordRepeatInput.setTextColor(mColors.getFontColor());
                    passwordLabel.setTextColor(mColors.getLighterFontColor());
                    passwordRepeatLabel.setTextColor(mColors.getLighterFontColor());

                    String errorMessage;

                    //first check returns error messages
                    if (mUserInput.getText().toString().trim().isEmpty()) {
                        mUserInput.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        userLabel.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        errorMessage = L.get(LKey.USER_ALERT_MSG_USERNAME_EMPTY);
                        showError(errorMessage);

                        return;
                    } else if (!Utils.validateUsername(mUserInput.getText().toString().trim())) {
                        mUserInput.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        userLabel.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        errorMessage = L.get(LKey.USER_ALERT_MSG_USERNAME_INVALID);
                        showError(errorMessage);

                        return;
                    }

                    // emailErrorHandling returns a message; an empty string means the email
                    // passed, and any other value is shown as the error.
                    errorMessage = emailErrorHandling(mMailInput.getText().toString());
                    if (!errorMessage.isEmpty()) {
                        showError(errorMessage);
                        mMailInput.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        mailLabel.setTextColor(mActivity.getResources().getColor(R.color.failColor));

                        return;
                    }

                    // The password pair is checked together, so on failure both inputs and both
                    // labels are colored, since the message may concern either one.
                    errorMessage = passwordErrorHandling(mPasswordInput.getText().toString(), mPasswordRepeatInput.getText().toString(), false);
                    if (!errorMessage.isEmpty()) {
                        showError(errorMessage);
                        mPasswordInput.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        mPasswordRepeatInput.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        passwordLabel.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        passwordRepeatLabel.setTextColor(mActivity.getResources().getColor(R.color.failColor));

                        return;
                    } else {
                        // Having passed the local checks, the change must be confirmed with the
                        // current password, which the server receives as the old password.
                        MeaDialogHelper dialogHelper = new MeaDialogHelper();
                        dialogHelper.setTitle(L.get(LKey.USER_LBL_ENTER_PASSWORD));
                        dialogHelper.setMessage(L.get(LKey.USER_LBL_AUTHENTICATE_MESSAGE));
                        dialogHelper.setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL));
                        dialogHelper.setPositiveButton(L.get(LKey.GENERAL_BTN_SAVE));

                        // A new input is built for each click, so the dialog never shows a
                        // password typed during an earlier attempt.
                        MeaRegularEditText oldPassword = new MeaRegularEditText(mActivity);
                        oldPassword.setTextColor(mColors.getFontColor());
                        oldPassword.setBackgroundColor(mColors.getLighterBackgroundColor());
                        oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        oldPassword.setHint(L.get(LKey.USER_LBL_ENTER_PASSWORD));

                        dialogHelper.setContentView(oldPassword);

                        Dialog dialog = MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
                            @Override
                            public void onPositiveButtonClicked() {
                                // The text is read only when the positive button is pressed, so
                                // whatever the user typed up to that moment is what gets sent.
                                sendCredentialsRequest(oldPassword.getText().toString());
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });

                        oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    // Forces the soft keyboard to stay open while the dialog's
                                    // password field has focus.
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });

            // The button starts disabled and dimmed; it becomes enabled only after the user edits
            // one of the fields, because the prefilled values were set before the watcher existed.
            mSaveButton.setEnabled(false);
            mSaveButton.setAlpha(0.25F);
        } else {
            // In the reduced layout every credential row, its divider, the toggle, the save area
            // and the two-factor views are hidden, leaving only the info text and the delete
            // section.
            mLayout.findViewById(R.id.userLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.userDivider).setVisibility(View.GONE);

            mLayout.findViewById(R.id.mailLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.mailDivider).setVisibility(View.GONE);

            mLayout.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.passwordDivider).setVisibility(View.GONE);

            mLayout.findViewById(R.id.passwordRepeatLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.passwordRepeatDivider).setVisibility(View.GONE);

            mLayout.findViewById(R.id.showPWLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.saveButtonBackground).setVisibility(View.GONE);
            mLayout.findViewById(R.id.twoFactorAuthLabel).setVisibility(View.GONE);
            mLayout.findViewById(R.id.twoFactorAuthHint).setVisibility(View.GONE);

            MeaRegularTextView samlInfoView = (MeaRegularTextView) mLayout.findViewById(R.id.passwordHint);
            samlInfoView.setText(L.get(LKey.USER_LBL_SAML_INFO));
            samlInfoView.setTextColor(mColors.getLighterFontColor());
        }

        // Account deletion is offered in both layouts; only the message, the password prompt and
        // the value sent differ.
        MeaRegularTextView deleteAccountView = mLayout.findViewById(R.id.deleteAccount);
        deleteAccountView.setText(L.get(LKey.USER_LBL_DELETE_OWN_ACCOUNT));
        deleteAccountView.disableColorChange();

        deleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeaDialogHelper dialogHelper = new MeaDialogHelper();
                dialogHelper.setTitle(L.get(LKey.USER_LBL_DELETE_OWN_ACCOUNT));

                if (!mSAMLUser) {
                    dialogHelper.setMessage(L.get(LKey.USER_LBL_AUTHENTICATE_TO_DELETE));
                } else {
                    dialogHelper.setMessage(L.get(LKey.USER_LBL_SAML_CONFIRM));
                }

                dialogHelper.setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL));
                dialogHelper.setPositiveButton(L.get(LKey.USER_LBL_DELETE_OWN_ACCOUNT));

                // Created in both cases but added to the dialog only for the editable layout; in
                // the reduced layout it is never shown and an empty string is sent instead.
                MeaRegularEditText oldPassword = new MeaRegularEditText(mActivity);

                if (!mSAMLUser) {
                    oldPassword.setTextColor(mColors.getFontColor());
                    oldPassword.setBackgroundColor(mColors.getLighterBackgroundColor());
                    oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPassword.setHint(L.get(LKey.USER_LBL_ENTER_PASSWORD));
                    dialogHelper.setContentView(oldPassword);
                }

                Dialog dialog = MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // mSAMLUser is read when the button is pressed, which matches the layout
                        // built in the latest onStart.
                        sendDeleteAccountRequest(mSAMLUser ? "" : oldPassword.getText().toString());
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });

                dialog.show();
            }
        });

        MeaRegularTextView deleteHintView = mLayout.findViewById(R.id.deleteHint);
        // The hint under the delete action is chosen by the same flag as the dialog message, so
        // the text and the dialog stay consistent.
        if (!mSAMLUser) {
            deleteHintView.setText(L.get(LKey.USER_LBL_DELETE_ACCOUNT_INFO));
        } else {
            deleteHintView.setText(L.get(LKey.USER_LBL_SAML_DELETE));
        }
        deleteHintView.setTextColor(mColors.getLighterFontColor());
    }


    /**
     * Enables saving when either pair is filled: both username and email, or both password fields.
     * Example: username "abc", email empty, password "x", repeat "x" gives false for the first
     * pair and true for the second, so the button is enabled at full opacity; with the repeat
     * field empty as well, both pairs are false and it drops back to 0.25.
     */
    private void isSavePossible() {
        if ((Utils.hasContent(mMailInput.getText().toString()) && Utils.hasContent(mUserInput.getText().toString())) || (Utils.hasContent(mPasswordInput.getText().toString()) && Utils.hasContent(mPasswordRepeatInput.getText().toString()))) {
            mSaveButton.setEnabled(true);
            mSaveButton.setAlpha(1.0F);
        } else {
            mSaveButton.setEnabled(false);
            mSaveButton.setAlpha(0.25F);
        }
    }

    /**
     * Besides setting the text, the error is made bold and visible, and accessibility focus is
     * moved to it so screen readers announce it at once.
     */
    private void showError(String errormsg) {
        mErrorText.setText(errormsg);
        mErrorText.setTypeface(TypeFaces.mBold);
        mErrorText.setVisibility(View.VISIBLE);
        AccessibilityHelper.Companion.requestFocus(mErrorText);
    }

    private void hideError() {
        // GONE rather than INVISIBLE, so the empty error view takes up no space in the layout.
        mErrorText.setText("");
        mErrorText.setVisibility(View.GONE);
    }

    /**
     * Only a failed response with status 409 produces feedback here, shown as failed
     * authentication; success and every other status change nothing on this screen. The callback
     * returns null because its function type expects a return value.
     */
    private void sendDeleteAccountRequest(String password) {
        AccountController.INSTANCE.deleteAccount(password, (statusCode, error, success) -> {
            if (!success && statusCode == 409) {
                showError(L.get(LKey.USER_LBL_AUTHENTICATION_FAILED));
            }

            return null;
        });
    }

    private void sendCredentialsRequest(String oldPassword) {
        // An empty new password is sent as null so the request carries no password change, while
        // email and username are always sent as entered.
        String newPassword = mPasswordInput.getText().toString();

        AccountChangeData accountChangeData = new AccountChangeData(
                oldPassword,
                newPassword.isEmpty() ? null : newPassword,
                mMailInput.getText().toString(),
                mUserInput.getText().toString()
        );

        // On success the fragment leaves through handleBackButton; on failure the status code and
        // error are passed to onAccountChangeError. Both callbacks return null for the same
        // function-type reason.
        AccountController.INSTANCE.changeAccountData(accountChangeData, () -> {
            SetupCredentialsFragment.this.handleBackButton();
            return null;
        }, (statusCode, error, success) -> {
            if (!success) {
                onAccountChangeError(statusCode, error);
            }

            return null;
        });
    }

    private void onAccountChangeError(int statusCode, @Nullable PError error) {
        // Maps server statuses to messages: 400 bad request, 409 a username or email conflict, 424
        // a password policy failure. Any other status shows nothing, and for 409 and 424 a missing
        // error or message also shows nothing.
        switch (statusCode) {
            case 400:
                showError(L.get(LKey.ALERT_MSG_BAD_REQUEST));
                break;
            case 409:
                if (error != null && error.getMessage() != null) {
                    // Only this exact message counts as a username conflict; any other 409 message
                    // is treated as an email that already exists.
                    if (error.getMessage().equals("username already exists")) {
                        // The "%@" placeholder in the localized text is replaced by the server's
                        // suggested name, so a template "%@ is free" with suggestion "abc1" reads
                        // "abc1 is free".
                        showError(L.get(LKey.USER_ALERT_MSG_USERNAME_TAKEN).replace("%@", error.getSuggestion()));
                        mUserInput.setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        ((TextView) mLayout.findViewById(R.id.userLabel)).setTextColor(mActivity.getResources().getColor(R.color.failColor));
                        if (mUserInput != null) {
                            // Filling in the suggestion fires the text watcher, so the save button
                            // state is recomputed and the user can retry at once with the
                            // suggested name.
                            mUserInput.setText(error.getSuggestion());
                        }
                    } else {
                        showError(L.get(LKey.USER_ALERT_MSG_MAIL_ALREADY_EXISTS));
                    }
                }
                break;
            case 424:
                if (error != null && error.getMessage() != null) {
                    // Messages are matched by substring in this order; a 424 message matching
                    // neither phrase falls back to the general password rules text.
                    if (error.getMessage().contains("password already used")) {
                        showError(L.get(LKey.GENERAL_LBL_PW_ALREADY_USED));
                    } else if (error.getMessage().contains("not dictionary attack safe")) {
                        showError(L.get(LKey.GENERAL_LBL_PW_NOT_ALLOWED));
                    } else {
                        showError(L.get(LKey.USER_LBL_PASSWORD_INFO));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The fragment reports no name, and setName below ignores whatever value it is given.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }
}
