/*
 * Lets the user request their forgotten username by entering an email address. A text watcher
 * keeps the send button enabled only while the field has content. A click clears the message,
 * checks connectivity and the address, then passes the address to ForgotUsernameController with a
 * success callback and a failure callback. Every outcome is reported through showError, which also
 * shows the success message, and success switches to LoginFragment after one second via a Handler.
 * onPause hides the keyboard and cancels network requests, and onDestroyView drops a pending
 * switch.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.refac.user.ForgotUsernameController;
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

public class ForgotUsernameFragment extends MeaFragment {

    private final static String TAG = "RegistrationFragment";
    /**
     * Static, so every instance reads and writes the same name through getName and setName.
     */
    private static String mName;
    private View mLayout;
    private MeaRegularTextView mEmailLabel;
    private MeaRegularEditText mEmailInput;
    private TextWatcher mEmailWatcher;
    private MeaRegularTextView mErrorLabel;
    /**
     * Lets showError and hideError add or remove the layout rule and label state only once per
     * show/hide cycle.
     */
    private boolean mIsErrorLabelVisible = false;
    private MeaButton mRegisterButton;
    /**
     * Created on the first success only; onDestroyView clears whatever it still holds.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // With ADJUST_RESIZE the window shrinks when the soft keyboard opens, so the layout is
        // resized instead of covered.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mLayout = inflater.inflate(R.layout.forgot_username_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        mPiwikTracker.trackScreenView("register", null, mActivity.getApplicationContext());

        setTitle(L.get(LKey.LOGIN_BTN_FORGET_USERNAME));
        setBigTitlebarIconAndDesc(R.drawable.reset_password_header, L.get(LKey.LOGIN_BTN_FORGET_USERNAME));
        
        TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);

        // hide the menu button at the titlebar
        disableMenuButton();

        // enable the back button at the titlebar
        enableBackButton();

        // Views are looked up in onStart rather than onCreateView, so they are fetched again on
        // every start; the error label's id comes from the cfg R class.
        mErrorLabel = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText);
        mEmailLabel = (MeaRegularTextView) mLayout.findViewById(R.id.emailLabel);
        mEmailInput = (MeaRegularEditText) mLayout.findViewById(R.id.emailInput);


        mEmailLabel.setText(L.get(LKey.REGISTER_LBL_MAIL));
        mEmailLabel.setTextColor(mColors.getLighterFontColor());

        mEmailInput.setHint(L.get(LKey.REGISTER_LBL_PLACEHOLDER_MAIL));
        mEmailInput.setBackgroundColor(mColors.getLighterBackgroundColor());
        mEmailInput.setTextColor(mColors.getLighterFontColor());
        // Removing the watcher from the previous start keeps one watcher on the field, however
        // often onStart runs.
        mEmailInput.removeTextChangedListener(mEmailWatcher);
        mEmailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit recomputes whether the send button is usable.
                isRegisterPossible();
            }
        };
        mEmailInput.addTextChangedListener(mEmailWatcher);
        MeaRegularTextView forgotPasswordView = (MeaRegularTextView) mLayout.findViewById(R.id.forgotPasswordText);
        forgotPasswordView.setText(Utils.prepareContent(L.get(LKey.USER_LBL_USERNAME_FORGOT_INFO)));
        forgotPasswordView.setTextColor(mColors.getLighterFontColor());
        forgotPasswordView.setLinkTextColor(mColors.getCorporateLinkColor());
        forgotPasswordView.setMovementMethod(new LinkToWebView(getFragmentManager()));

        mLayout.findViewById(R.id.resetButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());
        mRegisterButton = (MeaButton) mLayout.findViewById(R.id.resetButton);

        mRegisterButton.setText(L.get(LKey.FORGOT_PW_BTN_SEND));

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting first makes the following showError take its full branch: text, bold
                // typeface, visibility and the layout rule are set again.
                hideError();

                // When offline, the no-connectivity message is shown without validating the input.
                if (MeaConnectionManager.getInstance().isNetworkConnected()) {
                    if (checkInput()) {
                        // Only reached when checkInput passes; its failures have already shown
                        // their own message.
                        sendUsernameRequest(mEmailInput.getText().toString());
                    }
                } else {
                    showError(L.get(LKey.ALERT_MSG_NO_CONNECTIVITY), false);
                }
            }

        });

        // check if register button should be enabled
        isRegisterPossible();
    }


    @Override
    public void onPause() {
        Utils.hideKeyboard(mEmailInput, mActivity);
        // Cancelling in onPause keeps a request from finishing while the fragment is in the
        // background.
        NetworkController.INSTANCE.cancelAllRequests();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // A null token makes the Handler remove all of its pending callbacks and messages.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    private void sendUsernameRequest(String email) {
        // The failure callback gets a code and a networkError flag; a network error shows the
        // connectivity message, and any other failure passes the code to onForgotError. Both
        // callbacks return null as their result.
        ForgotUsernameController.INSTANCE.triggerForgotUsername(email, (it) -> {

            onForgotSuccess();

            return null;

        }, (code, data, networkError) -> {

            if (networkError) {

                // The response can arrive after the fragment is detached, so the message is shown
                // only while an activity is attached.
                if (getActivity() != null && isAdded()) {

                    showError(L.get(LKey.ALERT_MSG_NO_CONNECTIVITY), false);

                }

            } else {

                onForgotError(code);

            }

            return null;

        });
    }

    private void onForgotSuccess() {

        if (getActivity() != null && isAdded()) {

            // The true flag colours the label with the success colour and leaves the email label
            // and input colours unchanged.
            showError(L.get(LKey.FORGOT_PW_ALERT_MESSAGE_PASSWORD_RESETTED), true);

            /* Wait with activating the login fragment*/
            if (mHandler == null) mHandler = new Handler();
            // Waits 1000 ms so the success message stays readable before the switch to
            // LoginFragment. The posted action is dropped if the fragment's view is destroyed
            // during that second.
            mHandler.postDelayed(() -> {

                mViewController.changeFragment(new LoginFragment(), false, false, true);

            }, 1000);

        }

    }

    private void onForgotError(int code) {

        if (getActivity() != null && isAdded()) {

            // Only 400 gets its own message; for example 404 or 500 fall through to the server
            // error message.
            switch (code) {

                case 400:

                    showError(L.get(LKey.ALERT_MSG_BAD_REQUEST), false);

                    break;

                default: {

                    showError(L.get(LKey.ALERT_MSG_SERVER_ERROR), false);

                }

            }

        }

    }

    private boolean checkInput() {

        boolean result = false;
        // Whitespace-only input, such as "   ", counts as empty and shows the no-email message.
        if (mEmailInput.getText().toString().trim().isEmpty()) {
            showError(L.get(LKey.LOGIN_LBL_NO_EMAIL_PROVIDED), false);
        } else {
            // Validation runs on the untrimmed text; the method returns true only when both checks
            // pass.
            if (!Utils.validateEmail(mEmailInput.getText().toString())) {
                showError(L.get(LKey.USER_ALERT_MSG_EMAIL_INVALID), false);
            } else {
                result = true;
            }
        }

        return result;
    }

    private void isRegisterPossible() {
        // Enabled means full opacity; disabled means 25% opacity, so the state is also visible.
        if (Utils.hasContent(mEmailInput.getText().toString())) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setAlpha(1);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setAlpha(0.25f);
        }
    }

    /**
     * On the first call after hideError it sets text, bold typeface and visibility, and moves the
     * email block below the label. While the label is already visible, later calls only update
     * colours and replace the text. A failure also colours the email label and input with the fail
     * colour.
     */
    private void showError(String errorText, boolean successMessage) {
        if (successMessage) {
            mErrorLabel.setTextColor(getResources().getColor(R.color.successColor));
        } else {
            mErrorLabel.setTextColor(getResources().getColor(R.color.failColor));
            mEmailLabel.setTextColor(getResources().getColor(R.color.failColor));
            mEmailInput.setTextColor(getResources().getColor(R.color.failColor));
        }
        if (!mIsErrorLabelVisible) {
            mIsErrorLabelVisible = true;
            mErrorLabel.setText(errorText);
            mErrorLabel.setTypeface(TypeFaces.mBold);
            mErrorLabel.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout) mLayout.findViewById(R.id.emailMask)).getLayoutParams();
            // Anchors the email block below the error label so the message pushes it down instead
            // of overlapping it.
            params.addRule(RelativeLayout.BELOW, net.caldetra.mea.cfg.R.id.errorText);

        } else if (!errorText.isEmpty()) {
            mErrorLabel.setText(errorText);
        }
    }

    private void hideError() {
        if (mIsErrorLabelVisible) {
            mIsErrorLabelVisible = false;
            mErrorLabel.setText("");
            mErrorLabel.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout) mLayout.findViewById(R.id.emailMask)).getLayoutParams();
            // Undoes the BELOW rule so the email block returns to its original position, and
            // restores the normal font colours.
            params.removeRule(RelativeLayout.BELOW);

            mEmailLabel.setTextColor(mColors.getLighterFontColor());
            mEmailInput.setTextColor(mColors.getLighterFontColor());
        }
    }

}
