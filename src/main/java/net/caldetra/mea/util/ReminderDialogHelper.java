/*
 * Builds a dialog for creating, changing or deleting the reminder of one appointment, which is
 * either a custom event or a block. createReminderDialog looks up any stored reminder through
 * ReminderQueries and fills a row of minute choices from mMinutesList. It marks the row that
 * matches the stored span, and tapping a row recolors all rows through resetAllBackgrounds and
 * colorBackgroundActive. The positive button writes the reminder with the chosen span, and the
 * negative button either just closes or soft-deletes the stored reminder. After a save or delete,
 * the result goes to ReminderHelperCb and a user-data sync starts. appointmentId,
 * isCustomAppointment and selectedTimeSpan are static, so each call overwrites them and every
 * listener reads the values set by the latest call.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ReminderDialogHelper {

    /**
     * Minute spans offered as choices, in display order; a row's position here is the index kept
     * in selectedTimeSpan, and the value at that index becomes the reminder's remind span.
     */
    private static List<Integer> mMinutesList = new ArrayList<>(Arrays.asList(5, 15, 30, 60));
    /**
     * Id of the appointment the latest dialog edits, read by the save listener only when it is
     * clicked.
     */
    private static long appointmentId;
    /**
     * Chooses whether the save listener sets the custom event id or the block id, and which query
     * finds the stored reminder.
     */
    private static boolean isCustomAppointment;
    /**
     * Index into mMinutesList of the chosen span, or -1 for none. It is reset when a new dialog
     * is created.
     */
    private static int selectedTimeSpan = -1;

    /**
     * Receives the saved reminder after a save, or null after a stored reminder is deleted.
     */
    public interface ReminderHelperCb {
        void onReminderUpdate(@Nullable Reminder reminder);
    }

    /**
     * The current activity must be a MainActivity, since it is cast to one. The dialog is returned
     * unshown, so the caller must show it.
     */
    public static Dialog createReminderDialog(final long appointmentId, final boolean isCustomAppointment, final ReminderHelperCb reminderHelperCallback) {
            ReminderDialogHelper.appointmentId = appointmentId;
            ReminderDialogHelper.isCustomAppointment = isCustomAppointment;
            selectedTimeSpan = -1;
        // Custom events and blocks are looked up by different queries; a null result means saving
        // will create a new reminder.
        Reminder reminderForCustomEvent = null;
        if (ReminderDialogHelper.isCustomAppointment) {
                reminderForCustomEvent = ReminderQueries.getInstance().getReminderForCustomEvent(ReminderDialogHelper.appointmentId);
            } else {
                reminderForCustomEvent = ReminderQueries.getInstance().getReminderForBlock(ReminderDialogHelper.appointmentId);
            }

        // Copied into a final local so the click listeners below can capture it.
        final Reminder reminder = reminderForCustomEvent;
        final MainActivity currentActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
        final MeaColor mColors = MeaColor.getInstance();

        final Dialog dialog = new Dialog(currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reminder_dialog_layout);

        // On phones the window is stretched to full width, with its height fitting the content;
        // tablets keep the default window size.
        if (!Utils.isTablet(currentActivity)) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }

        View background = dialog.findViewById(R.id.background);
        background.setBackgroundColor(mColors.getLighterBackgroundColor());

        MeaRegularTextView title = dialog.findViewById(R.id.title);
        final MeaRegularTextView message = dialog.findViewById(R.id.message);
        final LinearLayout minutesContainer = dialog.findViewById(R.id.minutesContainer);
        final RelativeLayout buttonLayout = dialog.findViewById(R.id.buttonLayout);
        final MeaMediumTextView positiveButton = dialog.findViewById(R.id.positiveButton);
        MeaMediumTextView negativeButton = dialog.findViewById(R.id.negativeButton);

        if(reminder != null){
            title.setText(L.get(LKey.REMINDER_LBL_EDIT_TITLE));
        } else {
            title.setText(L.get(LKey.REMINDER_LBL_TITLE));
        }

        title.setTextColor(mColors.getFontColor());
        message.setText(L.get(LKey.REMINDER_LBL_INFO));
        message.setTextColor(mColors.getLighterFontColor());

        // Rows are rebuilt from mMinutesList on each call, with one inflated item per entry.
        minutesContainer.removeAllViews();
        for (int i = 0; i < mMinutesList.size(); i++) {
            // Final copy of the loop index, captured by the row's click listener.
            final int pos = i;
            final RelativeLayout item = (RelativeLayout) LayoutInflater.from(currentActivity).inflate(R.layout.reminder_dialog_picker_item, minutesContainer, false);

            MeaRegularTextView minutesCounter = item.findViewById(R.id.minutesCounter);
            MeaRegularTextView minutesLabel = item.findViewById(R.id.minutesLabel);
            final MeaIcoMoonTextView checkmark = item.findViewById(R.id.checkmark);

            minutesCounter.setText(String.valueOf(mMinutesList.get(i)));
            minutesCounter.setTextColor(mColors.getCorporateLinkColor());

            minutesLabel.setText(L.get(LKey.GENERAL_LBL_MIN));
            minutesLabel.setTextColor(mColors.getCorporateLinkColor());

            // Every row starts in the inactive colors; only the matching or tapped row is
            // recolored afterwards.
            colorBackgroundInActive(item);

            checkmark.setTextColor(mColors.getCorporateContrastColor());
            // The checkmark background must be a LayerDrawable with both layer ids, and its two
            // layers are tinted separately.
            LayerDrawable checkmarkBackground = (LayerDrawable) checkmark.getBackground();
            GradientDrawable cooperateBackground = (GradientDrawable) checkmarkBackground.findDrawableByLayerId(R.id.cooperateBackground);
            GradientDrawable contrastBackground = (GradientDrawable) checkmarkBackground.findDrawableByLayerId(R.id.contrastBackground);
            cooperateBackground.setColor(mColors.getLighterBackgroundColor());
            contrastBackground.setColor(mColors.getCorporateBackgroundColor());

            // Preselects the row whose minutes equal the stored span, so a span of 15 selects
            // index 1. A span not in the list, such as 10, selects nothing and leaves saving
            // disabled. The reset reaches only rows already added, since this row is added at the
            // end of the loop.
            if(reminder != null && reminder.getRemindSpan() == mMinutesList.get(i).intValue()){
                resetAllBackgrounds(minutesContainer);
                colorBackgroundActive(item);
                checkmark.setVisibility(View.VISIBLE);
                selectedTimeSpan = i;
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every row's checkmark and color, highlights this row, records its
                    // index and enables saving.
                    resetAllBackgrounds(minutesContainer);
                    colorBackgroundActive(item);
                    checkmark.setVisibility(View.VISIBLE);
                    selectedTimeSpan = pos;
                    positiveButton.setEnabled(true);
                    positiveButton.setTextColor(mColors.getCorporateLinkColor());
                }
            });

            minutesContainer.addView(item);
        }

        buttonLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        positiveButton.disableColorChange();
        if(reminder == null){
            positiveButton.setText(L.get(LKey.GENERAL_BTN_SAVE));
        } else {
            positiveButton.setText(L.get(LKey.GENERAL_BTN_UPDATE));
        }


        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no span chosen, a click saves nothing.
                if(selectedTimeSpan != -1) {
                    Reminder new_reminder = new Reminder();
                    // A stored reminder is edited in place so the update keeps the same entity;
                    // otherwise a fresh one is filled.
                    if(reminder != null) {
                        new_reminder = reminder;
                    }

                    new_reminder.setConvention_id(GlobalPreferences.getInstance().getCurrentConventionLong());
                    new_reminder.setPerson_id(UserPreferences.INSTANCE.getProfile().getPersonId());
                    // Only the id for this kind of appointment is set, so on an edited reminder
                    // the other id keeps its old value.
                    if(isCustomAppointment) {
                        new_reminder.setCustomEvent_id(appointmentId);
                    } else {
                        new_reminder.setBlock_id(appointmentId);
                    }
                    new_reminder.setRemindSpan(mMinutesList.get(selectedTimeSpan));
                    // Clears any earlier deleted flag and marks the reminder for the sync that
                    // syncUserData starts after the write.
                    new_reminder.setDeleted(false);
                    new_reminder.setNeedSync(true);
                    // Attaches the greenDAO session to the entity before createOrUpdateReminder
                    // receives it.
                    new_reminder.__setDaoSession(DatabaseController.getDaoSession());

                    ReminderQueries.getInstance().createOrUpdateReminder(new_reminder);
                    reminderHelperCallback.onReminderUpdate(new_reminder);
                    UserDataController.INSTANCE.syncUserData();
                    dialog.dismiss();
                }
            }
        });

        // Without a selected span nothing can be saved until one is tapped, so the button is
        // disabled and shown in the separator color.
        if(selectedTimeSpan == -1) {
            positiveButton.setEnabled(false);
            positiveButton.setTextColor(mColors.getSeparatorColor());
        } else {
            positiveButton.setEnabled(true);
            positiveButton.setTextColor(mColors.getCorporateLinkColor());
        }

        negativeButton.setTextColor(mColors.getCorporateLinkColor());
        // For a stored reminder the negative button deletes it; otherwise it only cancels.
        if(reminder == null) {
            negativeButton.setText(L.get(LKey.GENERAL_BTN_CANCEL));
        } else {
            negativeButton.setText(L.get(LKey.GENERAL_BTN_DELETE));
        }
        negativeButton.disableColorChange();
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is soft: the reminder stays stored with deleted and needSync set, and
                // the callback gets null. The dialog is dismissed in both cases.
                if(reminder != null) {
                    reminder.setDeleted(true);
                    reminder.setNeedSync(true);

                    ReminderQueries.getInstance().createOrUpdateReminder(reminder);
                    reminderHelperCallback.onReminderUpdate(null);
                    UserDataController.INSTANCE.syncUserData();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns every row to the unchecked, inactive look. colorBackgroundInActive receives the
     * minutesItem view itself, and its own findViewById(R.id.minutesItem) finds that same view,
     * because View.findViewById matches the view it is called on first.
     */
    private static void resetAllBackgrounds(LinearLayout minutesContainer) {
        for (int i = 0; i < minutesContainer.getChildCount(); i++) {
            RelativeLayout item = (RelativeLayout) minutesContainer.getChildAt(i);

            MeaIcoMoonTextView checkMark = item.findViewById(R.id.checkmark);
            checkMark.setVisibility(View.INVISIBLE);

            colorBackgroundInActive((RelativeLayout) item.findViewById(R.id.minutesItem));
        }
    }

    /**
     * Highlights a row: both layers of the minutesItem background take the corporate background
     * color, and the minute texts switch to the contrast color.
     */
    private static void colorBackgroundActive(RelativeLayout item) {
        LayerDrawable backgroundDrawable = (LayerDrawable) item.findViewById(R.id.minutesItem).getBackground();

        GradientDrawable dividerColor = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.dividerColor);
        GradientDrawable backgroundColor = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.backgroundColor);

        dividerColor.setColor(MeaColor.getInstance().getCorporateBackgroundColor());
        backgroundColor.setColor(MeaColor.getInstance().getCorporateBackgroundColor());

        MeaRegularTextView minutesCounter = item.findViewById(R.id.minutesCounter);
        MeaRegularTextView minutesLabel = item.findViewById(R.id.minutesLabel);

        minutesCounter.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
        minutesLabel.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
    }

    /**
     * Reverses colorBackgroundActive: the divider layer takes the separator color, the background
     * layer the lighter background, and the texts the link color.
     */
    private static void colorBackgroundInActive(RelativeLayout item) {
        LayerDrawable backgroundDrawable = (LayerDrawable) item.findViewById(R.id.minutesItem).getBackground();

        GradientDrawable dividerColor = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.dividerColor);
        GradientDrawable backgroundColor = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.backgroundColor);

        dividerColor.setColor(MeaColor.getInstance().getSeparatorColor());
        backgroundColor.setColor(MeaColor.getInstance().getLighterBackgroundColor());

        MeaRegularTextView minutesCounter = item.findViewById(R.id.minutesCounter);
        MeaRegularTextView minutesLabel = item.findViewById(R.id.minutesLabel);

        minutesCounter.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        minutesLabel.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
    }
}
