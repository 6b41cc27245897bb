/*
 * Overlay layout whose properties restyle its spinner (loProgressBar) and message (loText)
 * children and set the whole overlay's alpha. Each setter looks up its child by id, so it needs
 * those children to be in place.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import net.caldetra.mea.R
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class LoadingOverlay @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {

    fun initializeView() {
    }

    var indicatorColor: Int = Color.LTGRAY
        set(value) {
            // SRC_ATOP tints only the pixels the spinner's indeterminate drawable already paints.
            findViewById<ProgressBar>(R.id.loProgressBar).indeterminateDrawable.setColorFilter(value, PorterDuff.Mode.SRC_ATOP)
        }

    var text: String? = ""
        set(value) {
            field = value
            // Null hides the label with GONE, which frees its space, while any non-null string
            // shows it, even an empty one.
            findViewById<MeaRegularTextView>(R.id.loText).visibility = if (value === null) View.GONE else View.VISIBLE
            if (value != null) {
                findViewById<MeaRegularTextView>(R.id.loText).text = value
            }
        }

    var backgroundAlpha = 0.5f
        set(value) {
            setAlpha(value)
        }

}
