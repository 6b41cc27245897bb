/*
 * Turns a Day's stored date text into a Date, choosing the format from the date-order setting.
 */
package net.caldetra.mea.util

import java.text.ParseException
import java.util.Date

import net.caldetra.mea.constants.Format
import net.caldetra.mea.model.greenDao.Day

object DateUtil {
    fun getDateFromDay(day: Day, dateFormat: String): Date? {
        var date: Date? = null
        val format = if (dateFormat == "DMY") Format.DAY_FORMAT_DE else Format.DAY_FORMAT_EN
        // A ParseException leaves date null, which is then returned.
        try {
            date = format.parse(day.day_date)
        } catch (e: ParseException) {
        }
        return date
    }
}
