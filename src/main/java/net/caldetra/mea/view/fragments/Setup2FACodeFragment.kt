/*
 * Runs the SMS-code step of two-factor setup, after a challenge has been sent to a phone number.
 * onCreateView reads the phone number, challenge id and profile flag from the arguments. onStart
 * then sets up the titlebar, a six-character code field whose watcher turns the continue button on
 * and off, a one-time resend link and the continue button. On continue, the code is redeemed
 * against the challenge. Success fetches the global profile, then the conventions, then enters a
 * convention; failure shows an error above the field. Back navigation returns to Setup2FAFragment
 * with the phone number.
 */
package net.caldetra.mea.view.fragments

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import net.caldetra.mea.R
import net.caldetra.mea.controll.refac.TwoFactorController
import net.caldetra.mea.controll.refac.user.ProfileController
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.EnterConventionHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.convention.ConventionController

class Setup2FACodeFragment : MeaFragment(), BackButtonListener {
    /**
     * Set to true on the first resend and never cleared here, so this fragment instance allows
     * only one resend.
     */
    private var mAlreadyResend = false
    /**
     * Only backButtonPressed passes this flag back to Setup2FAFragment; the titlebar back button
     * passes just the number.
     */
    private var mFromProfile = false
    private val TAG: String = Setup2FACodeFragment::class.java.simpleName
    /**
     * Both values stay empty strings unless the fragment was created with arguments.
     */
    private var mNumber: String = ""
    private var mChallengeId: String = ""
    /**
     * Held in a field so that a later onStart can detach the watcher it attached before.
     */
    private var mCodeWatcher: TextWatcher? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no arguments, the number, challenge id and flag keep their defaults.
        if (arguments != null) {
            arguments!!.let {
                mNumber = it.getString("2FAPhoneNumber")
                mChallengeId = it.getString("2FAChallengeId")
                mFromProfile = it.getBoolean("fromProfile")
            }
        }
        return inflater.inflate(R.layout.setup_2fa_code_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Registered here and again in onResume, and removed in onPause, so hardware back reaches
        // this fragment only while it is in the foreground.
        mActivity.setBackButtonListener(this)
        disableMenuButton()

        // A logged-in user gets a back arrow to the phone-number step; anyone else gets a close
        // icon that goes to the splash screen.
        if (UserManager.isLoggedIn()) {
            enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener {
                val fragment = Setup2FAFragment().apply {
                    val bundle = Bundle().apply {
                        putString("2FAPhoneNumber", mNumber)
                    }
                    arguments = bundle
                }

                mViewController.changeFragment(fragment, false, true, true)
            })
        }
        else {
            enableLeftMultiPurposeButton(R.drawable.close_icon, View.OnClickListener {
                mViewController.changeFragment(SplashscreenGlobalFragment(), false, false)
            })
        }


        // ---------------------------------------------------------------------------------------------
        // SHOW CODE HEADLINE
        // ---------------------------------------------------------------------------------------------
        setTitle(L.get(LKey.TF_LBL_CODE_HEADLINE_SHORT))
        // The "%@" placeholder in the localized headline is replaced with the phone number, or
        // with an empty string when none was passed.
        setBigTitlebarIconAndDesc(R.drawable.twofactor_code_header_icon, L.get(LKey.TF_LBL_CODE_HEADLINE).replace("%@",mNumber))


        // ---------------------------------------------------------------------------------------------
        // Handle More Button
        // ---------------------------------------------------------------------------------------------
        TitlebarMoreButtonHelper.generateDropdownOnboarding(requireView().findViewById(R.id.clickToHideMoreButton), this)


