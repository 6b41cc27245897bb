/*
 * Builds an HTML summary of notes and hands it to a send chooser. Single-note calls wrap their
 * note in a one-item list, and sendNoteFromEvent builds an unsaved Note and Event just to carry
 * the three strings, so every path ends in sendNotices.
 */
package net.caldetra.mea.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.text.Html

import java.text.ParseException
import java.util.Locale

import net.caldetra.mea.constants.Format
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.model.greenDao.Event
import net.caldetra.mea.model.greenDao.Note
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

object NoteExporter {
    fun sendNote(currentNote: Note) {

        val noticeList = ArrayList<Note>()

        noticeList.add(currentNote)

        sendNotices(noticeList)

    }

    fun sendNoteFromEvent(eventName: String, eventDate: String, note: String) {

        val anonymousNote = Note()
        val anonymousEvent = Event()

        anonymousEvent.setName(eventName)
        anonymousNote.setEvent(anonymousEvent)
        anonymousNote.time = eventDate
        anonymousNote.text = note

        val noticeList = ArrayList<Note>()

        noticeList.add(anonymousNote)

        sendNotices(noticeList)

    }

    fun sendNotices(noticeList: List<Note>) {
        val sb = StringBuilder()

        for (currentNote in noticeList) {

            val event = currentNote.event
            val name = event.name
            val text = currentNote.text

            var time: String
            try {
                // The stored time is parsed with ORIGIN_DATE_TIME_FORMAT and rewritten in the
                // user's language: DMY gives weekday, day, month, year and 24-hour time, while
                // anything else puts the month first and uses 12-hour time with AM/PM.
                val locale = Locale(GlobalPreferences.getInstance().currentLanguage)

                if (GlobalPreferences.getInstance().dateFormat == "DMY") {
                    time = Format.createSimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm", locale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(currentNote.time))
                } else {
                    time = Format.createSimpleDateFormat("EEEE, MMMM d. yyyy, h:mm a", locale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(currentNote.time))
                }

            } catch (e: ParseException) {
                e.printStackTrace()
                // A bad time does not stop the export; the exception message is shown where the
                // time would be.
                time = e.message.toString()
            }


            // Each note becomes a paragraph: bold event name, a line break, small note text, then
            // the time directly after it, plus a blank line.
            sb.append("<p><b>")
                    .append(name)
                    .append("</b>")
                    .append("<small><br/>")
                    .append(text)
                    .append("</small>")
                    .append(time)
                    .append("</p>")
                    .append("<br/>")
        }

        if (GlobalPreferences.getInstance().brandingMeaFooter) {
            sb.append("<small><p>")
                    .append(L.get(LKey.MAIL_LBL_DEFAULT_MEA_FOOTER))
                    .append("</p></small>")
        }

        val emailIntent = Intent(Intent.ACTION_SEND)

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, L.get(LKey.NOTES_LBL_MAIL_SUBJECT))

        // Html.fromHtml turns the markup into styled text, so the extra carries formatting rather
        // than raw tags.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()))

        emailIntent.type = "text/html"

        // Without any matching app the error is only logged and the user gets no message.
        try {
            Controller.getInstance().getCurrentActivity().startActivity(Intent.createChooser(emailIntent, L.get(LKey.GENERAL_BTN_SEND)))
        } catch (e: ActivityNotFoundException) {
            // cannot send email for some reason
            Log.d("NoteExporter", "There is no email client installed.")
        }

    }
}
