package net.caldetra.mea.view.fragments;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;

/**
 * What one agenda screen shows: the options of its menu entry (JSON "appointment", "export",
 * "filter", "planner", "booking", "subsessions", "days", "categories") or of an agenda deep link,
 * plus an optional room. The adapter and the filter screen read and change the fields directly.
 */
public class ScheduleContext {

    public boolean isAppointmentAvailable = true;
    public boolean isExportEnabled;
    public boolean isFilterEnabled = true;
    public boolean isPlannerOnly = false;
    public boolean isBookingOnly = false;
    public boolean areSubsessionsAvailable = true;
    /** Day ids to show; null shows every day. */
    public List<Long> days;
    /** Category ids to show, 0 standing for "uncategorized"; null shows every category. */
    public List<Long> cats;
    /** Room to show; null shows every room. */
    public String room;

    /**
     * The defaults of an agenda menu entry without options.
     */
    public ScheduleContext() {
        isExportEnabled = GlobalPreferences.getInstance().isAgendaExportEnabled();
    }

    public ScheduleContext(boolean isAppointmentAvailable, boolean isExportEnabled, boolean isFilterEnabled,
                           boolean isPlannerOnly, boolean isBookingOnly, boolean areSubsessionsAvailable,
                           List<Long> days, List<Long> cats, String room) {
        this.isAppointmentAvailable = isAppointmentAvailable;
        this.isExportEnabled = isExportEnabled;
        this.isFilterEnabled = isFilterEnabled;
        this.isPlannerOnly = isPlannerOnly;
        this.isBookingOnly = isBookingOnly;
        this.areSubsessionsAvailable = areSubsessionsAvailable;
        this.days = days;
        this.cats = cats;
        this.room = room;
    }

    /**
     * Reads an agenda deep link "agenda/&lt;days&gt;/&lt;categories&gt;/&lt;appointment&gt;/&lt;export&gt;/&lt;filter&gt;/
     * &lt;planner&gt;/&lt;subsessions&gt;[/&lt;booking&gt;][/room/&lt;url-encoded room&gt;]". Days and categories are "all"
     * or ids joined by ","; the flags are 0 or 1. Parts that are missing keep the defaults.
     */
    public ScheduleContext(String deepLink) {
        this();
        String[] split = deepLink.split("/");
        if (split.length > 1) {
            days = parseIds(split[1]);
        }
        if (split.length > 2) {
            cats = parseIds(split[2]);
        }
        int flag = 0;
        for (int i = 3; i < split.length; i++) {
            if (split[i].equals("room") && i + 1 < split.length) {
                try {
                    room = URLDecoder.decode(split[i + 1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    room = split[i + 1];
                }
                i++;
            } else if (split[i].equals("0") || split[i].equals("1")) {
                boolean value = split[i].equals("1");
                switch (flag++) {
                    case 0: isAppointmentAvailable = value; break;
                    case 1: isExportEnabled = value; break;
                    case 2: isFilterEnabled = value; break;
                    case 3: isPlannerOnly = value; break;
                    case 4: areSubsessionsAvailable = value; break;
                    case 5: isBookingOnly = value; break;
                    default: break;
                }
            }
        }
    }

    private static List<Long> parseIds(String part) {
        if (!Utils.hasContent(part) || part.equals("all")) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (String id : part.split(",")) {
            try {
                ids.add(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ids.isEmpty() ? null : ids;
    }
}
