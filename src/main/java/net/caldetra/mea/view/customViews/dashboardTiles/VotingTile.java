/*
 * Builds a dashboard tile that lists open surveys for the current convention. It reads the tile's
 * settings from a dashboard item's JSON and reads the eligible surveys from the local database
 * with a raw SQL join. generateVotingTile does all the work: it parses the item into the shared
 * DashboardData, then takes either the "multiselect" path (only survey ids named in the item) or
 * the default path (every eligible survey). It filters rows by start and end time and by event
 * blocks, then shows either a placeholder or the first entry. With two or more entries, two flip
 * animations run in an endless cycle that advances a field index, and a touch listener lets
 * horizontal swipes step forward or back. A click opens the survey at the current index through
 * goToSurvey after an availability check.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.DashboardQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.helper.SurveyHelper;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaCardView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.SurveyFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement inflateLayout, and their layout must contain every view id that
 * generateVotingTile looks up. Each lookup is cast and used at once without a null check.
 */
public abstract class VotingTile extends RelativeLayout {
    /**
     * Log tag used only for the swipe direction messages in the touch listeners.
     */
    private static final String TAG = "VotingTile";
    /**
     * Kept from the constructor; resources, Glide loads, animation loading and tablet checks in
     * this class all go through mActivity instead.
     */
    private Context mContext;
    /**
     * Taken from the Controller's current activity at construction, not derived from the context.
     * It must be non-null by the time generateVotingTile runs, because getResources,
     * AnimationUtils and Glide are all called on it.
     */
    private Activity mActivity;
    /**
     * Only stored by setCounter and returned by getCounter; no other method shown here reads it.
     */
    private int mCounter;
    /**
     * Touch x positions in view pixels, shared by the touch listeners of both paths. upX is reset
     * to 0 on each ACTION_DOWN, and the swipe test requires upX != 0, so a swipe is judged only
     * once the finger has been lifted.
     */
    float downX = 0;
    float upX = 0;
    //Need these counters for multi voting tile entries
    int votingCounterMultiselect = 0;
    /**
     * Index into the default-path entry list, with the same wrap rules as the multiselect index.
     */
    int votingCounterCurrent = 0;
    /**
     * Set true by any ACTION_MOVE and set false again when a delayed flip posted by the touch code
     * runs. The auto-flip scheduled at the end of the in-animation checks this flag and skips its
     * flip while it is true.
     */
    boolean stopAnimation = false;



    /**
     * Shared singleton. generateVotingTile writes an item's JSON into it and reads the values back
     * right away, so the getters reflect whichever item was set last.
     */
    private DashboardData mDashboardData;
    private ViewController mViewController;
    private DashboardQueries mDashboardQueries;
    /**
     * Protected so subclasses can use it. It supplies the current convention id that filters both
     * SQL queries and the question count query.
     */
    protected GlobalPreferences mGlobalPreferences;

    /**
     * Supplies the font color for the voting name and event subtitle.
     */
    private MeaColor mColors;


    /**
     * All four constructors wire the tile the same way: fetch the singletons, keep the context,
     * take the current activity from Controller, and call inflateLayout last. Because
     * inflateLayout runs inside this superclass constructor, a subclass's override runs before
     * that subclass's own field initializers and constructor body.
     */
    public VotingTile(Context context) {
        super(context);
        mDashboardData = DashboardData.getInstance();
        mViewController = ViewController.getInstance();
        mDashboardQueries = DashboardQueries.getInstance();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();

        inflateLayout();
    }

    /**
     * Used when the tile is inflated from XML; same setup order as the one-argument form.
     */
    public VotingTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDashboardData = DashboardData.getInstance();
        mViewController = ViewController.getInstance();
        mDashboardQueries = DashboardQueries.getInstance();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();

