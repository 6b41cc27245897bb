/*
 * Shows one convention as a card with a background image, name, start and end dates, city, country
 * and a language selector. onFinishInflate applies the theme colours and the tablet or phone card
 * styling. Each property setter stores its value and at once updates the matching child view,
 * found by id. The setters therefore need the layout's children to be inflated first.
 * languageCount decides through canClickLanguages whether the handler passed to onLanguageClick
 * runs, and its content description reads currentLanguage, so currentLanguage should be set before
 * languageCount.
 */
package net.caldetra.mea.view.fragments.convention.detail.views

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.request.RequestOptions

import java.util.Locale

import net.caldetra.mea.R
import net.caldetra.mea.constants.Format
import net.caldetra.mea.network.core.Endpoints
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class ConventionItemView @JvmOverloads constructor(
		context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {
	/**
	 * Singleton that supplies the theme colours applied in onFinishInflate.
	 */
	val colors = MeaColor.getInstance()

	var conventionId: String = ""


	/**
	 * When true, the background image gets the zero-saturation imageFilter, so it shows in
	 * grayscale; setting false removes any colour filter.
	 */
	var imageFilterEnabled: Boolean = false
		set(value) {
			field = value
			findViewById<ImageView>(R.id.conventionBgImage).colorFilter = if (field) imageFilter else null
		}

	/**
	 * Written only by the languageCount setter and read at click time by the handler set in
	 * onLanguageClick.
	 */
	private var canClickLanguages = true


	/**
	 * The flag is checked on each click, not when the handler is registered, so a later
	 * languageCount change takes effect without registering again.
	 */
	fun onLanguageClick(handler: () -> Unit) {
		findViewById<LinearLayout>(R.id.languageContainer).onClick {
			if (canClickLanguages) {
				handler()
			}
		}
	}

	var imageUrl: String = ""
		set(value) {
			field = value
			// Any other value is appended to Endpoints.C_BASE_URL; the literal text "null" is
			// never turned into a URL. Both branches request the same placeholder drawable.
			if (field != "null") {
				MeaGlide.with(context).load(Endpoints.C_BASE_URL + field)
						.apply(RequestOptions()
								.placeholder(R.drawable.event_placeholder)
						).into(findViewById<ImageView>(R.id.conventionBgImage))
			} else {
				MeaGlide.with(context).load("")
						.apply(RequestOptions()
								.placeholder(R.drawable.event_placeholder)
						).into(findViewById<ImageView>(R.id.conventionBgImage))
			}
		}

	/**
	 * Runs once the XML children exist, so the findViewById lookups below can find their views.
	 */
	override fun onFinishInflate() {
		super.onFinishInflate()
		findViewById<ConstraintLayout>(R.id.conventionContentWrapper).backgroundColor = colors.getLighterBackgroundColor()
		findViewById<MeaRegularTextView>(R.id.conventionStartTime).textColor = colors.getLighterFontColor()
		findViewById<MeaRegularTextView>(R.id.conventionEndTime).textColor = colors.getLighterFontColor()
		findViewById<MeaRegularTextView>(R.id.conventionCity).textColor = colors.getLighterFontColor()
		findViewById<MeaRegularTextView>(R.id.conventionCountry).textColor = colors.getLighterFontColor()

		findViewById<ImageView>(R.id.calendarIcon).setColorFilter(colors.getLighterFontColor())
		findViewById<ImageView>(R.id.locationIcon).setColorFilter(colors.getLighterFontColor())

		findViewById<MeaRegularTextView>(R.id.languagesCount).textColor = colors.getCorporateBackgroundColor()
		// The tint goes on the arrow's background drawable, not its image, using SRC_ATOP.
		findViewById<ImageView>(R.id.languageArrow).background.setColorFilter(colors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP)

		// Tablets get margins around the card, phones a flat card without elevation
		if (Utils.isTablet(context)) {
			val margin: Int =  Utils.convertDpToPixel(32f).toInt()
			// The cast assumes the parent uses GridLayoutManager; layout params of any other type
			// throw ClassCastException.
			val params = layoutParams as GridLayoutManager.LayoutParams
			params.setMargins(margin, margin, margin, margin)
			// Assigning layoutParams again makes the view request a new layout with the changed
			// margins.
			layoutParams = params
		} else {
			cardElevation = 0f
			radius = 0f
		}
	}

	var eventName: String = ""
		set(value) {
			field = value
			findViewById<MeaRegularTextView>(R.id.conventionName).text = field
		}

	var startTime: String = ""
		set(value) {
			// The stored value is the formatted string, not the raw input, so reading startTime
			// returns the converted text.
			field = Format.convert(value, null, false, false, true)
			findViewById<MeaRegularTextView>(R.id.conventionStartTime).text = field
			findViewById<MeaRegularTextView>(R.id.conventionStartTime).contentDescription = L.get(LKey.GENERAL_LBL_START_DATE) + ": " + field
		}

	/**
	 * Only the start time view is toggled; the end time stays visible.
	 */
	var startTimeVisible: Boolean = true
		set(value) {
			field = value
			findViewById<MeaRegularTextView>(R.id.conventionStartTime).visibility = if (value) View.VISIBLE else View.GONE
		}

	var endTime: String = ""
		set(value) {
			field = Format.convert(value, null, false, false, true)
			findViewById<MeaRegularTextView>(R.id.conventionEndTime).text = field
			findViewById<MeaRegularTextView>(R.id.conventionEndTime).contentDescription = L.get(LKey.GENERAL_LBL_END_DATE) + ": " + field
		}

	var city: String = ""
		set(value) {
			field = value
			// The city is hidden when it is empty or the literal text "null".
			if (field != "null" && field.isNotEmpty()) {
				findViewById<MeaRegularTextView>(R.id.conventionCity).visibility = View.VISIBLE
				findViewById<MeaRegularTextView>(R.id.conventionCity).text = field
				findViewById<MeaRegularTextView>(R.id.conventionCity).contentDescription = L.get(LKey.GENERAL_LBL_LOCATION) + ": " + field
			} else {
				findViewById<MeaRegularTextView>(R.id.conventionCity).visibility = View.GONE
			}
		}

	/**
	 * Unlike city, country gets no content description.
	 */
	var country: String = ""
		set(value) {
			field = value
			if (field != "null" && field.isNotEmpty()) {
				findViewById<MeaRegularTextView>(R.id.conventionCountry).visibility = View.VISIBLE
				findViewById<MeaRegularTextView>(R.id.conventionCountry).text	= field
			} else {
				findViewById<MeaRegularTextView>(R.id.conventionCountry).visibility = View.GONE
			}
		}

	var locationIconVisible: Boolean = true
		set(value) {
			field = value
			findViewById<ImageView>(R.id.locationIcon).visibility = if (field) View.VISIBLE else View.GONE
		}

	var showContent: Boolean = true
		set(value) {
			field = value
			findViewById<ConstraintLayout>(R.id.conventionContentWrapper).visibility = if (field) View.VISIBLE else View.GONE
		}

	var languageCount: Int = 0
		set(value) {
			field = value
			// Shows how many languages exist besides the current one; for example, 3 becomes "+2".
			findViewById<MeaRegularTextView>(R.id.languagesCount).text = "+" + (field - 1)
			// Only a count of exactly 1 disables clicks; every other value, 0 included, enables
			// them.
			if (field == 1) {
				// A single language: no selection possible, hide count and arrow
				canClickLanguages = false
				findViewById<MeaRegularTextView>(R.id.languagesCount).visibility = View.GONE
				findViewById<ImageView>(R.id.languageArrow).visibility = View.GONE
				(findViewById<ImageView>(R.id.languageFlag).layoutParams as LinearLayout.LayoutParams).leftMargin = Utils.convertDpToPixel(4f).toInt()
			} else {
				canClickLanguages = true
				findViewById<MeaRegularTextView>(R.id.languagesCount).visibility = View.VISIBLE
				findViewById<ImageView>(R.id.languageArrow).visibility = View.VISIBLE
				// The description uses currentLanguage's display name as it is at this moment, so
				// a later change to currentLanguage does not update it.
				findViewById<LinearLayout>(R.id.languageContainer).contentDescription = L.get(LKey.GENERAL_LBL_LANGUAGE_SELECTED) + Locale(currentLanguage).displayLanguage
				(findViewById<ImageView>(R.id.languageFlag).layoutParams as LinearLayout.LayoutParams).leftMargin = Utils.convertDpToPixel(6f).toInt()
			}
		}

	/**
	 * The flag image comes from Utils.getFlagDrawableFromName, applied when this property is set.
	 */
	var flag: String = "de"
		set(value) {
			field = value
			findViewById<ImageView>(R.id.languageFlag).imageResource = Utils.getFlagDrawableFromName(field)
		}

	/**
	 * Only stored here; the languageCount setter reads it.
	 */
	var currentLanguage: String = "de"

	/**
	 * A saturation of 0 makes a grayscale filter, built once and reused each time
	 * imageFilterEnabled is turned on.
	 */
	private val imageFilter = ColorMatrixColorFilter(ColorMatrix().apply {
		setSaturation(0f)
	})


}
