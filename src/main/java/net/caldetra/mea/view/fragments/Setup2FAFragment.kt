/*
 * Collects and validates a phone number for two-factor setup, then requests a challenge for it.
 * onCreateView reads the prefill number and the fromProfile flag from the arguments. onStart
 * builds the title bar and the input field, and wires the next button: it parses the input with
 * libphonenumber, formats it, and sends it to TwoFactorController. A successful request opens
 * Setup2FACodeFragment; a failed one shows a message above the field. The back listener is set in
 * onStart and onResume and removed in onPause, and fromProfile decides where close and back lead.
 */
package net.caldetra.mea.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.util.Locale

import net.caldetra.mea.R
import net.caldetra.mea.controll.refac.TwoFactorController
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment

class Setup2FAFragment : MeaFragment(), BackButtonListener {

    /**
     * Holds the "2FAPhoneNumber" argument; when it stays empty, onStart fills the field with the
     * locale's country calling code instead.
     */
    private var mNumber: String = ""
    /**
     * Chooses the exit path for close and back, and is passed on to the code screen so that screen
     * can choose the same way.
     */
    private var mFromProfile = false

    private val TAG = Setup2FAFragment::class.java.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Without arguments, both fields keep their defaults, an empty number and false.
        arguments?.let {
            mNumber = it.getString("2FAPhoneNumber", "")
            mFromProfile = it.getBoolean("fromProfile")
        }
        return inflater.inflate(R.layout.setup_2fa_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        mActivity.setBackButtonListener(this)
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        disableMenuButton()

        setTitle(L.get(LKey.TF_LBL_PHONE_NUMBER_HEADLINE_SHORT))
        setBigTitlebarIconAndDesc(R.drawable.twofactor_number_header_icon,
                L.get(LKey.TF_LBL_PHONE_NUMBER_HEADLINE))
        TitlebarMoreButtonHelper.generateDropdownOnboarding(view!!.findViewById<RelativeLayout>(R.id.clickToHideMoreButton), this)

        // Outside the profile flow, close replaces this screen with ConventionOverviewFragment;
        // inside it, close goes through the activity's own back handling.
        enableLeftMultiPurposeButton(R.drawable.close_icon, {
            if (! mFromProfile) mViewController.changeFragment(ConventionOverviewFragment(), false, false)
            else mActivity.handleBackButton()
        })

        val phoneUtil = PhoneNumberUtil.createInstance(mActivity)

        view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).setLabel(L.get(LKey.TF_LBL_PHONE))
        if (!mNumber.isEmpty()){
            view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).setInputText(mNumber)
        } else {
            // Example: with the device country set to DE, getCountryCodeForRegion gives 49 and the
            // field shows "+49 ". For a region that libphonenumber does not know, the code is 0
            // and the field shows "+0 ".
            view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).setInputText("+" + phoneUtil.getCountryCodeForRegion(Locale.getDefault().country.toUpperCase()) + " ")
        }

        view!!.findViewById<MeaRegularTextView>(R.id.phoneHint).text = L.get(LKey.TF_LBL_PHONE_HINT)
        view!!.findViewById<MeaRegularTextView>(R.id.phoneHint).setTextColor(mColors.lighterFontColor)

        view!!.findViewById<MeaButton>(R.id.nextButton).setText(L.get(LKey.GENERAL_BTN_NEXT))
        view!!.findViewById<MeaButton>(R.id.nextButton).setOnClickListener{
            val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The fragment's own view is the fallback token when nothing in the activity has
            // focus.
            inputManager.hideSoftInputFromWindow((mActivity.currentFocus ?: view!!).windowToken, 0)

            try {
                // Clears the error from the last attempt first, so only the outcome of this
                // attempt is shown.
                hideError()
                view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).setErrorColor(false)
                // The locale's region applies only to input without a leading "+"; input such as
                // "+44 ..." is parsed by its own prefix. Text that cannot be parsed throws
                // NumberParseException.
                val number = phoneUtil.parse(view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).inputText, Locale.getDefault().country.toUpperCase())
                // The international form, such as "+<code> <grouped digits>", is both sent to the
                // server and passed on to the next screen.
                val formattedPhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                sendNumberRequest(formattedPhoneNumber)
            } catch (exc:NumberParseException){
                view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).setErrorColor(true)
                showError("#Format error")
            }
        }
    }

    private fun sendNumberRequest(number: String){
        TwoFactorController.requestChallenge(number, {
            var fragment = Setup2FACodeFragment()
            var bundle = Bundle()
            bundle.putString("2FAPhoneNumber", number)
            // The challenge id from the success result lets the code screen answer this same
            // challenge.
            bundle.putString("2FAChallengeId", it.challengeId)
            bundle.putBoolean("fromProfile", mFromProfile)
            fragment.arguments = bundle
            mViewController.changeFragment(fragment,false,true)

        }, {error,pError,updated ->

            when(pError?.message){
                "change of phone number not allowed" ->{
                    showError(pError!!.message!!)
                }
                "invalid payload" -> {
                    showError(pError!!.message!!)
                }
                "feature disabled" ->{
                    showError(pError!!.message!!)
                }
                else -> {
                    showError(pError?.message ?: "#Request error")
                }
            }
        }
        )
    }

    private fun showError(text: String){
        // The error text is shown above the input. The BELOW rule moves the phone field under it,
        // so the field does not overlap the message.
        view!!.findViewById<MeaRegularTextView>(R.id.errorText).text = text
        view!!.findViewById<MeaRegularTextView>(R.id.errorText).setTextColor(resources.getColor(net.caldetra.mea.R.color.failColor))
        view!!.findViewById<MeaRegularTextView>(R.id.errorText).setTypeface(TypeFaces.mBold)
        view!!.findViewById<MeaRegularTextView>(R.id.errorText).setVisibility(View.VISIBLE)
        (view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, net.caldetra.mea.cfg.R.id.errorText)
    }

    private fun hideError(){
        // Undoes showError: GONE removes the text from the layout, and removing the BELOW rule
        // lets the field move back up.
        view!!.findViewById<MeaRegularTextView>(R.id.errorText).setVisibility(View.GONE)
        (view!!.findViewById<MeaLabeledEditTextView>(R.id.phoneNumber).layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.BELOW)
    }

    /**
     * The listener is registered in onStart and onResume and removed here, so back presses reach this screen
     * only while it is active.
     */
    override fun onPause() {
        super.onPause()
        mActivity.removeBackButtonListener(this)
    }

    override fun onResume() {
        super.onResume()
        mActivity.setBackButtonListener(this)
    }

    override fun backButtonPressed() {
        // Matches the close button: back goes through the activity in the profile flow, and
        // otherwise replaces this screen with ConventionOverviewFragment.
        if (mFromProfile) mActivity.handleBackButton()
        else mViewController.changeFragment(ConventionOverviewFragment(), false, true, true)
    }

    override fun getName(): String = ""

    override fun setName(mName: String?) {}

}