        inflateLayout();
    }

    /**
     * Same setup as the other forms, with a default style attribute passed through to
     * RelativeLayout.
     */
    public VotingTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDashboardData = DashboardData.getInstance();
        mViewController = ViewController.getInstance();
        mDashboardQueries = DashboardQueries.getInstance();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();

        inflateLayout();
    }

    /**
     * The four-argument View and RelativeLayout constructors exist only from API 21, so on older
     * platforms only the other three forms apply.
     */
    public VotingTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDashboardData = DashboardData.getInstance();
        mViewController = ViewController.getInstance();
        mDashboardQueries = DashboardQueries.getInstance();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();

        inflateLayout();
    }

    /**
     * Must inflate the tile layout into this view. It is called once from every constructor, so it
     * cannot rely on state that is set after construction.
     */
    public abstract void inflateLayout();

    /**
     * Plain setter; the value is not read anywhere else in this class.
     */
    public void setCounter(int counter) {
        mCounter = counter;
    }

    public int getCounter() {
        return mCounter;
    }

    /**
     * Fills the tile from one dashboard item: styling from its JSON first, then the database
     * query, then either placeholder or content with click, touch and rotation wiring. Invalid
     * JSON is caught and printed, and the views stay as they were. Call it on the UI thread,
     * because it changes views and creates Handlers bound to the calling thread's Looper.
     */
    public void generateVotingTile(DashboardItems dashboardItem) {

        // Single reference instant, in milliseconds, for every start and end check made during
        // this call.
        Date date = new Date(System.currentTimeMillis());

        try {
            JSONObject dashboardData = new JSONObject(dashboardItem.getData());

            // Must run before the getters below, since they all read from the shared DashboardData
            // that this call just loaded.
            mDashboardData.setData(dashboardData);

            String title = mDashboardData.getTitle();
            int textColor = mDashboardData.getTextColor();
            int backgroundColor = mDashboardData.getBackgroundColor();
            final int duration = mDashboardData.getDuration();
            String buttonTitle = mDashboardData.getButtonTitle();
            String mode = mDashboardData.getMode();
            // May be null; the multiselect branch checks this before collecting ids, and the
            // default branch does not use it.
            final JSONArray votings = mDashboardData.getVotings();

            // The tile background takes the configured color, which is also reused below to tint
            // the title, counter, icon and button text.
            setBackgroundColor(backgroundColor);

            //Title
            final MeaRegularTextView votingTitle = (MeaRegularTextView) findViewById(R.id.votingTitle);

            // An empty title or the literal text "null" counts as absent. The title is then made
            // INVISIBLE rather than GONE, so its space in the layout stays reserved.
            if (!title.isEmpty() && !title.equals("null")) {
                votingTitle.setText(title);
                votingTitle.setTextColor(textColor);
                // SRC_ATOP keeps the background drawable's shape and alpha but replaces its color
                // with the tile color.
                votingTitle.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                votingTitle.setVisibility(VISIBLE);
            } else {
                votingTitle.setVisibility(INVISIBLE);
            }

            //Counter
            final MeaRegularTextView counterTextView = (MeaRegularTextView) findViewById(R.id.votingCounter);
            // Cleared here and filled later only when there are two or more entries, so a single
            // entry shows an empty counter.
            counterTextView.setText("");
            counterTextView.setTextColor(textColor);
            counterTextView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            counterTextView.setVisibility(VISIBLE);


            //Content
            List<EventsHaveVotings> mEventsHaveVotingsListCurrent = new ArrayList<>();
            List<EventsHaveVotings> mEventsHaveVotingsListMultiselect = new ArrayList<>();


            // Only the exact text "multiselect" takes this path, which is limited to the item's
            // survey ids. Any other mode value goes to the else branch further down, which lists
            // every eligible survey.
            if (mode.equals("multiselect")) {

                mEventsHaveVotingsListMultiselect.clear();

                // Reset so that entry 0 is shown first, matching the "1 of N" counter set further
                // down.
                votingCounterMultiselect = 0;
                DaoSession session = DatabaseController.getDaoSession();


                if (votings != null) {

                    // The user's group ids, matched against a block's user group in the SQL below.
                    List<Long> userGroups = UserQueries.getInstance().getUserGroupsLong();

                    StringBuilder uBuilder = new StringBuilder();


                    // An empty group list gets a single 0 so the comma-separated IN list below is
                    // never blank. The add goes into the list returned by getUserGroupsLong.
                    if(userGroups.size() == 0) {
                        userGroups.add(Long.valueOf(0));
                    }
                    // Joins the ids with commas and no trailing comma: [3, 7] gives "3,7", and the
                    // empty case above gives "0".
                    for(int i = 0; i < userGroups.size(); i++) {
                        uBuilder.append(userGroups.get(i));
                        if(i < userGroups.size() -1){
                            uBuilder.append(",");
                        }
                    }

                    // Each votings element is turned to text and parsed as a long, so numbers and
                    // numeric strings both work. Text such as "5.0" or "abc" throws
                    // NumberFormatException, which the JSONException handler at the end of the
                    // method does not catch.
                    List<Long> surveyIds = new ArrayList<>();
                    if (votings != null) {
                        for (int i = 0; i < votings.length(); i++) {
                            surveyIds.add(Long.parseLong(votings.get(i).toString()));
                        }
                    }

                    StringBuilder sBuilder = new StringBuilder();

                    // Same rule as for user groups: an empty id list becomes "0" so the IN list
                    // below is never blank.
                    if(surveyIds.size() == 0) {
                        surveyIds.add(Long.valueOf(0));
                    }
                    for(int i = 0; i < surveyIds.size(); i++) {
                        sBuilder.append(surveyIds.get(i));
                        if(i < surveyIds.size() -1){
                            sBuilder.append(",");
                        }
                    }

                    // The query yields one row per survey and link pair, grouped on survey id and
                    // link id and ordered by survey id. A row is kept when its survey id is in the
                    // listed ids, Send is 0 or Participation is 'unlimited', and the survey
                    // belongs to the current convention. It must also have a block group that is
                    // null or in the user's groups, or have no link at all. The LEFT joins keep
                    // surveys that lack links, events, blocks or groups, with NULL in those
                    // columns.
                    String sql = " SELECT * FROM surveys " +
                            "LEFT OUTER JOIN events_have_votings " +
                            "ON surveys." + SurveyDao.Properties.Id.columnName + " = events_have_votings." + EventsHaveVotingsDao.Properties.SurveyId.columnName + " " +
                            "LEFT OUTER JOIN events " +
                            "ON events_have_votings." + EventsHaveVotingsDao.Properties.Event_id.columnName + " = events." + EventDao.Properties.Id.columnName + " " +
                            "LEFT OUTER JOIN blocks " +
                            "ON events." + EventDao.Properties.Id.columnName + " = blocks." + BlockDao.Properties.Event_id.columnName + " " +
                            "LEFT OUTER JOIN Block_have_UserGroup " +
                            "ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName + " " +
                            "WHERE " +
                            "(surveys." + SurveyDao.Properties.Id.columnName + " IN (" + sBuilder.toString() + ") " +
                            "AND (surveys." + SurveyDao.Properties.Send.columnName + " = 0 OR surveys." + SurveyDao.Properties.Participation.columnName + " = '" + "unlimited" + "' ) " +
                            "AND (surveys." + SurveyDao.Properties.Convention_id.columnName + " = " + mGlobalPreferences.getCurrentConventionString() + ") " +
                            "AND ((Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL " +
                            "OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + uBuilder.toString() + ")) " +
                            "OR (events_have_votings." + EventsHaveVotingsDao.Properties.Id.columnName + " IS NULL ))) " +
                            "GROUP BY surveys." + SurveyDao.Properties.Id.columnName + "," +
                            "events_have_votings." + EventsHaveVotingsDao.Properties.Id.columnName + " " +
                            "ORDER BY surveys." + SurveyDao.Properties.Id.columnName + " ASC";

                    // The id lists and convention value are part of the SQL text itself, so no
                    // bind arguments are passed.
                    Cursor cursor = session.getDatabase().rawQuery(sql, null);

                    // An empty result skips the loop, leaves the list empty and leads to the
                    // placeholder further down.
                    if (cursor.moveToFirst()) {

                        mEventsHaveVotingsListMultiselect.clear();

                        do {

                            // SELECT * puts the surveys columns first, so positions 0 to 3 are
                            // survey columns. Positions 2 and 3 are read as start and end bounds,
                            // parsed as numbers and compared with the current time in
                            // milliseconds. A null bound is open on that side.
                            String startDate = cursor.getString(2);
                            String endDate = cursor.getString(3);

                            // Example: start 1000, end 5000 and now 3000 keeps the row; now 6000
                            // drops it; start null, end 5000 and now 100 keeps it. A bound that is
                            // not numeric text throws NumberFormatException here.
                            if ((startDate == null || Long.parseLong(startDate) <= date.getTime())
                                    && (endDate == null || Long.parseLong(endDate) >= date.getTime())) {

                                //get current voting tile
                                EventsHaveVotings eventsHaveVotings = session.getEventsHaveVotingsDao().loadDeep(cursor.getLong(7));

                                //add voting tile when available
                                //add voting when there is no event, most likely the linked event was deleted
                                if (eventsHaveVotings != null) {
                                    // loadDeep is keyed by the value at column position 7 and
                                    // loads the link with its related objects. A loaded link is
                                    // kept when its event has at least one block, or when it has
                                    // no event at all. A link whose event has a null or empty
                                    // block list is skipped.
                                    if ((eventsHaveVotings != null && eventsHaveVotings.getEvent() != null && eventsHaveVotings.getEvent().getBlockList() != null && !eventsHaveVotings.getEvent().getBlockList().isEmpty())
                                            || (eventsHaveVotings != null && eventsHaveVotings.getEvent() == null)) {
                                        mEventsHaveVotingsListMultiselect.add(eventsHaveVotings);
                                    }
                                }
                                //Create pseudo EventHaveVotings Object off the survey data
                                else {
                                    // When no link could be loaded, an entry is built from the
                                    // survey part of the row: the survey is loaded deep by column
                                    // 0 and the voting name comes from column 1. Event id -999
                                    // marks it, and the title code later checks that marker to
                                    // show a question count instead of an event name.
                                    EventsHaveVotings pseudoEventsHaveVotings = new EventsHaveVotings();
                                    pseudoEventsHaveVotings.setSurvey(session.getSurveyDao().loadDeep(cursor.getLong(0)));
                                    pseudoEventsHaveVotings.setEvent_voting_name(cursor.getString(1));
                                    pseudoEventsHaveVotings.setSurveyId(cursor.getLong(0));
                                    pseudoEventsHaveVotings.setEvent_id(-999L);
                                    mEventsHaveVotingsListMultiselect.add(pseudoEventsHaveVotings);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    // Closed after all rows are read. The entries keep the objects loaded from the
                    // DAO, not cursor values, so the list stays usable afterwards.
                    cursor.close();
                }

                // The content card. It is both the target of every flip animation and the view
                // hidden when there is nothing to show.
                final MeaCardView contentContainerMulti = (MeaCardView) findViewById(R.id.contentContainerLayout);
                //add elevation for pre lollipop
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    try {

                        // Before Lollipop, card elevation is emulated through margins from these
                        // dimension resources. Any failure is printed and ignored, so the tile
                        // still builds.
                        contentContainerMulti.setPreLollipopElevation(R.dimen.flip_layout_vertical_margin_pre_lollipop,
                                R.dimen.flip_layout_horizontal_margin_pre_lollipop,
                                MeaCardView.eMarginSets.all);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Any surviving entry shows content; an empty list falls through to the
                // placeholder in the else branch.
                if (mEventsHaveVotingsListMultiselect.size() > 0) {
                    //CONTENT

                    //Icon
                    ImageView votingIcon = (ImageView) findViewById(R.id.votingTileIcon);
                    votingIcon.setVisibility(VISIBLE);
                    // Icon tinted with the tile background color, as is the button text.
                    votingIcon.setColorFilter(backgroundColor);
                    MeaGlide.with(mActivity)
                            .load("null")
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.icon_voting))
                            .into(votingIcon);

                    //Title
                    final MeaRegularTextView tileContentTextView = (MeaRegularTextView) findViewById(R.id.votingTitleText);
                    // The index was just reset to 0, so the first entry drives the initial
                    // content.
                    final String eventsHaveVotingsTitle = mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_voting_name();

                    // A null or empty voting name hides the name view with GONE, so the subtitle
                    // moves up into its place.
                    if (eventsHaveVotingsTitle != null && !eventsHaveVotingsTitle.isEmpty()) {
                        tileContentTextView.setTypeface(TypeFaces.mBold);
                        tileContentTextView.setText(eventsHaveVotingsTitle);
                        tileContentTextView.setTextColor(mColors.getFontColor());
                        tileContentTextView.setVisibility(VISIBLE);
                    } else {
                        tileContentTextView.setVisibility(GONE);
                    }

                    //Title
                    final MeaRegularTextView tileContentTextViewText = (MeaRegularTextView) findViewById(R.id.votingEventTitle);

                    String eventTitle;
                    // An entry with a real event that has a name shows that name. Entries marked
                    // -999, or without a named event, show the survey's question count instead;
                    // for example, 3 questions gives "3 " followed by the plural label.
                    if (mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_id() != -999
                            && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent() != null
                            && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName() != null) {
                        eventTitle = mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName();
                    } else {
                        // countQuestion calls getId on the survey, so the entry's survey must be
                        // loaded and non-null here.
                        int questionCount = countQuestion(session, mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurvey());
                        eventTitle = getQuestionString(questionCount);
                    }

                    if (eventTitle != null && !eventTitle.isEmpty()) {
                        tileContentTextViewText.setText(eventTitle);
                        tileContentTextViewText.setTextColor(mColors.getFontColor());
                        tileContentTextViewText.setVisibility(VISIBLE);


                        // Deferred with post because getLineCount returns 0 until the text has
                        // been laid out. It measures the voting name view, not this subtitle.
                        tileContentTextViewText.post(new Runnable() {
                            @Override
                            public void run() {

                                int eventTitleLine = tileContentTextView.getLineCount();

                                // A voting name that wraps to exactly two lines cuts the subtitle
                                // to one ellipsized line on phones and two on tablets. Any other
                                // line count allows two lines and leaves the ellipsize setting
                                // unchanged.
                                if (eventTitleLine == 2) {
                                    if (Utils.isTablet(mActivity)) {
                                        tileContentTextViewText.setMaxLines(2);
                                        tileContentTextViewText.setEllipsize(TextUtils.TruncateAt.END);
                                    } else {
                                        tileContentTextViewText.setMaxLines(1);
                                        tileContentTextViewText.setEllipsize(TextUtils.TruncateAt.END);
                                    }
                                } else {
                                    tileContentTextViewText.setMaxLines(2);
                                }

                            }
                        });

                    } else {
                        tileContentTextViewText.setVisibility(GONE);
                    }


                    //BUTTON
                    MeaRegularTextView votingButtonLabel = (MeaRegularTextView) findViewById(R.id.votingButtonLabel);

                    // The button label is drawn in the tile background color. With no button title
                    // it is removed with GONE.
                    if (buttonTitle != null && !buttonTitle.isEmpty()) {
                        votingButtonLabel.setTypeface(TypeFaces.mBold);
                        votingButtonLabel.setText(buttonTitle);
                        votingButtonLabel.setTextColor(backgroundColor);
                        votingButtonLabel.setVisibility(VISIBLE);

                        // Before Lollipop only the bottom margin is replaced, with a dimension
                        // resource; the other three margins are kept. Failures are printed and
                        // ignored.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // Throws ClassCastException if the label's layout params are not
                                // margin params, and the catch below absorbs that.
                                MarginLayoutParams params = (MarginLayoutParams) votingButtonLabel.getLayoutParams();
                                params.setMargins(params.leftMargin,
                                        params.topMargin,
                                        params.rightMargin,
                                        (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_button_margin_bottom_pre_lollipop));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        votingButtonLabel.setVisibility(GONE);
                    }

                    //Counter
                    if (mEventsHaveVotingsListMultiselect.size() > 1) {
                        // The counter reads "1", then the localized "of" word, then the total;
                        // three entries give "1 of 3". A single entry leaves the counter blank.
                        counterTextView.setText(String.valueOf("1" + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListMultiselect.size()));
                    } else {
                        counterTextView.setText("");
                    }

                    //Button
                    setOnClickListener(v -> goToSurvey(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurveyId()));

                    // Rotation and swiping are set up only for two or more entries. With one entry
                    // the tile stays still, and only the click listener set just above applies; it
                    // reads the index when the click happens.
                    if(mEventsHaveVotingsListMultiselect.size()>1) {
                        // Bound to the UI thread's Looper. Every delayed flip scheduled by the
                        // touch code goes through this Handler, so
                        // removeCallbacksAndMessages(null) drops a pending flip before a new one
                        // is posted.
                        Handler handler = new Handler();

                        // animation1 flips the card in and animation2 flips it out, forming the
                        // auto cycle: animation1 ends, the tile waits duration milliseconds, then
                        // animation2 runs; animation2 ends, the next entry is shown, and
                        // animation1 runs again.
                        Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);
                        Animation animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);
                        // Tracks one horizontal gesture. DOWN records x, MOVE pauses rotation, UP
                        // records x, and the test after the switch fires only once upX is set.
                        // Returning true for a swipe consumes the event so the tile's click is not
                        // performed; returning false lets normal click handling run.
                        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Stops the parent from taking the gesture over, for example for
                                // its own scrolling, while the finger is on the tile.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        //get x coordinate of touch on down action
                                        downX = event.getX();
                                        // Cleared on each new press so a distance left over from
                                        // an earlier gesture cannot trigger a swipe.
                                        upX = 0;
                                        break;

                                    case MotionEvent.ACTION_MOVE:
                                        // Any movement pauses rotation: the flip queued at the end
                                        // of animation1 checks this flag and does nothing while it
                                        // is set.
                                        stopAnimation = true;
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        //get x coordinate of touch on up action
                                        upX = event.getX();
                                        // Only the release position is used; intermediate MOVE
                                        // positions are not tracked.
                                        break;
                                }

                                // The threshold is 80 pixels. Down at 300 and up at 150 gives 150,
                                // a leftward swipe that shows the next entry. Down at 100 and up
                                // at 150 gives -50, which is under the threshold either way, so
                                // nothing flips.
                                if (downX - upX > 80 && upX != 0) {
                                    //From right to left
                                    net.caldetra.mea.util.Log.d(TAG, "rightToLeft");
                                    // New animation instances for each swipe, so the listeners
                                    // attached to animation1 and animation2 in the auto cycle do
                                    // not fire for swipes.
                                    Animation swipeIn = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);

                                    swipeIn.setRepeatMode(Animation.REVERSE);

                                    Animation swipeOut = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                                    swipeOut.setRepeatMode(Animation.REVERSE);

                                    // The out-flip runs first. Its start moves the index forward,
                                    // wrapping after the last entry, and its end starts the
                                    // in-flip that shows the new entry.
                                    swipeOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // With 3 entries the index goes 0 to 1, 1 to 2, and 2
                                            // back to 0.
                                            votingCounterMultiselect = updateCounter(mEventsHaveVotingsListMultiselect, votingCounterMultiselect);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            contentContainerMulti.startAnimation(swipeIn);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });


                                    // The in-flip's start writes the new entry's subtitle, counter
                                    // and voting name before the card becomes visible again.
                                    swipeIn.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            //Title
                                            if (mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_id() != -999
                                                    && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent() != null
                                                    && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName() != null) {
                                                tileContentTextViewText.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName());
                                            } else {
                                                int questionCount = countQuestion(session, mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurvey());
                                                tileContentTextViewText.setText(getQuestionString(questionCount));
                                            }

                                            //textCounter
                                            counterTextView.setText(String.valueOf(votingCounterMultiselect + 1 + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListMultiselect.size()));
                                            // Pairs with the 1-based counter text just above:
                                            // index 2 of three entries shows "3 of 3" and the
                                            // third entry's voting name.
                                            tileContentTextView.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_voting_name());

                                            tileContentTextView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Icon margin recomputed after the new texts are
                                                    // laid out, since the margin depends on their line
                                                    // counts.
                                                    votingIcon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, votingIcon));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The click listener reads the index when the click
                                            // happens, so it opens the entry just shown.
                                            setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    goToSurvey(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurveyId());
                                                }
                                            });

                                            // Both coordinates cleared so the next event cannot
                                            // reuse this swipe's distance.
                                            upX = 0;
                                            downX = 0;
                                            // Any earlier queued flip is dropped, then automatic
                                            // rotation resumes after duration milliseconds by
                                            // running animation2, which also clears the pause
                                            // flag.
                                            handler.removeCallbacksAndMessages(null);

                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    contentContainerMulti.startAnimation(animation2);
                                                    stopAnimation = false;
                                                }
                                            }, duration);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });



                                    // Starting the out-flip begins the chain; true consumes this
                                    // release so no click fires for the swipe.
                                    contentContainerMulti.startAnimation(swipeOut);
                                    return true;
                                } else  if (downX - upX < -80 && upX != 0) {
                                    //From left to right
                                    net.caldetra.mea.util.Log.d(TAG, "leftToRight");
                                    // Mirror of the leftward case, except that the out-flip's
                                    // start moves the index back instead of forward.
                                    Animation swipeIn = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);

                                    Animation swipeOut = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                                    swipeOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // Moving back wraps around: with 4 entries, index 0
                                            // becomes 3 and index 2 becomes 1.
                                            if (votingCounterMultiselect == 0) {
                                                votingCounterMultiselect = mEventsHaveVotingsListMultiselect.size() - 1;
                                            } else {
                                                votingCounterMultiselect--;
                                            }
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            contentContainerMulti.startAnimation(swipeIn);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    // Same content update as the forward swipe, driven by the
                                    // decremented index.
                                    swipeIn.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            //Title
                                            if (mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_id() != -999
                                                    && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent() != null
                                                    && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName() != null) {
                                                tileContentTextViewText.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName());
                                            } else {
                                                int questionCount = countQuestion(session, mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurvey());
                                                tileContentTextViewText.setText(getQuestionString(questionCount));
                                            }

                                            //textCounter
                                            counterTextView.setText(String.valueOf(votingCounterMultiselect + 1 + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListMultiselect.size()));
                                            tileContentTextView.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_voting_name());

                                            tileContentTextView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    votingIcon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, votingIcon));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Same click wiring as after a forward swipe: the
                                            // listener looks up the current index at click time.
                                            setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    goToSurvey(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurveyId());
                                                }
                                            });

                                            // Same reset and resume as the forward swipe:
                                            // coordinates cleared, pending flip dropped, rotation
                                            // resumed after duration milliseconds.
                                            upX = 0;
                                            downX = 0;
                                            handler.removeCallbacksAndMessages(null);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    contentContainerMulti.startAnimation(animation2);
                                                    stopAnimation = false;
                                                }
                                            }, duration);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    contentContainerMulti.startAnimation(swipeOut);
                                    return true;
                                }
                                // A release after movement that was no swipe schedules the next
                                // automatic flip, so rotation continues.
                                if (event.getAction() == MotionEvent.ACTION_UP && stopAnimation) {
                                    // The existing pending flip is dropped first so only one is
                                    // ever queued from here.
                                    handler.removeCallbacksAndMessages(null);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            contentContainerMulti.startAnimation(animation2);
                                            stopAnimation = false;
                                        }
                                    }, duration);
                                }
                                // Not a swipe: returning false lets the click listener handle a
                                // plain tap.
                                return false;
                            }
                        };

                        // While the in-flip runs, click and touch listeners are removed, so taps
                        // do nothing mid-animation. The icon margin is recomputed once the new
                        // text has been laid out.
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                setOnClickListener(null);

                                setOnTouchListener(null);


                                tileContentTextView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        votingIcon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, votingIcon));
                                    }
                                });

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the in-flip, the click listener is restored; it reads the
                                // current index when clicked.
                                setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToSurvey(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurveyId());
                                    }
                                });


                                // Swiping is possible again only from here until animation2
                                // starts.
                                setOnTouchListener(onTouchListener);

                                // A Handler local to this callback, separate from the one the
                                // touch code clears. Its queued flip is skipped only through the
                                // stopAnimation check when it runs.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked at run time, so movement during the wait cancels
                                        // this automatic flip. The touch code then queues its own
                                        // flip.
                                        if (!stopAnimation) {
                                            contentContainerMulti.startAnimation(animation2);
                                        }
                                    }
                                }, duration);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Out-flip of the auto cycle. Listeners are removed while it runs; at its
                        // end the next entry's content is written and the in-flip starts again.
                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                setOnClickListener(null);
                                setOnTouchListener(null);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Forward with wrap, as for a leftward swipe: with 3 entries, 2
                                // goes back to 0.
                                votingCounterMultiselect = updateCounter(mEventsHaveVotingsListMultiselect, votingCounterMultiselect);

                                //Title
                                if (mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_id() != -999
                                        && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent() != null
                                        && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName() != null) {
                                    tileContentTextViewText.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName());
                                } else {
                                    int questionCount = countQuestion(session, mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurvey());
                                    tileContentTextViewText.setText(getQuestionString(questionCount));
                                }

                                //textCounter
                                counterTextView.setText(String.valueOf(votingCounterMultiselect + 1 + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListMultiselect.size()));
                                tileContentTextView.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_voting_name());

                                // Restarting the in-flip closes the loop, which then runs for as
                                // long as the tile exists.
                                contentContainerMulti.startAnimation(animation1);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Starts the cycle. The touch listener is set right away, but animation1's
                        // start callback removes it again until the animation ends.
                        contentContainerMulti.startAnimation(animation1);
                        setOnTouchListener(onTouchListener);

                    }

                } else {

                    //Hide Content
                    findViewById(R.id.votingTilePlaceHolderLayout).setVisibility(VISIBLE);
                    // The placeholder takes the card's place; GONE also frees the card's layout
                    // space.
                    findViewById(R.id.contentContainerLayout).setVisibility(GONE);


                    //Text
                    MeaRegularTextView tileNoContentTextView = (MeaRegularTextView) findViewById(R.id.noSurvey);

                    // Localized text for the no-voting case; if it is missing or empty, the text
                    // view is hidden instead.
                    String tileNoContent = L.get(LKey.DASHBOARD_LBL_NO_VOTING_AVAILABLE);

                    if (tileNoContent != null && !tileNoContent.isEmpty()) {
                        tileNoContentTextView.setText(tileNoContent);
                        tileNoContentTextView.setTextColor(textColor);
                        tileNoContentTextView.setVisibility(VISIBLE);
                        tileNoContentTextView.setGravity(Gravity.CENTER);
                        tileNoContentTextView.setTypeface(TypeFaces.mItalic);
                    } else {
                        tileNoContentTextView.setVisibility(GONE);
                    }

                    //Color

                    float[] hsv = new float[3];
                    Color.colorToHSV(backgroundColor, hsv);
                    // Darkens the tile color for the placeholder background by scaling the HSV
                    // value to 80 %. For example, pure red #FF0000 is (0, 1, 1), which becomes (0,
                    // 1, 0.8), about #CC0000.
                    hsv[2] *= 0.8f; // value component
                    int color = Color.HSVToColor(hsv);

                    // set background color
                    findViewById(R.id.votingTilePlaceHolderLayout)
                            .getBackground()
                            .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    //Icon
                    ImageView tileNoContentIconImageView = (ImageView) findViewById(R.id.votingTilePlaceHolderIcon);
                    tileNoContentIconImageView.setVisibility(VISIBLE);
                    // The placeholder icon keeps the undarkened tile color, so it stands out from
                    // the darker placeholder background.
                    tileNoContentIconImageView.setColorFilter(backgroundColor);
                    MeaGlide.with(mActivity)
                            .load("null")
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.barchart))
                            .into(tileNoContentIconImageView);

                }

            } else {
                //Current




                mEventsHaveVotingsListCurrent.clear();

                // Default path: every eligible survey is listed, with no id filter from the item,
                // and its own index is reset to 0.
                votingCounterCurrent = 0;

                DaoSession session = DatabaseController.getDaoSession();

                // Same group handling as the multiselect path: an empty list becomes "0" and the
                // ids are joined with commas.
                List<Long> userGroups = UserQueries.getInstance().getUserGroupsLong();

                StringBuilder builder = new StringBuilder();

                if(userGroups.size() == 0) {
                    userGroups.add(Long.valueOf(0));
                }
                for(int i = 0; i < userGroups.size(); i++) {
                    builder.append(userGroups.get(i));
                    if(i < userGroups.size() -1){
                        builder.append(",");
                    }
                }




                // Same joins, conditions, grouping and order as the multiselect query, except that
                // there is no survey id filter and it uses SELECT DISTINCT.
                String sqlCurrent = " SELECT DISTINCT * FROM surveys LEFT OUTER JOIN events_have_votings ON surveys." + SurveyDao.Properties.Id.columnName + " = events_have_votings." + EventsHaveVotingsDao.Properties.SurveyId.columnName + " " +
                        "LEFT OUTER JOIN events " +
                        "ON events_have_votings." + EventsHaveVotingsDao.Properties.Event_id.columnName + " = events." + EventDao.Properties.Id.columnName + " " +
                        "LEFT OUTER JOIN blocks " +
                        "ON events." + EventDao.Properties.Id.columnName + " = blocks." + BlockDao.Properties.Event_id.columnName + " " +
                        "LEFT OUTER JOIN Block_have_UserGroup " +
                        "ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName + " " +
                        "WHERE " +
                        "((surveys." + SurveyDao.Properties.Send.columnName + " = 0 OR surveys." + SurveyDao.Properties.Participation.columnName + " = '" + "unlimited" + "') " +
                        "AND (surveys." + SurveyDao.Properties.Convention_id.columnName + " = " + mGlobalPreferences.getCurrentConventionString() + ") " +
                        "AND ((Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + builder.toString() + ")) " +
                        "OR (events_have_votings." + EventsHaveVotingsDao.Properties.Id.columnName + " IS NULL ))) " +
                        "GROUP BY surveys." + SurveyDao.Properties.Id.columnName + "," +
                        "events_have_votings." + EventsHaveVotingsDao.Properties.Id.columnName + " " +
                        "ORDER BY surveys." + SurveyDao.Properties.Id.columnName + " ASC";

                // No bind arguments; every value is already part of the SQL text.
                Cursor cursorCurrent = session.getDatabase().rawQuery(sqlCurrent, null);

                if (cursorCurrent.moveToFirst()) {

                    mEventsHaveVotingsListCurrent.clear();

                    do {

                        // Same column positions as the multiselect path: 2 and 3 are the survey's
                        // start and end bounds, and null means open.
                        String startDate = cursorCurrent.getString(2);
                        String endDate = cursorCurrent.getString(3);

                        // Rows outside their time window are skipped, using the same instant
                        // captured at the top of the method.
                        if ((startDate == null || Long.parseLong(startDate) <= date.getTime())
                                && (endDate == null || Long.parseLong(endDate) >= date.getTime())) {

                            //get current voting tile
                            EventsHaveVotings eventsHaveVotings = session.getEventsHaveVotingsDao().loadDeep(cursorCurrent.getLong(7));

                            //add voting tile when available
                            //add voting when there is no event, most likely the linked event was deleted
                            if (eventsHaveVotings != null) {
                                // Same rule as the multiselect path: a link is kept if its event
                                // has blocks or if there is no event at all.
                                if ((eventsHaveVotings != null && eventsHaveVotings.getEvent() != null && eventsHaveVotings.getEvent().getBlockList() != null && !eventsHaveVotings.getEvent().getBlockList().isEmpty())
                                        || (eventsHaveVotings != null && eventsHaveVotings.getEvent() == null)) {
                                    mEventsHaveVotingsListCurrent.add(eventsHaveVotings);
                                }
                            }
                            //Create pseudo EventHaveVotings Object off the survey data
                            else {
                                // Marker entry with event id -999, built from survey columns 0 and
                                // 1, when no link could be loaded.
                                EventsHaveVotings pseudoEventsHaveVotings = new EventsHaveVotings();
                                pseudoEventsHaveVotings.setSurvey(session.getSurveyDao().loadDeep(cursorCurrent.getLong(0)));
                                pseudoEventsHaveVotings.setEvent_voting_name(cursorCurrent.getString(1));
                                pseudoEventsHaveVotings.setSurveyId(cursorCurrent.getLong(0));
                                pseudoEventsHaveVotings.setEvent_id(-999L);
                                mEventsHaveVotingsListCurrent.add(pseudoEventsHaveVotings);
                            }
                        }
                    } while (cursorCurrent.moveToNext());
                }
                cursorCurrent.close();

                // Same card, used for pre-Lollipop elevation and as the animation target.
                final MeaCardView contentContainer = (MeaCardView) findViewById(R.id.contentContainerLayout);
                //add elevation for pre lollipop
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    try {

                        contentContainer.setPreLollipopElevation(R.dimen.flip_layout_vertical_margin_pre_lollipop,
                                R.dimen.flip_layout_horizontal_margin_pre_lollipop,
                                MeaCardView.eMarginSets.all);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Size cannot be negative, so this branch means no entry survived the filters.
                if (mEventsHaveVotingsListCurrent.size() <= 0) {
                    //Hide Content
                    findViewById(R.id.votingTilePlaceHolderLayout).setVisibility(VISIBLE);
                    findViewById(R.id.contentContainerLayout).setVisibility(GONE);


                    //Text
                    MeaRegularTextView tileNoContentTextView = (MeaRegularTextView) findViewById(R.id.noSurvey);

                    String tileNoContent = L.get(LKey.DASHBOARD_LBL_NO_VOTING_AVAILABLE);

                    if (tileNoContent != null && !tileNoContent.isEmpty()) {
                        tileNoContentTextView.setText(tileNoContent);
                        tileNoContentTextView.setTextColor(textColor);
                        tileNoContentTextView.setVisibility(VISIBLE);
                        tileNoContentTextView.setGravity(Gravity.CENTER);
                        tileNoContentTextView.setTypeface(TypeFaces.mItalic);
                    } else {
                        tileNoContentTextView.setVisibility(GONE);
                    }

                    //Color

                    float[] hsv = new float[3];
                    // Same 80 % value darkening as in the multiselect placeholder.
                    Color.colorToHSV(backgroundColor, hsv);
                    hsv[2] *= 0.8f; // value component
                    int color = Color.HSVToColor(hsv);

                    // set background color
                    findViewById(R.id.votingTilePlaceHolderLayout)
                            .getBackground()
                            .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    //Icon
                    ImageView tileNoContentIconImageView = (ImageView) findViewById(R.id.votingTilePlaceHolderIcon);
                    tileNoContentIconImageView.setVisibility(VISIBLE);
                    tileNoContentIconImageView.setColorFilter(backgroundColor);
                    MeaGlide.with(mActivity)
                            .load("null")
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.barchart))
                            .into(tileNoContentIconImageView);

                } else {


                    //CONTENT

                    //Icon
                    final ImageView votingIcon = (ImageView) findViewById(R.id.votingTileIcon);
                    // Content branch: the icon is shown and tinted with the tile color.
                    votingIcon.setVisibility(VISIBLE);
                    votingIcon.setColorFilter(backgroundColor);
                    MeaGlide.with(mActivity)
                            .load("null")
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.icon_voting))
                            .into(votingIcon);

                    //Title
                    final MeaRegularTextView votingTitleText = (MeaRegularTextView) findViewById(R.id.votingTitleText);
                    // The first entry fills the initial content; votingCounterCurrent was reset to
                    // 0 to match.
                    final String eventsHaveVotingsTitle = mEventsHaveVotingsListCurrent.get(0).getEvent_voting_name();

                    if (eventsHaveVotingsTitle != null && !eventsHaveVotingsTitle.isEmpty()) {
                        votingTitleText.setTypeface(TypeFaces.mBold);
                        votingTitleText.setText(eventsHaveVotingsTitle);
                        votingTitleText.setTextColor(mColors.getFontColor());
                        votingTitleText.setVisibility(VISIBLE);
                    } else {
                        votingTitleText.setVisibility(GONE);
                    }

                    //Title
                    final MeaRegularTextView votingEventTitle = (MeaRegularTextView) findViewById(R.id.votingEventTitle);

                    String eTitle;
                    // Same title choice as in the multiselect path: a named event, otherwise the
                    // question count of the entry's survey.
                    if (mEventsHaveVotingsListCurrent.get(0).getEvent_id() != -999
                            && mEventsHaveVotingsListCurrent.get(0).getEvent() != null
                            && mEventsHaveVotingsListCurrent.get(0).getEvent().getName() != null) {
                        eTitle = mEventsHaveVotingsListCurrent.get(0).getEvent().getName();
                    } else {
                        int questionCount = countQuestion(session, mEventsHaveVotingsListCurrent.get(0).getSurvey());
                        eTitle = getQuestionString(questionCount);
                    }

                    if (eTitle != null && !eTitle.isEmpty()) {
                        votingEventTitle.setText(eTitle);
                        votingEventTitle.setTextColor(mColors.getFontColor());
                        // Runs after layout and measures the voting name view: a name of exactly
                        // two lines limits the subtitle to one line on phones and two on tablets.
                        votingEventTitle.post(new Runnable() {
                            @Override
                            public void run() {

                                int eventTitleLine = votingTitleText.getLineCount();

                                if (eventTitleLine == 2) {
                                    if (Utils.isTablet(mActivity)) {
                                        votingEventTitle.setMaxLines(2);
                                        votingEventTitle.setEllipsize(TextUtils.TruncateAt.END);
                                    } else {
                                        votingEventTitle.setMaxLines(1);
                                        votingEventTitle.setEllipsize(TextUtils.TruncateAt.END);
                                    }
                                } else {
                                    votingEventTitle.setMaxLines(2);
                                }
                            }
                        });
                        votingEventTitle.setVisibility(VISIBLE);
                    } else {
                        votingEventTitle.setVisibility(GONE);
                    }

                    // On this path the icon margin is set after the first layout for any number of
                    // entries; on the multiselect path it is set when animation1 starts.
                    votingTitleText.post(new Runnable() {
                        @Override
                        public void run() {
                            votingIcon.setLayoutParams(getMarginTop(votingTitleText, votingEventTitle, votingIcon));
                        }
                    });

                    //BUTTON
                    MeaRegularTextView votingButtonLabel = (MeaRegularTextView) findViewById(R.id.votingButtonLabel);

                    // Button label in the tile color, with a pre-Lollipop bottom margin; it is
                    // hidden when there is no button title.
                    if (buttonTitle != null && !buttonTitle.isEmpty()) {
                        votingButtonLabel.setTypeface(TypeFaces.mBold);
                        votingButtonLabel.setText(buttonTitle);
                        votingButtonLabel.setTextColor(backgroundColor);
                        votingButtonLabel.setVisibility(VISIBLE);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                MarginLayoutParams params = (MarginLayoutParams) votingButtonLabel.getLayoutParams();
                                params.setMargins(params.leftMargin,
                                        params.topMargin,
                                        params.rightMargin,
                                        (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_button_margin_bottom_pre_lollipop));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        votingButtonLabel.setVisibility(GONE);
                    }

                    //Counter
                    if (mEventsHaveVotingsListCurrent.size() > 1) {
                        // For example, five entries show "1 of 5", with the localized "of" word.
                        counterTextView.setText(String.valueOf("1" + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListCurrent.size()));
                    } else {
                        counterTextView.setText("");
                    }

                    //Button
                    setOnClickListener(v -> goToSurvey(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurveyId()));

                    // Same rotation and swipe wiring as the multiselect path, driven by
                    // votingCounterCurrent and the local list of this call.
                    if (mEventsHaveVotingsListCurrent.size() > 1) {

                        // Shared by this path's touch listener to drop and requeue the delayed
                        // flip.
                        Handler handler = new Handler();


                        Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);

                        Animation animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                        // Same gesture handling as the multiselect path: an 80 pixel horizontal
                        // distance on release flips the card, and movement pauses rotation.
                        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        //get x coordinate of touch on down action
                                        downX = event.getX();
                                        upX = 0;
                                        break;

                                    case MotionEvent.ACTION_MOVE:
                                        stopAnimation = true;
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        //get x coordinate of touch on up action
                                        upX = event.getX();
                                        break;
                                }
                                // Leftward by more than 80 pixels shows the next entry, and
                                // rightward by more than 80 shows the previous one.
                                if (downX - upX > 80 && upX != 0) {
                                    //From right to left
                                    net.caldetra.mea.util.Log.d(TAG, "rightToLeft");
                                    Animation swipeIn = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);

                                    swipeIn.setRepeatMode(Animation.REVERSE);

                                    Animation swipeOut = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                                    swipeOut.setRepeatMode(Animation.REVERSE);

                                    swipeOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // Forward with wrap, at the start of the out-flip.
                                            votingCounterCurrent = updateCounter(mEventsHaveVotingsListCurrent, votingCounterCurrent);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            contentContainer.startAnimation(swipeIn);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });


                                    // Writes the subtitle, counter and voting name of the new
                                    // index before the card flips back in.
                                    swipeIn.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            //Title
                                            if (mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_id() != -999
                                                    && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent() != null
                                                    && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName() != null) {
                                                votingEventTitle.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName());
                                            } else {
                                                int questionCount = countQuestion(session, mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurvey());
                                                votingEventTitle.setText(getQuestionString(questionCount));
                                            }

                                            //textCounter
                                            counterTextView.setText(String.valueOf(votingCounterCurrent + 1 + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListCurrent.size()));
                                            votingTitleText.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_voting_name());

                                            votingTitleText.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    votingIcon.setLayoutParams(getMarginTop(votingTitleText, votingEventTitle, votingIcon));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    goToSurvey(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurveyId());
                                                }
                                            });

                                            // Resets coordinates, drops the queued flip and
                                            // resumes rotation after duration milliseconds.
                                            upX = 0;
                                            downX = 0;
                                            handler.removeCallbacksAndMessages(null);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    contentContainer.startAnimation(animation2);
                                                    stopAnimation = false;
                                                }
                                            }, duration);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });


                                    contentContainer.startAnimation(swipeOut);

                                    return true;
                                } else if (downX - upX < -80 && upX != 0) {
                                    //From left to right
                                    net.caldetra.mea.util.Log.d(TAG, "leftToRight");
                                    Animation swipeIn = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);

                                    Animation swipeOut = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                                    swipeOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // Backward with wrap: index 0 jumps to the last entry.
                                            if (votingCounterCurrent == 0) {
                                                votingCounterCurrent = mEventsHaveVotingsListCurrent.size() - 1;
                                            } else {
                                                votingCounterCurrent--;
                                            }
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            contentContainer.startAnimation(swipeIn);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    swipeIn.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            //Title
                                            if (mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_id() != -999
                                                    && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent() != null
                                                    && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName() != null) {
                                                votingEventTitle.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName());
                                            } else {
                                                int questionCount = countQuestion(session, mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurvey());
                                                votingEventTitle.setText(getQuestionString(questionCount));
                                            }

                                            //textCounter
                                            counterTextView.setText(String.valueOf(votingCounterCurrent + 1 + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListCurrent.size()));
                                            votingTitleText.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_voting_name());

                                            votingTitleText.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    votingIcon.setLayoutParams(getMarginTop(votingTitleText, votingEventTitle, votingIcon));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The click listener reads the index at click time.
                                            setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    goToSurvey(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurveyId());
                                                }
                                            });

                                            upX = 0;
                                            downX = 0;
                                            handler.removeCallbacksAndMessages(null);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    contentContainer.startAnimation(animation2);
                                                    stopAnimation = false;
                                                }
                                            }, duration);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    contentContainer.startAnimation(swipeOut);
                                    return true;
                                }
                                // A release after movement that was no swipe schedules the next
                                // automatic flip, so rotation continues.
                                if (event.getAction() == MotionEvent.ACTION_UP && stopAnimation) {
                                    // Rotation resumes after duration milliseconds when a move
                                    // ended without crossing the swipe threshold.
                                    handler.removeCallbacksAndMessages(null);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            contentContainer.startAnimation(animation2);
                                            stopAnimation = false;
                                        }
                                    }, duration);
                                }
                                return false;
                            }
                        };

                        // Removes input while the card flips in, restores it afterwards, and
                        // queues the next automatic flip unless movement paused rotation.
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                setOnClickListener(null);

                                setOnTouchListener(null);

                                votingTitleText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        votingIcon.setLayoutParams(getMarginTop(votingTitleText, votingEventTitle, votingIcon));
                                    }
                                });

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToSurvey(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurveyId());
                                    }
                                });


                                setOnTouchListener(onTouchListener);

                                // Separate local Handler; its flip is skipped only through the
                                // stopAnimation check.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!stopAnimation) {
                                            contentContainer.startAnimation(animation2);
                                        }
                                    }
                                }, duration);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // At the end of the automatic out-flip, the index moves forward and the
                        // new content is written; then the in-flip runs again.
                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                setOnClickListener(null);
                                setOnTouchListener(null);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Forward with wrap, for example 2 to 0 with three entries.
                                votingCounterCurrent = updateCounter(mEventsHaveVotingsListCurrent, votingCounterCurrent);

                                //Title
                                if (mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_id() != -999
                                        && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent() != null
                                        && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName() != null) {
                                    votingEventTitle.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName());
                                } else {
                                    int questionCount = countQuestion(session, mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurvey());
                                    votingEventTitle.setText(getQuestionString(questionCount));
                                }

                                //textCounter
                                counterTextView.setText(String.valueOf(votingCounterCurrent + 1 + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mEventsHaveVotingsListCurrent.size()));
                                votingTitleText.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_voting_name());

                                contentContainer.startAnimation(animation1);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Starts the cycle; touch stays disabled until animation1 has ended.
                        contentContainer.startAnimation(animation1);
                        setOnTouchListener(onTouchListener);
                    }
                }
            }

        } catch (JSONException e) {
            // Only JSON parse errors are caught and printed; other exceptions from this method
            // reach the caller.
            e.printStackTrace();
        }

    }

    /**
     * Returns the next index, wrapping past the end: size 3 gives 0 to 1, 1 to 2, and 2 to 0. An
     * empty list gives 0.
     */
    private int updateCounter(List<EventsHaveVotings> mEventsHaveVotingsList, int votingCounter) {
        return votingCounter < mEventsHaveVotingsList.size() - 1 ? votingCounter + 1 : 0;
    }

    /**
     * Counts the questions stored for the survey in the current convention. Each row is wrapped in
     * the model Question type first, and the returned count equals the number of rows found. The
     * survey must be non-null, because its id is read directly.
     */
    private int countQuestion(DaoSession session, Survey survey) {
        List<Question> storedQuestions = session
                .getQuestionDao()
                .queryBuilder()
                .where(QuestionDao.Properties.SurveyId.eq(survey.getId())
                        , QuestionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .list();

        List<net.caldetra.mea.model.refac.survey.Question> questions = new ArrayList<>();

        for (Question q : storedQuestions) {
            questions.add(new net.caldetra.mea.model.refac.survey.Question(q));
        }

        return questions.size();
    }

    private String getQuestionString(int questionCount) {

        String questionString;
        // Count values from countQuestion are never negative, so this is true only for 1. A count
        // of 1 gives the singular label; 0 or 4 give the plural, as in "0 " or "4 " followed by
        // the label.
        if (questionCount <= 1 && questionCount != 0) {
            questionString = questionCount + " " + L.get(LKey.DASHBOARD_LBL_QUESTION);
        } else {
            questionString = questionCount + " " + L.get(LKey.DASHBOARD_LBL_QUESTIONS);
        }

        return questionString;
    }

    /**
     * Sets the icon's top margin from the combined line counts of the two text views, and may also
     * tighten the second view's line limit. It must run after layout, because getLineCount returns
     * 0 before that, which is why every caller uses post.
     */
    private MarginLayoutParams getMarginTop(TextView tileContentTextView, TextView tileContentTextViewTitle2, ImageView votingIcon) {

        int eventTitleLine = tileContentTextView.getLineCount();
        int eventVotingTitleLine = tileContentTextViewTitle2.getLineCount();
        // Example: 1 + 1 = 2 lines takes the two-line margin, while 2 + 2 = 4 takes the standard
        // margin.
        int totalLines = eventTitleLine + eventVotingTitleLine;

        MarginLayoutParams marginParams = (MarginLayoutParams) votingIcon.getLayoutParams();

        if (totalLines < 3) {

            marginParams.setMargins(marginParams.leftMargin,
                    (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_icon_margin_top_2_lines),
                    marginParams.rightMargin,
                    marginParams.bottomMargin);
        } else {

            marginParams.setMargins(marginParams.leftMargin,
                    (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_icon_margin_top),
                    marginParams.rightMargin,
                    marginParams.bottomMargin);

            // With three or more lines, a first view of exactly two lines cuts the second view to
            // one ellipsized line on phones and two on tablets.
            if (eventTitleLine == 2) {
                if (Utils.isTablet(mActivity)) {
                    tileContentTextViewTitle2.setMaxLines(2);
                    tileContentTextViewTitle2.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    tileContentTextViewTitle2.setMaxLines(1);
                    tileContentTextViewTitle2.setEllipsize(TextUtils.TruncateAt.END);
                }
            }

        }

        // Returns the icon's own layout params after changing them; the caller passes them back
        // through setLayoutParams, which applies the new margin.
        return marginParams;
    }


    /**
     * Opens the survey only after SurveyHelper confirms it is available; otherwise it shows the
     * helper's message as a short toast.
     */
    private void goToSurvey(long surveyId) {

        SurveyHelper.checkSurveyAvailable(surveyId, -1L, new SurveyHelper.AvailableCb() {
            @Override
            public void onSurveyAvailable() {
                // The new SurveyFragment receives the survey id from the clicked entry.
                mViewController.changeFragment(new SurveyFragment(surveyId), true, false);
            }

            @Override
            public void onSurveyUnavailable(String message) {
                // Looks up the current activity again when the callback runs, rather than using
                // the field captured at construction.
                Activity mActivity = Controller.getInstance().getCurrentActivity();
                Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
                toast.show();
            }

            // Aborting a retry does nothing here; the tile stays as it is.
            @Override
            public void onRetryAbort() {

            }
        });
    }
}
