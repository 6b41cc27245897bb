/*
 * Holds the app's font faces as shared lateinit properties, loaded by initialize from the fonts
 * folder in the assets.
 */
package net.caldetra.mea.util

import android.content.Context
import android.graphics.Typeface

object TypeFaces {
    lateinit var mLight: Typeface
    lateinit var mMedium: Typeface
    lateinit var mRegular: Typeface
    lateinit var mBold: Typeface
    lateinit var mBoldItalic: Typeface
    lateinit var mItalic: Typeface
    lateinit var mCondensedLight: Typeface
    lateinit var mCondensedRegular: Typeface

    /**
     * Must run before any property is read, including SmartTabUtil's default typeface; an earlier
     * read throws UninitializedPropertyAccessException. A missing asset file makes createFromAsset
     * throw.
     */
    fun initialize(context: Context) {
        mLight = Typeface.createFromAsset(context.assets, "fonts/Light.ttf")
        mMedium = Typeface.createFromAsset(context.assets, "fonts/Medium.ttf")
        mRegular = Typeface.createFromAsset(context.assets, "fonts/Regular.ttf")
        mBold = Typeface.createFromAsset(context.assets, "fonts/Bold.ttf")
        mBoldItalic = Typeface.createFromAsset(context.assets, "fonts/BoldItalic.ttf")
        mItalic = Typeface.createFromAsset(context.assets, "fonts/Italic.ttf")
        mCondensedLight = Typeface.createFromAsset(context.assets, "fonts/Condensed-Light.ttf")
        mCondensedRegular = Typeface.createFromAsset(context.assets, "fonts/Condensed-Regular.ttf")
    }
}
