/*
 * Stand-in for three Anko view properties (org.jetbrains.anko: backgroundColor, textColor,
 * imageResource); Anko is a Kotlin helper library not served in a version fitting this app.
 * Each sets what its name says on the view.
 */
package org.jetbrains.anko

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** Write-only: an ImageView does not keep the resource id its image came from. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource cannot be read back")
    set(value) = setImageResource(value)
