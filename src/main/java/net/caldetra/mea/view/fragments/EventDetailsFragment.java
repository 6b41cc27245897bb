/*
 * Shows the detail screen for one scheduled block of an event. It covers time and room,
 * categories, reminder, planner, booking and note actions, and interaction buttons for questions,
 * votings, idea walls and quizzes. Below those come the description, files, notes, feedback,
 * speakers and subsessions. Entities are loaded by id in the two-argument constructor, or from
 * saved ids in onActivityCreated after recreation. When block and event were both found, onStart
 * builds every section in a fixed order. Phones show description, files and notes as tabs; tablets
 * spread all sections over two columns balanced by height. Note edits and deletions, and quiz
 * retries, come back through dismiss listeners and the shared notification controller.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.QuizController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.database.customQueries.EventRatingQueries;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.database.customQueries.QuizQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.helper.SurveyHelper;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventRating;
import net.caldetra.mea.model.greenDao.EventsHaveQuiz;
import net.caldetra.mea.model.greenDao.EventsHaveQuizDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.EventsHaveWalls;
import net.caldetra.mea.model.greenDao.EventsHaveWallsDao;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.model.refac.quiz.QuizResponse;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.BookingDialogHelper;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.NoteExporter;
import net.caldetra.mea.util.ReminderDialogHelper;
import net.caldetra.mea.util.SubSessionHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.SpeakerComparator;
import net.caldetra.mea.util.exporter.EventExporter;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.CustomRatingBar;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularExpandableTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Implements the notification button callbacks so the retry button of the internet error notice
 * can resend a failed quiz request. The fragment is registered with the controller in onCreateView
 * and removed in onDestroyView. It is also removed while a quiz modal is open.
 */
public class EventDetailsFragment extends MeaFragment implements INotification.INotificationButton {
    private static final String TAG = "EventDetailsFragment";
    private View mLayout;
    private Block mParentBlock = null;
    private Event mParentEvent = null;
    /**
     * Every block that belongs to this event, ordered by its start timestamp. It is loaded in the
     * constructor and loaded again in onActivityCreated from the saved event id.
     */
    List<Block> mBlocksWithSameEvent = new ArrayList<>();
    /**
     * Voting links of this event, ordered by voting position. Their count decides whether the
     * voting button shows at all, whether it shows a counter, and whether a tap opens one survey
     * or the picker list.
     */
    private List<EventsHaveVotings> mListEventsHaveVotings = new ArrayList<>();
    /**
     * Idea wall links ordered by position. A single entry is opened directly from the button; two
     * or more open the picker list built in addInteractionDetail.
     */
    private List<EventsHaveWalls> mListEventsHaveWalls = new ArrayList<>();
    /**
     * Quiz entities resolved from the event's quiz link rows. The list stays empty when the event
     * has no such rows, which hides the quiz button.
     */
    private List<Quiz> mListEventsHaveQuiz = new ArrayList<>();
    /**
     * Quiz whose request failed for lack of connection or with an error status. It is kept so
     * onPositiveButtonPressed can resend it, and cleared when the notice is declined.
     */
    private Quiz mQuiz = null;
    /**
     * Text of the phone tab label chosen last. Empty means addTabNavigation picks its default tab.
     * Note deletion and the note editor's dismissal reset it to empty.
     */
    private String mActiveTab = "";
    /**
     * These ids are final and set from resource ids, which lets them act as case labels in the
     * touch switch and in addInteractionDetail.
     */
    private final int mAskQuestionId = R.id.askQuestionButton;
    private final int mVotingButtonId = R.id.votingButton;
    private final int mWoiButtonId = R.id.woiButton;
    private final int mQuizButtonId = R.id.quizButton;
    /**
     * Id of the interaction button tapped last. addInteractionDetail reads it once the fade-out
     * animation with offset 0 ends, to decide which picker list to build.
     */
    private int mClickedDetail = 0;
    /**
     * Start offset of the last button fade-out in the current run. The animation whose offset
     * equals it hides the whole interaction bar when it ends.
     */
    private int mMaxOffset = 0;
    /**
     * Measured height of the event title, filled in by the title's layout listener. The scroll
     * listener switches the toolbar title once the scroll passes half of it.
     */
    private int mTitleHeight = 0;
    /**
     * Running heights of the two tablet columns, used by addLeftOrRight to pick the shorter
     * column. They are reset before a full tablet rebuild, or stale sums would push every section
     * into one column.
     */
    private int mLeftHeight = 0;
    private int mRightHeight = 0;
    private NotificationController mNotificationController;
    /**
     * Time state of the block, taken from Utils.isInTime. At most one of these flags is set; all
     * stay false when parsing fails or isInTime reports an error. Reminder and booking controls
     * and the live label depend on them.
     */
    private boolean isUpcoming = false;
    private boolean isPast = false;
    private boolean isRunning = false;
    /**
     * Dismiss listener for the ask-question fragment. It only removes the overlay and is created
     * in onStart.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Dismiss listener handed to every NoteFragment opened here. It is cleared in onPause and
     * onDestroyView, and made again in onStart and onResume.
     */
    private DialogInterface.OnDismissListener noteDismissListener;
    /**
     * Dimming layer added over the screen while a note editor is open. It holds the instance added
     * last, which removeOverlay takes out again.
     */
    private RelativeLayout overlay;

    /**
     * Id and entities of the shown event and block. All three stay unset when the fragment is
     * recreated through the no-argument constructor, until onActivityCreated restores them.
     */
    long mEventID;
    Event mEvent;
    Block mBlock;


    /**
     * Needed by the framework to recreate the fragment after process or configuration changes. In
     * that case every field is filled later in onActivityCreated from the saved ids.
     */
    public EventDetailsFragment() {
    }

