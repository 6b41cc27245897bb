/*
 * Fills an inflated row telling the user that no convention is available and asking for a phone
 * number, and forwards its button's clicks to a handler the caller supplies. Texts and colors are
 * applied in onFinishInflate, once the child views exist. onTwoFactorClicked also looks up the
 * button, so it must be called after inflation.
 */
package net.caldetra.mea.view.fragments.convention.detail.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class Convention2FAItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val colors: MeaColor = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Both localized strings go into one label, separated by a blank line.
        findViewById<MeaRegularTextView>(R.id.noNumberLabel).text = L.get(
                LKey.TF_LBL_NO_CONVENTION_AVAILABLE) + "\n\n" +
                L.get(LKey.TF_LBL_PLEASE_ADD_PHONE)

        findViewById<MeaRegularTextView>(R.id.noNumberLabel).setTextColor(colors.lighterFontColor)

        //set text
        findViewById<MeaButton>(R.id.toTwoFactorButton).text = L.get(LKey.TF_LBL_ACTIVATE_TWO_FACTOR)
    }

    fun onTwoFactorClicked(handler: () -> Unit) {
        // Each call replaces the previous listener, so only the last handler registered runs.
        findViewById<MeaButton>(R.id.toTwoFactorButton).setOnClickListener {
            handler.invoke()
        }
    }
}