        // ---------------------------------------------------------------------------------------------
        // SHOW CODE INPUT
        // ---------------------------------------------------------------------------------------------
        requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).setLabel(L.get(LKey.TF_LBL_CODE))
        requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).inputView.apply {
            // Caps the field at six characters, so the watcher's length check of 6 means the code
            // is complete.
            filters = arrayOf(InputFilter.LengthFilter(6))
        }


        // ---------------------------------------------------------------------------------------------
        // Check if inserted 6-didgits - if so show Button
        // ---------------------------------------------------------------------------------------------
        requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).inputView.removeTextChangedListener(mCodeWatcher)
        mCodeWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // For example, typing the fifth digit gives length 5, which dims the button to
                // 0.25 and disables it. The sixth digit enables it at full alpha. Deleting any
                // digit disables it again.
                if (p0.toString().length == 6) {
                    requireView().findViewById<MeaButton>(R.id.nextButton).alpha = 1f
                    requireView().findViewById<MeaButton>(R.id.nextButton).isEnabled = true
                }
                else {
                    requireView().findViewById<MeaButton>(R.id.nextButton).alpha = 0.25f
                    requireView().findViewById<MeaButton>(R.id.nextButton).isEnabled = false
                }
            }
        }
        requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).inputView.addTextChangedListener(mCodeWatcher)


        // ---------------------------------------------------------------------------------------------
        // Show "SMS not received"-short-text
        // ---------------------------------------------------------------------------------------------
        requireView().findViewById<MeaRegularTextView>(R.id.smsNotReceivedLabel).text = L.get(LKey.TF_LBL_RESEND_CODE)
        requireView().findViewById<MeaRegularTextView>(R.id.smsNotReceivedLabel).setTextColor(mColors.corporateLinkColor)
        requireView().findViewById<MeaRegularTextView>(R.id.smsNotReceivedLabel).disableColorChange()

        // Clears any shown error and the field's error color before asking for a new code.
        requireView().findViewById<MeaRegularTextView>(R.id.smsNotReceivedLabel).setOnClickListener {
            hideError()
            requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).setErrorColor(false)
            sendCodeAgainRequest(mChallengeId)
        }
        requireView().findViewById<MeaRegularTextView>(R.id.codeHint).apply {
            text = L.get(LKey.TF_LBL_CODE_HINT)
            setTextColor(mColors.lighterFontColor)
        }


        // ---------------------------------------------------------------------------------------------
        // SHOW CONTINUE BUTTON
        // ---------------------------------------------------------------------------------------------
        requireView().findViewById<MeaButton>(R.id.nextButton).text = L.get(LKey.USER_BTN_FINALIZE)
        // Starts in the watcher's state for the text already in the field.
        val codeComplete = requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).inputView.text.toString().length == 6
        // The state is set once here because the watcher only reacts to later edits, such as text
        // kept in the field after returning to the fragment.
        requireView().findViewById<MeaButton>(R.id.nextButton).isEnabled = codeComplete
        requireView().findViewById<MeaButton>(R.id.nextButton).alpha = if (codeComplete) 1f else 0.25f
        requireView().findViewById<MeaButton>(R.id.nextButton).setOnClickListener {

            // ---------------------------------------------------------------------------------------------
            // Hide keyboard
            // ---------------------------------------------------------------------------------------------
            val inputManager: InputMethodManager =
                    mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Falls back to the fragment's window when no view has focus.
            val token: IBinder? = mActivity.getCurrentFocus()?.getWindowToken() ?: requireView().windowToken
            // Flags 0 hide the keyboard with no extra conditions.
            inputManager.hideSoftInputFromWindow(token, 0)

            hideError()
            // Sends the field text as it is; the button can only be pressed when the text is six
            // characters long.
            sendSecretRequest(requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).inputView.text.toString())
        }
    }



    /**
     * On success the profile fetch reuses the stored refresh token and stay-logged flag. On
     * failure the same localized error is shown whatever the HTTP status or error code.
     */
    private fun sendSecretRequest(secret: String) {
        TwoFactorController.redeemChallenge(mChallengeId, secret, {
            // Success
            startProfileRequest(UserPreferences.refreshToken, UserPreferences.stayLogged)
        }, { mHttpStatusCode, mErrorCode, _ ->
            // Failure
            val errorText = L.get(LKey.TF_LBL_CODE_ERROR)
            showError(errorText)
            requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).setErrorColor(true)
        })
    }

    /**
     * The two values are read before the request and written back to UserPreferences only after
     * the profile fetch succeeds. The failure callback is null, so this class does nothing on
     * failure.
     */
    private fun startProfileRequest(refreshToken: String, stayLoggedIn: Boolean) {
        ProfileController.fetchGlobalProfile({
            UserPreferences.stayLogged = stayLoggedIn
            UserPreferences.refreshToken = refreshToken
            sendConventionRequest()
        }, null)
    }


    private fun sendConventionRequest() {
        // Entering a convention waits until the convention list has been fetched.
        ConventionController.fetchConventions({
            EnterConventionHelper.enterConvention()
        })
    }

    private fun sendCodeAgainRequest(challengeId: String) {

        // The guard makes a second tap a no-op, even though the label's listener has also been
        // swapped out.
        if (!mAlreadyResend) {

            mAlreadyResend = true

            // An empty listener replaces the resend action, and the label is greyed with the
            // separator color to look inactive.
            requireView().findViewById<MeaRegularTextView>(R.id.smsNotReceivedLabel).setOnClickListener{
            }

            requireView().findViewById<MeaRegularTextView>(R.id.smsNotReceivedLabel).setTextColor(mColors.separatorColor)

            // Resends for the same challenge id, so the code already typed stays tied to
            // mChallengeId.
            TwoFactorController.resendChallenge(challengeId)
        }
    }


    /**
     * Styles the error text in bold with the fail color and makes it visible.
     */
    private fun showError(text: String) {
        requireView().findViewById<MeaRegularTextView>(R.id.errorText).text = text
        requireView().findViewById<MeaRegularTextView>(R.id.errorText).setTextColor(resources.getColor(R.color.failColor))
        requireView().findViewById<MeaRegularTextView>(R.id.errorText).typeface = TypeFaces.mBold
        requireView().findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.VISIBLE

        (requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, net.caldetra.mea.cfg.R.id.errorText)
    }

    private fun hideError() {
        // GONE removes the error from the layout, so dropping the BELOW rule lets the field return
        // to its normal place.
        requireView().findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.GONE
        (requireView().findViewById<MeaLabeledEditTextView>(R.id.codeInput).layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.BELOW)
    }


    override fun onResume() {
        super.onResume()
        mActivity.setBackButtonListener(this)
    }

    override fun onPause() {
        // Removed before super.onPause so a hidden fragment no longer handles back presses.
        mActivity.removeBackButtonListener(this)
        super.onPause()
    }

    /**
     * Rebuilds the phone-number step with the number and the profile flag. It does not pop the
     * back stack.
     */
    override fun backButtonPressed() {
        val fragment = Setup2FAFragment().apply {
            val bundle = Bundle().apply {
                putString("2FAPhoneNumber", mNumber)
                putBoolean("fromProfile",mFromProfile)
            }
            arguments = bundle
        }

        mViewController.changeFragment(fragment, false, true, true)
    }

    /**
     * Returns an empty name, and setName ignores its argument.
     */
    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {
    }
}
