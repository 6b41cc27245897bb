/*
 * Text view drawn with an icon font from the app's assets, using a single Typeface shared by every
 * instance through companion state. The first instance outside edit mode checks once whether the
 * primary font asset can be opened and, if it cannot, switches to the fallback path. That same
 * instance then creates the Typeface, and later instances reuse it.
 */
package net.caldetra.mea.view.customViews.text

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import java.io.IOException
import java.io.InputStream

class MeaCostumIconTextView : AppCompatTextView {

    private var fontsPath = "fonts/customiconfont.ttf"
    private var fallback = "fonts/icomoon.ttf"

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        // In the layout editor, the assets are not read and the default typeface stays.
        if (isInEditMode) {
            return
        }
        // fontsPath belongs to each instance, but only the instance that runs this check also
        // creates sFont, so the switch reaches every view through the shared Typeface.
        if (!MeaCostumIconTextView.alreadyChecked) {
            if (!isAssetExists(fontsPath, context)) {
                fontsPath = fallback
            }
            MeaCostumIconTextView.alreadyChecked = true
        }
        if (sFont == null) {
            sFont = Typeface.createFromAsset(context.assets, fontsPath)
        }
        sFont?.let {
            this.setTypeface(it)
        }

    }

    /**
     * Checks if the given asset path exists.
     *
     * @param pathInAssetsDir path relative to the assets dir
     * @param context         the Context of the Activity or whatsoever
     * @return whether the path exists in the asset directory
     */
    private fun isAssetExists(pathInAssetsDir: String, context: Context): Boolean {
        var res: Boolean
        var iS: InputStream? = null
        try {
            val assetManager = context.resources.assets
            iS = assetManager.open(pathInAssetsDir)
            res = true
        } catch (ignored: IOException) {
            res = false
        } finally {
            // The stream is closed whether or not open succeeded, and it stays null when open
            // threw.
            iS?.close()
        }
        return res
    }

    companion object {
        /**
         * These values are held for the life of the process, so the asset check and the font
         * creation each happen at most once.
         */
        private var sFont: Typeface? = null
        private var alreadyChecked = false
    }

}
