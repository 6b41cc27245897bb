/*
 * Shows a schedule for one day as a RecyclerView list with swipeable rows. getItemViewType sorts
 * each element of mEventDataList, where a null element marks the create-appointment row, into one
 * of five row kinds, and onBindViewHolder fills the matching holder. Session and sub-session rows
 * also get swipe actions for planner, reminder and booking, which write to the database through
 * helper classes. The shown list is replaced in two ways: notifyDataSetChanged(List) rebuilds the
 * filter chips and re-queries the database, and the Filter from getFilter runs a search while
 * keeping a snapshot in mCachedList that it restores when the query becomes blank.
 * setScheduleContext must be called before the setters, a bind or a filter run, because all of
 * them read scheduleContext.
 */
package net.caldetra.mea.view.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.BookingDialogHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.ReminderDialogHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.ViewUtil;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.extensions.TopScroller;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.MeaLinearLayout;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.ScheduleContext;

/**
 * Extends the swipe library's RecyclerSwipeAdapter, whose inherited mItemManger tracks which rows
 * are swiped open. getSwipeLayoutResourceId tells it where the swipe layout sits in each row, and
 * Filterable lets a search field drive getFilter.
 */
public class EventListAdapterBase extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = "EventListAdapterBase";

    /**
     * Row kinds returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder. The two switches must agree, because each branch casts the holder to the
     * class that its case created.
     */
    private static final int MY_PLANNER = 0;
    private static final int SESSION = 1;
    private static final int SUB_SESSION = 2;
    private static final int SEPARATOR = 3;
    private static final int JUMP_TO_CURRENT = 4;

    /**
     * Filter and display state shared with the screen that owns this adapter: appointments,
     * planner-only, booking-only, sub-sessions, room and category ids. The setters below write
     * straight into this object, so it must be set first or they throw NullPointerException.
     */
    protected ScheduleContext scheduleContext;

    private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private MeaColor mColors = MeaColor.getInstance();

    private int mLayoutResourceId;

    /**
     * Rows currently displayed. A null element stands for the create-own-appointment row and any
     * other element is an event entry. notifyDataSetChanged(List) and publishResults replace the
     * whole list rather than edit it, so a reference kept from an earlier moment may no longer be
     * the one shown.
     */
    private List<EventData> mEventDataList;
    private FragmentManager mFragmentManager;
    /**
     * Last query handed to the filter. When it is not empty, session and separator rows show a
     * date header wherever the day changes, and checkAndColorSearchTerm highlights the query in
     * titles, speakers and separator names.
     */
    private String mSearchString;
    /**
     * When true, the row at position 0 shows its daySelectionPadding view. SearchBlockAsyncTask
     * turns it off for a real query and back on for a blank one.
     */
    private boolean mDayPadding;

    /**
     * Day used to query the list and to open the create-appointment screen. It stays null until
     * displayEventsByDay is called.
     */
    private Day mCurrentDay;

    /**
     * Read only when a session row is bound. performFiltering sets it to false at the start of
     * every query and back to true only for a blank query.
     */
    private boolean mAllowSwipe = true;

    /**
     * Chips describing the active filters. notifyDataSetChanged(List) clears and refills this same
     * instance, so the reference from getFilterList stays current.
     */
    private List<AgendaFilterHelper.FilterData> mFilterList;
    /**
     * Snapshot of the list taken at the first query of a search session. SearchBlockAsyncTask
     * returns it for a blank query so the list before the search comes back.
     */
    private List<EventData> mCachedList;


    /**
     * Captured when the adapter is attached, so that the jump row can start a smooth scroll. It is
     * null before then, and the jump click handler checks for that.
     */
    private RecyclerView mRecyclerView;

    private IOnResume mNotifier;

    public void setOnResumeNotifier(IOnResume notifier) {
        mNotifier = notifier;
    }

    /**
     * Leaves mEventDataList null, so getItemCount reports 0 until a list is loaded. getListSize
     * does not guard that null, so call it only after a list is set.
     */
    public EventListAdapterBase() {
        mSearchString = "";
        mDayPadding = false;
        mCurrentDay = null;
        mFilterList = new ArrayList<>();
        mCachedList = new ArrayList<>();
    }

    /**
     * Only records the day. Nothing is reloaded until notifyDataSetChanged(List) or a search runs.
     */
    public void displayEventsByDay(Day day) {
        mCurrentDay = day;
    }

    /**
     * Counts every row, including the create-appointment placeholder, the jump row and separators.
     */
    public int getListSize() {
        return this.mEventDataList.size();
    }

    /**
     * When true, getCurrentlyDisplayingEventList drops element 0 of the list. The flag is also
     * passed to the day and filter queries.
     */
    public void setAppointmentAvailable (boolean isAppointmentAvailable) {
        scheduleContext.isAppointmentAvailable = isAppointmentAvailable;
    }

    public boolean isAppointmentAvailable() {
        return scheduleContext.isAppointmentAvailable;
    }

    /**
     * Adds a planner chip on the next notifyDataSetChanged(List) and narrows the search results in
     * SearchBlockAsyncTask.
     */
    public void setOnlyPlaner(boolean isPlannerOnly) {
        scheduleContext.isPlannerOnly = isPlannerOnly;
    }

    public boolean isOnlyPlanner() {
        return scheduleContext.isPlannerOnly;
    }

    /**
     * Category ids for the next notifyDataSetChanged(List). An id of 0 there means the
     * uncategorized chip.
     */
    public void setCatFilter(List<Long> cats) {
        scheduleContext.cats = cats;
    }

    public void setScheduleContext(ScheduleContext scheduleContext) {
        this.scheduleContext = scheduleContext;
    }

    public void setDayPadding(boolean dayPadding) {
        mDayPadding = dayPadding;
    }

    /**
     * The super call comes first so the swipe base class can do its own attach work before the
     * RecyclerView is stored for the jump row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * The order of checks matters. The null check has to come first because every later test reads
     * mEvent. A "jumpToCurrent" row is caught before the parent test. Only an "event" with no
     * parent becomes a SESSION. A "separator" becomes SEPARATOR, and everything else falls through
     * to SUB_SESSION. For example, an "event" whose block has parent id "42" is drawn as a
     * sub-session.
     */
    @Override
    public int getItemViewType(int position) {

        if(mEventDataList.get(position) == null) {
            return MY_PLANNER;
        }

        if (mEventDataList.get(position).mEvent.getType().equals("jumpToCurrent")) {
            return JUMP_TO_CURRENT;
        }

        // A block counts as having no parent when its parent id is null, the literal text "null",
        // or empty. Any other value, for example "7", makes the row a sub-session.
        if((mEventDataList.get(position).mBlock.getParent_id() == null
                || mEventDataList.get(position).mBlock.getParent_id().equals("null")
                || mEventDataList.get(position).mBlock.getParent_id().isEmpty())
                && mEventDataList.get(position).mEvent.getType().equals("event")) {
            return SESSION;
        }

        if(mEventDataList.get(position).mEvent.getType().equals("separator")) {
            return SEPARATOR;  // Separator
        }

        // The default case also covers any type string not tested above, not only events that have
        // a parent.
        return SUB_SESSION;
    }

    /**
     * Inflates the layout for the row kind with attachToRoot false, because the RecyclerView adds
     * the view itself. A viewType outside the five constants leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType){
            case MY_PLANNER:
                //inflate your layout and pass it to view holder
                view = inflater.inflate(R.layout.item_add_my_planner, parent, false);
                viewHolder = new MyPlannerViewHolder(view);
                break;
            case SESSION:
                //inflate your layout and pass it to view holder
                view = inflater.inflate(R.layout.item_event, parent, false);
                viewHolder = new SessionViewHolder(view);
                break;
            case SUB_SESSION:
                view = inflater.inflate(R.layout.item_event_subsession, parent, false);
                viewHolder = new SubSessionViewHolder(view);
                break;
            case SEPARATOR:  // Separator
                view = inflater.inflate(R.layout.item_event_separator, parent, false);
                viewHolder = new SeparatorViewHolder(view);
                break;
            // The jump row's background and headline colours do not depend on position, so they
            // are set once here instead of on every bind.
            case JUMP_TO_CURRENT: // Jump to current
                view = inflater.inflate(R.layout.item_event_jump_to_current, parent, false);
                JumpToCurrentViewHolder vh = new JumpToCurrentViewHolder(view);
                vh.baseLayout.setBackgroundColor(mColors.getBackgroundColor());
                ViewUtil.Companion.colorTextViewDrawable(vh.headline, mColors.getCorporateLinkColor());
                viewHolder = vh;
        }

        return viewHolder;
    }

    /**
     * Works out the row kind from the position again and casts the holder to match. A recycled
     * holder keeps whatever its previous bind set, so each branch sets visibility, colours and
     * listeners on both sides of its conditions.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This final entry is captured by every listener created below. A click therefore acts on
        // the entry bound at the time, even if the list has been replaced since.
        final EventData currentEventData = mEventDataList.get(position);

        switch (getItemViewType(position)){
            case MY_PLANNER:

                MyPlannerViewHolder plannerHolder = (MyPlannerViewHolder) holder;

                // The padding strip is shown on phones only. On a tablet it is always GONE, even
                // when mDayPadding is set.
                if(mDayPadding && !Utils.isTablet(Controller.getInstance().getCurrentActivity())) {
                    plannerHolder.dayPadding.setVisibility(View.VISIBLE);
                    plannerHolder.dayPadding.setBackgroundColor(mColors.getBackgroundColor());
                } else {
                    plannerHolder.dayPadding.setVisibility(View.GONE);
                }

                plannerHolder.eventListEntry.setBackgroundColor(mColors.getLighterBackgroundColor());

                plannerHolder.addMyPlanerIcon.setTextColor(mColors.getCorporateLinkColor());
                AccessibilityHelper.Companion.blockFocus(plannerHolder.addMyPlanerIcon);
                plannerHolder.addMyPlanerCross.setTextColor(mColors.getCorporateLinkColor());
                plannerHolder.addMyPlanerCross.setTypeface(Typeface.DEFAULT_BOLD);
                plannerHolder.addMyPlanerText.setText(L.get(LKey.SCHEDULE_LBL_CREATE_OWN_APPOINTMENT));
                plannerHolder.addMyPlanerText.setTypeface(TypeFaces.mBold);
                plannerHolder.addMyPlanerText.setTextColor(mColors.getCorporateLinkColor());

                // mCurrentDay is read when the row is clicked, not when it is bound, so a later
                // displayEventsByDay changes which day the new appointment gets.
                plannerHolder.eventListEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomScheduleFragment customScheduleFragment = new CustomScheduleFragment(mCurrentDay);
                        customScheduleFragment.setComingFromList(true);
                        ViewController.getInstance().changeFragment(customScheduleFragment, true, true, false);
                    }
                });

                // The bottom margin is 0 when the create row and the jump row are both at the top,
                // so the two sit flush. Otherwise it is 20dp. The top margin is always 10dp.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) plannerHolder.plannerLayout.getLayoutParams();
                float bottomMargin = (isPlannerAndJumperShown(mEventDataList)) ? 0 : Utils.convertDpToPixel(20);

                lp.setMargins(0, (int) Utils.convertDpToPixel(10), 0, (int) bottomMargin);
                plannerHolder.plannerLayout.setLayoutParams(lp);

                break;

            case SESSION:

                // The planner flag is worked out again on every bind and written back into the
                // entry. A custom event always counts as in the planner, and a block counts only
                // when both the block and its event say so. Later code in this bind reads the
                // stored flag for icons, background and accessibility text.
                if(currentEventData.mIsCustomEvent || (currentEventData.mBlock.getInPlaner() && currentEventData.mEvent.getIsInPlanner())) {
                    currentEventData.mIsInPlaner = true;
                } else {
                    currentEventData.mIsInPlaner = false;
                }

                final SessionViewHolder viewHolder = (SessionViewHolder) holder;

                // Sets the reminder badge and the swipe reminder button from one reminder record.
                // Both are hidden first. They are shown again only for an upcoming event with a
                // logged-in user, with the filled icon and a minutes label when a reminder exists.
                // The same callback is used on bind, on swipe start and by the reminder dialog.
                final ReminderDialogHelper.ReminderHelperCb reminderHelperCb = new ReminderDialogHelper.ReminderHelperCb() {
                    @Override
                    public void onReminderUpdate(@Nullable Reminder reminder) {
                        viewHolder.reminderLayout.setVisibility(View.GONE);
                        viewHolder.reminderActionIconLayout.setVisibility(View.GONE);

                        if(currentEventData.isUpcoming() && UserManager.INSTANCE.isLoggedIn()) {
                            viewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);

                            if(reminder == null) {
                                viewHolder.reminderActionIcon.setImageDrawable(viewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder));
                                viewHolder.reminderLayout.setVisibility(View.GONE);
                            } else {
                                viewHolder.reminderActionIcon.setImageDrawable(viewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder_filled));
                                viewHolder.reminderLayout.setVisibility(View.VISIBLE);
                                viewHolder.reminderIcon.setImageDrawable(viewHolder.reminderIcon.getResources().getDrawable(R.drawable.reminder_filled));
                                viewHolder.reminderIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);

                                String reminderRemindLabel = L.get(LKey.GENERAL_LBL_MIN_PLACEHOLDER_SHORT);
                                // The localized label holds the placeholder "%@", which is
                                // replaced by the reminder span. A span of 15 makes the label show
                                // 15 where the placeholder was.
                                reminderRemindLabel = reminderRemindLabel.replace("%@", String.valueOf(reminder.getRemindSpan()));
                                viewHolder.reminderTime.setText(reminderRemindLabel);

                                viewHolder.reminderTime.setContentDescription(L.get(LKey.ED_BTN_REMINDER) + ": " + reminderRemindLabel);

                                viewHolder.reminderTime.setTextColor(mColors.getReminderColor());
                                viewHolder.reminderTime.setTypeface(TypeFaces.mBold);
                            }
                        } else {
                            viewHolder.reminderActionIconLayout.setVisibility(View.GONE);
                            viewHolder.reminderLayout.setVisibility(View.GONE);
                        }
                    }
                };

                // Passed to the booking dialog, which calls it with the updated block. It switches
                // both booking icons and their accessibility text, and tints the row at 15% of the
                // corporate background colour while the block is booked.
                final BookingDialogHelper.BookingHelperCb bookingCallback = new BookingDialogHelper.BookingHelperCb() {
                    @Override
                    public void onBookingUpdate(@Nullable Block block) {
                        if (block.getIsBooked()) {
                            viewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                            viewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                            viewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                            viewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                            viewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));

                        } else {
                            viewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                            viewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                            viewHolder.bookingIcon.setImageResource(R.drawable.booking);
                            viewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                            viewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                        }
                    }
                };

                // Custom events and blocks are separate kinds, so the id comes from whichever one
                // the row holds. It is copied into a final local so the anonymous listeners can
                // capture it.
                long tmpId;
                if(currentEventData.mIsCustomEvent) {
                    tmpId = currentEventData.mCustomEvent.getId();
                } else {
                    tmpId = currentEventData.mBlock.getId();
                }
                final long id = tmpId;

                // Reminders are stored per kind, so the lookup has to use the table that matches
                // the id chosen above.
                Reminder reminder;
                if(currentEventData.mIsCustomEvent) {
                    reminder = ReminderQueries.getInstance().getReminderForCustomEvent(id);
                } else {
                    reminder = ReminderQueries.getInstance().getReminderForBlock(id);
                }

                // Sets the initial reminder state for this bind. The swipe listener refreshes it
                // again each time the row starts to open.
                reminderHelperCb.onReminderUpdate(reminder);

                // Swipe state is fixed at bind time. While a search is active, mAllowSwipe is
                // false, so rows bound during the search cannot be swiped open.
                viewHolder.swipeLayout.setSwipeEnabled(mAllowSwipe);

                // Session rows pull their action panel out from the right edge. Sub-session rows
                // below use LayDown instead.
                viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.bottomLayout);


                // SwipeLayout keeps a list of listeners, so the one from the previous bind of a
                // recycled row is removed before a new one is added. Each listener reads the
                // entry captured when it was added.
                if (viewHolder.swipeListener != null) {
                    viewHolder.swipeLayout.removeSwipeListener(viewHolder.swipeListener);
                }
                // The new listener is stored on the holder in the same expression, so the next
                // bind of this holder can find it and remove it.
                viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout swipeLayout) {
                        Reminder reminder;

                        if(currentEventData.mIsCustomEvent) {
                            reminder = ReminderQueries.getInstance().getReminderForCustomEvent(id);
                        } else {
                            reminder = ReminderQueries.getInstance().getReminderForBlock(id);
                        }

                        reminderHelperCb.onReminderUpdate(reminder);
                    }

                    @Override
                    public void onOpen(SwipeLayout swipeLayout) {
                        viewHolder.myPlanerActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // For a custom event the planner button deletes the appointment
                                // after a yes/no dialog. For a block it adds the block to the
                                // planner or removes it.
                                if(currentEventData.mIsCustomEvent) {
                                    // Create delete dialog for custom event
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                                    builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
                                    builder.setPositiveButton(L.get(LKey.GENERAL_BTN_YES), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The appointment is not removed from the database. It
                                            // is marked deleted, no longer temporary and in need
                                            // of sync, with its modified time in Unix seconds, and
                                            // the row is updated before the user data sync starts.
                                            currentEventData.mCustomEvent.setModifiedUnixTs(String.valueOf(System.currentTimeMillis() / 1000L));
                                            currentEventData.mCustomEvent.setDeleted(true);
                                            currentEventData.mCustomEvent.setIsTemp(false);
                                            currentEventData.mCustomEvent.setNeedSync(true);

                                            DatabaseController.getDaoSession().getCustomEventDao().update(currentEventData.mCustomEvent);

                                            UserDataController.INSTANCE.syncUserData();

                                            // remove(Object) takes out the first element equal to
                                            // the captured entry in whatever list is shown now,
                                            // and the full refresh then rebinds every visible row.
                                            mEventDataList.remove(currentEventData);

                                            notifyDataSetChanged();
                                        }
                                    });
                                    builder.setNegativeButton(L.get(LKey.GENERAL_BTN_NO), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {}
                                    });
                                    builder.setMessage(L.get(LKey.PLANNER_ALERT_MSG_DELETE));
                                    builder.create().show();
                                } else {
                                    // Blocks whose event does not allow planning only show an
                                    // invalid-action toast. Otherwise the planner state is asked
                                    // from UserDataHelper when clicked, not taken from
                                    // mIsInPlaner, which was last set at bind time.
                                    if (currentEventData.mEvent.getPlanner()) {

                                        if (!UserDataHelper.isInPlaner(currentEventData.mBlock)) {
                                            UserDataHelper.addToSchedule(currentEventData.mBlock);

                                            Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.PLANNER_MSG_ADDED), Toast.LENGTH_SHORT).show();

                                            // Only the visuals change here. The entry's
                                            // mIsInPlaner is recalculated from the block on the
                                            // next bind.
                                            viewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                                            viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);

                                        } else {
                                            UserDataHelper.removeFromSchedule(currentEventData.mBlock);

                                            Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.PLANNER_MSG_REMOVED), Toast.LENGTH_SHORT).show();

                                            viewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                                            viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                                        }
                                        viewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.SCHEDULE_ALERT_MSG_INVALID_ACTION), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Closes the row after any outcome, including a cancelled dialog
                                // or the invalid-action toast. onClose then removes the three
                                // click handlers.
                                viewHolder.swipeLayout.close();
                            }
                        });

                        viewHolder.reminderActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog gets the same id and kind used for the lookups above,
                                // and it reports back through reminderHelperCb so the badge
                                // updates without a rebind.
                                ReminderDialogHelper.createReminderDialog((currentEventData.mIsCustomEvent) ? currentEventData.mCustomEvent.getId() : currentEventData.mBlock.getId(), currentEventData.mIsCustomEvent, reminderHelperCb).show();
                                viewHolder.swipeLayout.close();
                            }
                        });

                        viewHolder.bookingActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Booking always uses the block id. The booking button is only
                                // visible when bookingVisible holds, and that requires an event
                                // with bookable or booked state.
                                BookingDialogHelper.createBookingDialog(currentEventData.mBlock.getId(), bookingCallback).show();
                                viewHolder.swipeLayout.close();
                            }
                        });
                    }

                    @Override
                    public void onStartClose(SwipeLayout swipeLayout) {

                    }

                    @Override
                    public void onClose(SwipeLayout swipeLayout) {
                        // Clearing the handlers stops taps on the hidden panel, and it frees the
                        // entry captured by the last onOpen.
                        viewHolder.myPlanerActionIconLayout.setOnClickListener(null);
                        viewHolder.reminderActionIconLayout.setOnClickListener(null);
                        viewHolder.bookingActionIconLayout.setOnClickListener(null);
                    }

                    @Override
                    public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

                    }

                    @Override
                    public void onHandRelease(SwipeLayout swipeLayout, float v, float v1) {

                    }
                });

                // Uses the same visibility rule as reminderHelperCb, and also tints the action
                // icon with the reminder colour.
                if(UserManager.INSTANCE.isLoggedIn() && currentEventData.isUpcoming()) {
                    viewHolder.reminderActionIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.reminderActionIconLayout.setVisibility(View.GONE);
                }
                // The tinted background is set even when the layout is GONE, so it is ready when a
                // later bind shows it.
                viewHolder.reminderActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getReminderColor(), 0.15f));


                // For a custom event, the planner slot becomes a delete button tinted with
                // failColor. Blocks show an outlined or filled planner icon depending on
                // mIsInPlaner.
                if(currentEventData.mIsCustomEvent) {
                    viewHolder.myPlanerActionIcon.setImageResource(R.drawable.delete_trash);
                    viewHolder.myPlanerActionIcon.setColorFilter(viewHolder.myPlanerActionIcon.getResources().getColor(R.color.failColor));
                    viewHolder.myPlanerActionIconLayout.setBackgroundColor(mColors.changeAlpha(viewHolder.myPlanerActionIcon.getResources().getColor(R.color.failColor), 0.15f));
                } else {
                    if (currentEventData.mIsInPlaner) {
                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);
                    } else {
                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                    }
                    viewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.myPlanerActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                }

                // The booking button needs all of these: a logged-in user, booking enabled
                // globally, a bookable or booked event, and an event that is still upcoming. For
                // example, a booked event that has already ended shows no booking button.
                boolean bookingVisible = UserManager.INSTANCE.isLoggedIn() && mGlobalPreferences.getBooking() && (currentEventData.mIsBookedAble || currentEventData.mIsBooked) && currentEventData.isUpcoming();

                if (bookingVisible) {
                    if (currentEventData.mIsBooked) {
                        viewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                        viewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                    } else {
                        viewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                        viewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                    }
                    viewHolder.bookingActionIcon.setColorFilter(mColors.getBookingColor(), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.bookingActionIconLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bookingActionIconLayout.setVisibility(View.GONE);
                }
                viewHolder.bookingActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getBookingColor(), 0.15f));


                // Only the first row of the list can show the day padding. Every other row hides
                // it, because a recycled holder may have shown it before.
                if(position == 0 && mDayPadding) {
                    viewHolder.view.findViewById(R.id.daySelectionPadding).setVisibility(View.VISIBLE);
                    viewHolder.view.findViewById(R.id.daySelectionPadding).setBackgroundColor(mColors.getBackgroundColor());
                } else {
                    viewHolder.view.findViewById(R.id.daySelectionPadding).setVisibility(View.GONE);
                }

                // During a search, a date header is shown at position 0 and wherever this row's
                // day differs from the day of the previous row. When the previous row is the null
                // create-appointment row, no header is shown. For example, results from two days
                // get exactly two headers.
                if((mSearchString != null && !mSearchString.isEmpty())
                        && (position == 0 || (mEventDataList.get(position - 1) != null
                        && !(currentEventData.mDay.getDay_date().equals(mEventDataList.get(position - 1).mDay.getDay_date()))))) {

                    viewHolder.searchLabelDate.setVisibility(View.VISIBLE);

                    // The stored day string is turned into weekday, day number and month name by
                    // getDateFormated, following the date format preference.
                    String input = currentEventData.mDay.getDay_date();
                    String result = getDateFormated(input);

                    viewHolder.searchLabelDate.setText(result);
                    viewHolder.searchLabelDate.setBackgroundColor(mColors.getCorporateBackgroundColor());
                    viewHolder.searchLabelDate.setTextColor(mColors.getCorporateContrastColor());
                } else {
                    viewHolder.searchLabelDate.setVisibility(View.GONE);
                }

                // A row in the planner is tinted at 15% of the corporate background colour, and
                // other rows use the lighter background. The booking callback and the planner
                // button may later change it without a rebind.
                if(currentEventData.mIsInPlaner) {
                    viewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                } else {
                    viewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                }

                // Without an end time, only the start time is shown and the divider and end time
                // are hidden. With one, all three are made visible and coloured.
                if(!Utils.hasContent(currentEventData.mEndTime)) {
                    viewHolder.timeDivider.setVisibility(View.GONE);
                    viewHolder.endTime.setVisibility(View.GONE);

                    viewHolder.startTime.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    viewHolder.startTime.setTypeface(TypeFaces.mBold);
                } else {
                    viewHolder.startTime.setVisibility(View.VISIBLE);
                    viewHolder.startTime.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    viewHolder.startTime.setTextColor(mColors.getFontColor());
                    viewHolder.startTime.setTypeface(TypeFaces.mBold);

                    viewHolder.timeDivider.setVisibility(View.VISIBLE);
                    viewHolder.timeDivider.setBackgroundColor(mColors.getFontColor());
                    viewHolder.timeDivider.setContentDescription("-");

                    viewHolder.endTime.setVisibility(View.VISIBLE);
                    viewHolder.endTime.setTextColor(mColors.getFontColor());
                    viewHolder.endTime.setText(Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time));
                    viewHolder.endTime.setTypeface(TypeFaces.mBold);
                }

                // mutate() gives this row its own copy of the badge drawable's state, so tinting
                // it does not change other views that load the same drawable.
                if(currentEventData.isRunning()) {
                    viewHolder.running.setVisibility(View.VISIBLE);
                    viewHolder.running.setText(L.get(LKey.SCHEDULE_LBL_LIVE));
                    viewHolder.running.setTypeface(TypeFaces.mBold);
                    viewHolder.running.setTextColor(mColors.getCorporateContrastColor());
                    viewHolder.running.getBackground().mutate().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    viewHolder.running.setVisibility(View.GONE);
                }

                viewHolder.title.setTextColor(mColors.getFontColor());
                viewHolder.title.setTypeface(TypeFaces.mBold);
                // The plain title is set first. checkAndColorSearchTerm replaces it with a
                // highlighted copy only when the query is found.
                viewHolder.title.setText(Utils.prepareContent(currentEventData.mEvent.getName()));
                if(currentEventData.mIsInPlaner) {
                    viewHolder.title.setContentDescription(Utils.prepareContent(currentEventData.mEvent.getName()) + "(" + L.get(LKey.SCHEDULE_LBL_IN_MY_PLANNER) + ")");
                }
                checkAndColorSearchTerm(viewHolder.title, currentEventData.mEvent.getName(), mSearchString);

                viewHolder.speakers.setTextColor(mColors.getFontColor());

                // Speakers take priority. A custom event without speakers shows its description
                // there instead, and an empty description hides the line.
                if(Utils.hasContent(currentEventData.mSpeakers)) {
                    viewHolder.speakers.setVisibility(View.VISIBLE);
                    viewHolder.speakers.setText(Utils.prepareContent(currentEventData.mSpeakers));
                    viewHolder.speakers.setContentDescription(L.get(LKey.ED_LBL_SPEAKER) + ": " + Utils.prepareContent(currentEventData.mSpeakers));
                    checkAndColorSearchTerm(viewHolder.speakers, currentEventData.mSpeakers, mSearchString);
                } else if(currentEventData.mIsCustomEvent && !currentEventData.mCustomEvent.getDescription().isEmpty()) {
                    viewHolder.speakers.setVisibility(View.VISIBLE);
                    viewHolder.speakers.setText(currentEventData.mCustomEvent.getDescription());
                } else {
                    viewHolder.speakers.setVisibility(View.GONE);

                }

                // A room name is shown in the lighter font colour. A custom event without a room
                // shows the own-appointment label and a different glyph in the link colour
                // instead.
                if(Utils.hasContent(currentEventData.mRoom)) {
                    viewHolder.roomLayout.setVisibility(View.VISIBLE);
                    viewHolder.room.setText(currentEventData.mRoom);
                    viewHolder.room.setTextColor(mColors.getLighterFontColor());
                    viewHolder.roomIcon.setTextColor(mColors.getLighterFontColor());
                    viewHolder.roomIcon.setText("\ue9f4");

                    viewHolder.roomIcon.setContentDescription(L.get(LKey.GENERAL_LBL_LOCATION) + ":");
                } else if(currentEventData.mIsCustomEvent) {
                    viewHolder.roomLayout.setVisibility(View.VISIBLE);

                    viewHolder.room.setText(L.get(LKey.SCHEDULE_LBL_OWN_APPOINTMENT));
                    viewHolder.room.setTextColor(mColors.getCorporateLinkColor());
                    viewHolder.roomIcon.setTextColor(mColors.getCorporateLinkColor());
                    viewHolder.roomIcon.setText("\uea0f");
                    viewHolder.roomIcon.setContentDescription(L.get(LKey.GENERAL_LBL_LOCATION) + ":");
                } else {
                    viewHolder.roomLayout.setVisibility(View.GONE);
                }

                // Custom events open the appointment editor for that id and day. Blocks open the
                // event details screen after the keyboard is hidden, so a search field's keyboard
                // does not stay open over it.
                if(currentEventData.mIsCustomEvent) {
                    viewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomScheduleFragment customScheduleFragment = new CustomScheduleFragment(currentEventData.mCustomEvent.getId(), currentEventData.mDay);
                            customScheduleFragment.setComingFromList(true);
                            ViewController.getInstance().changeFragment(customScheduleFragment, true, false);
                        }
                    });
                } else {
                    viewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.hideKeyboard(view, Controller.getInstance().getCurrentActivity());

                            EventDetailsFragment eventDetailsFragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                            // setComingFromListAttribute is protected so that subclasses can
                            // change how the details screen is marked.
                            setComingFromListAttribute(eventDetailsFragment);

                            ViewController.getInstance().changeFragment(eventDetailsFragment, true, true);
                        }
                    });
                }

                // The strip is emptied on every bind because a recycled holder still has the
                // previous row's category views.
                LinearLayout categoryLayout = viewHolder.swipeLayout.findViewById(R.id.categoryLayout);
                categoryLayout.removeAllViews();

                // Custom events never show categories, so they always take the divider branch
                // below.
                int blockCatSize = (currentEventData.mIsCustomEvent) ? 0 : currentEventData.mBlock.getHaveBlockCategory().size();

                if (blockCatSize > 0) {
                    categoryLayout.setVisibility(View.VISIBLE);
                    StringBuilder categoryString = new StringBuilder();
                    // Each category adds one colour strip with weight 1, so the strips share the
                    // space equally, and the names are joined by commas for accessibility. For
                    // example, three categories give three strips a third tall each and the
                    // description lists the three names with commas between them.
                    for (int i = 0; i < blockCatSize; i++) {
                        BlockHaveBlockCategory blockHaveBlockCategory = currentEventData.mBlock.getHaveBlockCategory().get(i);

                        View categoryView = new View(Controller.getInstance().getCurrentActivity());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;

                        categoryView.setLayoutParams(layoutParams);
                        // The stored category colour must be something Color.parseColor accepts,
                        // such as #RRGGBB. Otherwise parseColor throws and the bind fails.
                        categoryView.setBackgroundColor(Color.parseColor(blockHaveBlockCategory.getBlockCategory().getColor()));

                        categoryString.append(blockHaveBlockCategory.getBlockCategory().getName());
                        if (i != blockCatSize - 1) {
                            categoryString.append(",");
                        }

                        categoryLayout.addView(categoryView);
                    }

                    categoryLayout.setContentDescription(L.get(LKey.ED_LBL_CATEGORY) + ": " + categoryString.toString());
                } else {
                    // Always need to fill this area, even when no categories are present
                    MeaDivider fullHeightDivider = new MeaDivider(Controller.getInstance().getCurrentActivity());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(1), ViewGroup.LayoutParams.MATCH_PARENT);
                    fullHeightDivider.setLayoutParams(layoutParams);
                    categoryLayout.addView(fullHeightDivider);
                    categoryLayout.setContentDescription("");
                }

                // Differs from bookingVisible: it also requires booking not to be disabled for the
                // entry, and because && binds tighter than ||, a booked event is shown even after
                // it has passed. For example, booked and past with booking not disabled shows the
                // icon, while bookable and past does not.
                boolean bookingVisibleAndEnabled = UserManager.INSTANCE.isLoggedIn() && mGlobalPreferences.getBooking() && !currentEventData.isBookingDisabled && (currentEventData.mIsBookedAble && currentEventData.isUpcoming() || currentEventData.mIsBooked);

                if (bookingVisibleAndEnabled) {
                    if (currentEventData.mIsBooked) {
                        viewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                        viewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                    } else {
                        viewHolder.bookingIcon.setImageResource(R.drawable.booking);
                        viewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                    }
                    viewHolder.bookingIcon.setColorFilter(mColors.getBookingColor());
                    viewHolder.bookingIcon.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                    // The right margin of the content is 35dp while the booking icon is shown and
                    // 16dp when it is hidden. Both values are written because the holder may be
                    // recycled.
                    layoutParams.rightMargin = (int) Utils.convertDpToPixel(35);
                    viewHolder.contentLayout.setLayoutParams(layoutParams);
                } else {
                    viewHolder.bookingIcon.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                    layoutParams.rightMargin = (int) Utils.convertDpToPixel(16);
                    viewHolder.contentLayout.setLayoutParams(layoutParams);
                }

                // The last row gets a 110dp bottom margin, and every other row resets it to 0. The
                // cast assumes the swipe layout's parent in item_event is a LinearLayout.
                if(mEventDataList.size() - 1 == position) {
                    ((LinearLayout.LayoutParams) viewHolder.swipeLayout.getLayoutParams()).bottomMargin = (int) Utils.convertDpToPixel(110);
                } else {
                    ((LinearLayout.LayoutParams) viewHolder.swipeLayout.getLayoutParams()).bottomMargin = 0;
                }

                // Lets the swipe library's item manager open or close this row to match the state
                // it keeps for the position.
                mItemManger.bindView(viewHolder.swipeLayout, position);
                break;

            case SUB_SESSION:

                // Same planner rule as for session rows. The result is stored on the entry for the
                // icon and background below.
                if(currentEventData.mIsCustomEvent || (currentEventData.mBlock.getInPlaner() && currentEventData.mEvent.getIsInPlanner())) {
                    currentEventData.mIsInPlaner = true;
                } else {
                    currentEventData.mIsInPlaner = false;
                }

                final SubSessionViewHolder subViewHolder = (SubSessionViewHolder) holder;

                // Chosen from the custom event or the block, and declared final so the listeners
                // below can capture it.
                final long subId;
                if(currentEventData.mIsCustomEvent) {
                    subId = currentEventData.mCustomEvent.getId();
                } else {
                    subId = currentEventData.mBlock.getId();
                }

                // Works like the session reminder callback without the accessibility label.
                // Because both views are hidden at the start, an entry that is not upcoming, or a
                // logged-out user, leaves them hidden.
                final ReminderDialogHelper.ReminderHelperCb subReminderHelperCb = new ReminderDialogHelper.ReminderHelperCb() {
                    @Override
                    public void onReminderUpdate(@Nullable Reminder reminder) {
                        subViewHolder.reminderLayout.setVisibility(View.GONE);
                        subViewHolder.reminderActionIconLayout.setVisibility(View.GONE);

                        if(currentEventData.isUpcoming() && UserManager.INSTANCE.isLoggedIn()) {
                            subViewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);

                            if(reminder == null) {
                                subViewHolder.reminderActionIcon.setImageDrawable(subViewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder));
                                subViewHolder.reminderLayout.setVisibility(View.GONE);
                            } else {
                                subViewHolder.reminderActionIcon.setImageDrawable(subViewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder_filled));

                                subViewHolder.reminderLayout.setVisibility(View.VISIBLE);

                                subViewHolder.reminderIcon.setImageDrawable(subViewHolder.reminderIcon.getResources().getDrawable(R.drawable.reminder_filled));
                                subViewHolder.reminderIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);

                                String reminderRemindLabel = L.get(LKey.GENERAL_LBL_MIN_PLACEHOLDER_SHORT);
                                reminderRemindLabel = reminderRemindLabel.replace("%@", String.valueOf(reminder.getRemindSpan()));
                                subViewHolder.reminderTime.setText(reminderRemindLabel);

                                subViewHolder.reminderTime.setTextColor(mColors.getReminderColor());
                                subViewHolder.reminderTime.setTypeface(TypeFaces.mBold);
                            }
                        }
                    }
                };

                // Like sessions, sub-session reminders are looked up in the table that matches the
                // row's kind.
                Reminder reminderForBlock = currentEventData.mIsCustomEvent ? ReminderQueries.getInstance().getReminderForCustomEvent(subId) : ReminderQueries.getInstance().getReminderForBlock(subId);

                subReminderHelperCb.onReminderUpdate(reminderForBlock);

                // Same role as bookingCallback, for the sub-session holder.
                final BookingDialogHelper.BookingHelperCb subBookingCallback = new BookingDialogHelper.BookingHelperCb() {
                    @Override
                    public void onBookingUpdate(@Nullable Block block) {
                        if (block.getIsBooked()) {
                            subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                            subViewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                            subViewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                            subViewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                            subViewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));

                        } else {
                            subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                            subViewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                            subViewHolder.bookingIcon.setImageResource(R.drawable.booking);
                            subViewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                            subViewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                        }
                    }
                };

                // Sub-session rows use LayDown, so the panel stays in place while the row slides
                // over it. mAllowSwipe is not applied to these rows.
                subViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                subViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, subViewHolder.bottomLayout);
                // As for a session row, the listener of the previous bind is removed first.
                if (subViewHolder.swipeListener != null) {
                    subViewHolder.swipeLayout.removeSwipeListener(subViewHolder.swipeListener);
                }
                // Refreshes the reminder on swipe start, sets the action handlers on open and
                // clears them on close, as for session rows. There is no delete path here.
                subViewHolder.swipeLayout.addSwipeListener(subViewHolder.swipeListener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout swipeLayout) {
                        Reminder reminder;

                        reminder = currentEventData.mIsCustomEvent ? ReminderQueries.getInstance().getReminderForCustomEvent(subId) : ReminderQueries.getInstance().getReminderForBlock(subId);

                        subReminderHelperCb.onReminderUpdate(reminder);
                    }

                    @Override
                    public void onOpen(SwipeLayout swipeLayout) {
                        subViewHolder.myPlanerActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sub-session rows only toggle the planner. The state comes from
                                // UserDataHelper at click time, and an event that does not allow
                                // planning only shows a toast.
                                if (currentEventData.mEvent.getPlanner()) {

                                    if (!UserDataHelper.isInPlaner(currentEventData.mBlock)) {
                                        UserDataHelper.addToSchedule(currentEventData.mBlock);

                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.PLANNER_MSG_ADDED), Toast.LENGTH_SHORT).show();

                                        subViewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                                        subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);

                                    } else {
                                        UserDataHelper.removeFromSchedule(currentEventData.mBlock);

                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.PLANNER_MSG_REMOVED), Toast.LENGTH_SHORT).show();

                                        subViewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                                        subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                                    }
                                    subViewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.SCHEDULE_ALERT_MSG_INVALID_ACTION), Toast.LENGTH_SHORT).show();
                                }
                                subViewHolder.swipeLayout.close();
                            }
                        });

                        subViewHolder.reminderActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the captured subId and kind, so the dialog acts on the same
                                // record as the lookup above.
                                ReminderDialogHelper.createReminderDialog(subId, currentEventData.mIsCustomEvent, subReminderHelperCb).show();
                                subViewHolder.swipeLayout.close();
                            }
                        });

                        subViewHolder.bookingActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BookingDialogHelper.createBookingDialog(currentEventData.mBlock.getId(), subBookingCallback).show();
                                subViewHolder.swipeLayout.close();
                            }
                        });
                    }

                    @Override
                    public void onStartClose(SwipeLayout swipeLayout) {

                    }

                    @Override
                    public void onClose(SwipeLayout swipeLayout) {
                        subViewHolder.myPlanerActionIconLayout.setOnClickListener(null);
                        subViewHolder.reminderActionIconLayout.setOnClickListener(null);
                        subViewHolder.bookingActionIconLayout.setOnClickListener(null);
                    }

                    @Override
                    public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

                    }

                    @Override
                    public void onHandRelease(SwipeLayout swipeLayout, float v, float v1) {

                    }
                });

                // Same rule as the reminder callback. The icon is also tinted with the reminder
                // colour.
                if(UserManager.INSTANCE.isLoggedIn() && currentEventData.isUpcoming()) {
                    subViewHolder.reminderActionIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);
                    subViewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);
                } else {
                    subViewHolder.reminderActionIconLayout.setVisibility(View.GONE);
                }
                subViewHolder.reminderActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getReminderColor(), 0.15f));


                // Only the outlined or filled planner icon changes, because sub-session rows have
                // no delete mode.
                if (currentEventData.mIsInPlaner) {
                    subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);
                } else {
                    subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                }
                subViewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                subViewHolder.myPlanerActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));

                // Same rule as bookingVisible for session rows: logged in, booking on, bookable or
                // booked, and upcoming.
                boolean subBookingVisible = UserManager.INSTANCE.isLoggedIn() && mGlobalPreferences.getBooking() && (currentEventData.mIsBookedAble || currentEventData.mIsBooked) && currentEventData.isUpcoming();

                if (subBookingVisible) {
                    if (currentEventData.mIsBooked) {
                        subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                        subViewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                    } else {
                        subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                        subViewHolder.bookingActionIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                    }
                    subViewHolder.bookingActionIcon.setColorFilter(mColors.getBookingColor(), PorterDuff.Mode.SRC_ATOP);
                    subViewHolder.bookingActionIconLayout.setVisibility(View.VISIBLE);
                } else {
                    subViewHolder.bookingActionIconLayout.setVisibility(View.GONE);
                }
                subViewHolder.bookingActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getBookingColor(), 0.15f));



                // Planner rows are tinted at 15% of the corporate background colour, and other
                // rows use the lighter background.
                if(currentEventData.mIsInPlaner) {
                    subViewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                } else {
                    subViewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                }

                // The time column follows the session rule but does not set a bold typeface here.
                if(!Utils.hasContent(currentEventData.mEndTime)) {
                    subViewHolder.timeDivider.setVisibility(View.GONE);
                    subViewHolder.endTime.setVisibility(View.GONE);
                    subViewHolder.startTime.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                } else {
                    subViewHolder.startTime.setVisibility(View.VISIBLE);
                    subViewHolder.startTime.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    subViewHolder.startTime.setTextColor(mColors.getFontColor());

                    subViewHolder.timeDivider.setVisibility(View.VISIBLE);
                    subViewHolder.timeDivider.setBackgroundColor(mColors.getFontColor());

                    subViewHolder.endTime.setVisibility(View.VISIBLE);
                    subViewHolder.endTime.setTextColor(mColors.getFontColor());
                    subViewHolder.endTime.setText(Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time));
                }

                if(currentEventData.isRunning()) {
                    subViewHolder.running.setVisibility(View.VISIBLE);
                    subViewHolder.running.setText(L.get(LKey.SCHEDULE_LBL_LIVE));
                    subViewHolder.running.setTypeface(TypeFaces.mBold);
                    subViewHolder.running.setTextColor(mColors.getCorporateContrastColor());
                    subViewHolder.running.getBackground().mutate().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    subViewHolder.running.setVisibility(View.GONE);
                }

                // The title keeps 40dp on the right while the booking button is available and 16dp
                // otherwise. This value comes from subBookingVisible, not from the icon rule
                // further down.
                if (subBookingVisible) {
                    ((LinearLayout.LayoutParams) subViewHolder.title.getLayoutParams()).setMargins(0, 0, (int) Utils.convertDpToPixel(40), 0);
                } else {
                    ((LinearLayout.LayoutParams) subViewHolder.title.getLayoutParams()).setMargins(0, 0, (int) Utils.convertDpToPixel(16), 0);
                }

                subViewHolder.title.setText(Utils.prepareContent(currentEventData.mEvent.getName()));
                subViewHolder.title.setTextColor(mColors.getFontColor());
                checkAndColorSearchTerm(subViewHolder.title, currentEventData.mEvent.getName(), mSearchString);

                // Speakers are shown with accessibility text and search highlighting. Sub-session
                // rows have no fallback to a custom event description.
                if(Utils.hasContent(currentEventData.mSpeakers)) {
                    subViewHolder.speakers.setVisibility(View.VISIBLE);
                    subViewHolder.speakers.setText(Utils.prepareContent(currentEventData.mSpeakers));
                    subViewHolder.speakers.setTextColor(mColors.getFontColor());
                    subViewHolder.speakers.setContentDescription(L.get(LKey.ED_LBL_SPEAKER) + ": " + Utils.prepareContent(currentEventData.mSpeakers));
                    checkAndColorSearchTerm(subViewHolder.speakers, currentEventData.mSpeakers, mSearchString);
                } else {
                    subViewHolder.speakers.setVisibility(View.GONE);
                }

                // The room glyph is not set here, so the layout's own text is shown. Only the
                // text, colours and accessibility label change.
                if(Utils.hasContent(currentEventData.mRoom)) {
                    subViewHolder.roomLayout.setVisibility(View.VISIBLE);
                    subViewHolder.room.setText(currentEventData.mRoom);
                    subViewHolder.room.setTextColor(mColors.getLighterFontColor());
                    subViewHolder.roomIcon.setTextColor(mColors.getLighterFontColor());

                    subViewHolder.roomIcon.setContentDescription(L.get(LKey.GENERAL_LBL_LOCATION));
                } else {
                    subViewHolder.roomLayout.setVisibility(View.GONE);
                }

                // Same click targets as session rows: the appointment editor for custom events and
                // the details screen for blocks.
                if(currentEventData.mIsCustomEvent) {
                    subViewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomScheduleFragment customScheduleFragment = new CustomScheduleFragment(currentEventData.mCustomEvent.getId(), currentEventData.mDay);
                            customScheduleFragment.setComingFromList(true);

                            ViewController.getInstance().changeFragment(customScheduleFragment, true, false);
                        }
                    });
                } else {
                    subViewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.hideKeyboard(view, Controller.getInstance().getCurrentActivity());
                            EventDetailsFragment eventDetailsFragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                            setComingFromListAttribute(eventDetailsFragment);
                            ViewController.getInstance().changeFragment(eventDetailsFragment, true, true);
                        }
                    });
                }

                // Like bookingVisibleAndEnabled, but without the isBookingDisabled check, so a
                // booked sub-session shows the icon even when booking is disabled for it.
                boolean subBookingVisibleAndEnabled = UserManager.INSTANCE.isLoggedIn() && mGlobalPreferences.getBooking() && (currentEventData.mIsBookedAble && currentEventData.isUpcoming() || currentEventData.mIsBooked);

                if (subBookingVisibleAndEnabled) {
                    if (currentEventData.mIsBooked) {
                        subViewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                        subViewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKED));
                    } else {
                        subViewHolder.bookingIcon.setImageResource(R.drawable.booking);
                        subViewHolder.bookingIcon.setContentDescription(L.get(LKey.SCHEDULE_LBL_BOOKABLE));
                    }
                    subViewHolder.bookingIcon.setColorFilter(mColors.getBookingColor());
                    subViewHolder.bookingIcon.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subViewHolder.contentLayout.getLayoutParams();

                    // The right margin is 15dp, converted with the display density through
                    // TypedValue, while the icon is shown, and 0 when it is hidden.
                    layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, subViewHolder.contentLayout.getResources().getDisplayMetrics());
                    subViewHolder.contentLayout.setLayoutParams(layoutParams);
                } else {
                    subViewHolder.bookingIcon.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subViewHolder.contentLayout.getLayoutParams();
                    layoutParams.rightMargin = 0;
                    subViewHolder.contentLayout.setLayoutParams(layoutParams);
                }

                // The cast to RecyclerView.LayoutParams only works if swipeLayout is the root view
                // of item_event_subsession. The last row gets 110dp at the bottom, and all others
                // are reset to 0.
                if(mEventDataList.size() - 1 == position) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) subViewHolder.swipeLayout.getLayoutParams();
                    layoutParams.bottomMargin = (int) Utils.convertDpToPixel(110);
                } else {
                    ((RecyclerView.LayoutParams) subViewHolder.swipeLayout.getLayoutParams()).bottomMargin = 0;
                }

                // Registers this sub-session row with the item manager for the swipe state of its
                // position.
                mItemManger.bindView(subViewHolder.swipeLayout, position);
                break;

            case SEPARATOR:
                // Separators have no swipe actions. They only show an optional date header, a time
                // and a name.
                SeparatorViewHolder separatorHolder = (SeparatorViewHolder) holder;

                // Three cases. While searching, a new day at this row shows the header and adds
                // 14dp padding below it. The same day as the previous row hides the header and
                // adds 14dp above and below. With no search, the header is hidden and the padding
                // is left as it was.
                if ((mSearchString != null && !mSearchString.isEmpty())
                        && (position == 0
                        || !(currentEventData.mDay.getDay_date().equals(mEventDataList.get(position - 1).mDay.getDay_date())))) {

                    separatorHolder.searchLabelDate.setVisibility(View.VISIBLE);

                    String input = currentEventData.mDay.getDay_date();
                    String result = getDateFormated(input);

                    separatorHolder.searchLabelDate.setText(result);
                    separatorHolder.searchLabelDate.setBackgroundColor(mColors.getCorporateBackgroundColor());
                    separatorHolder.searchLabelDate.setTextColor(mColors.getCorporateContrastColor());


                    separatorHolder.eventListEntry.setPadding(0, 0, 0, (int) Utils.convertDpToPixel(14));
                } else if ((mSearchString != null && !mSearchString.isEmpty())
                        && position != 0 && (currentEventData.mDay.getDay_date().equals(mEventDataList.get(position - 1).mDay.getDay_date()))) {
                    separatorHolder.searchLabelDate.setVisibility(View.GONE);

                    separatorHolder.eventListEntry.setPadding(0, (int) Utils.convertDpToPixel(14), 0, (int) Utils.convertDpToPixel(14));
                } else {
                    separatorHolder.searchLabelDate.setVisibility(View.GONE);
                }

                // Same first-row padding rule as for session and jump rows.
                if (position == 0 && mDayPadding) {
                    separatorHolder.eventListEntry.findViewById(R.id.daySelectionPadding).setVisibility(View.VISIBLE);
                    separatorHolder.eventListEntry.findViewById(R.id.daySelectionPadding).setBackgroundColor(mColors.getBackgroundColor());
                } else {
                    separatorHolder.eventListEntry.findViewById(R.id.daySelectionPadding).setVisibility(View.GONE);
                }

                // The event's own showTime flag decides whether a time is shown. With an end time
                // the text is start and end joined by " - ".
                if (currentEventData.mEvent.getShowTime()) {
                    separatorHolder.time.setVisibility(View.VISIBLE);

                    if (Utils.hasContent(currentEventData.mEndTime)) {
                        String startTime = Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time);
                        String endTime = Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time);
                        separatorHolder.time.setText(startTime + " - " + endTime);
                    } else {
                        separatorHolder.time.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    }
                    separatorHolder.time.setTypeface(TypeFaces.mBold);
                    separatorHolder.time.setTextColor(mColors.getLighterFontColor());
                } else {
                    separatorHolder.time.setVisibility(View.GONE);
                }


                separatorHolder.name.setText(Utils.prepareContent(currentEventData.mEvent.getName()));
                separatorHolder.name.setTypeface(TypeFaces.mBold);



                // The accessibility text puts the divider label before the name, so screen readers
                // announce the row as a section divider.
                separatorHolder.name.setContentDescription(L.get(LKey.GENERAL_LBL_MENU_DIVIDER) + ": " + Utils.prepareContent(currentEventData.mEvent.getName()));
                separatorHolder.name.setTextColor(mColors.getLighterFontColor());
                checkAndColorSearchTerm(separatorHolder.name, currentEventData.mEvent.getName(), mSearchString);

                // Separators are not clickable. Clearing the listener also removes any handler set
                // in an earlier bind.
                separatorHolder.eventListEntry.setOnClickListener(null);

                // The last row gets the 110dp bottom margin and every other row gets 0, the same
                // rule as for sub-sessions.
                if (mEventDataList.size() - 1 == position) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) separatorHolder.eventListEntry.getLayoutParams();
                    layoutParams.bottomMargin = (int) Utils.convertDpToPixel(110);
                } else {
                    ((RecyclerView.LayoutParams) separatorHolder.eventListEntry.getLayoutParams()).bottomMargin = 0;
                }

                break;

            case JUMP_TO_CURRENT:
                JumpToCurrentViewHolder jumpViewHolder = (JumpToCurrentViewHolder) holder;
                jumpViewHolder.headline.setText(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING));
                // The target is worked out when the row is clicked, from the list shown at that
                // moment. TopScroller is set to the target position and handed to the layout
                // manager. A result of -1 leaves the list where it is.
                jumpViewHolder.baseLayout.setOnClickListener(view -> {
                    if (mRecyclerView != null) {
                        // Finds and scrolls to current event.
                        final int pos = getCurrentlyRunningEventPosition(mEventDataList);
                        if (pos != -1) {
                            TopScroller scroller = new TopScroller(Main.getContext());
                            scroller.setTargetPosition(pos);
                            mRecyclerView.getLayoutManager().startSmoothScroll(scroller);
                        }
                    }
                });
                // The jump row hides its padding unless it is at position 0 and mDayPadding is
                // set.
                if (position == 0 && mDayPadding) {
                    jumpViewHolder.daySelectionPadding.setVisibility(View.VISIBLE);
                    jumpViewHolder.daySelectionPadding.setBackgroundColor(mColors.getBackgroundColor());
                } else {
                    jumpViewHolder.daySelectionPadding.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Checks whether an event to be shown is currently running and returns that position.
     * Otherwise, it returns the position of the first upcoming event that follows a past one, or -1.
     *
     * @param eventDataList full list of events of the selected day
     * @return event position, as stated above.
     */
    private int getCurrentlyRunningEventPosition(List<EventData> eventDataList) {
        int runningPos = -1;
        int listSize = eventDataList.size();

        // First pass: the first running entry wins. Null entries, such as the create-appointment
        // row, are skipped.
        for (int i = 0; i < listSize; i++) {
            EventData item = eventDataList.get(i);
            if (item != null && item.isRunning()) {
                runningPos = i;
                break;
            }
        }

        if (runningPos == -1) {
            // Second pass, used only when nothing is running. It returns the first upcoming entry
            // that directly follows a past one. For example, with [null, jump, past A, past B,
            // upcoming C], i=3 finds B past and C upcoming, so the result is 4. The i < listSize -
            // 1 test stops the loop from reading past the end.
            for (int i = 0; i < listSize; i++) {
                EventData item = eventDataList.get(i);
                if (item != null && item.isPast() && i < listSize - 1) {
                    EventData nextItem = eventDataList.get(i + 1);
                    if (nextItem.isUpcoming()) {
                        runningPos = i + 1;
                        break;
                    }
                }
            }
        }

        return runningPos;
    }

    /**
     * True only when the list has more than two rows, row 0 is the null create-appointment row and
     * row 1 is the jump row. A list of exactly two rows returns false even if both are present.
     */
    private boolean isPlannerAndJumperShown(List<EventData> eventDataList) {
        if (eventDataList == null || eventDataList.size() <= 2) {
            return false;
        }
        if (eventDataList.get(0) == null
                && eventDataList.get(1).mEvent.getType().equals("jumpToCurrent")) {
            return true;
        }
        return false;
    }

    /**
     * When appointments are available, element 0 is dropped. subList returns a view backed by
     * mEventDataList, so it follows changes to that list until the field is reassigned.
     */
    public List<EventData> getCurrentlyDisplayingEventList() {
        if (scheduleContext.isAppointmentAvailable) {
            return mEventDataList.subList(1, mEventDataList.size());
        }
        return mEventDataList;
    }

    public List<AgendaFilterHelper.FilterData> getFilterList() {
        return mFilterList;
    }

    /**
     * A null list counts as empty, so the RecyclerView can ask for the count before any list is
     * loaded.
     */
    @Override
    public int getItemCount() {
        return mEventDataList == null ? 0 : mEventDataList.size();
    }

    protected void setComingFromListAttribute(EventDetailsFragment eventDetailsFragment) {
        eventDetailsFragment.setComingFromListTrue();
    }


    /**
     * Creates a new Filter on each call. Android's Filter runs performFiltering on a worker thread
     * and then publishResults on the main thread, so only publishResults touches the view.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A new list is always used for the results, so the later clear of mCachedList
                // cannot empty the list that is published.
                List<EventData> eventDataList = new ArrayList<>();

                // Every query, blank or not, first turns swipe off. Only a blank query below turns
                // it on again.
                mAllowSwipe = false;

                // The snapshot is taken once per search session, when the cache is empty. If
                // nothing is loaded yet, the day's events are queried with the current context.
                if (mCachedList.isEmpty()) {
                    if(mEventDataList == null || mEventDataList.size() == 0) {
                        mCachedList.addAll(BlockQueries.getInstance().getEventDataByDay(mCurrentDay, scheduleContext.isAppointmentAvailable, scheduleContext.areSubsessionsAvailable));
                    } else {
                        mCachedList.addAll(mEventDataList);
                    }
                }

                try {
                    // Runs the search task on the serial executor and waits for it with get(). The
                    // wait is on the filter's worker thread. If it fails, the stack trace is
                    // printed and the results stay empty, so the list shows no rows.
                    eventDataList.addAll(new SearchBlockAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, charSequence.toString()).get());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = eventDataList;

                // Stored before the cache is cleared. Rows bound after publishResults use it to
                // decide on headers and highlighting.
                mSearchString = String.valueOf(charSequence);

                // A query that is empty after trimming ends the search session. The cache is
                // cleared so the next search takes a fresh snapshot, and swiping is allowed again.
                // The cache is cleared only after the task returned it as the result, so the
                // cleared list must not be the one handed to publishResults. For that reason, the
                // result is copied into the new list eventDataList above.
                if (charSequence.toString().trim().length() == 0) {
                    mCachedList.clear();
                    mAllowSwipe = true;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mEventDataList = (List<EventData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Rebuilds mFilterList from the given chips, then adds room, planner, booking, the sub-session
     * exclusion marker and category chips from scheduleContext. It then loads the list by filter
     * or by day and ends with a full refresh. It overloads RecyclerView's notifyDataSetChanged
     * name and calls the no-argument version at the end.
     */
    public void notifyDataSetChanged(List<AgendaFilterHelper.FilterData> cmsFilterList) {
        mFilterList.clear();
        mFilterList.addAll(cmsFilterList);

        if (scheduleContext.room != null) {
            AgendaFilterHelper.FilterData roomFilterData = new AgendaFilterHelper.FilterData("\ue9f4", scheduleContext.room, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.ROOM);
            mFilterList.add(roomFilterData);
        }

        // Planner-only and booking-only chips are flagged with setCmsFilter(true), so they are
        // grouped with the chips passed in.
        if (scheduleContext.isPlannerOnly) {
            AgendaFilterHelper.FilterData myPlannerFilterData = new AgendaFilterHelper.FilterData("\uea0f", L.get(LKey.SCHEDULE_LBL_MY_PLANNER), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            myPlannerFilterData.setCmsFilter(true);
            mFilterList.add(myPlannerFilterData);
        }

        if (scheduleContext.isBookingOnly) {
            AgendaFilterHelper.FilterData bookingFilterData = new AgendaFilterHelper.FilterData("\ue9cb", L.get(LKey.SCHEDULE_LBL_BOOKING), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            bookingFilterData.setCmsFilter(true);
            mFilterList.add(bookingFilterData);
        }

        // Not a visible chip: it has no icon and colour 0. The name "excludeNonUserRelevantEvents"
        // tells the filter query to leave out sub-sessions.
        if (!scheduleContext.areSubsessionsAvailable) {
            AgendaFilterHelper.FilterData excludeNonUserRelevantEventsFilterData = new AgendaFilterHelper.FilterData(null, "excludeNonUserRelevantEvents", null, 0, AgendaFilterHelper.eType.GENERAL);
            mFilterList.add(excludeNonUserRelevantEventsFilterData);
        }

        boolean catFound = false;
        boolean uncatFound = false;
        if (scheduleContext.cats != null && scheduleContext.cats.size() > 0) {
            // Check whether 'Uncategorized' was set as filter and display that in the agenda filter view
            if (scheduleContext.cats.contains(0L)) {
                AgendaFilterHelper.FilterData uncategorizedFilterData = new AgendaFilterHelper.FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.CATEGORY);
                mFilterList.add(uncategorizedFilterData);
                uncatFound = true;
            }

            // Inside this branch the size test is always true, so catFound is simply the opposite
            // of uncatFound. The query uses it to tell real category filters from the
            // uncategorized chip.
            if ((scheduleContext.cats.size() > 0 && !uncatFound)) {
                catFound = true;
            }

            // Loads the selected categories by id, distinct, to get their names and colours for
            // the chips.
            List<BlockCategory> cats = DatabaseController.getDaoSession().getBlockCategoryDao().queryBuilder().where(BlockCategoryDao.Properties.Id.in(scheduleContext.cats)).distinct().list();
            // Categories from the context are added only when the passed-in chips contain no
            // CATEGORY entry, so categories are not listed twice. The check looks at
            // cmsFilterList, not mFilterList, because mFilterList may already hold the
            // uncategorized chip. When mFilterList is still empty, they are always added.
            if (mFilterList.size() > 0) {
                boolean categoriesAvailable = false;
                for (AgendaFilterHelper.FilterData filterData : cmsFilterList) {
                    if (filterData.getType().equals(AgendaFilterHelper.eType.CATEGORY)) {
                        categoriesAvailable = true;
                        break;
                    }
                }
                if (!categoriesAvailable) {
                    for (BlockCategory category : cats) {
                        AgendaFilterHelper.FilterData categoryFilterData = new AgendaFilterHelper.FilterData(null, category.getName(), category.getId(), Color.parseColor(category.getColor()), AgendaFilterHelper.eType.CATEGORY);
                        mFilterList.add(categoryFilterData);
                    }
                }
            } else {
                for (BlockCategory category : cats) {
                    AgendaFilterHelper.FilterData categoryFilterData = new AgendaFilterHelper.FilterData(null, category.getName(), category.getId(), Color.parseColor(category.getColor()), AgendaFilterHelper.eType.CATEGORY);
                    mFilterList.add(categoryFilterData);
                }
            }
        }

        // Any chip at all, including the exclusion marker, sends the load through
        // getEventDataByFilter. With no chips, the plain day query is used.
        if (mFilterList.size() > 0) {
            mEventDataList = BlockQueries.getInstance().getEventDataByFilter(mFilterList, mCurrentDay, scheduleContext.isAppointmentAvailable, catFound, scheduleContext.areSubsessionsAvailable);
        } else {
            mEventDataList = BlockQueries.getInstance().getEventDataByDay(mCurrentDay, scheduleContext.isAppointmentAvailable, scheduleContext.areSubsessionsAvailable);
        }

        notifyDataSetChanged();
    }

    /**
     * Every row kind reports the same swipe layout id to the swipe library.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    /**
     * Only the first match is highlighted, with a background span at 15% of the link colour. The
     * match is tested on the raw text, but the indices come from the prepared text. For example, a
     * title "Opening Keynote" and a query "key" give start 8 and end 11. If the prepared text no
     * longer contains the query, the index is -1 and only a warning is logged.
     */
    private void checkAndColorSearchTerm(TextView textView, String searchText, String searchString) {
        if (searchText.toLowerCase().contains(searchString.toLowerCase())) {
            CharSequence preparedSearchText = Utils.prepareContent(searchText);

            int startIndex = preparedSearchText.toString().toLowerCase().indexOf(mSearchString.toLowerCase());
            int endIndex = preparedSearchText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()) + mSearchString.length();

            if (startIndex == -1 || endIndex == -1) {
                Log.w(TAG, "Coloring background for search term didn't work, as one of the indices is -1 and therefore not valid.");
            } else {
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f));
                Spannable spanText = new SpannableString(preparedSearchText);
                spanText.setSpan(backgroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanText);
            }
        }
    }

    /**
     * Reads the stored day string with the input format for the date preference. "DMY" gives
     * German names in the form weekday, day number with a dot, then month. Any other value gives
     * English names in the form weekday, month, then day. German uses pattern d and English uses
     * dd, so the fifth of a month shows as 5 or 05.
     */
    public String getDateFormated (String input) {
        String dateFormat = mGlobalPreferences.getDateFormat();
        SimpleDateFormat formatOfInputDateString;
        SimpleDateFormat getDayNumberFormatSimpleDateFormat;
        SimpleDateFormat getMonthNameSimpleDateFormat;
        SimpleDateFormat getWeekDayNameSimpleDateFormat;

        if (dateFormat.equals("DMY")) {
            formatOfInputDateString = Format.DAY_FORMAT_DE;
            getDayNumberFormatSimpleDateFormat = Format.createSimpleDateFormat("d", Locale.GERMAN);
            getMonthNameSimpleDateFormat = Format.createSimpleDateFormat("MMMM", Locale.GERMAN);
            getWeekDayNameSimpleDateFormat = Format.createSimpleDateFormat("EEEE", Locale.GERMAN);
        } else {
            formatOfInputDateString = Format.DAY_FORMAT_EN;
            getDayNumberFormatSimpleDateFormat = Format.createSimpleDateFormat("dd", Locale.ENGLISH);
            getMonthNameSimpleDateFormat = Format.createSimpleDateFormat("MMMM", Locale.ENGLISH);
            getWeekDayNameSimpleDateFormat = Format.createSimpleDateFormat("EEEE", Locale.ENGLISH);
        }

        Date myDate = null;
        try {
            myDate = formatOfInputDateString.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String monthName = getMonthNameSimpleDateFormat.format(myDate);
        String weekDayName = getWeekDayNameSimpleDateFormat.format(myDate);
        String dayNumber = getDayNumberFormatSimpleDateFormat.format(myDate);

        if (dateFormat.equals("DMY")) {
            return weekDayName + ", " + dayNumber + ". " + monthName;
        } else {
            return weekDayName + ", " + monthName + " " + dayNumber;
        }
    }

    /**
     * Holds the views of the create-appointment row, looked up once per holder so binds do not
     * search the view tree.
     */
    class MyPlannerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout plannerLayout;
        MeaIcoMoonTextView addMyPlanerIcon;
        MeaRegularTextView addMyPlanerText;
        MeaRegularTextView addMyPlanerCross;
        RelativeLayout eventListEntry;
        View dayPadding;

        public MyPlannerViewHolder(View itemView) {
            super(itemView);

            plannerLayout = (RelativeLayout) itemView.findViewById(R.id.plannerLayout);
            addMyPlanerIcon = (MeaIcoMoonTextView) itemView.findViewById(R.id.addMyPlannerIcon);
            addMyPlanerText = (MeaRegularTextView) itemView.findViewById(R.id.addMyPlanner);
            addMyPlanerCross = (MeaRegularTextView) itemView.findViewById(R.id.addMyPlannerCross);
            eventListEntry = (RelativeLayout) itemView.findViewById(R.id.eventListEntryLayout);
            dayPadding = itemView.findViewById(R.id.daySelectionPadding);
        }
    }

    /**
     * Caches the views of a session row. swipeListener keeps the last listener added so the next
     * bind can remove it. view is the item root cast to LinearLayout, so item_event's root must be
     * a LinearLayout.
     */
    class SessionViewHolder extends RecyclerView.ViewHolder {
        TextView searchLabelDate;
        MeaRegularTextView startTime;
        View timeDivider;
        MeaRegularTextView endTime;
        MeaRegularTextView running;
        LinearLayout reminderLayout;
        ImageView reminderIcon;
        MeaRegularTextView reminderTime;
        MeaLinearLayout eventListItem;
        LinearLayout categoryLayout;
        MeaRegularTextView title;
        MeaRegularTextView speakers;
        LinearLayout roomLayout;
        MeaIcoMoonTextView roomIcon;
        MeaRegularTextView room;
        ImageView bookingIcon;
        LinearLayout view;
        SwipeLayout swipeLayout;
        LinearLayout contentLayout;
        View bottomLayout;
        FrameLayout reminderActionIconLayout;
        ImageView reminderActionIcon;
        FrameLayout myPlanerActionIconLayout;
        ImageView myPlanerActionIcon;
        FrameLayout bookingActionIconLayout;
        ImageView bookingActionIcon;
        SwipeLayout.SwipeListener swipeListener;

        public SessionViewHolder(View itemView) {
            super(itemView);

            searchLabelDate = (TextView) itemView.findViewById(R.id.searchLabelDate);
            startTime = (MeaRegularTextView) itemView.findViewById(R.id.startTime);
            timeDivider = itemView.findViewById(R.id.timeDivider);
            endTime = (MeaRegularTextView) itemView.findViewById(R.id.endTime);
            running = (MeaRegularTextView) itemView.findViewById(R.id.currentlyRunning);
            reminderLayout = (LinearLayout) itemView.findViewById(R.id.reminderLayout);
            reminderIcon = (ImageView) itemView.findViewById(R.id.reminderIcon);
            reminderTime = (MeaRegularTextView) itemView.findViewById(R.id.reminderTime);
            eventListItem = (MeaLinearLayout) itemView.findViewById(R.id.eventListItem);
            categoryLayout = (LinearLayout) itemView.findViewById(R.id.categoryLayout);
            title = (MeaRegularTextView) itemView.findViewById(R.id.eventTitle);
            speakers = (MeaRegularTextView) itemView.findViewById(R.id.eventSpeaker);
            roomLayout = (LinearLayout) itemView.findViewById(R.id.roomLayout);
            roomIcon = (MeaIcoMoonTextView) itemView.findViewById(R.id.roomIcon);
            room = (MeaRegularTextView) itemView.findViewById(R.id.eventRoom);
            bookingIcon = (ImageView) itemView.findViewById(R.id.bookingIcon);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            bottomLayout = itemView.findViewById(R.id.swipeActionLayout);

            reminderActionIconLayout = (FrameLayout) itemView.findViewById(R.id.reminderActionIconLayout);
            reminderActionIcon = (ImageView) itemView.findViewById(R.id.reminderActionIcon);
            myPlanerActionIconLayout = (FrameLayout) itemView.findViewById(R.id.myPlanerActionIconLayout);
            myPlanerActionIcon = (ImageView) itemView.findViewById(R.id.myPlanerActionIcon);
            bookingActionIconLayout = (FrameLayout) itemView.findViewById(R.id.bookingActionIconLayout);
            bookingActionIcon = (ImageView) itemView.findViewById(R.id.bookingActionIcon);

            this.view = (LinearLayout) itemView;
        }
    }

    /**
     * Caches the views of a sub-session row. Unlike the session holder it has no date header,
     * category strip or root view field.
     */
    class SubSessionViewHolder extends RecyclerView.ViewHolder {
        MeaRegularTextView startTime;
        View timeDivider;
        MeaRegularTextView endTime;
        LinearLayout reminderLayout;
        ImageView reminderIcon;
        MeaRegularTextView reminderTime;
        MeaLinearLayout eventListItem;
        MeaRegularTextView title;
        MeaRegularTextView running;
        MeaRegularTextView speakers;
        LinearLayout roomLayout;
        MeaIcoMoonTextView roomIcon;
        MeaRegularTextView room;
        ImageView bookingIcon;
        SwipeLayout swipeLayout;
        SwipeLayout.SwipeListener swipeListener;
        LinearLayout contentLayout;
        View bottomLayout;
        FrameLayout reminderActionIconLayout;
        ImageView reminderActionIcon;
        FrameLayout myPlanerActionIconLayout;
        ImageView myPlanerActionIcon;
        FrameLayout bookingActionIconLayout;
        ImageView bookingActionIcon;

        public SubSessionViewHolder(View itemView) {
            super(itemView);

            startTime = (MeaRegularTextView) itemView.findViewById(R.id.startTime);
            timeDivider = itemView.findViewById(R.id.timeDivider);
            endTime = (MeaRegularTextView) itemView.findViewById(R.id.endTime);
            reminderLayout = (LinearLayout) itemView.findViewById(R.id.reminderLayout);
            reminderIcon = (ImageView) itemView.findViewById(R.id.reminderIcon);
            reminderTime = (MeaRegularTextView) itemView.findViewById(R.id.reminderTime);
            eventListItem = (MeaLinearLayout) itemView.findViewById(R.id.eventListItem);
            title = (MeaRegularTextView) itemView.findViewById(R.id.eventTitle);
            running = (MeaRegularTextView) itemView.findViewById(R.id.currentlyRunning);
            speakers = (MeaRegularTextView) itemView.findViewById(R.id.eventSpeaker);
            roomLayout = (LinearLayout) itemView.findViewById(R.id.roomLayout);
            roomIcon = (MeaIcoMoonTextView) itemView.findViewById(R.id.roomIcon);
            room = (MeaRegularTextView) itemView.findViewById(R.id.eventRoom);
            bookingIcon = (ImageView) itemView.findViewById(R.id.bookingIcon);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            bottomLayout = itemView.findViewById(R.id.swipeActionLayout);


            reminderActionIconLayout = (FrameLayout) itemView.findViewById(R.id.reminderActionIconLayout);
            reminderActionIcon = (ImageView) itemView.findViewById(R.id.reminderActionIcon);
            myPlanerActionIconLayout = (FrameLayout) itemView.findViewById(R.id.myPlanerActionIconLayout);
            myPlanerActionIcon = (ImageView) itemView.findViewById(R.id.myPlanerActionIcon);
            bookingActionIconLayout = (FrameLayout) itemView.findViewById(R.id.bookingActionIconLayout);
            bookingActionIcon = (ImageView) itemView.findViewById(R.id.bookingActionIcon);
        }
    }

    /**
     * Caches the views of a separator row. eventListEntry is the row root that holds the padding,
     * click listener and bottom margin.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView searchLabelDate;
        MeaRegularTextView time;
        MeaRegularTextView name;
        MeaLinearLayout eventListEntry;

        public SeparatorViewHolder(View itemView) {
            super(itemView);

            searchLabelDate = (TextView) itemView.findViewById(R.id.searchLabelDate);
            time = (MeaRegularTextView) itemView.findViewById(R.id.separatorTime);
            name = (MeaRegularTextView) itemView.findViewById(R.id.separatorName);
            eventListEntry = (MeaLinearLayout) itemView.findViewById(R.id.eventListEntryLayout);
        }
    }

    /**
     * Caches the views of the jump row: the clickable base layout, the day padding strip and the
     * headline.
     */
    class JumpToCurrentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout baseLayout;
        View daySelectionPadding;
        MeaRegularTextView headline;

        public JumpToCurrentViewHolder(View itemView) {
            super(itemView);

            baseLayout = (LinearLayout) itemView.findViewById(R.id.eventJumpLayout);
            daySelectionPadding = itemView.findViewById(R.id.daySelectionPadding);
            headline = (MeaRegularTextView) itemView.findViewById(R.id.eventJumpHeadline);
        }
    }

    /**
     * Runs the actual search. performFiltering calls it on the serial executor and blocks until it
     * finishes.
     */
    public class SearchBlockAsyncTask extends AsyncTask<String, Void, List<EventData>> {

        @Override
        protected List<EventData> doInBackground(String... blockName) {
            // A non-blank query turns day padding off and searches blocks with the context's
            // categories and the planner-only and booking-only flags, without mCurrentDay. A blank
            // query turns day padding on and returns the mCachedList instance itself, which is why
            // performFiltering copies the result before clearing the cache.
            if (blockName[0].trim().length() != 0) {
                setDayPadding(false);
                return BlockQueries.getInstance().getBlocksBySearch(blockName[0], scheduleContext.cats, scheduleContext.isPlannerOnly, scheduleContext.isBookingOnly);
            } else {
                setDayPadding(true);
                return mCachedList;
            }
        }
    }
}
