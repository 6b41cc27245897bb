/*
 * Inflates one schedule row per EventData and appends the rows in list order to a given container.
 * Each row shows the time span or start time, an optional reminder, a live badge, the title,
 * speakers and room, and a tint for booked or planned entries. A click opens the custom schedule
 * editor for custom events and the event details screen for all others. The container is not
 * cleared first, and the divider under the last row is hidden.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaLinearLayout;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

public class SubSessionHelper {


    /**
     * reminderSpan is only checked for null. It switches the reminder lookup on, while the
     * displayed minutes come from the stored Reminder. An empty list adds nothing.
     */
    public static void generateSubSessionViewList(List<EventData> eventList, ViewGroup mainLayout, Long reminderSpan){
        for(int x = 0; x < eventList.size(); x++) {
            // Declared final so the click listeners created below can capture this row's data.
            final EventData currentEventData = eventList.get(x);

            Reminder reminder = null;

            if(reminderSpan != null){
                // Reminders are looked up by the event's block id, not by the event id.
                reminder = ReminderQueries.getInstance().getReminderForBlock(currentEventData.mBlock.getId());
            }

            LayoutInflater mInflater = Controller.getInstance().getCurrentActivity().getLayoutInflater();

            // attachToRoot is false so the row gets layout parameters from mainLayout but is only
            // attached by the explicit addView at the end of the loop.
            View convertView = mInflater.inflate(R.layout.item_event_subsession, mainLayout, false);

            MeaRegularTextView eventStart = convertView.findViewById(R.id.startTime);
            View timeDivider = convertView.findViewById(R.id.timeDivider);
            MeaRegularTextView eventEnd = convertView.findViewById(R.id.endTime);

            LinearLayout reminderLayout = convertView.findViewById(R.id.reminderLayout);

            ImageView reminderIcon = convertView.findViewById(R.id.reminderIcon);
            MeaRegularTextView reminderTime = convertView.findViewById(R.id.reminderTime);

            MeaRegularTextView running = convertView.findViewById(R.id.currentlyRunning);
            MeaRegularTextView title = convertView.findViewById(R.id.eventTitle);

            MeaRegularTextView speaker = convertView.findViewById(R.id.eventSpeaker);

            LinearLayout roomLayout = convertView.findViewById(R.id.roomLayout);

            MeaIcoMoonTextView roomIcon = convertView.findViewById(R.id.roomIcon);
            MeaRegularTextView roomLocation = convertView.findViewById(R.id.eventRoom);

            MeaLinearLayout main = convertView.findViewById(R.id.eventListItem);

            SwipeLayout swipeLayout = convertView.findViewById(R.id.swipeLayout);

            // Swiping is turned off for these rows.
            swipeLayout.setSwipeEnabled(false);

            // A reminder is shown only if one exists for the block and the event is still
            // upcoming. Example: a stored span of 15 shows "15 min" in the reminder color.
            if(reminder != null && currentEventData.isUpcoming()){
                reminderLayout.setVisibility(View.VISIBLE);

                reminderIcon.setColorFilter(MeaColor.getInstance().getReminderColor());

                reminderTime.setText(reminder.getRemindSpan() + " min");
                reminderTime.setTextColor(MeaColor.getInstance().getReminderColor());
                reminderTime.setTypeface(TypeFaces.mBold);

            } else {
                reminderLayout.setVisibility(View.GONE);
            }

            // If the block has an end value, start and end are shown with a divider between them.
            // Otherwise only the start is shown, preceded by a localized label on its own line.
            if (Utils.hasContent(currentEventData.mBlock.getEnd())) {
                eventStart.setVisibility(View.VISIBLE);
                eventStart.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                eventStart.setTextColor(MeaColor.getInstance().getFontColor());

                timeDivider.setVisibility(View.VISIBLE);
                timeDivider.setBackgroundColor(MeaColor.getInstance().getFontColor());

                eventEnd.setVisibility(View.VISIBLE);
                eventEnd.setTextColor(MeaColor.getInstance().getFontColor());
                eventEnd.setText(Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time));


            } else {
                timeDivider.setVisibility(View.GONE);
                eventEnd.setVisibility(View.GONE);

                // The localized label goes through Utils.replaceInFormat with an empty string and
                // is trimmed before being placed above the start time.
                String label = Utils.replaceInFormat(L.get(LKey.EVENTS_LBL_TIME_FROM), "").trim();

                eventStart.setText(label + "\n" + Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));

            }

            if (currentEventData.isRunning()) {
                running.setVisibility(View.VISIBLE);
                running.setText(L.get(LKey.SCHEDULE_LBL_LIVE));
                running.setTypeface(TypeFaces.mBold);
                running.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
                // mutate() gives this row's badge its own drawable state, so the color filter does
                // not change the shared background of other rows.
                running.getBackground().mutate().setColorFilter(MeaColor.getInstance().getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                running.setVisibility(View.GONE);
            }

            title.setText(currentEventData.mEvent.getName());
            title.setTextColor(MeaColor.getInstance().getFontColor());


            if (Utils.hasContent(currentEventData.mSpeakers)) {
                speaker.setVisibility(View.VISIBLE);
                speaker.setText(currentEventData.mSpeakers);
                speaker.setTextColor(MeaColor.getInstance().getFontColor());
            } else {
                speaker.setVisibility(View.GONE);
            }

            if (Utils.hasContent(currentEventData.mRoom)) {
                roomLayout.setVisibility(View.VISIBLE);
                roomLocation.setText(currentEventData.mRoom);
                roomLocation.setTextColor(MeaColor.getInstance().getLighterFontColor());

                roomIcon.setTextColor(MeaColor.getInstance().getLighterFontColor());
            } else {
                roomLayout.setVisibility(View.GONE);
            }

            // Booked or planned events get the corporate background color at 15% alpha. Other rows
            // keep the layout's default background.
            if(currentEventData.mIsBooked || currentEventData.mIsInPlaner){
                MeaColor meaColor = MeaColor.getInstance();
                main.setBackgroundColor(meaColor.changeAlpha(meaColor.getCorporateBackgroundColor(), 0.15f));
            }

            main.enableColorChange();

            // Custom events open CustomScheduleFragment with the custom event id and day. Regular
            // events hide the keyboard and open EventDetailsFragment with the event id and block
            // id.
            if(currentEventData.mIsCustomEvent){
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomScheduleFragment fragment = new CustomScheduleFragment(currentEventData.mCustomEvent.getId(), currentEventData.mDay);
                        fragment.setComingFromList(false);
                        ViewController.getInstance().changeFragment(fragment, true, false);
                    }
                });
            } else {
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity activity = Controller.getInstance().getCurrentActivity();

                        Utils.hideKeyboard(view, activity);

                        EventDetailsFragment fragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                        ViewController.getInstance().changeFragment(fragment, true, true);
                    }
                });
            }

            // Only the last row drops its bottom divider, so the list does not end with a
            // separator line.
            if(x == eventList.size()-1){
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            mainLayout.addView(convertView);
        }
    }

}
