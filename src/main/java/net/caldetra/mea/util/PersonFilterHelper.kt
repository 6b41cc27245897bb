/*
 * Builds one row view for a filter list. It inflates the filter item layout through the activity
 * the Controller reports as current, fills in the name and icon text, shows the checkmark only
 * when the row is active, and hides the divider on the last row. FilterData carries each entry's
 * icon, name, optional id and kind. FilterCallback passes a list of them back to the code that
 * applies the filter.
 */
package net.caldetra.mea.util

import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.view.activities.BasicActivity
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.MeaIconImageView
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class PersonFilterHelper {

    class FilterData(val icon: String, val name: String, val id: Long?, val type: eType) {
        var isCmsFilter: Boolean = false
    }

    enum class eType {
        GENERAL, TAG
    }

    companion object {

        fun generateFilterItem(generalContainer: ViewGroup, data: FilterData, isActive: Boolean, isLast: Boolean) : View {
            val controller: Controller = Controller.getInstance()
            val mainActivity: BasicActivity = controller.currentActivity

            // Inflating with attachToRoot false gives the row generalContainer's layout params
            // without adding it, so the caller must add the returned view itself.
            val filterItem = mainActivity.layoutInflater.inflate(R.layout.item_filter_icon, generalContainer, false)

            // Filter / Tag Name
            val filterName: MeaRegularTextView = filterItem.findViewById(R.id.filterName)
            filterName.text = data.name

            // Icon
            val icon: MeaIcoMoonTextView = filterItem.findViewById(R.id.icon)
            icon.text = data.icon
            // The icon color comes from the shared MeaColor font color, not from the layout.
            filterItem.findViewById<MeaIcoMoonTextView>(R.id.icon).setTextColor(MeaColor.getInstance().fontColor)


            val checkmark: MeaIconImageView = if (isActive == true) {
                filterItem.findViewById(R.id.checkmark)
            } else {
                filterItem.findViewById(R.id.checkmark)
            }

            if (isActive){
                checkmark.visibility = View.VISIBLE
            } else {
                checkmark.visibility = View.GONE
            }


            AccessibilityHelper.blockFocus(filterItem.findViewById<View>(R.id.icon))
            
            // Only the last row loses its divider, so no line trails below the final item; other
            // rows keep the divider as inflated.
            if (isLast) {
                filterItem.findViewById<MeaDivider>(R.id.divider).visibility = View.GONE
            }

            return filterItem
        }
    }

    // Interfaces

    interface FilterCallback {
        fun updateFilter(filter : MutableList<FilterData>)
    }
}
