/*
 * Applies one typeface to every tab title of a SmartTabLayout, defaulting to the regular font from
 * TypeFaces.
 */
package net.caldetra.mea.util

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView

import com.ogaclejapan.smarttablayout.SmartTabLayout

object SmartTabUtil {

    fun setTypeface(tabStrip: SmartTabLayout) {
        setTypeface(tabStrip, TypeFaces.mRegular)
    }

    fun setTypeface(tabStrip: SmartTabLayout, typeface: Typeface) {
        // The first child must be a LinearLayout whose children are all TextViews, or these casts
        // throw.
        val tabsLayout = tabStrip.getChildAt(0) as LinearLayout
        for (i in 0 until tabsLayout.childCount) {
            val tab = tabsLayout.getChildAt(i) as TextView
            tab.typeface = typeface
        }
    }
}
