/*
 * Builds ripple drawables for pressed feedback. The pressed color becomes the ripple color, and
 * the normal color fills the content layer, either flat or as a rounded rectangle.
 */
package net.caldetra.mea.util

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

object RippleUtil {

  fun getPressedColorRippleDrawable(normalColor: Int, pressedColor: Int): RippleDrawable {
    return RippleDrawable(ColorStateList.valueOf(pressedColor), ColorDrawable(normalColor), null)
  }

  fun getPressedColorRippleDrawableRounded(normalColor: Int, pressedColor: Int, radius: Int): RippleDrawable {
    return RippleDrawable(ColorStateList.valueOf(pressedColor), createButtonShape(normalColor), null)
  }

  /**
   * All eight radii, two per corner, are set to 3dp converted to pixels; null inset and inner rect
   * give a solid filled shape.
   */
  fun createButtonShape(color: Int): Drawable {
    val dpRadius = Utils.convertDpToPixel(3f)
    val radius = FloatArray(8)
    radius.fill(dpRadius)

    val shape = RoundRectShape(radius, null, null)
    val shapeDrawable = ShapeDrawable(shape)
    val paint = shapeDrawable.paint
    paint.setColor(color)

    return shapeDrawable
  }
}
