/*
 * Turns a list of events into an HTML e-mail body and hands it to a mail app. prepareEmailContent
 * walks the list in order and opens a new day header whenever the day id changes from the previous
 * event. It builds each entry from the private format helpers, which return String.format patterns
 * holding localized labels. Custom events get only title, date and time, while others may add
 * categories, speakers and room. The body, plus an optional branding footer, goes to sendMail,
 * which sends it as styled text in an ACTION_SEND intent.
 */
package net.caldetra.mea.util.exporter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class ScheduleExporter {
    private Activity mActivity;
    private static final String TAG = ScheduleExporter.class.getSimpleName();

    public ScheduleExporter(Activity activity) {
        mActivity = activity;
    }

    private static String getEventTitleFormat() {
        return "<style=\"font-size:0.75rem;\">%s</style>";
    }

    /**
     * With no end time the pattern still has two %s slots ("From %s%s"), so the caller passes an
     * empty string as the second argument; with an end time it reads "%s - %s", e.g. "10:00 -
     * 11:30".
     */
    private static String getEventTimeFormat(boolean isDoubleTime) {
        String retString =  "<br>" + L.get(LKey.SCHEDULE_LBL_EXPORT_TIME) + ": ";

        if (!isDoubleTime) {
            retString += L.get(LKey.PLANNER_LBL_MAIL_FROM);
            retString += " ";
        }

        retString += "%s";

        if (isDoubleTime) {
            retString += " - %s";
        } else {
            retString += "%s";
        }
        return retString;
    }

    private static String getEventLocationFormat() {
        return "<br>" + L.get(LKey.SCHEDULE_LBL_EXPORT_ROOM) + ": %s";
    }

    /**
     * A count above one selects the plural label, while zero or one selects the singular.
     */
    private static String getSpeakerFormat(int numberOfSpeakers) {
        if (numberOfSpeakers > 1) {
            return "<br>" + L.get(LKey.SCHEDULE_LBL_EXPORT_SPEAKERS) + ": %s";
        } else {
            return "<br>" + L.get(LKey.SCHEDULE_LBL_EXPORT_SPEAKER) + ": %s";
        }
    }

    /**
     * Uses the same rule as the speaker label: more than one category selects the plural label.
     */
    private static String getCategoriesFormat(int anzCategories) {
        if (anzCategories > 1) {
            return "<br>" + L.get(LKey.SCHEDULE_LBL_EXPORT_CATEGORIES) + ": %s";
        } else {
            return "<br>" + L.get(LKey.SCHEDULE_LBL_EXPORT_CATEGORY) + ": %s";
        }
    }

    /**
     * Expects events already grouped by day, because a header is written only when the day id
     * differs from the one just before it; a day split across the list gets a second header.
     * Returns an empty string after sending.
     */
    public String prepareEmailContent(List<EventData> eventList) {
        EventData event;
        StringBuilder emailContent = new StringBuilder();
        Long lastDayId = null;
        boolean hasEndTime;

        for (int i=0; i < eventList.size(); i++) {
            event = eventList.get(i);
            String eventString = "";

            // lastDayId starts as null, so the first event always opens a day header.
            if (lastDayId == null || event.mDay.getId() != lastDayId) {
                lastDayId = event.mDay.getId();
                eventString = "";
                eventString += "______________________________";
                eventString += "<br><br>";
                eventString += String.format("%s", Format.convertDayFormat(event.mDay.getDay_date()));
                eventString += "<br>";
                eventString += "______________________________";
                eventString += "<br><br>";

            }

            hasEndTime = Utils.hasContent(event.mEndTime);

            eventString += String.format(getEventTitleFormat(), event.mEvent.getName());
            if (!event.mIsCustomEvent) {
                if (Utils.hasContent(event.blockCategoriesString)) {
                    eventString += String.format(getCategoriesFormat(event.blockCategories.size()), event.blockCategoriesString);
                }
                if (Utils.hasContent(event.speakerStringExport)) {
                    eventString += String.format(getSpeakerFormat(event.speakerListSize), event.speakerStringExport);
                }
            }
            eventString += "<br>";
            eventString += "<br>" + L.get(LKey.SCHEDULE_LBL_EXPORT_DATE) + ": " + String.format("%s", Format.convertDayFormat(event.mDay.getDay_date()));

            // The start time always fills the first slot, and the end time or an empty string
            // fills the second, matching the pattern chosen by hasEndTime.
            eventString += String.format(getEventTimeFormat(hasEndTime), Format.convert(event.mStartTime, Format.eDateTimeFormats.time), hasEndTime ? Format.convert(event.mEndTime, Format.eDateTimeFormats.time) : "");
            if (!event.mIsCustomEvent && Utils.hasContent(event.mRoom)) {
                eventString += String.format(getEventLocationFormat(), event.mRoom);
            }

            eventString += "<br>";
            // Looks one event ahead to pick the separator. If the next event is on the same day, a
            // rule line is added. If the next event is on another day, one extra break is added.
            // After the last event, two breaks are added so the footer follows a gap.
            if ((i + 1) < eventList.size() && eventList.get(i + 1).mDay.getId() == lastDayId) {
                eventString += "______________________________";
                eventString += "<br><br>";
            } else if ((i + 1) < eventList.size() && eventList.get(i + 1).mDay.getId() != lastDayId) {
                eventString += "<br>";
            } else if (i == (eventList.size()-1)) {
                eventString += "<br><br>";
            }
            emailContent.append(eventString);
        }
        // The footer is appended once, after all events, and only when the branding preference is
        // on.
        if (GlobalPreferences.getInstance().getBrandingMeaFooter()) {
            emailContent.append(L.get(LKey.MAIL_LBL_DEFAULT_MEA_FOOTER));
            emailContent.append("<br>");
        }

        sendMail(emailContent.toString());
        return "";

    }

        private void sendMail(String content) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,  L.get(LKey.PLANNER_LBL_MAIL_SUBJECT));
            // Html.fromHtml turns the markup into styled text, so the extra carries formatting
            // rather than raw tags.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));

            try {
                mActivity.startActivity(Intent.createChooser(emailIntent, L.get(LKey.GENERAL_BTN_SEND)));
            } catch (ActivityNotFoundException ex) {
                Log.d(TAG, "There is no email client installed.");
            }
        }


}
