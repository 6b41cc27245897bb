/*
 * Horizontal row of person thumbnails that fits as many images as its width allows and ends with
 * one tinted dot when the list does not fit. Setting persons, finishing inflation and a size
 * change all go through the overridden invalidate, which rebuilds the children before the normal
 * redraw request. A rebuild only runs once the view has a non-zero size and a list, because the
 * number of slots comes from the width.
 */
package net.caldetra.mea.view.customViews.layouts

import android.content.Context
import android.graphics.PorterDuff
import android.support.annotation.LayoutRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.request.RequestOptions

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.Utils

class PersonTeaserLayout  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    companion object {
        val IMAGE_WIDTH = Utils.convertDpToPixel(40.0f)
        val IMAGE_MARGIN = Utils.convertDpToPixel(4.0f)
    }
    private val colors = MeaColor.getInstance()
    var persons: List<Person>? = null
        set(value) {
            field = value
            // Goes through the overridden invalidate, so the children are rebuilt for the new
            // list.
            invalidate()
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = LinearLayout.HORIZONTAL
        insertPersons()
    }

    /**
     * Each redraw request rebuilds the row first, and removeAllViews in insertPersons keeps
     * repeated calls from piling up duplicate children.
     */
    override fun invalidate() {
        insertPersons()
        super.invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new width can change the number of slots, so the row is rebuilt.
        invalidate()
    }

    private fun insertPersons() {
        // Before the first layout, width and height are 0, so nothing is built until onSizeChanged
        // arrives.
        if (height > 0 && width > 0 && persons != null) {
            var i = 0
            val availableImages = calculateAvailableImageSlots()

            removeAllViews()

            persons?.let { personList ->
                loop@ for (p in personList) {
                    when {
                        // With 4 slots and 6 persons, the row shows 3 thumbnails and then the dot.
                        // With 4 persons, it still shows 3 thumbnails and the dot. With 3 persons,
                        // it shows 3 thumbnails and no dot.
                        i < availableImages - 1 -> {
                            val imageView = createImageView(R.layout.item_persons_teaser_image)
                            addView(imageView)

                            // The placeholder shows until the thumbnail loads, and dontTransform
                            // stops Glide from applying any transformation.
                            val options = RequestOptions()
                                    .placeholder(R.drawable.profile_placeholder)
                                    .dontAnimate()
                                    .dontTransform()

                            MeaGlide.with(context)
                                    .load(p.thumbnailPath)
                                    .apply(options)
                                    .into(imageView)
                        }
                        else -> {
                            val imageView = createImageView(R.layout.item_persons_teaser_dot)

                            // The dot's background is the corporate background colour at 0.15
                            // alpha, and its icon is tinted with the link colour.
                            imageView.setBackgroundColor(colors.changeAlpha(colors.corporateBackgroundColor, 0.15f))
                            imageView.drawable.setColorFilter(colors.corporateLinkColor, PorterDuff.Mode.SRC_ATOP)

                            addView(imageView)
                            // The dot takes the last slot, so no more persons are drawn.
                            break@loop
                        }
                    }
                    i++
                }
            }
        }
    }

    private fun createImageView(@LayoutRes layout: Int): ImageView {
        // Passing this as the parent gives the inflated view matching layout params, and
        // attachToRoot false leaves the attaching to addView. The cast requires the layout's root
        // to be an ImageView.
        return LayoutInflater.from(context).inflate(layout, this, false) as ImageView
    }

    private fun calculateAvailableImageSlots(): Int {
        // Each slot is one image plus its margin, and the result is floored, so a partly fitting
        // slot does not count.
        return Math.floor(width.div(IMAGE_WIDTH + IMAGE_MARGIN).toDouble()).toInt()
    }
}
