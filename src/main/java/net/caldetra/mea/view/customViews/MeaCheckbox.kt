/*
 * Checkbox that sets the shared regular typeface when constructed, whether it is created from XML
 * or from code.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet

import net.caldetra.mea.util.TypeFaces

class MeaCheckbox @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatCheckBox(mContext, attrs, defStyleAttr) {
    init {
        this.typeface = TypeFaces.mRegular
    }
}
