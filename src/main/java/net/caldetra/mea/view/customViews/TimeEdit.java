/*
 * Turns a text view and its surrounding layout into a time field. A tap on the layout opens a
 * TimePickerDialog that starts at the time currently shown; the choice is written back as display
 * text and reported to the optional listener. The 12 or 24 hour choice is read from
 * GlobalPreferences on every call through is24Hour, so both the picker mode and the display format
 * follow the current setting. Reading back the shown text accepts either the display format or
 * Format.ORIGIN_TIME_FORMAT.
 */
package net.caldetra.mea.view.customViews;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * A time field of the appointment form: tapping its layout opens a time picker. The picked time
 * is shown in the convention's 12 or 24 hour format and handed to the listener as "HH:mm".
 */
public class TimeEdit {

    public interface TimeEditListener {
        void onTimeSelected(String selectedTime);
    }

    private final Activity mActivity;
    private final TextView mTimeView;
    private final TextView mLabelView;
    /**
     * Optional; while it is null a pick only updates the text.
     */
    private TimeEditListener mListener;

    public TimeEdit(Activity activity, TextView timeView, TextView labelView, RelativeLayout layout) {
        mActivity = activity;
        mTimeView = timeView;
        mLabelView = labelView;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void setTimeEditListener(TimeEditListener listener) {
        mListener = listener;
    }

    public void setTextColor(int color) {
        mTimeView.setTextColor(color);
        // The label view may be null; then only the time text is recoloured.
        if (mLabelView != null) {
            mLabelView.setTextColor(color);
        }
    }

    public void setHintTextColor(int color) {
        mTimeView.setHintTextColor(color);
    }

    public void setHint(String hint) {
        mTimeView.setHint(hint);
    }

    public void setText(String text) {
        mTimeView.setText(text);
    }

    private boolean is24Hour() {
        return Format.H24.equals(GlobalPreferences.getInstance().getTimeFormat());
    }

    private void showPicker() {
        Calendar calendar = Calendar.getInstance(displayFormat().getTimeZone());  // the zone the text is in
        // Empty or unreadable text makes parse return null, which leaves the calendar at the
        // current time, so the picker opens at now.
        Date shown = parse(mTimeView.getText().toString());
        if (shown != null) {
            calendar.setTime(shown);
        }
        new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar picked = Calendar.getInstance(displayFormat().getTimeZone());
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                // In 12 hour mode a pick of 15:05 is shown as "3:05 PM"; in 24 hour mode it is
                // shown as "15:05".
                mTimeView.setText(displayFormat().format(picked.getTime()));
                if (mListener != null) {
                    // The listener gets the 24 hour form whatever the setting; Locale.US keeps the
                    // digits ASCII, so 9:05 becomes "09:05".
                    mListener.onTimeSelected(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour()).show();
    }

    private SimpleDateFormat displayFormat() {
        return is24Hour() ? Format.createSimpleDateFormat("HH:mm", Locale.GERMAN) : Format.createSimpleDateFormat("h:mm a", Locale.ENGLISH);
    }

    /** The shown text as a time, in either format, or null when it is none. */
    private Date parse(String text) {
        // The first format that parses wins, so text in the current display format is tried before
        // the stored form; if both throw, the loop falls through to null.
        for (SimpleDateFormat format : new SimpleDateFormat[]{displayFormat(), Format.ORIGIN_TIME_FORMAT}) {
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
