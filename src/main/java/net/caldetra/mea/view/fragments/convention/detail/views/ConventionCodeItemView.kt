/*
 * Styles an inflated, tappable row that prompts for a code. The key icon and label take the link
 * color, the row takes the lighter background, and the label gets its localized text. A caller
 * registers the tap action through onClick, which looks up the row layout and so must run after
 * inflation.
 */
package net.caldetra.mea.view.fragments.convention.detail.views

import android.content.Context
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.widget.ImageView
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import org.jetbrains.anko.sdk25.coroutines.onClick

class ConventionCodeItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    val colors: MeaColor = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // SRC_ATOP tints only the icon's opaque pixels, so its shape is kept.
        findViewById<ImageView>(R.id.keyIcon).setColorFilter(colors.corporateLinkColor, PorterDuff.Mode.SRC_ATOP)
        findViewById<ConstraintLayout>(R.id.conventionCodeLayout).setBackgroundColor(colors.lighterBackgroundColor)
        findViewById<MeaRegularTextView>(R.id.enterCodeLabel).setTextColor(colors.corporateLinkColor)


        //set texts
        findViewById<MeaRegularTextView>(R.id.enterCodeLabel).text = L.get(LKey.EVENT_CODE_BTN_ENTER_CODE)
    }

    fun onClick(handler: () -> Unit) {
        // The Anko coroutine listener wraps the click, and the handler is invoked inside it.
        findViewById<ConstraintLayout>(R.id.conventionCodeLayout).onClick {
            handler.invoke()
        }
    }
}