    /**
     * Loads every entity and list the screen needs from the DAO session before any view exists, so
     * onStart only renders. The block may be missing; the related lists are still queried by event
     * id, and the timing step is skipped.
     */
    public EventDetailsFragment(long eventID, long blockID) {
        super();

        mEventID = eventID;
        mEvent = mDaoSession.getEventDao().load(mEventID);
        mBlock = mDaoSession.getBlockDao().load(blockID);
        // Blocks of the same event come in ascending StartUnix order, so the earliest occurrence
        // is first.
        mBlocksWithSameEvent = mDaoSession.getBlockDao().queryBuilder()
                .where(BlockDao.Properties.Event_id.eq(mEventID))
                .orderAsc(BlockDao.Properties.StartUnix)
                .list();
        mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                .where(EventsHaveVotingsDao.Properties.Event_id.eq(mEventID))
                .orderAsc(EventsHaveVotingsDao.Properties.Voting_position)
                .list();

        mListEventsHaveWalls = mDaoSession.getEventsHaveWallsDao().queryBuilder()
                .where(EventsHaveWallsDao.Properties.Event_id.eq(mEventID))
                .orderAsc(EventsHaveWallsDao.Properties.Position)
                .list();

        // The parent id is stored as text, and the literal "null" marks a block without a parent.
        // Any other value is parsed as a long to load the parent block and, through its event id,
        // the parent event shown in the parent session label.
        if (mBlock != null && !mBlock.getParent_id().equals("null")) {
            mParentBlock = mDaoSession.getBlockDao().load(Long.valueOf(mBlock.getParent_id()));
            mParentEvent = mDaoSession.getEventDao().load(mParentBlock.getEvent_id());
        }

        // Quiz links come as rows holding quiz ids in position order. They are turned into one id
        // list so QuizQueries can load all the quizzes in a single call.
        List<EventsHaveQuiz> eventsHaveQuizList = mDaoSession.getEventsHaveQuizDao().queryBuilder()
                .where(EventsHaveQuizDao.Properties.Event_id.eq(mEventID))
                .orderAsc(EventsHaveQuizDao.Properties.Position)
                .list();

        //if List of EventsHaveQuiz is not empty, fetch Quiz-List by passing the ids of the quizzes
        //which belong to current event
        if (eventsHaveQuizList.size() > 0) {
            List<Long> quizIds = new ArrayList<>();
            for (EventsHaveQuiz quiz : eventsHaveQuizList) {
                quizIds.add(quiz.getQuiz_id());
            }
            mListEventsHaveQuiz = QuizQueries.getInstance().getQuizList(quizIds);
        }

        // Without a block there is no day or start time to classify. The flags stay false, and
        // onStart later routes to errorHandling.
        if (mBlock == null) {
            return;
        }

        try {
            // Joins the day date and the start time into one timestamp. A missing end time is
            // replaced with "24:00:00" on the same day, so an open-ended block counts as running
            // until the end of its day. Codes 0, 1 and 2 set exactly one flag; -1 only logs.
            switch (Utils.isInTime(Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getStart()),
                    !Utils.hasContent(mBlock.getEnd()) ? Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " 24:00:00") : Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getEnd()))) {
                case 0:  // PAST
                    isPast = true;
                    break;
                case 1:  // RUNNING
                    isRunning = true;
                    break;
                case 2:  // UPCOMING
                    isUpcoming = true;
                    break;
                case -1: // ERROR
                    Log.e(TAG, "error while isInTime from Utils");
                    break;
                default:
            }
        } catch (ParseException p) {
            p.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root must be a LinearLayout, because addOverlay and removeOverlay cast mLayout to
        // that type to add and remove the dimming layer.
        mLayout = inflater.inflate(R.layout.event_detail_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Uses the controller's big-mode instance and registers this fragment for its button
        // callbacks. That registration is how a retry press reaches onPositiveButtonPressed.
        mNotificationController = NotificationController.getBigModeInstance();
        mNotificationController.addNotificationButtonListener(this);
        return mLayout;
    }

    @Override
    public void onResume() {
        // onStart clears this flag while it builds the views. Setting it back here, after onStart,
        // lets the rating listener accept the next user change.
        validStateForRatingListenerToWork = true;
        // The listener is cleared in onPause, so a fragment that is only paused and resumed needs
        // a fresh one before the note editor can be opened again.
        if (noteDismissListener == null) {
            noteDismissListener = createNoteDismissListener();
        }
        super.onResume();
    }

    /**
     * Builds the listener used when the note editor closes. The order inside matters: the overlay
     * goes first, then the tab memory is cleared, so updateNoteViews picks the default tab for the
     * possibly changed note state.
     */
    private DialogInterface.OnDismissListener createNoteDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                removeOverlay();
                mActiveTab = "";
                updateNoteViews();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both entities must exist before any section can be built. A missing one hands control to
        // the inherited error handling, and nothing else is set up.
        if (mBlock == null || mEvent == null) {
            errorHandling();
            return;
        } else {

            // Keeps the rating listener from acting on rating callbacks raised while the views are
            // filled. onResume sets the flag back afterwards.
            validStateForRatingListenerToWork = false;

            // Used only for the ask-question fragment, which needs no view refresh after it
            // closes; it just lifts the overlay.
            onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    removeOverlay();
                }
            };

            // After the note editor closes, the overlay is removed, the tab memory is cleared and
            // the note-related views are rebuilt from refreshed data. This listener is set to null
            // in onPause and onDestroyView, and a new one is made in onStart and onResume.
            noteDismissListener = createNoteDismissListener();

            // The parent session row is shown only for sub-blocks. It reads "start - end | parent
            // event name", with both times converted to the time display format.
            TextView parentSessionLabel = (TextView) mLayout.findViewById(R.id.parentSessionLabel);
            MeaDivider divider = (MeaDivider) mLayout.findViewById(R.id.parentSessionDivider);
            if (mParentBlock != null) {
                parentSessionLabel.setText(Format.convert(mParentBlock.getStart(), Format.eDateTimeFormats.time) + " - "
                        + Format.convert(mParentBlock.getEnd(), Format.eDateTimeFormats.time) + " | " + mParentEvent.getName());
                parentSessionLabel.setTextColor(mColors.getCorporateLinkColor());
                parentSessionLabel.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                // Opens a new detail screen for the parent block and parent event through the
                // shared view controller.
                parentSessionLabel.setOnClickListener(view -> {
                    EventDetailsFragment eventDetailsFragment = new EventDetailsFragment(mParentEvent.getId(), mParentBlock.getId());
                    ViewController.getInstance().changeFragment(eventDetailsFragment, true, true);
                });
            } else {
                parentSessionLabel.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // The toolbar starts with the generic screen title. The scroll listener below swaps in
            // the event name once the title has scrolled half out of view.
            setTitle(L.get(LKey.ED_NAV_ITEM_TITLE));
            enableBackButton();
            enableRightMultiPurposeButton("", null);

            // Export is offered only when agenda export is on in the global preferences. The
            // runnable wraps the current day, block, event and planner flag in an EventData with
            // no search term.
            if(mGlobalPreferences.isAgendaExportEnabled()) {
                enableExport(new Runnable() {
                    @Override
                    public void run() {
                        EventExporter.export(mActivity, new EventData(mBlock.getDay(), mBlock, mEvent, mBlock.getInPlaner()) {
                            @Override
                            public String initSearchTerm() {
                                return null;
                            }
                        });
                    }
                });
            }


            // Column heights start from zero on every tablet build, because addLeftOrRight adds
            // each section's height to these running sums.
            if (Utils.isTablet(mActivity)) {
                mLeftHeight = 0;
                mRightHeight = 0;
            }

            // The order matters: addTabNavigation reads the visibility of the interaction
            // background that addInteractionBar has just set. Feedback, speakers and subsessions
            // come after the description, files and notes, so on tablets their column placement
            // follows those sections.
            addGeneralInformation();
            addActionBar();
            addInteractionBar();
            // Phones get the tab strip. Tablets get plain sections on a background-colored column
            // layout, spread over two columns.
            if (!Utils.isTablet(mActivity)) {
                addTabNavigation();
            } else {
                mLayout.findViewById(R.id.columnLayout).setBackgroundColor(mColors.getBackgroundColor());
                addViewFromTabNavigationOnTablet();
            }
            addFeedback();
            addSpeaker();
            addSubsessions();

            ScheduleFragment.setBackFromEventDetailsTrue(mBlock.getDay());

            // Title switching uses a scroll-changed listener on the scroll view's tree observer.
            // The isEventName flag keeps setTitle from running on every scroll step.
            final ScrollView scrollView = (ScrollView) mLayout.findViewById(R.id.eventDetailScrollView);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                private boolean isEventName = false;
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    // Example: a title 121 px high gives a threshold of 60 by integer division.
                    // Scrolling to 61 shows the event name, and scrolling back to 59 restores the
                    // generic title. At exactly 60 neither branch runs and the title stays as it
                    // is.
                    if(scrollY > mTitleHeight / 2 && isEventName != true) {
                        setTitle(mEvent.getName());
                        isEventName ^= true;
                    } else if(scrollY < mTitleHeight /2 && isEventName == true) {
                        setTitle(L.get(LKey.ED_NAV_ITEM_TITLE));
                        isEventName ^= true;
                    }
                }
            });
        }
    }

    /**
     * Fills the header: title, date, time with the optional live badge, room and category chips.
     * Empty room or category rows are hidden with their dividers.
     */
    private void addGeneralInformation() {
        MeaRegularTextView eventTitle = (MeaRegularTextView) mLayout.findViewById(R.id.eventTitle);
        // The title is tinted with the corporate color at 15 percent alpha when the block is in
        // the planner. The planner and booking actions repeat this tint when the state changes.
        eventTitle.setText(mBlock.getEvent().getName());

        if (mBlock.getInPlaner()) {
            eventTitle.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
        }

        // The height is only known after layout, so it is stored from the title's own layout
        // callback for the scroll threshold in onStart.
        eventTitle.setOnLayoutListener(new MeaRegularTextView.OnLayoutListener() {
            @Override
            public void onLayouted(TextView textView) {
                mTitleHeight = textView.getHeight();
            }
        });

        MeaIcoMoonTextView dateIcon = (MeaIcoMoonTextView) mLayout.findViewById(R.id.dateIcon);
        MeaRegularTextView dateLabel = (MeaRegularTextView) mLayout.findViewById(R.id.dateLabel);
        MeaRegularTextView dateText = (MeaRegularTextView) mLayout.findViewById(R.id.dateText);

        dateIcon.setTextColor(mColors.getFontColor());
        dateLabel.setText(L.get(LKey.ED_LBL_DATE));
        dateLabel.setTextColor(mColors.getFontColor());
        dateText.setTextColor(mColors.getFontColor());

        // The day date's input pattern follows the app's date format preference. DMY uses the
        // German day format with a "d.MMMM" output; every other value uses the English format with
        // a zero-padded "dd.MMMM" output. Weekday and month names come from the current app
        // language.
        SimpleDateFormat inputFormatter = Format.DAY_FORMAT_DE;
        SimpleDateFormat outputFormatter;
        String dateFormat = mGlobalPreferences.getDateFormat();
        Locale locale = new Locale(GlobalPreferences.getInstance().getCurrentLanguage());
        // The preference is compared to "DMY" exactly, so any other string, including unexpected
        // ones, takes the English branch.
        if (dateFormat.equals("DMY")) {
             outputFormatter = Format.createSimpleDateFormat("EEEE, d.MMMM yyyy", locale);
        } else {
            inputFormatter = Format.DAY_FORMAT_EN;
            outputFormatter = Format.createSimpleDateFormat("EEEE, dd.MMMM yyyy", locale);
        }


        // A day date that does not match the chosen input pattern leaves the date row with its
        // layout text and only prints the stack trace.
        try {
            Date date = inputFormatter.parse(mBlock.getDay().getDay_date());
            String formatedDate = outputFormatter.format(date);
            dateText.setText(formatedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        MeaIcoMoonTextView timeIcon = (MeaIcoMoonTextView) mLayout.findViewById(R.id.timeIcon);
        MeaRegularTextView timeLabel = (MeaRegularTextView) mLayout.findViewById(R.id.timeLabel);
        MeaRegularTextView timeText = (MeaRegularTextView) mLayout.findViewById(R.id.timeText);

        timeIcon.setTextColor(mColors.getFontColor());
        timeLabel.setText(L.get(LKey.ED_LBL_TIME));
        timeLabel.setTextColor(mColors.getFontColor());
        timeText.setTextColor(mColors.getFontColor());

        String timeStringToSet = "";

        // With an end time the row shows "start - end". Without one it shows the localized "from"
        // text, with %@ replaced by the start time.
        if (Utils.hasContent(mBlock.getEnd())) {

            String timeStart = Format.convert(mBlock.getStart(), Format.eDateTimeFormats.time);
            String timeEnd = Format.convert(mBlock.getEnd(), Format.eDateTimeFormats.time);
            timeStringToSet = timeStringToSet + timeStart + " - " + timeEnd;

            // The live badge is only checked when the block's day string equals today formatted
            // with DAY_FORMAT, so a block on another day never shows it.
            String currentDate = Format.DAY_FORMAT.format(new Date());
            // is current day?
            if (mBlock.getDay().getDay_date().equals(currentDate)) {
                SimpleDateFormat sdf = Format.createSimpleDateFormat("HH:mm");
                try {
                    // a time that cannot be parsed skips the live label
                    sdf.parse(mBlock.getStart());
                    sdf.parse(Format.createSimpleDateFormat("HH:mm").format(new Date()));
                    sdf.parse(mBlock.getEnd());

                    // isRunning comes from the constructor or onActivityCreated, not from the
                    // HH:mm parsing above. That parsing only decides whether this code is reached
                    // at all.
                    if (isRunning) {
                        MeaRegularTextView currentlyRunning = (MeaRegularTextView) mLayout.findViewById(R.id.currentlyRunning);
                        currentlyRunning.setText(L.get(LKey.SCHEDULE_LBL_LIVE));
                        currentlyRunning.setTypeface(TypeFaces.mBold);
                        currentlyRunning.setTextColor(mColors.getCorporateContrastColor());
                        // Tints the badge's background drawable with the corporate color through
                        // SRC_ATOP, which keeps the drawable's shape and replaces its color.
                        currentlyRunning.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                        currentlyRunning.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                }

            }
        } else {
            // Used for blocks without an end time; the localized template has its %@ placeholder
            // replaced by the converted start time.
            String timeFrom = L.get(LKey.EVENTS_LBL_TIME_FROM);
            timeFrom = timeFrom.replace("%@", Format.convert(mBlock.getStart(), Format.eDateTimeFormats.time));
            timeStringToSet = timeStringToSet + timeFrom;
        }
        timeText.setText(timeStringToSet);

        // An empty room string hides the whole room row. On phones the room divider is hidden too;
        // on tablets the shared divider is handled at the end of this method.
        if (!mBlock.getRoom().isEmpty()) {
            MeaIcoMoonTextView roomIcon = (MeaIcoMoonTextView) mLayout.findViewById(R.id.roomIcon);
            MeaRegularTextView roomLabel = (MeaRegularTextView) mLayout.findViewById(R.id.roomLabel);
            MeaRegularTextView roomText = (MeaRegularTextView) mLayout.findViewById(R.id.roomText);
            MeaIcoMoonTextView roomArrow = (MeaIcoMoonTextView) mLayout.findViewById(R.id.roomArrow);

            roomIcon.setTextColor(mColors.getFontColor());
            roomLabel.setText(L.get(LKey.ED_LBL_ROOM));
            roomLabel.setTextColor(mColors.getFontColor());
            roomText.setTextColor(mColors.getCorporateLinkColor());
            roomText.setText(mBlock.getRoom());
            roomArrow.setTextColor(mColors.getCorporateLinkColor());

            // Only a room with a link is tappable, and a tap goes through deep-link navigation.
            // Without a link the arrow is hidden and the room text falls back from link color to
            // font color.
            if (Utils.hasContent(mBlock.getRoomLink())) {
                mLayout.findViewById(R.id.roomLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewController.getInstance().deepLinkNavigation(mBlock.getRoomLink());
                    }
                });
            } else {
                // Hiding the arrow and using the plain font color shows that the room text cannot
                // be tapped.
                roomArrow.setVisibility(View.GONE);
                roomText.setTextColor(mColors.getFontColor());
            }
        } else {
            mLayout.findViewById(R.id.roomLayout).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.roomDivider).setVisibility(View.GONE);
            }
        }

        // The category count is read once and used for the loop, the empty case and the tablet
        // divider check below.
        final int categoryCount = mBlock.getHaveBlockCategory().size();
        if (categoryCount > 0) {
            MeaIcoMoonTextView categoryIcon = (MeaIcoMoonTextView) mLayout.findViewById(R.id.categoryIcon);
            MeaRegularTextView categoryLabel = (MeaRegularTextView) mLayout.findViewById(R.id.categoryLabel);
            FlowLayout categoryContainer = (FlowLayout) mLayout.findViewById(R.id.categoryContainer);
            // Clears chips from an earlier build, because onStart runs again each time the
            // fragment is started on an existing layout.
            categoryContainer.removeAllViews();

            categoryIcon.setTextColor(mColors.getFontColor());
            categoryLabel.setText(L.get(LKey.ED_LBL_CATEGORY));
            categoryLabel.setTextColor(mColors.getFontColor());

            for (int a = 0; a < categoryCount; a++) {
                final BlockHaveBlockCategory cat = mBlock.getHaveBlockCategory().get(a);


                View item = mActivity.getLayoutInflater().inflate(R.layout.item_event_detail_category, categoryContainer, false);
                View circle = item.findViewById(R.id.circle);
                MeaRegularTextView categoryName = (MeaRegularTextView) item.findViewById(R.id.categoryName);
                MeaIcoMoonTextView categoryArrow = (MeaIcoMoonTextView) item.findViewById(R.id.categoryArrow);

                // The dot takes the category's color string through Color.parseColor and is tinted
                // with SRC_ATOP.
                circle.getBackground().setColorFilter(Color.parseColor(cat.getBlockCategory().getColor()), PorterDuff.Mode.SRC_ATOP);

                categoryName.setText(cat.getBlockCategory().getName());
                categoryName.setTextColor(mColors.getCorporateLinkColor());
                categoryArrow.setTextColor(mColors.getCorporateLinkColor());

                // A chip tap opens a schedule screen filtered to this one category id. The
                // ScheduleFragment.ARGS flag in its arguments is set to true.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single-element id list is enough here; the schedule context takes the
                        // id list in its category slot and null for the other two list arguments.
                        List<Long> catIdList = new ArrayList<>();
                        catIdList.add(cat.getBlockCategory_id());

                        Bundle bundle = new Bundle();
                        bundle.putBoolean(ScheduleFragment.ARGS, true);
                        ScheduleFragment scheduleFragment = new ScheduleFragment();
                        scheduleFragment.setArguments(bundle);
                        scheduleFragment.setScheduleContext(
                                new ScheduleContext(
                                        true,
                                        true,
                                        true,
                                        false,
                                        false,
                                        true,
                                        null,
                                        catIdList,
                                        null
                                )
                        );

                        mViewController.changeFragment(scheduleFragment, true, true, false);

                    }
                });

                categoryContainer.addView(item);
            }
        } else if (categoryCount == 0) {
            mLayout.findViewById(R.id.categoryLayout).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.categoryDivider).setVisibility(View.GONE);
            }
        }

        // On tablets the general divider is dropped only when there is neither a room nor a
        // category, because then nothing would follow it.
        if (Utils.isTablet(mActivity) && mBlock.getRoom().isEmpty() && categoryCount == 0) {
            mLayout.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the action row with reminder, planner, booking and note. It runs from onStart and
     * again from updateNoteViews, so every visibility and label is set on each call. When all four
     * actions are hidden, the row and its top divider go away.
     */
    private void addActionBar() {
        final RelativeLayout layout = (RelativeLayout) mLayout.findViewById(R.id.reminderLayout);
        final ImageView reminderIcon = (ImageView) layout.findViewById(R.id.reminderIcon);
        final MeaRegularTextView reminderLabel = (MeaRegularTextView) layout.findViewById(R.id.reminderLabel);
        // The stored reminder for this block, or null when none is set. The callback below uses it
        // to pick the first label and icon.
        Reminder reminder = ReminderQueries.getInstance().getReminderForBlock(mBlock.getId());
        boolean shortenReminderLabel;

        // True when at least two of three features are on: planner, notes, and booking not
        // "disabled". Example: planner on, notes off, booking "contingent" matches the second
        // pair. Shorter labels then keep the reminder and note buttons compact when several
        // actions share the row.
        if ((mEvent.getPlanner() && mEvent.getNotes()) || (mEvent.getPlanner() && !mBlock.getBooking().equals("disabled")) || (mEvent.getNotes() && !mBlock.getBooking().equals("disabled")))
            shortenReminderLabel = true;
        else
            shortenReminderLabel = false;

        reminderLabel.setTextColor(mColors.getCorporateLinkColor());

        // Reminders only make sense before the block starts, and they need a logged-in user. Past,
        // running or unclassified blocks hide the button.
        if (isUpcoming && UserManager.INSTANCE.isLoggedIn()) {
            layout.setVisibility(View.VISIBLE);
            final boolean useShortReminder = shortenReminderLabel;
            // One callback draws both the initial state and every change returned by the reminder
            // dialog. A null reminder shows the add state; otherwise the label includes the
            // reminder's remind span in place of %@.
            final ReminderDialogHelper.ReminderHelperCb reminderHelperCb = new ReminderDialogHelper.ReminderHelperCb() {
                @Override
                public void onReminderUpdate(@Nullable Reminder reminder) {
                    // The short label is only used on phones. Tablets always get the long text,
                    // and the content description always uses the long text for screen readers.
                    if (reminder == null) {
                        String reminderLabelString;
                        if (useShortReminder && !Utils.isTablet(mActivity))
                            reminderLabelString = L.get(LKey.ED_BTN_REMINDER);
                        else
                            reminderLabelString = L.get(LKey.ED_BTN_REMINDER_LONG);
                        reminderLabel.setText(reminderLabelString);
                        reminderLabel.setContentDescription(L.get(LKey.ED_BTN_REMINDER_LONG));
                        Drawable drawable = getResources().getDrawable(R.drawable.reminder);
                        reminderIcon.setImageDrawable(drawable);
                    } else {
                        String reminderString;
                        // Example: a remind span of 15 turns a template such as "%@ min" into "15
                        // min". The short or long template is chosen by the same phone rule as
                        // above.
                        if (useShortReminder && !Utils.isTablet(mActivity))
                            reminderString = L.get(LKey.ED_BTN_REMINDER_ACTIVE).replace("%@", String.valueOf(reminder.getRemindSpan()));
                        else
                            reminderString = L.get(LKey.ED_BTN_REMINDER_ACTIVE_LONG).replace("%@", String.valueOf(reminder.getRemindSpan()));
                        reminderLabel.setText(reminderString);
                        reminderLabel.setContentDescription(L.get(LKey.ED_BTN_REMINDER) + ": " + reminderString);
                        Drawable drawable = getResources().getDrawable(R.drawable.reminder_filled);
                        reminderIcon.setImageDrawable(drawable);
                    }
                    reminderIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                }
            };

            // Called once by hand so the first render uses the same code path as later updates
            // from the dialog.
            reminderHelperCb.onReminderUpdate(reminder);

            // Each tap builds a new reminder dialog for this block. It reports back through the
            // same callback, which redraws label and icon.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReminderDialogHelper.createReminderDialog(mBlock.getId(), false, reminderHelperCb).show();
                }
            });

        } else {
            layout.setVisibility(View.GONE);
        }

        // The planner row exists only for events with the planner feature. The icon shows filled
        // or outline by the block's current planner flag, and the content description names the
        // action a tap would take.
        final RelativeLayout planerLayout = (RelativeLayout) mLayout.findViewById(R.id.myPlanerLayout);
        if (mEvent.getPlanner()) {
            final ImageView planerIcon = (ImageView) mLayout.findViewById(R.id.myPlanerIcon);
            final MeaRegularTextView planerLabel = (MeaRegularTextView) mLayout.findViewById(R.id.myPlanerLabel);

            planerIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            // These two cases only choose the icon and accessibility text; the visible label is
            // the same generic planner text in both.
            if (mBlock.getInPlaner()) {
                planerIcon.setImageResource(R.drawable.my_planner_filled);
                planerLabel.setContentDescription(L.get(LKey.ED_BTN_REMOVE_MY_PLANER));
            } else {
                planerIcon.setImageResource(R.drawable.my_planner);
                planerLabel.setContentDescription(L.get(LKey.ED_BTN_ADD_MY_PLANER));
            }
            planerLabel.setText(L.get(LKey.ED_BTN_TO_PLANNER));
            planerLabel.setTextColor(mColors.getCorporateLinkColor());

            final MeaRegularTextView eventTitle = (MeaRegularTextView) mLayout.findViewById(R.id.eventTitle);

            // Toggling asks UserDataHelper for the current planner state on each tap instead of
            // trusting the icon. Adding tints the title and fills the icon; removing resets both
            // and shows a short toast.
            planerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because the check runs per tap, a change made elsewhere, such as a booking
                    // marking the block as planned, is respected on the next tap.
                    if (!UserDataHelper.isInPlaner(mBlock)) {
                        UserDataHelper.addToSchedule(mBlock);
                        Toast.makeText(mActivity, L.get(LKey.PLANNER_MSG_ADDED), Toast.LENGTH_SHORT).show();
                        eventTitle.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                        planerIcon.setImageResource(R.drawable.my_planner_filled);
                    } else {
                        UserDataHelper.removeFromSchedule(mBlock);
                        Toast.makeText(mActivity, L.get(LKey.PLANNER_MSG_REMOVED), Toast.LENGTH_SHORT).show();
                        eventTitle.setBackgroundColor(mColors.getLighterBackgroundColor());
                        planerIcon.setImageResource(R.drawable.my_planner);
                    }
                }
            });

        } else {
            planerLayout.setVisibility(View.GONE);
        }

        // Booking needs a logged-in user, booking turned on in the preferences, and a block
        // booking value that is present and not "disabled". Each failing check hides the booking
        // button.
        final RelativeLayout bookingLayout = (RelativeLayout) mLayout.findViewById(R.id.bookingLayout);
        if (UserManager.INSTANCE.isLoggedIn()) {
            // Utils.hasContent runs before equals, so an empty or missing booking value never
            // reaches the string comparison.
            if (mGlobalPreferences.getBooking() && Utils.hasContent(mBlock.getBooking()) && !mBlock.getBooking().equals("disabled")) {
                // && binds tighter than ||, so this reads as: (contingent or unlimited, and
                // upcoming) or already booked. Example: a booked block that is running still
                // shows, so the user can see and change the booking; an unbooked running block
                // does not.
                if ((mBlock.getBooking().equals("contingent") || mBlock.getBooking().equals("unlimited")) && isUpcoming || mBlock.getIsBooked()) {
                    final ImageView bookingIcon = (ImageView) mLayout.findViewById(R.id.bookingIcon);
                    final MeaRegularTextView bookingLabel = (MeaRegularTextView) mLayout.findViewById(R.id.bookingLabel);

                    bookingIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                    if (mBlock.getIsBooked()) {
                        bookingIcon.setImageResource(R.drawable.booking_filled);
                        bookingLabel.setText(L.get(LKey.ED_BTN_BOOKED));
                    } else {
                        bookingIcon.setImageResource(R.drawable.booking);
                        bookingLabel.setText(L.get(LKey.ED_BTN_BOOKING));
                    }
                    bookingLabel.setTextColor(mColors.getCorporateLinkColor());

                    // The dialog reports the updated block. Booking also marks the block as
                    // planned, with tinted title and filled planner icon, when the planner feature
                    // is on. Cancelling reverses both.
                    BookingDialogHelper.BookingHelperCb callback = new BookingDialogHelper.BookingHelperCb() {
                        @Override
                        public void onBookingUpdate(@Nullable Block block) {
                            MeaRegularTextView eventTitle = (MeaRegularTextView) mLayout.findViewById(R.id.eventTitle);
                            ImageView planerIcon = (ImageView) mLayout.findViewById(R.id.myPlanerIcon);

                            // The title and planner icon are looked up again inside the callback,
                            // since this callback does not keep the views found earlier in
                            // addActionBar.
                            if (block.getIsBooked()) {
                                bookingIcon.setImageResource(R.drawable.booking_filled);
                                bookingLabel.setText(L.get(LKey.ED_BTN_BOOKED));
                                // Planner visuals and the in-memory block flag are only changed
                                // for events with the planner feature, matching the planner row's
                                // own visibility rule.
                                if (mEvent.getPlanner()) {
                                    eventTitle.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                                    planerIcon.setImageResource(R.drawable.my_planner_filled);
                                    mBlock.setInPlaner(true);
                                }
                            } else {
                                bookingIcon.setImageResource(R.drawable.booking);
                                bookingLabel.setText(L.get(LKey.ED_BTN_BOOKING));
                                if (mEvent.getPlanner()) {
                                    eventTitle.setBackgroundColor(mColors.getLighterBackgroundColor());
                                    planerIcon.setImageResource(R.drawable.my_planner);
                                    mBlock.setInPlaner(false);
                                }
                            }
                        }
                    };

                    bookingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BookingDialogHelper.createBookingDialog(mBlock.getId(), callback).show();
                        }
                    });

                } else {
                    bookingLayout.setVisibility(View.GONE);
                }
            } else {
                bookingLayout.setVisibility(View.GONE);
            }
        } else {
            bookingLayout.setVisibility(View.GONE);
        }

        // The note button switches between add and edit icons. Its label follows the same
        // shortening rule as the reminder, but without the tablet exception.
        final LinearLayout noticeLayout = (LinearLayout) mLayout.findViewById(R.id.noticeLayout);
        final ImageView noticeIcon = (ImageView) mLayout.findViewById(R.id.noticeIcon);
        final ImageView editNoticeIcon = (ImageView) mLayout.findViewById(R.id.editNoticeIcon);
        final MeaRegularTextView noticeLabel = (MeaRegularTextView) mLayout.findViewById(R.id.noticeLabel);

        // When shortened, both the add and edit states use the same short note text; otherwise the
        // edit state below replaces the add text.
        if (shortenReminderLabel)
            noticeLabel.setText(L.get(LKey.ED_BTN_NOTE));
        else
            noticeLabel.setText(L.get(LKey.ED_BTN_ADD_NOTE));
        noticeIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        editNoticeIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        noticeLabel.setTextColor(mColors.getCorporateLinkColor());
        // A note counts as present only when it exists and is not flagged deleted. Deleted notes
        // show the add state again.
        if (mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            if (shortenReminderLabel)
                noticeLabel.setText(L.get(LKey.ED_BTN_NOTE));
            else
                noticeLabel.setText(L.get(LKey.ED_BTN_EDIT_NOTE));
            editNoticeIcon.setVisibility(View.VISIBLE);
            noticeIcon.setVisibility(View.GONE);
        } else {
            editNoticeIcon.setVisibility(View.GONE);
            noticeIcon.setVisibility(View.VISIBLE);
        }

        // Opening the editor first dims the screen with the overlay. The shared
        // noteDismissListener then removes it and refreshes the note views when the editor closes.
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOverlay();
                NoteFragment noteFragment = new NoteFragment(mEvent.getId());
                noteFragment.setOnDismissListener(noteDismissListener);
                mViewController.addFragment(noteFragment, true, true, true);
            }
        });



        // The notes feature flag overrides everything above: labels and icons are set up even when
        // the row ends up hidden.
        if (!mEvent.getNotes()) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
        }


        // The row and its top divider are hidden only when all four actions are gone. A single
        // visible action keeps the row.
        if (noticeLayout.getVisibility() == View.GONE && planerLayout.getVisibility() == View.GONE && layout.getVisibility() == View.GONE && bookingLayout.getVisibility() == View.GONE) {
            mLayout.findViewById(R.id.eventActionBarLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.actionBarTopDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to four round interaction buttons. Question follows the event's question flag; the
     * others follow the sizes of the loaded lists. The shared background is hidden when none is
     * visible, which addTabNavigation later checks.
     */
    private void addInteractionBar() {
        mLayout.findViewById(R.id.interactionBackground).setBackgroundColor(mColors.getBackgroundColor());

        // Ask question
        RelativeLayout askQuestionLayout = (RelativeLayout) mLayout.findViewById(R.id.askQuestionButton);
        // The question button has no counter view, so null is passed with a list size of 0, and
        // the counter branch in colorRoundActionButton is skipped.
        if (mBlock.getEvent().getQuestion()) {
            colorRoundActionButton(askQuestionLayout, (MeaIcoMoonTextView) mLayout.findViewById(R.id.askQuestionIcon),
                    (MeaRegularTextView) mLayout.findViewById(R.id.askQuestionLabel),
                    null,
                    L.get(LKey.ED_BTN_ASK_QUESTION), 0);
        } else {
            askQuestionLayout.setVisibility(View.GONE);
        }

        // Votings
        RelativeLayout votingLayout = (RelativeLayout) mLayout.findViewById(R.id.votingButton);
        // Votings, walls and quizzes pass their list size, so the counter badge appears for two or
        // more entries.
        if (mListEventsHaveVotings.size() > 0) {
            colorRoundActionButton(votingLayout, (MeaIcoMoonTextView) mLayout.findViewById(R.id.votingIcon),
                    (MeaRegularTextView) mLayout.findViewById(R.id.votingLabel),
                    (MeaRegularTextView) mLayout.findViewById(R.id.votingCounter),
                    L.get(LKey.ED_BTN_SURVEY),
                    mListEventsHaveVotings.size());
        } else {
            votingLayout.setVisibility(View.GONE);
        }

        // Woi
        RelativeLayout woiLayout = (RelativeLayout) mLayout.findViewById(R.id.woiButton);
        // Same pattern as votings: the button is shown for any non-empty wall list.
        if (mListEventsHaveWalls.size() > 0) {
            colorRoundActionButton(woiLayout, (MeaIcoMoonTextView) mLayout.findViewById(R.id.woiIcon),
                    (MeaRegularTextView) mLayout.findViewById(R.id.woiLabel),
                    (MeaRegularTextView) mLayout.findViewById(R.id.woiCounter),
                    L.get(LKey.ED_BTN_WOI),
                    mListEventsHaveWalls.size());
        } else {
            woiLayout.setVisibility(View.GONE);
        }

        //Quiz
        RelativeLayout quizLayout = (RelativeLayout) mLayout.findViewById(R.id.quizButton);
        // Same pattern again; an event with quiz links whose quizzes could not be loaded ends up
        // with an empty list and no button.
        if (mListEventsHaveQuiz.size() > 0) {
            colorRoundActionButton(quizLayout, (MeaIcoMoonTextView) mLayout.findViewById(R.id.quizIcon),
                    (MeaRegularTextView) mLayout.findViewById(R.id.quizLabel),
                    (MeaRegularTextView) mLayout.findViewById(R.id.quizCounter),
                    L.get(LKey.ED_BTN_QUIZ),
                    mListEventsHaveQuiz.size());
        } else {
            quizLayout.setVisibility(View.GONE);
        }

        // When all four buttons are gone, the whole strip is hidden. addTabNavigation then shows
        // the replacement divider.
        if (askQuestionLayout.getVisibility() == View.GONE && votingLayout.getVisibility() == View.GONE && woiLayout.getVisibility() == View.GONE && quizLayout.getVisibility() == View.GONE) {
            mLayout.findViewById(R.id.interactionBackground).setVisibility(View.GONE);
        }
    }

    /**
     * Colors a round button's layered background by layer id, sets label and counter, and installs
     * touch handling. Single taps run the action, and the other touch events only animate a press.
     */
    private void colorRoundActionButton(RelativeLayout layout, MeaIcoMoonTextView icon, MeaRegularTextView label, MeaRegularTextView counter, String text, int listSize) {
        // The icon background must be a LayerDrawable holding three GradientDrawable layers with
        // these ids, or the casts fail. Two layers take the corporate color and the outer one the
        // background color.
        LayerDrawable layerDrawable = (LayerDrawable) icon.getBackground();
        GradientDrawable drawableCooperatePartB = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.cooperateBackground);
        GradientDrawable drawableCooperatePartA = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
        GradientDrawable drawableCooperatePartC = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.innerCooperateBackground);

        drawableCooperatePartB.setColor(mColors.getCorporateBackgroundColor());
        drawableCooperatePartC.setColor(mColors.getCorporateBackgroundColor());
        drawableCooperatePartA.setColor(mColors.getBackgroundColor());

        icon.setTextColor(mColors.getCorporateContrastColor());
        label.setTextColor(mColors.getLighterFontColor());

        label.setText(text);

        // The counter appears only for two or more entries. Example: three votings show "3"; one
        // voting shows no badge, and a tap opens it directly.
        if (listSize > 1 && counter != null) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(listSize));
            counter.setTextColor(mColors.getCorporateContrastColor());

            LayerDrawable layerDrawableCircle = (LayerDrawable) counter.getBackground();
            GradientDrawable drawableCooperatePartBCircle = (GradientDrawable) layerDrawableCircle.findDrawableByLayerId(R.id.cooperateBackground);
            GradientDrawable drawableCooperatePartACircle = (GradientDrawable) layerDrawableCircle.findDrawableByLayerId(R.id.contrastBackground);

            drawableCooperatePartBCircle.setColor(mColors.getBackgroundColor());
            drawableCooperatePartACircle.setColor(mColors.getCorporateBackgroundColor());
        }

        // Press feedback shrinks the button to 80 percent around its center in 100 ms and scales
        // it back on release. Fill-after keeps each end size between events.
        ScaleAnimation smaller = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        smaller.setDuration(100);
        smaller.setFillAfter(true);

        ScaleAnimation bigger = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bigger.setDuration(100);
        bigger.setFillAfter(true);

        // The gesture detector reports true only for a confirmed single tap-up, so the action runs
        // once per tap and not on down or move events.
        final GestureDetector gestureDetector = new GestureDetector(mActivity, new SingleTapConfirm());

        // The touch listener replaces a click listener, so pressing can be animated while taps
        // still open the related screen.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On a confirmed tap the button grows back right away, and the tapped id is stored
                // for addInteractionDetail before the action runs.
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    mClickedDetail = view.getId();
                    view.startAnimation(bigger);
                    // One entry opens its target directly. Two or more start the fade-out, and the
                    // picker list of that type appears at its end. The question button always
                    // opens the question fragment.
                    switch (view.getId()) {
                        case mAskQuestionId:
                            AskQuestionFragment askQuestionFragment = new AskQuestionFragment(mEventID);
                            askQuestionFragment.setOnDismissListener(onDismissListener);
                            mViewController.addFragment(askQuestionFragment, true, true, false);
                            break;
                        case mVotingButtonId:
                            // A single voting is opened only after SurveyHelper confirms the
                            // survey is available. An unavailable survey shows its message as a
                            // short toast, and an aborted retry does nothing.
                            if (mListEventsHaveVotings.size() == 1) {
                                SurveyHelper.checkSurveyAvailable(mListEventsHaveVotings.get(0).getSurveyId(), mListEventsHaveVotings.get(0).getEvent_id(), new SurveyHelper.AvailableCb() {
                                    @Override
                                    public void onSurveyAvailable() {
                                        mViewController.changeFragment(new SurveyFragment(mListEventsHaveVotings.get(0).getId(), ""), true, true);
                                    }

                                    @Override
                                    public void onSurveyUnavailable(String message) {
                                        Toast.makeText(Controller.getInstance().getCurrentApplication(), message, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onRetryAbort() {

                                    }
                                });
                            } else {
                                // With several votings the buttons fade out one after another, and
                                // the voting list is built when the first fade ends.
                                createInteractionFadeOutAnimation();
                            }
                            break;
                        case mWoiButtonId:
                            // The wall screen takes its id and the detail-screen navigation source
                            // through the bundle keys "woi_id" and "woi_nav".
                            if (mListEventsHaveWalls.size() == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("woi_id", mListEventsHaveWalls.get(0).getWallOfIdea_id());
                                bundle.putInt("woi_nav", Const.WOI_NAV_FROM_DETAIL);
                                WOIFragment woiFragment = new WOIFragment();
                                woiFragment.setArguments(bundle);
                                mViewController.changeFragment(woiFragment, true, true, false);
                            } else {
                                createInteractionFadeOutAnimation();
                            }
                            break;
                        case mQuizButtonId:
                            // A single quiz goes through handleQuizClick, which checks its start
                            // and end times before any network request.
                            if (mListEventsHaveQuiz.size() == 1) {
                                handleQuizClick(mListEventsHaveQuiz.get(0));
                            } else {
                                createInteractionFadeOutAnimation();
                            }
                            break;
                    }
                } else {
                    // Events that are not a confirmed tap only animate: down shrinks, up and
                    // cancel grow back.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.startAnimation(smaller);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.startAnimation(bigger);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.startAnimation(bigger);
                            break;
                    }
                }
                // Returning true consumes every event, which keeps the gesture detector receiving
                // the whole sequence from down to up.
                return true;
            }
        });
    }

    /**
     * Fades out each visible button in order, 100 ms apart. The first one started uses offset 0,
     * which later triggers the detail list, and mMaxOffset records the last offset so its end
     * hides the bar.
     */
    private void createInteractionFadeOutAnimation() {
        RelativeLayout askQuestionLayout = (RelativeLayout) mLayout.findViewById(R.id.askQuestionButton);
        RelativeLayout votingLayout = (RelativeLayout) mLayout.findViewById(R.id.votingButton);
        RelativeLayout woiLayout = (RelativeLayout) mLayout.findViewById(R.id.woiButton);
        RelativeLayout quizLayout = (RelativeLayout) mLayout.findViewById(R.id.quizButton);

        // The offset only grows after a visible button, so hidden buttons leave no gap in the
        // staggered timing.
        int offsetTime = 0;

        // Example: question, voting and wall visible with quiz hidden gives offsets 0, 100 and
        // 200, and offsetTime ends at 300.
        if (askQuestionLayout.getVisibility() == View.VISIBLE) {
            offsetTime = 0;
            askQuestionLayout.startAnimation(getAnimationWithOffset(offsetTime));
            offsetTime = offsetTime + 100;
        }

        if (votingLayout.getVisibility() == View.VISIBLE) {
            votingLayout.startAnimation(getAnimationWithOffset(offsetTime));
            offsetTime = offsetTime + 100;
        }

        if (woiLayout.getVisibility() == View.VISIBLE) {
            woiLayout.startAnimation(getAnimationWithOffset(offsetTime));
            offsetTime = offsetTime + 100;
        }

        if (quizLayout.getVisibility() == View.VISIBLE) {
            quizLayout.startAnimation(getAnimationWithOffset(offsetTime));
        }

        // The quiz branch does not add 100, so the last used offset is offsetTime when the quiz
        // shows and offsetTime minus 100 otherwise. From the example: quiz hidden gives max(0, 300
        // - 100) = 200. With no visible button the result is clamped to 0.
        mMaxOffset = quizLayout.getVisibility() == View.VISIBLE ? offsetTime : Math.max(0, offsetTime - 100);
    }

    /**
     * Builds one fade-out set for a button: it moves 150 px up and fades to transparent in 100 ms
     * after the given delay. Fill-after keeps the hidden end state. The listener tells forward
     * runs from reverse runs by the interpolator type.
     */
    private AnimationSet getAnimationWithOffset(final int offset) {
        AnimationSet animationSet = new AnimationSet(true);

        // TranslateAnimation with absolute values works in pixels, so the upward shift is the same
        // 150 px on every screen density.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -150.0f);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(offset);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(offset);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);

        // The same set is replayed in reverse by the close button after a ReverseInterpolator is
        // set, so its end callback must handle both directions.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Forward run: the button with offset 0 builds the detail list, and the button
                // with the last offset hides the bar. With a single visible button both happen in
                // one callback.
                if (!(animation.getInterpolator() instanceof Utils.ReverseInterpolator)) {
                    if (offset == 0) {
                        addInteractionDetail();
                    }

                    // INVISIBLE rather than GONE keeps the bar's space while the detail list is
                    // shown in its place.
                    if (offset == mMaxOffset) {
                        mLayout.findViewById(R.id.interactionBar).setVisibility(View.INVISIBLE);
                    }
                }

                // At the end of a reverse run the detail list is hidden again. Every reversed
                // button does this, so the result is the same whichever finishes last.
                if (animation.getInterpolator() instanceof Utils.ReverseInterpolator) {
                    mLayout.findViewById(R.id.interactionDetail).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animationSet;
    }

    /**
     * Fills the horizontal detail list for the type tapped last, with one row per entry, and sets
     * up the close icon that plays the button animations in reverse.
     */
    private void addInteractionDetail() {

        final MeaIcoMoonTextView closeIcon = (MeaIcoMoonTextView) mLayout.findViewById(R.id.closeIcon);
        HorizontalScrollView interactionDetail = (HorizontalScrollView) mLayout.findViewById(R.id.interactionDetail);
        final LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.detailItemContainer);
        // Rows from an earlier opening are removed first, since the same container is reused each
        // time the list opens.
        container.removeAllViews();

        interactionDetail.setVisibility(View.VISIBLE);

        // The switch runs on mClickedDetail, which the touch listener set before the fade-out
        // began.
        switch (mClickedDetail) {
            // The question button never starts the fade-out, so nothing is built for it and only
            // the close icon would show.
            case mAskQuestionId:
                break;
            case mVotingButtonId:

                // One row per voting, in the position order from the query. Each row checks survey
                // availability again when tapped, because availability may change while the list
                // is open.
                for (final EventsHaveVotings votings : mListEventsHaveVotings) {
                    View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_iteraction_item, container, false);
                    MeaIcoMoonTextView detailIcon = (MeaIcoMoonTextView) item.findViewById(R.id.detailIcon);
                    MeaRegularTextView detailName = (MeaRegularTextView) item.findViewById(R.id.detailName);
                    MeaRegularTextView openLabel = (MeaRegularTextView) item.findViewById(R.id.openLabel);

                    item.setBackgroundColor(mColors.getLighterBackgroundColor());
                    detailIcon.setText("\uea7a");
                    detailIcon.setTextColor(mColors.getCorporateLinkColor());
                    // A missing or empty voting name hides the name line instead of leaving an
                    // empty bold line.
                    String name = votings.getEvent_voting_name();
                    if (name != null && !name.isEmpty()) {
                        detailName.setTypeface(TypeFaces.mBold);
                        detailName.setText(name);
                        detailName.setTextColor(mColors.getFontColor());
                        detailName.setVisibility(View.VISIBLE);
                    } else {
                        detailName.setVisibility(View.GONE);
                    }
                    // The localized action text is shown only when it is not empty. Walls use the
                    // "open" text; votings and quizzes use "participate".
                    String openStr = L.get(LKey.ED_LBL_PARTICIPATE);
                    if (!openStr.isEmpty()) {
                        openLabel.setTypeface(TypeFaces.mBold);
                        openLabel.setText(openStr);
                        openLabel.setTextColor(mColors.getCorporateLinkColor());
                        openLabel.setVisibility(View.VISIBLE);
                    } else {
                        openLabel.setVisibility(View.GONE);
                    }

                    // Unlike the single-voting path, an unavailable survey here shows its message
                    // as a long toast with the activity as context.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SurveyHelper.checkSurveyAvailable(votings.getSurveyId(), votings.getEvent_id(), new SurveyHelper.AvailableCb() {
                                @Override
                                public void onSurveyAvailable() {
                                    mViewController.changeFragment(new SurveyFragment(votings.getId(), ""), true, true);
                                }

                                @Override
                                public void onSurveyUnavailable(String message) {
                                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetryAbort() {

                                }
                            });
                        }
                    });

                    container.addView(item);
                }
                break;
            case mWoiButtonId:
                // Wall rows open the wall screen with the same bundle keys as the single-wall
                // path.
                for (final EventsHaveWalls current : mListEventsHaveWalls) {
                    final View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_iteraction_item, container, false);
                    MeaIcoMoonTextView detailIcon = (MeaIcoMoonTextView) item.findViewById(R.id.detailIcon);
                    MeaRegularTextView detailName = (MeaRegularTextView) item.findViewById(R.id.detailName);
                    MeaRegularTextView openLabel = (MeaRegularTextView) item.findViewById(R.id.openLabel);

                    item.setBackgroundColor(mColors.getLighterBackgroundColor());
                    detailIcon.setText("\uea3e");
                    detailIcon.setTextColor(mColors.getCorporateLinkColor());
                    String name = current.getName();
                    if (name != null && !name.isEmpty()) {
                        detailName.setTypeface(TypeFaces.mBold);
                        detailName.setText(name);
                        detailName.setTextColor(mColors.getFontColor());
                        detailName.setVisibility(View.VISIBLE);
                    } else {
                        detailName.setVisibility(View.GONE);
                    }
                    String openStr = L.get(LKey.ED_LBL_OPEN);
                    if (!openStr.isEmpty()) {
                        openLabel.setTypeface(TypeFaces.mBold);
                        openLabel.setText(openStr);
                        openLabel.setTextColor(mColors.getCorporateLinkColor());
                        openLabel.setVisibility(View.VISIBLE);
                    } else {
                        openLabel.setVisibility(View.GONE);
                    }

                    // Each row keeps its own link entry through the final loop variable, so every
                    // click opens that row's wall id.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("woi_id", current.getWallOfIdea_id());
                            bundle.putInt("woi_nav", Const.WOI_NAV_FROM_DETAIL);
                            WOIFragment woiFragment = new WOIFragment();
                            woiFragment.setArguments(bundle);
                            mViewController.changeFragment(woiFragment, true, true, false);
                        }
                    });
                    container.addView(item);
                }

                break;
            case mQuizButtonId:
                // Quiz rows reuse the same row layout. The name comes from the quiz itself, not
                // from a link row.
                for (final Quiz quiz : mListEventsHaveQuiz) {
                    View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_iteraction_item, container, false);
                    MeaIcoMoonTextView detailIcon = (MeaIcoMoonTextView) item.findViewById(R.id.detailIcon);
                    MeaRegularTextView detailName = (MeaRegularTextView) item.findViewById(R.id.detailName);
                    MeaRegularTextView openLabel = (MeaRegularTextView) item.findViewById(R.id.openLabel);

                    item.setBackgroundColor(mColors.getLighterBackgroundColor());
                    detailIcon.setText("\ueb88");
                    detailIcon.setTextColor(mColors.getCorporateLinkColor());
                    String name = quiz.getName();
                    if (name != null && !name.isEmpty()) {
                        detailName.setTypeface(TypeFaces.mBold);
                        detailName.setText(name);
                        detailName.setTextColor(mColors.getFontColor());
                        detailName.setVisibility(View.VISIBLE);
                    } else {
                        detailName.setVisibility(View.GONE);
                    }
                    String openStr = L.get(LKey.ED_LBL_PARTICIPATE);
                    if (!openStr.isEmpty()) {
                        openLabel.setTypeface(TypeFaces.mBold);
                        openLabel.setText(openStr);
                        openLabel.setTextColor(mColors.getCorporateLinkColor());
                        openLabel.setVisibility(View.VISIBLE);
                    } else {
                        openLabel.setVisibility(View.GONE);
                    }

                    // The tap goes through the same time checks and network request as the
                    // single-quiz button.
                    item.setOnClickListener((View view) -> {

                        handleQuizClick(quiz);

                    });
                    container.addView(item);
                }
                break;
        }

        // The close icon is shown only now, after the list is built.
        closeIcon.setTextColor(mColors.getCorporateLinkColor());
        closeIcon.setVisibility(View.VISIBLE);

        // Closing replays each button's stored animation backwards and shows the bar again at
        // once. The detail list is hidden by the reverse runs' end callback in
        // getAnimationWithOffset.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout askQuestionLayout = (RelativeLayout) mLayout.findViewById(R.id.askQuestionButton);
                RelativeLayout votingLayout = (RelativeLayout) mLayout.findViewById(R.id.votingButton);
                RelativeLayout woiLayout = (RelativeLayout) mLayout.findViewById(R.id.woiButton);
                RelativeLayout quizLayout = (RelativeLayout) mLayout.findViewById(R.id.quizButton);

                // A button that ran a fade-out still holds that animation. Only those buttons are
                // reversed; hidden buttons never got one and are skipped.
                if (askQuestionLayout.getAnimation() != null) {
                    Animation animation = askQuestionLayout.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    askQuestionLayout.clearAnimation();
                    askQuestionLayout.startAnimation(animation);
                }

                if (votingLayout.getAnimation() != null) {
                    Animation animation = votingLayout.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    votingLayout.clearAnimation();
                    votingLayout.startAnimation(animation);
                }

                if (woiLayout.getAnimation() != null) {
                    Animation animation = woiLayout.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    woiLayout.clearAnimation();
                    woiLayout.startAnimation(animation);
                }

                if (quizLayout.getAnimation() != null) {
                    Animation animation = quizLayout.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    quizLayout.clearAnimation();
                    quizLayout.startAnimation(animation);
                }

                // The bar is made visible before the reverse animations finish, so the buttons
                // fade back in place instead of reappearing at once.
                view.setVisibility(View.GONE);
                mLayout.findViewById(R.id.interactionBar).setVisibility(View.VISIBLE);
                container.removeAllViews();
            }
        });
    }

    /**
     *
     * HANDLE QUIZ
     *
     */

    private void handleQuizClick(Quiz quiz) {
        // Checks run in order. A quiz that has not started shows the future notice. An unfinished
        // quiz past its end time shows the past notice. Anything else is requested, so finished
        // quizzes can still be opened to see results.
        if(!hasQuizStarted(quiz)) {
            Utils.showToastMessage
                    (L.get(LKey.ED_LBL_QUIZ_IN_FUTURE), mActivity);
        } else if (!quiz.getFinished() && isQuizInPast(quiz)) {
            Utils.showToastMessage
                    (L.get(LKey.ED_LBL_QUIZ_IN_PAST), mActivity);
        } else {
            // Example with times in seconds: now 1000, start 900, end 950. An unfinished quiz gets
            // the past notice, while a finished one is requested and opens the results screen.
            sendQuizRequest(quiz);
        }
    }


    /**
     * Times are compared in Unix seconds; the quiz end time is assumed to use the same unit,
     * matching the division by 1000.
     */
    private boolean isQuizInPast(Quiz quiz) {
        long timeStampCurrent = System.currentTimeMillis()/1000;

        return timeStampCurrent > quiz.getEndtime();
    }

    /**
     * The comparison is strict, so a quiz whose start equals the current second still counts as
     * not started.
     */
    private boolean hasQuizStarted(Quiz quiz) {
        long timeStampCurrent = System.currentTimeMillis()/1000;
        return timeStampCurrent > quiz.getStarttime();
    }

    /**
     * Requests the quiz from the server for the current convention. Success opens the quiz or its
     * results. An error status or no network keeps the quiz in mQuiz and shows a notice with a
     * retry button, which leads back here through onPositiveButtonPressed.
     */
    private void sendQuizRequest(final Quiz quiz) {
        final long quizID = quiz.getId();
        // Connectivity is checked first, so an offline device gets the retry notice without a
        // request that would fail.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also accepts a network that is still connecting, so the request
        // can still fail and reach the error callback.
        boolean connected = (netInfo != null && netInfo.isConnectedOrConnecting());
        if(connected) {
            // The response's finished flag decides between the results screen and the quiz screen
            // in startQuiz.
            QuizController.INSTANCE.fetchQuiz(mGlobalPreferences.getCurrentConventionString(), quizID, response -> {
                startQuiz(response, response.getFinished());
                return null;
            }, statusCode -> {
                // The status code is not inspected; every failure shows the same internet error
                // notice with retry, after the quiz is stored for the retry.
                mQuiz = quiz;
                mNotificationController
                        .setType(NotificationConst.eNotificationType.SYSTEM)
                        .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                        .setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR))
                        .setPositiveButtonText(L.get(LKey.GENERAL_BTN_RETRY));

                // The notice is configured through the controller's chained setters before show,
                // so its content comes from the values set just before.
                mNotificationController.show();

                return null;
            });
        } else {
            // The offline path stores the quiz and shows the same notice as a failed request, so
            // retry behaves the same in both cases.
            mQuiz = quiz;
            mNotificationController
                    .setType(NotificationConst.eNotificationType.SYSTEM)
                    .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                    .setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR))
                    .setPositiveButtonText(L.get(LKey.GENERAL_BTN_RETRY));

            mNotificationController.show();
        }
    }

    /**
     * Both quiz screens get the shared modal listener, which removes this fragment's notification
     * registration while the modal is open.
     */
    private void startQuiz(QuizResponse response, final boolean hasAlreadyFinished) {
        MeaFragment fragment;
        // A finished quiz opens its results; otherwise the quiz itself opens, both from the same
        // response.
        if (hasAlreadyFinished) {
            fragment = new QuizResultsFragment(response, mQuizModalListener);
        } else {
            fragment = new QuizFragment(response, mQuizModalListener);
        }

        // The quiz is added on top of this screen instead of replacing it, so closing the modal
        // returns to the event details.
        ViewController.getInstance().addFragment(fragment, true, true, true);
    }

    /**
     *
     * TAB NAVIGATION
     *
     */

    private void addTabNavigation() {
        // Builds the phone tab strip for description, files and notes with shared active and
        // inactive backgrounds. It picks a default tab, then restores the tab chosen last when its
        // label text still matches. It runs from onStart and from updateNoteViews.
        final MeaRegularTextView descriptionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.descriptionLabel);
        final MeaRegularExpandableTextView description = (MeaRegularExpandableTextView) mLayout.findViewById(R.id.descriptionValue);
        final RelativeLayout descriptionDetail = (RelativeLayout) mLayout.findViewById(R.id.descriptionDetail);

        // Documents are queried again on each call, so the file tab and count follow the current
        // database state.
        List<Document> files = DocumentQueries.getInstance().getDocumentsListByEventId(mEvent.getId());
        final MeaRegularTextView filesLabel = (MeaRegularTextView) mLayout.findViewById(R.id.filesLabel);
        final LinearLayout fileContainer = (LinearLayout) mLayout.findViewById(R.id.filesContainer);

        final MeaRegularTextView noticesLabel = (MeaRegularTextView) mLayout.findViewById(R.id.noticesLabel);
        final LinearLayout notesContainer = (LinearLayout) mLayout.findViewById(R.id.notesContainer);

        // An empty description string counts as no description: no tab and no dropdown.
        final boolean descriptionExists = !mBlock.getEvent().getDesc().isEmpty();
        final boolean filesExists = files.size() > 0;

        // The active tab shape uses the separator color for its first layer and the lighter
        // background for the second, so the chosen tab blends into the content below.
        final LayerDrawable activeShape = (LayerDrawable) getResources().getDrawable(R.drawable.tab_active);
        final GradientDrawable shape1Active = (GradientDrawable) activeShape.findDrawableByLayerId(R.id.mm_tab_active_1);
        shape1Active.setColor(mColors.getSeparatorColor());
        GradientDrawable shape2Active = (GradientDrawable) activeShape.findDrawableByLayerId(R.id.mm_tab_active_2);
        shape2Active.setColor(mColors.getLighterBackgroundColor());

        // The inactive shape uses the normal background color as its second layer, which sets the
        // unselected tabs apart from the content.
        final LayerDrawable inActiveShape = (LayerDrawable) getResources().getDrawable(R.drawable.tab_inactive);
        final GradientDrawable shape1InActive = (GradientDrawable) inActiveShape.findDrawableByLayerId(R.id.mm_tab_inactive_1);
        shape1InActive.setColor(mColors.getSeparatorColor());
        GradientDrawable shape2InActive = (GradientDrawable) inActiveShape.findDrawableByLayerId(R.id.mm_tab_inactive_2);
        shape2InActive.setColor(mColors.getBackgroundColor());

        // The description tab starts selected whenever it exists; the defaults at the end only
        // apply when it does not.
        if (descriptionExists) {
            descriptionDetail.setVisibility(View.VISIBLE);
            descriptionLabel.setText(L.get(LKey.ED_LBL_DESCRIPTION));
            descriptionLabel.setTextColor(mColors.getFontColor());
            descriptionLabel.disableColorChange();
            // Each tab's click shows its own content, hides the other two, moves the active
            // background and font color, and stores its label text in mActiveTab for the restore
            // after a rebuild.
            descriptionLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    descriptionDetail.setVisibility(View.VISIBLE);
                    fileContainer.setVisibility(View.GONE);
                    notesContainer.setVisibility(View.GONE);
                    descriptionLabel.setTextColor(mColors.getFontColor());
                    filesLabel.setTextColor(mColors.getLighterFontColor());
                    noticesLabel.setTextColor(mColors.getLighterFontColor());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionLabel.setBackground(activeShape);
                        filesLabel.setBackground(inActiveShape);
                        noticesLabel.setBackground(inActiveShape);
                    } else {
                        descriptionLabel.setBackgroundDrawable(activeShape);
                        filesLabel.setBackgroundDrawable(inActiveShape);
                        noticesLabel.setBackgroundDrawable(inActiveShape);
                    }
                    // The stored text is compared with the label texts when tabs are rebuilt, so a
                    // tab is remembered by its visible label rather than an index.
                    mActiveTab = (String) descriptionLabel.getText();
                }
            });

            // Backgrounds are set through setBackground on Jelly Bean and newer, and through the
            // older setBackgroundDrawable before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                descriptionLabel.setBackground(activeShape);
            } else {
                descriptionLabel.setBackgroundDrawable(activeShape);
            }

            // The more arrow and text belong to the dropdown that expands and collapses the
            // description in createDropdownAnimation.
            final ImageView moreArrow = (ImageView) mLayout.findViewById(R.id.moreArrow);
            final MeaRegularTextView moreText = (MeaRegularTextView) mLayout.findViewById(R.id.moreTV);

            // Links in the description open through LinkToWebView, which gets the event id and
            // convention id as labels.
            description.setText(Utils.prepareContent(mBlock.getEvent().getDesc()));
            description.setLinkTextColor(mColors.getCorporateLinkColor());
            description.setMovementMethod(new LinkToWebView(getFragmentManager(),
                    "Event: " + mEvent.getId(),
                    "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));

            // The line count is only known after layout. Descriptions under 8 lines lose the
            // "more" control and get a 16 dp bottom margin. The listener then removes itself, so
            // this runs once per build.
            description.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    if (description.getLineCount() < 8) {
                        mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout).setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) description.getLayoutParams();
                        params.bottomMargin = (int) Utils.convertDpToPixel(16);
                    }

                    view.removeOnLayoutChangeListener(this);
                }
            });


            moreArrow.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            moreText.setTextColor(mColors.getCorporateLinkColor());
            moreText.setText(L.get(LKey.PERSON_DETAIL_BTN_MORE));

            // The dropdown is only wired when a description exists, because the "more" control
            // belongs to it.
            createDropdownAnimation();
        } else {
            // Without a description both its tab and its content are hidden, and the defaults
            // below pick files or notes.
            descriptionLabel.setVisibility(View.GONE);
            descriptionDetail.setVisibility(View.GONE);
        }

        // File rows are cleared before the check, so a rebuild after all documents are gone leaves
        // no stale rows.
        fileContainer.removeAllViews();
        if (filesExists) {
            // The file tab label has its %@ placeholder replaced by the number of documents, which
            // makes the text depend on the count.
            filesLabel.setText(L.get(LKey.ED_LBL_FILES).replace("%@", String.valueOf(files.size())));
            filesLabel.setTextColor(mColors.getLighterFontColor());
            filesLabel.setBackgroundColor(mColors.getBackgroundColor());
            filesLabel.disableColorChange();
            // Selecting the file tab shows the file list and moves the active background to it.
            // Its label text, count included, becomes the remembered tab.
            filesLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    descriptionDetail.setVisibility(View.GONE);
                    fileContainer.setVisibility(View.VISIBLE);
                    notesContainer.setVisibility(View.GONE);
                    descriptionLabel.setTextColor(mColors.getLighterFontColor());
                    filesLabel.setTextColor(mColors.getFontColor());
                    noticesLabel.setTextColor(mColors.getLighterFontColor());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionLabel.setBackground(inActiveShape);
                        filesLabel.setBackground(activeShape);
                        noticesLabel.setBackground(inActiveShape);
                    } else {
                        descriptionLabel.setBackgroundDrawable(inActiveShape);
                        filesLabel.setBackgroundDrawable(activeShape);
                        noticesLabel.setBackgroundDrawable(inActiveShape);
                    }
                    mActiveTab = filesLabel.getText().toString();
                }
            });

            for (int a = 0; a < files.size(); a++) {
                final Document current = files.get(a);
                View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_file, fileContainer, false);
                MeaIcoMoonTextView fileIcon = (MeaIcoMoonTextView) item.findViewById(R.id.fileIcon);
                MeaRegularTextView fileName = (MeaRegularTextView) item.findViewById(R.id.fileName);
                MeaRegularTextView fileDetails = (MeaRegularTextView) item.findViewById(R.id.fileDetails);

                fileIcon.setText("\ue99d");
                fileIcon.setTextColor(mColors.getCorporateLinkColor());
                fileName.setTextColor(mColors.getFontColor());
                fileName.setTypeface(TypeFaces.mBold);
                fileName.setText(current.getDocument_name());
                fileDetails.setTextColor(mColors.getFontColor());

                // Sizes use decimal units. Example: 2,500,000 bytes gives 2.5 and shows "2.5 MB".
                // 450,000 bytes gives 0.45, which falls below 1 and shows round(450.0) = "450 KB".
                // The decimal separator follows the default locale, because String.format is
                // called without one.
                float size = current.getDocument_size() / 1000f / 1000f;  // convert from byte in MB
                // The timestamp is in seconds and is multiplied by 1000 for Date. It is formatted
                // with the origin date pattern and then converted to the display date format.
                if (size < 1) {
                    // size is below 1 MB
                    fileDetails.setText(Math.round(current.getDocument_size() / 1000f) + " KB - " +
                            Format.convert(net.caldetra.mea.constants.Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                } else {
                    // One decimal place is kept for sizes of 1 MB and more; smaller files show
                    // whole kilobytes.
                    fileDetails.setText(String.format("%.1f", size) + " MB - " +
                            Format.convert(net.caldetra.mea.constants.Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                }

                // The last row drops its divider so the list does not end with a separator line.
                if (a == files.size() - 1) {
                    item.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                // Each row opens the cached PDF screen for its document id, with an empty second
                // argument.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewController.changeFragment(CachedPdfFragment.newInstance(current.getId(), ""), true, true, false);
                    }
                });
                fileContainer.addView(item);
            }

            // The file tab starts inactive. It only becomes active through a click, a default
            // selection or a restore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                filesLabel.setBackground(inActiveShape);
            } else {
                filesLabel.setBackgroundDrawable(inActiveShape);
            }

        } else {
            // Without documents both the file tab and its list are hidden; the restore step can
            // still call its click, which has no listener then.
            filesLabel.setVisibility(View.GONE);
            fileContainer.setVisibility(View.GONE);
        }

        // The notes tab needs the notes feature, a note, and that note not flagged deleted. The
        // tablet path checks the same three conditions for the note container.
        if (mEvent.getNotes() && mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            noticesLabel.setVisibility(View.VISIBLE);
            noticesLabel.setText(L.get(LKey.ED_LBL_NOTES));
            noticesLabel.setTextColor(mColors.getLighterFontColor());
            noticesLabel.setBackgroundColor(mColors.getBackgroundColor());
            noticesLabel.disableColorChange();
            noticesLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notesContainer.setVisibility(View.VISIBLE);
                    descriptionDetail.setVisibility(View.GONE);
                    fileContainer.setVisibility(View.GONE);
                    descriptionLabel.setTextColor(mColors.getLighterFontColor());
                    filesLabel.setTextColor(mColors.getLighterFontColor());
                    noticesLabel.setTextColor(mColors.getFontColor());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionLabel.setBackground(inActiveShape);
                        filesLabel.setBackground(inActiveShape);
                        noticesLabel.setBackground(activeShape);
                    } else {
                        descriptionLabel.setBackgroundDrawable(inActiveShape);
                        filesLabel.setBackgroundDrawable(inActiveShape);
                        noticesLabel.setBackgroundDrawable(activeShape);
                    }
                    mActiveTab = (String) noticesLabel.getText();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                noticesLabel.setBackground(inActiveShape);
            } else {
                noticesLabel.setBackgroundDrawable(inActiveShape);
            }

            // The note card shows the event name, the formatted note time, edit, share and delete
            // icons, and the note text.
            final Note note = mEvent.getNote();
            // The event info header is made visible here, because it is only used together with an
            // existing note.
            mLayout.findViewById(R.id.eventInfoLayout).setVisibility(View.VISIBLE);

            TextView eventName = (TextView) notesContainer.findViewById(R.id.eventName);
            eventName.setText(mEvent.getName());
            eventName.setTextColor(mColors.getLighterFontColor());
            eventName.setTypeface(TypeFaces.mBold);

            String date;
            TextView noteDate = (TextView) notesContainer.findViewById(R.id.noteDate);

            // The note time is parsed with the origin date-time pattern. It is then shown as
            // weekday, day, month and year with a 24-hour time for DMY, or with a 12-hour time and
            // AM/PM marker for other formats.
            try {
                Locale locale = new Locale(GlobalPreferences.getInstance().getCurrentLanguage());
                if (GlobalPreferences.getInstance().getDateFormat().equals("DMY")) {
                    date = Format.createSimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm", locale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                } else {
                    date = Format.createSimpleDateFormat("EEEE, MMMM d. yyyy, h:mm a", locale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // If parsing fails, the exception message is shown in place of the date, so the
                // row is not left blank.
                date = e.getMessage();
            }
            noteDate.setText(date);
            noteDate.setTextColor(mColors.getLighterFontColor());

            MeaIcoMoonTextView editNote = (MeaIcoMoonTextView) notesContainer.findViewById(R.id.editNote);
            MeaIcoMoonTextView shareNote = (MeaIcoMoonTextView) notesContainer.findViewById(R.id.shareNote);
            MeaIcoMoonTextView deleteNote = (MeaIcoMoonTextView) notesContainer.findViewById(R.id.deleteNote);

            editNote.setTextColor(mColors.getCorporateLinkColor());
            shareNote.setTextColor(mColors.getCorporateLinkColor());
            deleteNote.setTextColor(mColors.getCorporateLinkColor());

            shareNote.setVisibility(View.VISIBLE);
            deleteNote.setVisibility(View.VISIBLE);
            editNote.setVisibility(View.VISIBLE);


            // Editing uses the same overlay and dismiss listener as the note button in the action
            // row, so both entry points refresh the views the same way.
            editNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOverlay();
                    NoteFragment noteFragment = new NoteFragment(mEvent.getId());
                    noteFragment.setOnDismissListener(noteDismissListener);
                    mViewController.addFragment(noteFragment, true, true, true);
                }
            });

            // Sharing passes the note captured when the card was built to the note exporter.
            shareNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoteExporter.INSTANCE.sendNote(note);
                }
            });

            // Deletion asks for confirmation in an alert built on the controller's current
            // activity; cancelling does nothing.
            deleteNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                    alert.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
                    alert.setMessage(L.get(LKey.ALERT_MSG_CONFIRM_DELETE))
                            .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // After deletion the user data is synced and the tab memory
                                    // cleared. updateNoteViews then rebuilds the action row and
                                    // tabs, so the note tab disappears and the note button returns
                                    // to its add state.
                                    NoteFragment.deleteNote(mEvent);
                                    UserDataController.INSTANCE.syncUserData();
                                    mActiveTab = "";
                                    updateNoteViews();
                                }
                            })
                            .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //Nothing should happen here..
                                }
                            });

                    AlertDialog alertToShow = alert.create();
                    alertToShow.show();
                }
            });

            // The note text goes through the same content preparation as the description before it
            // is shown.
            MeaRegularTextView noteContent = (MeaRegularTextView) mLayout.findViewById(R.id.noteContent);
            noteContent.setText(Utils.prepareContent(note.getText()));
            noteContent.setTextColor(mColors.getFontColor());
            noteContent.setVisibility(View.VISIBLE);

            mLayout.findViewById(R.id.noteContentDivider).setVisibility(View.VISIBLE);
        } else {
            noticesLabel.setVisibility(View.GONE);
            notesContainer.setVisibility(View.GONE);
        }

        // Notes become the default tab only when there is neither a description nor files but a
        // live note exists.
        if (!descriptionExists && !filesExists && mEvent.getNotes()
                && mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            noticesLabel.callOnClick();
        }

        // The condition holds whenever there is no description but there are files, whatever the
        // notes state. That selects files over notes when both exist without a description.
        if ((!descriptionExists && !mEvent.getNotes() && filesExists) || (!descriptionExists && filesExists)) {
            filesLabel.callOnClick();
        }

        // This reads the result of addInteractionBar. When the interaction strip is hidden, a
        // background-colored divider takes its place above the tabs.
        if (mLayout.findViewById(R.id.interactionBackground).getVisibility() == View.GONE) {
            mLayout.findViewById(R.id.noInteractionDivider).setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.noInteractionDivider).setBackgroundColor(mColors.getBackgroundColor());
        }

        // When no tab content exists at all, the description divider is hidden so no lone
        // separator is left.
        if (!descriptionExists && (!mEvent.getNotes() || mEvent.getNote() == null || mEvent.getNote().getDeleted()) && !filesExists) {
            mLayout.findViewById(R.id.desciptionDivider).setVisibility(View.GONE);
        }

        // configure last open tab
        if (!mActiveTab.isEmpty()) {
            // A description or notes label match restores that tab. Any other non-empty text falls
            // back to the file tab, which includes a file label whose count has changed since it
            // was stored.
            if (mActiveTab.equals(descriptionLabel.getText())) {
                descriptionLabel.callOnClick();
            } else if (mActiveTab.equals(noticesLabel.getText())) {
                noticesLabel.callOnClick();
            } else {
                filesLabel.callOnClick();
            }
        }
    }

    /**
     * Wires the "more" control so the description expands or collapses with a 300 ms arrow
     * rotation. After each change the scroll view moves to the top of the tab strip.
     */
    private void createDropdownAnimation() {


        // Smooth scrolling is enabled so the jump to the tab strip after a toggle is animated.
        final ScrollView scrollView = (ScrollView) mLayout.findViewById(R.id.eventDetailScrollView);
        scrollView.setSmoothScrollingEnabled(true);

        // The same view that addTabNavigation filled, read here as ExpandableTextView to use its
        // toggle and interpolator.
        final ExpandableTextView descTv = (ExpandableTextView) mLayout.findViewById(R.id.descriptionValue);
        AlphaAnimation mExpandAnimation;
        RotateAnimation mArrowOpening;
        AlphaAnimation mContractAnimation;
        RotateAnimation mArrowClosing;

        // The overshoot interpolator makes the text's expand and collapse briefly pass its target
        // height before settling.
        descTv.setInterpolator(new OvershootInterpolator());
        mExpandAnimation = new AlphaAnimation(0f, 1f);
        mExpandAnimation.setDuration(300);
        mExpandAnimation.setFillAfter(true);
        mContractAnimation = new AlphaAnimation(1f, 0f);
        mContractAnimation.setDuration(300);
        mContractAnimation.setFillAfter(true);
        // Rotations run around the arrow's center; opening turns it by -180 degrees and closing
        // back to 0. Fill-after keeps each end angle.
        mArrowOpening = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowClosing = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowOpening.setFillAfter(true);
        mArrowClosing.setFillAfter(true);
        mArrowOpening.setDuration(300);
        mArrowClosing.setDuration(300);
        // Expanding toggles the text when the rotation starts. The scroll and the switch to the
        // "less" text wait until the rotation ends, when the new height is in place.
        mArrowOpening.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The toggle starts together with the arrow so both changes run at the same time.
                descTv.toggle();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Scrolls to the tab strip's y position, so the top of the expanded description
                // stays in view.
                scrollView.smoothScrollTo(0, (int) mLayout.findViewById(R.id.tabNavigationLayout).getY());
                ((MeaRegularTextView) mLayout.findViewById(R.id.moreTV)).setText(L.get(LKey.PERSON_DETAIL_BTN_LESS));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Collapsing toggles, scrolls and switches back to the "more" text all at the start, so
        // the view jumps up while the text shrinks.
        mArrowClosing.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Collapsing shortens the content, which could leave the scroll position below it;
                // scrolling right away avoids that.
                descTv.toggle();

                scrollView.smoothScrollTo(0, (int) mLayout.findViewById(R.id.tabNavigationLayout).getY());
                ((MeaRegularTextView) mLayout.findViewById(R.id.moreTV)).setText(L.get(LKey.PERSON_DETAIL_BTN_MORE));
            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The expanded state lives in the click listener itself, so it starts collapsed again each
        // time this method runs during a rebuild.
        mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout).setOnClickListener(new View.OnClickListener() {
            // Flipped on each click before the matching arrow animation starts; the animation
            // listeners do the actual toggle.
            boolean descExpanded = false;

            @Override
            public void onClick(View view) {
                // Each click starts the rotation for the opposite of the current state, and that
                // rotation's listener toggles the text.
                if (descExpanded) {
                    descExpanded = false;

                    mLayout.findViewById(R.id.moreArrow).startAnimation(mArrowClosing);
                } else {
                    descExpanded = true;
                    mLayout.findViewById(R.id.moreArrow).startAnimation(mArrowOpening);
                }
            }
        });

    }


    @Override
    public String getName() {
        return null;
    }

    /**
     * Retry from the internet error notice. It resends the stored quiz and does nothing when no
     * failed request is pending.
     */
    @Override
    public void onPositiveButtonPressed() {
        // retry
        if (mQuiz != null) {
            sendQuizRequest(mQuiz);
        }
    }

    /**
     * Declining the notice drops the stored quiz, so a later positive press does not resend it.
     */
    @Override
    public void onNegativeButtonPressed() {
        mQuiz = null;
    }

    /**
     * Shows the rating section only for events with rating enabled. On tablets it is placed into a
     * column. The bar starts with the event's shared rating and then shows the user's own rating
     * when one exists.
     */
    private void addFeedback() {
        // When rating is off, both the label and the layout are hidden, and no listener is
        // installed.
        if (mBlock.getEvent().getEventrating()) {
            float rating;
            // A logged-in user's own stored rating is shown, with 0 meaning none. Logged-out users
            // see the event's user rating field instead.
            if (UserManager.INSTANCE.isLoggedIn()) {
                EventRatingQueries ratingQ = new EventRatingQueries();
                // A new query helper is made per call; the lookup is by the block's event id.
                EventRating eventRating = ratingQ.getUserEventRating(mBlock.getEvent_id());

                if (eventRating == null) {
                    rating = 0;
                } else {
                    rating = (float) eventRating.getRate();
                }
            } else {
                // The Float rating is unboxed here, so a missing value on the event would fail at
                // this point.
                rating = mBlock.getEvent().getUserRating();
            }

            MeaRegularTextView feedbackLabel = (MeaRegularTextView) mLayout.findViewById(R.id.feedbackLabel);
            CustomRatingBar ratingBar = (CustomRatingBar) mLayout.findViewById(R.id.eventRatingBar);
            final MeaRegularTextView ratingBarText = (MeaRegularTextView) mLayout.findViewById(R.id.ratingBarText);

            feedbackLabel.setText(L.get(LKey.ED_LBL_FEEDBACK));
            feedbackLabel.setTextColor(mColors.getLighterFontColor());
            feedbackLabel.setBackgroundColor(mColors.getBackgroundColor());

            ratingBar.setFilterColor(mColors.getCorporateLinkColor());
            // The bar first shows the event's rating cut to an int; a non-zero personal rating
            // replaces it below.
            ratingBar.setRating(mBlock.getEvent().getUserRating().intValue());
            ratingBarText.setTextColor(mColors.getLighterFontColor());

            // With no rating, the prompt text is shown. Otherwise the rating template has %@
            // replaced by the whole-number rating, and the bar is set to it.
            if (rating == 0) {
                ratingBarText.setText(L.get(LKey.ED_LBL_FEEDBACK_TEXT));
            } else {
                String feedback = L.get(LKey.ED_LBL_FEEDBACK_RATING);
                ratingBarText.setText(feedback.replace("%@", String.valueOf((int) rating)));
                // Example: a stored rating of 4.0 shows "4" in the text and four filled units on
                // the bar.
                ratingBar.setRating((int) rating);
            }


            ratingBar.setOnBarChangeListener(new RatingChangeListener(this, rating, ratingBarText));
            // Rating changes come through a custom bar listener. The guard flag makes sure only
            // user changes after a completed build are applied.
            ratingBar.setOnBarChangeListener(new CustomRatingBar.RatingBarListener() {
                @Override
                public void onRatingChange(int rating) {
                    // only the first callback after the views were (re)built applies the rating change
                    if (!validStateForRatingListenerToWork) {
                        return;
                    }

                    // The flag is cleared right away, so further callbacks are ignored until
                    // onResume or updateNoteViews sets it again.
                    validStateForRatingListenerToWork = false;

                    float newRating;

                    // A new event rating is the mean of the old value and the tapped one. A tap
                    // reported as 0 becomes 1. Example: old 4.0 and a tap of 2 give (4.0 + 2) / 2
                    // = 3.0.
                    if (rating == 0) {
                        newRating = 1;
                    } else {
                        newRating = (mBlock.getEvent().getUserRating() + rating) / 2;
                    }

                    // Logged-in users store their tapped value in the rating table. Logged-out
                    // users only change the in-memory event rating.
                    if (UserManager.INSTANCE.isLoggedIn()) {
                        EventRatingQueries ratingQ = new EventRatingQueries();
                        // An existing rating entry decides between the "added" and "saved" success
                        // messages; the write below is the same in both cases.
                        EventRating eventRating = ratingQ.getEventRatingForEventId(mBlock.getEvent_id());
                        String successMessage;

                        if (eventRating == null) {
                            successMessage = L.get(LKey.ED_MSG_FEEDBACK_ADDED);
                        } else {
                            successMessage = L.get(LKey.ED_MSG_FEEDBACK_SAVE);
                        }

                        // add/update rating in the database
                        EventRating eventRatingToDB = new EventRating((long) -1, rating, mEventID, -1);
                        // insertOrReplace both creates and updates, so no separate update path is
                        // needed.
                        ratingQ.insertOrReplace(eventRatingToDB);
                        // The event keeps the averaged value, while the text below shows the raw
                        // tapped rating.
                        mEvent.setUserRating(newRating);
                        Toast.makeText(mActivity, successMessage, Toast.LENGTH_SHORT).show();

                        // Shows the tapped whole number, for example "2" for the tap in the
                        // average example above.
                        ratingBarText.setText(L.get(LKey.ED_LBL_FEEDBACK_RATING).replace("%@", String.valueOf(rating)));
                    } else {
                        // update event after not logged in user gave rating at field feedback rating
                        mBlock.getEvent().setUserRating(newRating);

                        // Shows the averaged value cut to an int, so 3.5 displays as 3.
                        ratingBarText.setText(L.get(LKey.ED_LBL_FEEDBACK_RATING).replace("%@", String.valueOf((int) newRating)));

                    }
                }
            });

            // On tablets the rating block is shown and placed into whichever column is shorter
            // once it has been laid out.
            if (Utils.isTablet(mActivity)) {
                RelativeLayout layout = (RelativeLayout) mLayout.findViewById(R.id.feedbackDetail);
                mLayout.findViewById(R.id.feedbackDetail).setVisibility(View.VISIBLE);
                mLayout.findViewById(R.id.feedbackLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
                addLeftOrRight(layout);
            }

        } else {
            // Both label and layout are hidden, so neither phone nor tablet leaves an empty rating
            // area.
            mLayout.findViewById(R.id.feedbackLabel).setVisibility(View.GONE);
            mLayout.findViewById(R.id.feedbackLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Lists the speakers sorted by SpeakerComparator. Each row shows photo, title and name, and
     * optional organization and position from person meta fields. A row tap opens that person's
     * detail screen.
     */
    private void addSpeaker() {
        LinearLayout layout = (LinearLayout) mLayout.findViewById(R.id.speakerLayout);
        final MeaRegularTextView speakerLabel = (MeaRegularTextView) mLayout.findViewById(R.id.speakerLabel);
        speakerLabel.setTextColor(mColors.getLighterFontColor());
        speakerLabel.setBackgroundColor(mColors.getBackgroundColor());

        List<EventsHaveSpeakers> speakerList = mBlock.getEvent().getEventsHaveSpeakersList();
        // Sorting works in place on the list returned by the event, so the index used for the
        // last-row divider refers to this sorted order.
        Collections.sort(speakerList, new SpeakerComparator());
        // Earlier rows are removed because this method also runs on tablet rebuilds from
        // updateNoteViews.
        layout.removeAllViews();
        // One speaker gets the singular label, more get the plural. The count includes entries
        // that may be skipped below for missing names.
        if (speakerList.size() > 0) {
            if (speakerList.size() == 1) {
                speakerLabel.setText(L.get(LKey.ED_LBL_SPEAKER));
            } else {
                speakerLabel.setText(L.get(LKey.ED_LBL_SPEAKERS));
            }

            for (int a = 0; a < speakerList.size(); a++) {
                final Person speaker = speakerList.get(a).getPerson();

                // A speaker is skipped without a row when first name or last name is empty.
                if (!Utils.hasContent(speaker.getFirstname()) || !Utils.hasContent(speaker.getLastname())) {
                    continue;
                }

                final View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_speaker_event, layout, false);
                RoundedImageViewGlide image = (RoundedImageViewGlide) itemView.findViewById(net.caldetra.mea.cfg.R.id.image);
                MeaRegularTextView name = (MeaRegularTextView) itemView.findViewById(net.caldetra.mea.cfg.R.id.name);
                MeaRegularTextView organization = (MeaRegularTextView) itemView.findViewById(R.id.organization);
                MeaRegularTextView position = (MeaRegularTextView) itemView.findViewById(R.id.position);

                // Loads the thumbnail through Glide with a profile placeholder and no crossfade.
                MeaGlide.with(mActivity).load(speaker.getThumbnailPath())
                        .apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate())
                        .into(image);

                String speakerNameString = "";
                // An empty title adds nothing; otherwise it comes before the name with a space, as
                // in "Dr. Anna Muster".
                if (!speaker.getTitle().isEmpty()) {
                    speakerNameString += speaker.getTitle() + " ";
                }
                speakerNameString += speaker.getFirstname() + " " + speaker.getLastname();
                name.setText(speakerNameString);
                name.setTextColor(mColors.getFontColor());
                name.setTypeface(TypeFaces.mBold);

                String organizationValue = null;
                String positionValue = null;

                // check meta type for organisation and position
                PersonMetaFields metaOrg = null;
                PersonMetaFields metaPos = null;
                // The person list configuration of the current convention says which meta fields
                // hold organization and position. Without it neither line is shown.
                PersonListConfiguration personListConfiguration = MetaQueries.getInstance().getPersonListConfiguration(mGlobalPreferences.getCurrentConventionString());
                if (personListConfiguration != null) {
                    // The primary configured id is read as organization and the second as
                    // position; a null id skips that lookup.
                    if (personListConfiguration.getPrimaryId() != null) {
                        metaOrg = MetaQueries.getInstance().getPersonMetaField(speaker.getID(), personListConfiguration.getPrimaryId());
                    }

                    if (personListConfiguration.getSecondId() != null) {
                        metaPos = MetaQueries.getInstance().getPersonMetaField(speaker.getID(), personListConfiguration.getSecondId());
                    }
                }

                // A meta field whose value has no content counts as missing, so its line is hidden
                // rather than left empty.
                if (metaOrg != null) {
                    if (Utils.hasContent(metaOrg.getDataValue())) {
                        organizationValue = metaOrg.getDataValue();
                    }
                }

                if (metaPos != null) {
                    if (Utils.hasContent(metaPos.getDataValue())) {
                        positionValue = metaPos.getDataValue();
                    }
                }

                // Lines without a value are hidden by finding the view again on the row.
                if (organizationValue != null) {
                    organization.setText(organizationValue);
                    organization.setTextColor(mColors.getFontColor());
                } else {
                    itemView.findViewById(R.id.organization).setVisibility(View.GONE);
                }

                if (positionValue != null) {
                    position.setText(positionValue);
                    position.setTextColor(mColors.getFontColor());
                } else {
                    itemView.findViewById(R.id.position).setVisibility(View.GONE);
                }

                // The last speaker index hides the row divider, matched against the same event
                // list that was sorted above.
                if (a == mBlock.getEvent().getEventsHaveSpeakersList().size() - 1) {
                    itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each row captures its own speaker, so a tap opens the detail screen for
                        // that person's id.
                        mViewController.changeFragment(new PersonsDetailsFragment(speaker.getID()), true, true, false);
                    }
                });

                layout.addView(itemView);
            }
            // On tablets the speaker block is shown and placed into one of the columns after
            // layout.
            if (Utils.isTablet(mActivity)) {
                RelativeLayout speakerDetail = (RelativeLayout) mLayout.findViewById(R.id.speakerDetail);
                speakerDetail.setVisibility(View.VISIBLE);
                mLayout.findViewById(R.id.speakerLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
                addLeftOrRight(speakerDetail);
            }
        } else {
            // Without speakers the list and label are hidden; phones also hide the speaker
            // divider.
            layout.setVisibility(View.GONE);
            mLayout.findViewById(R.id.speakerLabel).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.speakerDivider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the child blocks of this block as subsessions. Each child is wrapped in EventData with
     * no search term, and SubSessionHelper builds the rows. Visibility then follows the number of
     * rows that helper added.
     */
    private void addSubsessions() {
        LinearLayout layout = (LinearLayout) mLayout.findViewById(R.id.subsessionLayout);
        final MeaRegularTextView subsessionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.subsessionLabel);
        subsessionLabel.setText(L.get(LKey.ED_LBL_SUBSESSION));
        subsessionLabel.setTextColor(mColors.getLighterFontColor());
        subsessionLabel.setBackgroundColor(mColors.getBackgroundColor());

        // Rows from an earlier build are removed before the helper adds the current children.
        layout.removeAllViews();

        // Children are looked up by this block's id through BlockQueries.
        List<Block> subSessions = BlockQueries.getInstance().getAllChildsForBlockId(mBlock.getId());
        List<EventData> subSessionEventData = new ArrayList<>();

        // Each wrapper takes the child's own day, event and planner flag, so the rows show the
        // child's data and not the parent's.
        for(Block b : subSessions) {
            subSessionEventData.add(new EventData(b.getDay(), b, b.getEvent(), b.getInPlaner()) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            });
        }
        // The helper gets the parent block id along with the data and the target layout.
        SubSessionHelper.generateSubSessionViewList(subSessionEventData, layout, mBlock.getId());

        // The decision uses the layout's child count after generation. A helper that adds nothing
        // for a non-empty list therefore still hides the section.
        if (layout.getChildCount() > 0) {
            if (Utils.isTablet(mActivity)) {
                RelativeLayout subsessionDetail = (RelativeLayout) mLayout.findViewById(R.id.subsessionDetail);
                subsessionDetail.setVisibility(View.VISIBLE);
                mLayout.findViewById(R.id.subsessionLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
                addLeftOrRight(subsessionDetail);
            }
        } else {
            // Phones also drop the subsession divider; tablets have no such divider to hide.
            layout.setVisibility(View.GONE);
            mLayout.findViewById(R.id.subsessionLabel).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.subsessionDivider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tablet version of the tab content. Description, files and note card are each filled as their
     * own block and placed into the two columns. No tabs are used and nothing is selected.
     */
    private void addViewFromTabNavigationOnTablet() {
        final MeaRegularTextView descriptionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.descriptionLabel);
        final MeaRegularTextView descriptionValue = (MeaRegularTextView) mLayout.findViewById(R.id.descriptionValue);
        final RelativeLayout descriptionDetail = (RelativeLayout) mLayout.findViewById(R.id.descriptionDetail);

        List<Document> files = DocumentQueries.getInstance().getDocumentsListByEventId(mEvent.getId());
        final MeaRegularTextView filesLabel = (MeaRegularTextView) mLayout.findViewById(R.id.filesLabel);
        final LinearLayout fileContainer = (LinearLayout) mLayout.findViewById(R.id.filesContainer);
        final RelativeLayout filesDetail = (RelativeLayout) mLayout.findViewById(R.id.filesDetail);

        final LinearLayout notesContainer = (LinearLayout) mLayout.findViewById(R.id.notesContainer);

        // The same existence rules as on phones: an empty description string or an empty document
        // list skips that block.
        boolean descriptionExists = !mBlock.getEvent().getDesc().isEmpty();
        boolean filesExists = files.size() > 0;

        // The description is placed into a column only when it exists; otherwise its block keeps
        // its layout visibility.
        if (descriptionExists) {
            descriptionLabel.setText(L.get(LKey.ED_LBL_DESCRIPTION));
            descriptionLabel.setTextColor(mColors.getLighterFontColor());

            descriptionValue.setText(Utils.prepareContent(mBlock.getEvent().getDesc()));
            descriptionValue.setBackgroundColor(mColors.getLighterBackgroundColor());
            descriptionValue.setLinkTextColor(mColors.getCorporateLinkColor());
            descriptionValue.setMovementMethod(new LinkToWebView(getFragmentManager(), "Event: " + mEvent.getId(),
                    "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));

            descriptionDetail.setVisibility(View.VISIBLE);
            // Placement happens after layout, when the block's height is known.
            addLeftOrRight(descriptionDetail);
        }

        // File rows are built the same way as on phones, with the same size units and date format,
        // inside their own column block.
        if (filesExists) {
            filesLabel.setText(L.get(LKey.ED_LBL_FILES).replace("%@", String.valueOf(files.size())));
            filesLabel.setTextColor(mColors.getLighterFontColor());
            filesLabel.setBackgroundColor(mColors.getBackgroundColor());

            fileContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
            fileContainer.removeAllViews();

            for (int a = 0; a < files.size(); a++) {
                final Document current = files.get(a);
                View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_file, fileContainer, false);
                MeaIcoMoonTextView fileIcon = (MeaIcoMoonTextView) item.findViewById(R.id.fileIcon);
                MeaRegularTextView fileName = (MeaRegularTextView) item.findViewById(R.id.fileName);
                MeaRegularTextView fileDetails = (MeaRegularTextView) item.findViewById(R.id.fileDetails);

                fileIcon.setText("\ue99d");
                fileIcon.setTextColor(mColors.getCorporateLinkColor());
                fileName.setTextColor(mColors.getFontColor());
                fileName.setTypeface(TypeFaces.mBold);
                fileName.setText(current.getDocument_name());
                fileDetails.setTextColor(mColors.getFontColor());

                // Decimal units again: for example 1,250,000 bytes shows "1.3 MB" after rounding
                // to one decimal place with %.1f.
                float size = current.getDocument_size() / 1000f / 1000f;  // convert from byte in MB
                if (size < 1) {
                    // size is below 1 MB
                    fileDetails.setText(Math.round(current.getDocument_size() / 1000f) + " KB - " +
                            Format.convert(net.caldetra.mea.constants.Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                } else {
                    fileDetails.setText(String.format("%.1f", size) + " MB - " +
                            Format.convert(net.caldetra.mea.constants.Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                }

                if (a == files.size() - 1) {
                    item.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewController.changeFragment(CachedPdfFragment.newInstance(current.getId(), ""), true, true, false);
                    }
                });
                fileContainer.addView(item);
            }
            // The file block is placed into a column after its rows are added, so its measured
            // height includes them.
            filesDetail.setVisibility(View.VISIBLE);
            addLeftOrRight(filesDetail);
        }

        // The container's visibility follows the notes flag and the note state. The card itself
        // below is filled whenever a live note exists.
        if (mEvent.getNotes() && mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            notesContainer.setVisibility(View.VISIBLE);
        } else {
            notesContainer.setVisibility(View.GONE);
        }
        notesContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

        if (Utils.isTablet(mActivity)) {
            MeaRegularTextView noteLabel = (MeaRegularTextView) mLayout.findViewById(R.id.noteLabel);
            noteLabel.setText(L.get(LKey.ED_LBL_NOTES));
            noteLabel.setTextColor(mColors.getLighterFontColor());
            noteLabel.setBackgroundColor(mColors.getBackgroundColor());
        }

        // This check does not read the notes flag, so the card is filled and placed for any live
        // note. The container visibility from above has already followed the flag.
        if (mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            mLayout.findViewById(R.id.eventInfoLayout).setVisibility(View.VISIBLE);

            final Note note = mEvent.getNote();

            TextView eventName = (TextView) notesContainer.findViewById(R.id.eventName);
            eventName.setText(mEvent.getName());
            eventName.setTextColor(mColors.getLighterFontColor());
            eventName.setTypeface(TypeFaces.mBold);

            String date;
            TextView noteDate = (TextView) notesContainer.findViewById(R.id.noteDate);

            try {
                Locale locale = new Locale(GlobalPreferences.getInstance().getCurrentLanguage());
                if (GlobalPreferences.getInstance().getDateFormat().equals("DMY")) {
                    date = Format.createSimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm", locale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                } else {
                    date = Format.createSimpleDateFormat("EEEE, MMMM d. yyyy, h:mm a", locale).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // As on phones, a time that cannot be parsed shows the exception message in place
                // of the date.
                date = e.getMessage();
            }
            noteDate.setText(date);
            noteDate.setTextColor(mColors.getLighterFontColor());

            MeaIcoMoonTextView editNote = (MeaIcoMoonTextView) notesContainer.findViewById(R.id.editNote);
            MeaIcoMoonTextView shareNote = (MeaIcoMoonTextView) notesContainer.findViewById(R.id.shareNote);
            MeaIcoMoonTextView deleteNote = (MeaIcoMoonTextView) notesContainer.findViewById(R.id.deleteNote);

            shareNote.setTextColor(mColors.getCorporateLinkColor());
            shareNote.setVisibility(View.VISIBLE);
            deleteNote.setTextColor(mColors.getCorporateLinkColor());
            deleteNote.setVisibility(View.VISIBLE);
            editNote.setTextColor(mColors.getCorporateLinkColor());
            editNote.setVisibility(View.VISIBLE);

            // Editing reuses the shared dismiss listener, whose refresh rebuilds all tablet column
            // sections.
            editNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOverlay();
                    NoteFragment noteFragment = new NoteFragment(mEvent.getId());
                    noteFragment.setOnDismissListener(noteDismissListener);
                    mViewController.addFragment(noteFragment, true, true, true);
                }
            });

            shareNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoteExporter.INSTANCE.sendNote(mEvent.getNote());
                }
            });

            // Deletion asks first. On confirm the note is deleted, user data is synced and the
            // views are refreshed; the tablet has no tab memory to clear.
            deleteNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                    alert.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
                    alert.setMessage(L.get(LKey.ALERT_MSG_CONFIRM_DELETE))
                            .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // updateNoteViews resets the column heights and rebuilds every
                                    // tablet section, so the removed card frees its space.
                                    NoteFragment.deleteNote(mEvent);
                                    UserDataController.INSTANCE.syncUserData();
                                    updateNoteViews();
                                }
                            })
                            .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //Nothing should happen here..
                                }
                            });

                    AlertDialog alertToShow = alert.create();
                    alertToShow.show();
                }
            });

            MeaRegularTextView noteContent = (MeaRegularTextView) mLayout.findViewById(R.id.noteContent);
            noteContent.setText(Utils.prepareContent(note.getText()));
            noteContent.setTextColor(mColors.getFontColor());
            noteContent.setVisibility(View.VISIBLE);

            // The note divider is shown only when a note card exists.
            mLayout.findViewById(R.id.noteContentDivider).setVisibility(View.VISIBLE);

            notesContainer.setVisibility(View.VISIBLE);
            // The note card goes into a column like the other sections, after being made visible
            // so it has a height.
            addLeftOrRight(notesContainer);
        }
    }

    /**
     * Moves a section into the shorter of the two tablet columns once it has a height. The column
     * sums live in mLeftHeight and mRightHeight, so the order of calls decides the layout.
     */
    private void addLeftOrRight(
            final View view) {
        // The global layout listener runs after each layout pass. It is removed once the view has
        // a real height, so placement happens when the height can be added to the sums.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (view.getViewTreeObserver().isAlive()) {
                        // While the height is still 0 the listener stays. Those passes run the
                        // placement code below with a height of 0.
                        if(view.getHeight()>0){
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                } else {
                    if (view.getViewTreeObserver().isAlive()) {
                        if(view.getHeight()>0){
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }

                // Both columns are looked up on each call, since a rebuild may have replaced views
                // below mLayout.
                LinearLayout leftContainer = (LinearLayout) mLayout.findViewById(R.id.leftContainer);
                LinearLayout rightContainer = (LinearLayout) mLayout.findViewById(R.id.rightContainer);

                // The first section always goes left, because the left sum starts at 0. After that
                // a section goes right while left is at least right. Example heights 400, 250,
                // 300, 200: left 400, right 250, right 550, then left 600.
                if (mLeftHeight != 0 && mLeftHeight >= mRightHeight) {
                    mRightHeight = mRightHeight + view.getHeight();
                    ((ViewGroup) view.getParent()).removeView(view);
                    rightContainer.addView(view);
                } else {
                    // Removing the view from its current parent first is required, because a view
                    // can only have one parent when it is added to a column.
                    mLeftHeight = mLeftHeight + view.getHeight();
                    ((ViewGroup) view.getParent()).removeView(view);
                    leftContainer.addView(view);
                }
            }
        });
    }

    public void setComingFromListTrue() {
    }

    public void setComingFromMySchedule() {
    }
    /**
     * Confirms a single tap on tap-up, without waiting for the double-tap timeout, for the
     * interaction buttons' gesture detector.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Returning true makes GestureDetector.onTouchEvent report the tap-up, which triggers
            // the button action in the touch listener.
            return true;
        }
    }

    @Override
    public void setName(String name) {

    }

    /**
     * The note listener is cleared when the fragment pauses and made again in onResume before the
     * user can open the editor.
     */
    @Override
    public void onPause() {
        noteDismissListener = null;
        super.onPause();
    }

    /**
     * Removes the notification button registration made in onCreateView, so the shared controller
     * stops calling back into a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        noteDismissListener = null;
        // The null check covers a view that is destroyed before onCreateView set up the controller
        // reference.
        if (mNotificationController != null) {
            mNotificationController.removeNotificationButtonListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Adds a full-size layer on top of the content while the note editor is open, tagged so it can
     * be found by tag.
     */
    private void addOverlay() {
        // The layer is created from the root layout's context and sized to match its parent in
        // both directions.
        overlay = new RelativeLayout(mLayout.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        overlay.setTag("EventDetailOverlay");
        overlay.setLayoutParams(layoutParams);
        overlay.setBackgroundColor(Color.parseColor("#40000000"));
        // The empty click listener catches taps on the layer, so the detail views underneath
        // cannot be used while the editor is open.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ((LinearLayout)mLayout).addView(overlay);
    }

    /**
     * Removes the overlay added last. The back button and status bar color are then applied again,
     * since the editor on top may have changed them.
     */
    private void removeOverlay() {
        ((LinearLayout)mLayout).removeView(overlay);
        // Back navigation is enabled again because the editor fragment on top may have taken over
        // the back button.
        enableBackButton();
        coloringStatusBar();
    }

    /**
     * Reloads event and note from the database and rebuilds the note-dependent sections. Phones
     * rebuild the action row and tabs; tablets reset the column sums and rebuild every column
     * section, because they all share the same height sums.
     */
    private void updateNoteViews() {
        Log.e(TAG, "### updateNoteViews");
        // Refreshing the event entity picks up a note that was created, changed or flagged deleted
        // in the editor or by deleteNote.
        mEvent.refresh();
        if(mEvent.getNote() != null)
            mEvent.getNote().refresh();

        // Entities are refreshed even when the view state is invalid; only the view rebuild is
        // skipped then.
        if (!isValidViewState) return;

        // Rating callbacks are blocked during the rebuild and allowed again at the end, as in
        // onStart and onResume.
        validStateForRatingListenerToWork = false;
        // The export icon is tinted again with the corporate contrast color through SRC_ATOP.
        getExportView();
        getExportView().getDrawable().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
        addActionBar();
        // The phone rebuild leaves feedback, speakers and subsessions alone, since their placement
        // does not depend on the note.
        if (!Utils.isTablet(mActivity)) {
            addTabNavigation();
        } else {
            // Column sums start from zero, because every tablet section is placed again by
            // addLeftOrRight during this rebuild.
            mLeftHeight = 0;
            mRightHeight = 0;
            mLayout.findViewById(R.id.columnLayout).setBackgroundColor(mColors.getBackgroundColor());
            addViewFromTabNavigationOnTablet();
            addFeedback();
            addSpeaker();
            addSubsessions();
        }
        // Rating changes are accepted again after the rebuild.
        validStateForRatingListenerToWork = true;
    }

    /*
        CUSTOM LISTENER TO RECEIVE CALLBACKS ON QUIZ MODAL OPEN/CLOSED
     */
    private ModalListener mQuizModalListener =
            new ModalListener() {
                // While a quiz modal is open this fragment is unregistered from notification
                // button callbacks. The slide-out menu is also disabled, the status bar takes the
                // dark corporate color on Lollipop and newer, and the view controller is told the
                // modal is ready.
                @Override
                public void onModalIsReady() {
                    // Unregistering keeps notification button presses made while the modal is open
                    // from reaching this fragment's quiz retry.
                    mNotificationController.removeNotificationButtonListener(EventDetailsFragment.this);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                    }
                    ViewController.getInstance().setSlideOutMenuEnabled(false);
                    ViewController.getInstance().onModalIsReady();
                }

                // Closing the modal reverses the setup: registration, slide-out menu and menu
                // clicks come back, and the view controller is told the modal is closed.
                @Override
                public void onModalIsClosed() {
                    // Registering again restores quiz retry through the notice buttons once the
                    // user is back on the detail screen.
                    mNotificationController.addNotificationButtonListener(EventDetailsFragment.this);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                    }
                    ViewController.getInstance().setSlideOutMenuEnabled(true);
                    ViewController.getInstance().setMenuClickEnabled(true);
                    ViewController.getInstance().onModalIsClosed();
                }
            };


    /**
     * Guards the rating listener. onStart and updateNoteViews clear it while they build views,
     * onResume and the end of updateNoteViews set it, and an accepted rating change clears it
     * again.
     */
    boolean validStateForRatingListenerToWork = true;

    /*
        Save fragment instance state
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ids are saved; onActivityCreated loads the entities again from them. Nothing is
        // saved when either was not found, so the restored fragment runs the error handling again.
        if (mEvent == null || mBlock == null) return;
        outState.putLong("eventID", mEvent.getId());
        outState.putLong("blockID", mBlock.getId());
    }

    /**
     * Runs after onCreateView and before onStart. After recreation it reloads the entities and
     * lists from the saved ids, so onStart finds the same state the two-argument constructor would
     * have built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start without saved state keeps the values set by the constructor; only a
        // restored fragment reloads here.
        if(savedInstanceState != null) {
            mEventID = savedInstanceState.getLong("eventID");
            mEvent = mDaoSession.getEventDao().load(savedInstanceState.getLong("eventID"));
            mBlock = mDaoSession.getBlockDao().load(savedInstanceState.getLong("blockID"));

            mBlocksWithSameEvent = mDaoSession.getBlockDao().queryBuilder()
                    .where(BlockDao.Properties.Event_id.eq(mEventID))
                    .orderAsc(BlockDao.Properties.StartUnix)
                    .list();
            mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                    .where(EventsHaveVotingsDao.Properties.Event_id.eq(mEventID))
                    .orderAsc(EventsHaveVotingsDao.Properties.Voting_position)
                    .list();

            mListEventsHaveWalls = mDaoSession.getEventsHaveWallsDao().queryBuilder()
                    .where(EventsHaveWallsDao.Properties.Event_id.eq(mEventID))
                    .orderAsc(EventsHaveWallsDao.Properties.Position)
                    .list();

            List<EventsHaveQuiz> eventsHaveQuizList = mDaoSession.getEventsHaveQuizDao().queryBuilder()
                    .where(EventsHaveQuizDao.Properties.Event_id.eq(mEventID))
                    .orderAsc(EventsHaveQuizDao.Properties.Position)
                    .list();

            //if List of EventsHaveQuiz is not empty, fetch Quiz-List by passing the ids of the quizzes
            //which belong to current event
            if (eventsHaveQuizList.size() > 0) {
                List<Long> quizIds = new ArrayList<>();
                for (EventsHaveQuiz quiz : eventsHaveQuizList) {
                    quizIds.add(quiz.getQuiz_id());
                }
                mListEventsHaveQuiz = QuizQueries.getInstance().getQuizList(quizIds);
            }

            // With the block missing there is no timing to compute. onStart then finds a null
            // block and runs the error handling.
            if (mBlock == null) {
                return;
            }

            // Same timing rule as the constructor: a missing end time is replaced with the end of
            // the block's day before the block is classified.
            try {
                switch (Utils.isInTime(Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getStart()),
                        !Utils.hasContent(mBlock.getEnd()) ? Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " 24:00:00") : Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getEnd()))) {
                    case 0:  // PAST
                        isPast = true;
                        break;
                    case 1:  // RUNNING
                        isRunning = true;
                        break;
                    case 2:  // UPCOMING
                        isUpcoming = true;
                        break;
                    case -1: // ERROR
                        Log.e(TAG, "error while isInTime from Utils");
                        break;
                    default:
                }
            } catch (ParseException p) {
                p.printStackTrace();
            }
        }
    }

}
