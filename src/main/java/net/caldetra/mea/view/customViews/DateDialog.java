package net.caldetra.mea.view.customViews;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

/**
 * Lets the user pick one of the convention days for an own appointment; the picked day is written
 * into dateView. Without days there is nothing to pick and the dialog counts as disabled.
 */
public class DateDialog {

    private final Activity mActivity;
    private final List<Day> mDays;
    private final TextView mDateView;
    private Day mSelectedDay;

    public DateDialog(Activity activity, List<Day> days, TextView dateView) {
        mActivity = activity;
        mDays = days;
        mDateView = dateView;
    }

    public boolean enabled() {
        return mDays != null && !mDays.isEmpty();
    }

    /**
     * The day picked last, or null while none was picked.
     */
    public Day getSelectedDay() {
        return mSelectedDay;
    }

    public void show() {
        if (!enabled()) {
            return;
        }
        String[] labels = new String[mDays.size()];
        int checked = -1;
        for (int i = 0; i < mDays.size(); i++) {
            labels[i] = Format.convertDayFormat(mDays.get(i).getDay_date());
            if (labels[i].equals(mDateView.getText().toString())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mActivity)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedDay = mDays.get(which);
                        mDateView.setText(Format.convertDayFormat(mSelectedDay.getDay_date()));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), null)
                .show();
    }
}
