/*
 * Builds and tracks one event-code entry dialog at a time. createDialog lays out the window at
 * full width on phones and 350dp wide on tablets. It localizes and colors the texts and buttons,
 * and wires the check button to hand the PinView's value to the caller's callback. The newest
 * dialog is kept in a shared field so that dismiss and toggleError can reach it later. toggleError
 * force-unwraps that field, so it must only run between createDialog and that dialog closing.
 */
package net.caldetra.mea.view.fragments.convention.detail

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.view.WindowManager
import android.support.v4.content.ContextCompat
import android.view.View
import net.caldetra.mea.R
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.pinview.PinView
import net.caldetra.mea.view.customViews.text.MeaMediumTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

object EventCodeDialog {
    private val TAG = EventCodeDialog::class.java.simpleName
    private val colors = MeaColor.getInstance()

    /**
     * Null until createDialog runs, and set back to null once the dialog it holds is dismissed or
     * cancelled.
     */
    private var dialog: Dialog? = null

    fun createDialog(context: Context, check: (code: String) -> Unit): Dialog {
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_convention_event_code)

        val layoutParams = WindowManager.LayoutParams()
        val window = dialog!!.window
        // Starting from the window's current attributes means only width and height differ from
        // the defaults.
        layoutParams.copyFrom(window!!.attributes)

        if (!Utils.isTablet(context)) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.width = Utils.convertDpToPixel(350f).toInt()
        }

        dialog!!.window!!.attributes = layoutParams

        val code_headline = dialog!!.findViewById(R.id.conventionCodeHeadline) as MeaRegularTextView
        val code_message = dialog!!.findViewById(R.id.conventionCodeMessage) as MeaRegularTextView
        val button_positive = dialog!!.findViewById(R.id.dialogPositiveButton) as MeaMediumTextView
        val button_negative = dialog!!.findViewById(R.id.dialogNegativeButton) as MeaMediumTextView
        val codeErrorView = dialog!!.findViewById(R.id.conventionCodeError) as MeaRegularTextView
        val code_inputView = dialog!!.findViewById(R.id.conventionCodeInput) as PinView

        code_headline.setTextColor(colors.getFontColor())
        code_headline.setTypeface(TypeFaces.mBold)
        code_headline.text = L.get(LKey.EVENT_CODE_LBL_EVENT_CODE)
        AccessibilityHelper.requestFocus(code_headline)

        code_message.setTextColor(colors.getLighterFontColor())
        code_message.text = L.get(LKey.EVENT_CODE_LBL_ENTER_CODE)

        // The error text is always filled in, but toggleError alone decides whether it is visible.
        codeErrorView.setTextColor(ContextCompat.getColor(context, R.color.failColor))
        codeErrorView.text = L.get(LKey.EVENT_CODE_LBL_INVALID_CODE)

        button_positive.text = L.get(LKey.EVENT_CODE_BTN_CHECK_CODE)
        button_positive.disableColorChange()
        button_positive.setTextColor(colors.getCorporateLinkColor())
        // The dialog stays open after a check, so the callback must call dismiss or toggleError
        // itself.
        button_positive.setOnClickListener { check(code_inputView.value) }

        button_negative.text = L.get(LKey.GENERAL_BTN_CANCEL)
        button_negative.disableColorChange()
        button_negative.setTextColor(colors.getCorporateLinkColor())
        // A local capture lets the listeners act on this exact dialog even if a later createDialog
        // call replaces the field.
        val current = dialog!!
        button_negative.setOnClickListener { current.dismiss() }

        code_inputView.requestPinFocus()
        // drop the reference once the dialog is closed, unless a newer dialog has replaced it
        current.setOnDismissListener { if (dialog === current) dialog = null }
        current.setOnCancelListener { if (dialog === current) dialog = null }

        return dialog!!
    }

    fun dismiss() {
        // Does nothing when no dialog is held.
        dialog?.dismiss()
    }

    /**
     * Throws if the field is null, for example after the dialog was closed and its reference
     * cleared.
     */
    fun toggleError(show: Boolean) {
        (dialog!!.findViewById(R.id.conventionCodeError) as MeaRegularTextView).visibility = if (show) View.VISIBLE else View.GONE
    }
}
