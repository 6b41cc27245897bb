/*
 * Renders a section headline with an optional divider. Colors are set in onFinishInflate. The
 * headline and dividerVisible setters push each value straight into the child views, so they must
 * only be assigned after inflation. Before that, findViewById returns null and the setter throws.
 */
package net.caldetra.mea.view.fragments.convention.detail.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.text.MeaLightTextView

class ConventionHeadlineItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val colors: MeaColor = MeaColor.getInstance()

    var headline: String = ""
        set(value) {
            field = value
            findViewById<MeaLightTextView>(R.id.conventionHeadline).setText(field)
        }


    var dividerVisible: Boolean = false
        set(value) {
            field = value
            // GONE, unlike INVISIBLE, frees the divider's space. The false default is never
            // applied to the view until this setter runs.
            findViewById<FrameLayout>(R.id.conventionHeadlineDivider).setVisibility(if (field) View.VISIBLE else View.GONE)
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<MeaLightTextView>(R.id.conventionHeadline).setTextColor(colors.corporateBackgroundColor)
        findViewById<MeaLightTextView>(R.id.conventionHeadline).setBackgroundColor(colors.lighterBackgroundColor)
    }


}
