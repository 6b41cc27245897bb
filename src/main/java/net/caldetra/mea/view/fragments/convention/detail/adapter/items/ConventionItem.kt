/*
 * Binds one convention model to a card row, and reports taps on the card with the model's id as
 * data. Community items hide the content block and the image filter, while other items show dates,
 * location and a filter once the event has ended. The language count and current language are
 * pushed to the view on every bind, and the language control opens a selection dialog.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.interfaces.LanguageListener
import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.LanguageDialogHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.convention.detail.views.ConventionItemView

import org.jetbrains.anko.sdk25.coroutines.onClick

class ConventionItem(val model: Convention,
                     val hasEnded: Boolean,
                     val isCommunity: Boolean = false): BaseConventionItem<ConventionItemView>(R.layout.item_convention) {

    /**
     * Both fields start at 0 and an empty string, and each bind copies them to the view.
     */
    var languageCount = 0
    var currentSelectedLanguage = ""
    /**
     * This value is derived once, when the item is built, and is passed to the view and to the
     * language dialog.
     */
    var conventionId = model.id.toString()

    private val globalPreferences = GlobalPreferences.getInstance()

    override fun getViewType(): Int = TYPE_CONVENTION

    override fun onBindView(view: ConventionItemView) {
        view.onClick {
            listener?.onItemClicked(CLICK_CONVENTION, model.id)
        }

        view.conventionId = conventionId

        view.imageUrl = model.feature_image
        view.eventName = model.name

        // Community items hide the content block and show no filter; date and location stay untouched.
        if(isCommunity) {
            view.showContent = false
            view.imageFilterEnabled = false
        }else {
            view.showContent = true

            // When start and end are equal, for example a one-day event, only the end time is
            // shown.
            if (model.start == model.end)
                view.startTimeVisible = false
            else {
                view.startTimeVisible = true
                view.startTime = model.start
            }
            view.endTime = model.end

            view.city = model.city
            view.country = model.country

            // The location icon is shown only when both city and country are present.
            view.locationIconVisible = hasLocation()
            view.imageFilterEnabled = hasEnded
        }

        view.currentLanguage = currentSelectedLanguage
        view.languageCount = languageCount

        view.onLanguageClick { onLanguageClicked(view) }
    }

    private fun hasLocation(): Boolean {
        // The literal text "null" counts as missing, just like a blank value.
        return (model.city != "null" && !model.city.isBlank() &&
                model.country != "null" && !model.country.isBlank())
    }

    private fun onLanguageClicked(item: ConventionItemView) {
        LanguageDialogHelper.createDialog(object : LanguageListener {
            override fun onSelectedLanguage(languageKey: String) {
                // The chosen key is written only to the view's flag and not to
                // currentSelectedLanguage, so a later bind shows the stored value again.
                item.flag = languageKey
            }
        }, conventionId, L.get(LKey.SETTINGS_LBL_LANGUAGES_DESC)).show()
    }

    companion object {
        const val CLICK_CONVENTION = "conventionClicked"
    }

}
