/*
 * Styles an inflated placeholder row for when there is no convention. Once its children are
 * inflated, the label gets the lighter font color and the localized no-convention text. The view
 * holds no other state and exposes no methods.
 */
package net.caldetra.mea.view.fragments.convention.detail.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class ConventionEmptyItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The palette is fetched once, when the view is constructed.
     */
    private val colors: MeaColor = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<MeaRegularTextView>(R.id.conventionEmptyLabel).setTextColor(colors.lighterFontColor)
        findViewById<MeaRegularTextView>(R.id.conventionEmptyLabel).text = L.get(LKey.MULTI_LBL_NO_CONVENTION)
    }
}
