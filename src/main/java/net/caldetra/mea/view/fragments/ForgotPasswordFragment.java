/*
 * Lets the user enter a username and request a password reset. The send button is enabled only
 * while the field has content. A click clears any old message, checks connectivity, validates the
 * trimmed username and hands it to PasswordController. On success a green message shows and a
 * handler switches to LoginFragment 1000 ms later; failures map the HTTP status to a red message.
 * showError and hideError share mIsErrorLabelVisible and the layout rule on usernameMask, and both
 * act only while the fragment still has a view.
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
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.refac.user.PasswordController;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.TitlebarMoreButtonHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ForgotPasswordFragment extends MeaFragment
{
	private static final String TAG = "RegistrationFragment";
	/**
	 * Static, so a name set on one instance is returned by every instance.
	 */
	private static String mName;

	private View mLayout;
	private MeaRegularEditText mUsernameInput;
	private MeaRegularTextView mUsernameLabel;
	private MeaButton mRegisterButton;
	private MeaRegularTextView mErrorLabel;

	/**
	 * Lets showError do its one-time setup only on the first message, and lets hideError skip when
	 * nothing is shown.
	 */
	private boolean mIsErrorLabelVisible = false;

	/**
	 * Handler bound to the thread that creates the fragment; it runs the delayed switch to login
	 * and is cleared in onDestroyView.
	 */
	private final Handler mHandler = new Handler();


	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		Log.d(TAG, "onCreate");
		// Resizes the window for the soft keyboard so the form and the send button stay reachable.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle
		savedInstanceState)
	{
		mLayout = inflater.inflate(R.layout.forgot_password_fragment, container, false);
		mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		return mLayout;
	}

	@Override
	public void onStart ()
	{
		Log.d(TAG, "onStart");
		
		super.onStart ();

		mPiwikTracker.trackScreenView("register", null, mActivity.getApplicationContext());
		setTitle(L.get(LKey.FORGOT_PW_NAV_ITEM_TITLE));
		setBigTitlebarIconAndDesc(R.drawable.reset_password_header, L.get(LKey.FORGOT_PW_LBL_HEADER_MESSAGE));


    TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);
		disableMenuButton();
		enableBackButton();

		mErrorLabel = ((MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText));
		mUsernameLabel = (MeaRegularTextView) mLayout.findViewById(R.id.usernameLabel);
		mUsernameInput = (MeaRegularEditText) mLayout.findViewById(R.id.usernameInput);

		mUsernameLabel.setText(L.get(LKey.USER_LBL_USERNAME));
		mUsernameLabel.setTextColor(mColors.getLighterFontColor());
		mUsernameInput.setHint(L.get(LKey.USER_LBL_USERNAME_PLACEHOLDER));
		mUsernameInput.setBackgroundColor(mColors.getLighterBackgroundColor());
		mUsernameInput.setTextColor(mColors.getLighterFontColor());
		// Re-checks the send button after every edit.
		mUsernameInput.addTextChangedListener (new TextWatcher()
		{
			@Override public void beforeTextChanged (CharSequence s, int start, int count, int after) { }

			@Override public void onTextChanged (CharSequence s, int start, int before, int count) { }

			@Override public void afterTextChanged (Editable s)
			{
				isRegisterPossible();
			}
		});

		MeaRegularTextView registerText = (MeaRegularTextView) mLayout.findViewById(R.id.forgotPasswordText);
		registerText.setText(Utils.prepareContent(L.get(LKey.FORGOT_PW_LBL_INFO_MESSAGE)));
		registerText.setTextColor(mColors.getLighterFontColor());
		registerText.setLinkTextColor(mColors.getCorporateLinkColor());
		// Links in the info message are routed through LinkToWebView with this fragment manager.
		registerText.setMovementMethod(new LinkToWebView(getFragmentManager()));

		mLayout.findViewById(R.id.resetButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());
    mRegisterButton = (MeaButton) mLayout.findViewById(R.id.resetButton);
		mRegisterButton.setText(L.get(LKey.FORGOT_PW_BTN_SEND));
		mRegisterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				// Any old message is cleared first, so each click shows only the result of this
				// attempt.
				hideError();

				// When offline, no request is sent and the connectivity message is shown; when
				// online, a username that fails validation gets its message from checkInput.
				if (MeaConnectionManager.getInstance().isNetworkConnected())
				{
					if (checkInput())
						sendPasswordRequest(mUsernameInput.getText().toString().trim());
				}
				else
				{
					showError (L.get(LKey.ALERT_MSG_NO_CONNECTIVITY), false);
				}
			}
		});

		// Sets the initial button state, which is disabled while the field is empty.
		isRegisterPossible();
	}

	@Override
	public void onPause ()
	{
		Utils.hideKeyboard(mUsernameInput, mActivity);
		// Cancels every pending NetworkController request, so a reset still in flight is cancelled
		// when the screen pauses.
		NetworkController.INSTANCE.cancelAllRequests();

		super.onPause ();
	}

	@Override
	public void onDestroyView ()
	{
		// Drops the pending switch to LoginFragment so it cannot run after the view is gone.
		mHandler.removeCallbacksAndMessages(null);

		super.onDestroyView ();
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public void setName(String name)
	{
		mName = name;
	}


	private void sendPasswordRequest (String username)
	{
		// On success, LoginFragment replaces this screen 1000 ms after the message shows. On
		// failure, network errors show the connectivity message; other errors go to
		// onTriggerPasswordForgotError with the status code and error body.
		PasswordController.INSTANCE.triggerForgotPassword(username,
				response ->{
					showError(L.get(LKey.FORGOT_PW_ALERT_MESSAGE_PASSWORD_RESETTED), true);

					Runnable r = () -> ViewController.getInstance().changeFragment(new LoginFragment(), false, false, true);
					mHandler.postDelayed(r, 1000);

					return null;
				}, (err, errBody, isNetwork) -> {

					if (isNetwork)
						showError(L.get(LKey.ALERT_MSG_NO_CONNECTIVITY), false);
					else
						onTriggerPasswordForgotError(err, errBody);

					return null;
        });
	}

	/**
	 * Maps the HTTP status to a message: 404 shows FORGOT_PW_ALERT_MESSAGE_MAIL_NOT_FOUND, and any
	 * unlisted code, such as 503, falls back to the server error text. pError is not read.
	 */
	private void onTriggerPasswordForgotError (int errorCode, PError pError)
	{
		switch (errorCode)
		{
			case 400:
				showError(L.get(LKey.ALERT_MSG_BAD_REQUEST), false);
				break;
			case 404:
				showError(L.get(LKey.FORGOT_PW_ALERT_MESSAGE_MAIL_NOT_FOUND), false);
				break;
			case 500:
				showError(L.get(LKey.ALERT_MSG_SERVER_ERROR), false);
				break;
			case 423:
				{ showError(L.get(LKey.LOGIN_ALERT_MSG_INVALID_ACCOUNT), false);
					String title = L.get(LKey.ALERT_TITLE_ADVICE);
					String message = L.get(LKey.LOGIN_LBL_BLOCKED) + "\n";
					message+="\n";
					message+=L.get(LKey.LOGIN_LBL_BLOCKED_PERMANENT);

					new MeaDialogHelper()
						.setTitle(title)
						.setMessage (message)
						.setNegativeButton(L.get(LKey.GENERAL_BTN_OK));

					MeaDialogHelper.createDialog(null).show();
				} break;

			default:
				showError(L.get(LKey.ALERT_MSG_SERVER_ERROR), false);
				break;
		}
	}

	/**
	 * Validates the trimmed username, the same value the click sends; on failure the error is
	 * shown and false is returned.
	 */
	private boolean checkInput()
	{
		boolean isValid = false;

		if (!Utils.validateUsername(mUsernameInput.getText().toString().trim()))
		{
			showError(L.get(LKey.USER_ALERT_MSG_USERNAME_INVALID), false);
		}
		else
		{
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Only toggles the send button: enabled at full opacity when the field has content, otherwise
	 * disabled at 25% alpha.
	 */
	private void isRegisterPossible()
	{
		if (Utils.hasContent(mUsernameInput.getText().toString()))
		{
			mRegisterButton.setEnabled (true);
			mRegisterButton.setAlpha (1);
		}
		else
		{
			mRegisterButton.setEnabled (false);
			mRegisterButton.setAlpha (0.25f);
		}
	}

	private void showError (String errorMsg, boolean isSuccess)
	{
		// Does nothing unless the fragment is attached with a live view, since network callbacks
		// can arrive after the user has left.
		if (!this.isRemoving() && getActivity() != null && !this.isDetached() && this.isAdded() && getView() != null)
		{
			// Success colours only the message; failure also turns the username label and input
			// red until hideError resets them.
			if (isSuccess)
				mErrorLabel.setTextColor(getResources().getColor(R.color.successColor));
			else
			{
				mErrorLabel.setTextColor(getResources().getColor(R.color.failColor));
				mUsernameLabel.setTextColor(getResources().getColor(R.color.failColor));
				mUsernameInput.setTextColor(getResources().getColor(R.color.failColor));
			}

			// The first message also makes the label visible and bold, and places usernameMask
			// below errorText. While the label is already visible, only a non-empty message
			// replaces the text.
			if (!mIsErrorLabelVisible)
			{
				mIsErrorLabelVisible = true;
				mErrorLabel.setText(errorMsg);
				mErrorLabel.setTypeface(TypeFaces.mBold);
				mErrorLabel.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((LinearLayout) mLayout.findViewById(R.id.usernameMask)).getLayoutParams();
				layoutParams.addRule(RelativeLayout.BELOW, net.caldetra.mea.cfg.R.id.errorText);
			}
			else if (!errorMsg.isEmpty())
			{
				mErrorLabel.setText(errorMsg);
			}
		}
	}

	private void hideError()
	{
		// Same attachment check as in showError, since the click handler can call this at any
		// time.
		if (!this.isRemoving() && getActivity() != null && !this.isDetached() && this.isAdded() && getView() != null)
		{
			if (mIsErrorLabelVisible)
			{
				mIsErrorLabelVisible = false;
				mErrorLabel.setText("");
				mErrorLabel.setVisibility(View.GONE);

				// Null-checked in case this layout has no usernameMask. The rule is removed from
				// usernameMask, where showError adds it.
				LinearLayout usernameMask = (LinearLayout) mLayout.findViewById(R.id.usernameMask);
				if (usernameMask != null)
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) usernameMask.getLayoutParams();
					layoutParams.removeRule(RelativeLayout.BELOW);
				}

				mUsernameLabel.setTextColor(mColors.getLighterFontColor());
				mUsernameInput.setTextColor(mColors.getLighterFontColor());
			}
		}
	}
}

// EOF
