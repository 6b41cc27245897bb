/*
 * Shows a dashboard tile that cycles through a list of schedule blocks, one card per block,
 * switching on a timer or when the user swipes horizontally. generateScheduleTile must run after
 * the subclass layout is inflated. It styles the header from the item's JSON data, builds cards
 * through generateItem and, when there is more than one block, starts initAnimation. Cards are
 * cached per block index in mViewList, while the content container holds at most three of them:
 * the current card and its neighbours. Each switch plays an out animation; updateCounter then
 * moves the shared ring and list indices, and an in animation shows the new card. With more than
 * three blocks, the slot on the far side is refilled.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.MeaHandler;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaCardView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScheduleTile extends RelativeLayout {
    private static final String TAG = "ScheduleTile";
    /**
     * Minimum horizontal finger travel, compared with MotionEvent x values, that counts as a
     * swipe. It is static, so every tile shares the value set by the most recently constructed
     * one. That value is 15 on tablets; otherwise it is 10, 15 or 20 for densities of at least 3,
     * at least 2, or lower.
     */
    private static int sMinDistance;
    /**
     * Delay in milliseconds between automatic switches. mRun reads it again each time it reposts
     * itself.
     */
    private int mAniDuration = 6000;
    private Context mContext;
    private MeaColor mColors;
    /**
     * Set on the first card tap so that only one detail fragment opens; generateScheduleTile
     * clears it again.
     */
    private boolean mAlreadyClicked;
    private LayoutInflater mLayoutInflater;
    private List<Block> mBlockList;
    /**
     * Card views keyed by block index. generateItem inflates each block at most once, and later
     * switches reuse the cached view.
     */
    private HashMap<Integer, View> mViewList = new HashMap<>();
    /**
     * Besides animating, the pair carries the switch direction. Repeat mode 0 means forward and
     * Animation.REVERSE means backward; updateCounter and the in animation's end callback read it
     * from mAniIn.
     */
    private Animation mAniIn, mAniOut;
    private View.OnClickListener mBlockClick;
    private RelativeLayout mContentContainer;
    private Runnable mRun;
    /**
     * mHandler drives the automatic switching. mResumeAutoSwitchHandler posts the runnable that
     * resumes it 2500 ms after a switch that ended while mHandler reported paused.
     */
    private MeaHandler mHandler, mResumeAutoSwitchHandler;
    /**
     * Taken from Controller when the tile is created and used only for the tablet checks.
     */
    private Activity mActivity = Controller.getInstance().getCurrentActivity();
    private GlobalPreferences mGlobalPreferences;
    private Runnable mResumeAutoSwitchRunnable;
    /**
     * mCurrentCount is the 1-based number of the shown block out of mFullCount. The three progress
     * colors are derived from the tile background in generateScheduleTile.
     */
    private int mFullCount, mCurrentCount, mProgressColor, mProgressDarkColor, mProgressLightColor;
    /**
     * x of the last ACTION_DOWN and of the latest move or up event.
     */
    private float mX1, mX2;
    /**
     * mChildPos is the container index of the visible card, and mListPrevPos and mListNextPos are
     * the block indices of its neighbours. The two ToDelete fields are container slots (0 to 2)
     * that receive the next or previous block. With blocks 0..4 at start, the container holds
     * [4,0,1], mChildPos is 1, the neighbours are 4 and 1, and the slots are 2 and 0.
     */
    private int mChildPos, mListNextPos, mListPrevPos, mNextChildToDelete, mPrevChildToDelete;
    private MeaRegularTextView mTileCounter;
    /**
     * True from the start of the out animation until the in animation ends; swipes and taps are
     * ignored while it is set.
     */
    private boolean mBlockAnim = false;

    public ScheduleTile(final Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        if (Utils.isTablet(mActivity)) {
            sMinDistance = 15;
        } else {
            if (AppSettings.density >= 3) {
                sMinDistance = 10;
            } else if (AppSettings.density >= 2) {
                sMinDistance = 15;
            } else {
                sMinDistance = 20;
            }
        }

        // Called from the constructor, so when it executes the subclass's own field initializers
        // have not run yet.
        inflateLayout(context);
    }

    /**
     * Must inflate into this view a layout with the ids scheduleTitleCounter, scheduleTitle and
     * scheduleTileContentContainer. generateScheduleTile casts these to MeaRegularTextView,
     * MeaRegularTextView and RelativeLayout.
     */
    public abstract void inflateLayout(Context context);

    /**
     * Fills the tile for one dashboard item and its blocks. blockList must not be null. An empty
     * list leaves the container empty and starts no animation.
     */
    public void generateScheduleTile(DashboardItems dashboardItem, List<Block> blockList) {
        // Enable transition
        mAlreadyClicked = false;

        // If the item data is not valid JSON, the stack trace is printed and dashData is used as
        // constructed.
        DashboardData dashData = new DashboardData();
        try {
            dashData.setData(new JSONObject(dashboardItem.getData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Custom colors
        mProgressColor = dashData.getBackgroundColor();
        // The light and dark variants scale the HSV value of the background: a value of 0.5 gives
        // 0.65 for light and 0.4 for dark. The array is refilled from mProgressColor before the
        // second scaling, so the two factors do not compound.
        float[] hsv = new float[3];
        Color.colorToHSV(mProgressColor, hsv);
        hsv[2] *= 1.3f;
        mProgressLightColor = Color.HSVToColor(hsv);
        Color.colorToHSV(mProgressColor, hsv);
        hsv[2] *= 0.8f;
        mProgressDarkColor = Color.HSVToColor(hsv);

        mBlockList = blockList;
        mFullCount = mBlockList.size();
        mCurrentCount = 1;

        setBackgroundColor(dashData.getBackgroundColor());

        mTileCounter = (MeaRegularTextView) findViewById(R.id.scheduleTitleCounter);
        final MeaRegularTextView title = (MeaRegularTextView) findViewById(R.id.scheduleTitle);
        title.getBackground().setColorFilter(dashData.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        // A missing title, either empty or the literal text "null", leaves the title at its layout
        // visibility and gives the counter weight 1 so it takes the row.
        if (dashData.getTitle().isEmpty() || dashData.getTitle().equals("null")) {
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mTileCounter.getLayoutParams();
            layout.weight = 1;
        } else {
            title.setVisibility(VISIBLE);
            title.setText(dashData.getTitle());
            title.setTextColor(dashData.getTextColor());
        }

        // The counter is shown only when there is something to cycle; with a single block the
        // title gets weight 1 instead. On this first call mAniIn is still null, so updateCounter
        // only prints 1 of N.
        if (mFullCount > 1) {

            mTileCounter.setTextColor(dashData.getTextColor());
            mTileCounter.getBackground().setColorFilter(dashData.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            mTileCounter.setVisibility(VISIBLE);
            updateCounter();
        } else {
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) title.getLayoutParams();
            layout.weight = 1;
        }

        mContentContainer = (RelativeLayout) findViewById(R.id.scheduleTileContentContainer);
        mContentContainer.setBackgroundColor(dashData.getBackgroundColor());

        /**
         * With more than two blocks the last item is generated as well, so the previous item is ready.
         */
        if (mBlockList.size() >= 2) {
            // Order matters because generateItem decides visibility from how many views are
            // already cached. With 5 blocks, block 4 (built with none cached) and block 1 (two
            // cached) become invisible, while block 0 (one cached) stays visible.
            if (mBlockList.size() > 2) {
                generateItem(mBlockList.size() - 1);
            }
            generateItem(0);
            generateItem(1);
        } else if (mBlockList.size() == 1) {
            generateItem(0);
        }

        // Sets the ring state for the initial children. With more than two cards the order is
        // [last, 0, 1] and mChildPos 1 points at block 0. With two cards it is [0, 1] and
        // mChildPos stays 0.
        if (mViewList.size() >= 2) {
            mChildPos = 0;
            mListPrevPos = mBlockList.size() - 1;
            mListNextPos = 1;
            mNextChildToDelete = 2;
            mPrevChildToDelete = 0;
            mListPrevPos = mBlockList.size() - 1;

            if (mViewList.size() > 2) {
                mChildPos = 1;
                mContentContainer.addView(mViewList.get(mBlockList.size() - 1));
            }
            mContentContainer.addView(mViewList.get(0));
            mContentContainer.addView(mViewList.get(1));

        } else if (mViewList.size() == 1) {
            mContentContainer.addView(mViewList.get(0));
        }

        // Auto-switching and swiping exist only for more than one block. Otherwise mAniOut stays
        // null, which dispatchTouchEvent checks.
        if (mFullCount > 1) {
            initAnimation();
        }
    }

    /**
     * This method generates the schedule contents
     *
     * @param blockPosition Index in arraylist
     */
    private void generateItem(int blockPosition) {
        // Returns at once for a block that is already cached, so a reused card keeps its current
        // state.
        if (!mViewList.containsKey(blockPosition)) {
            final Block block = mBlockList.get(blockPosition);
            SimpleDateFormat dateFormatTime = Format.createSimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormatDay = Format.createSimpleDateFormat("yyyy-MM-dd");

            SimpleDateFormat eventTimeFormat = Format.createSimpleDateFormat("HH:mm");
            // The current time of day is reduced to HH:mm. Parsing it back with the same pattern
            // puts it on the same base day as the parsed block times, so they compare and subtract
            // directly.
            String todayTime = eventTimeFormat.format(new Date());
            MeaCardView scheduleLayout = (MeaCardView) mLayoutInflater.inflate(R.layout.dashboard_schedule_content_container, this, false);
            MeaRegularTextView title = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileEventTitle);
            title.setMaxLines(3);

            // Tablets and screens of density 2 or more get a layout with a speaker area, which
            // addSpeakers fills. Phones from 1.5 to below 2 keep the plain layout with two title
            // lines.
            if (Utils.isTablet(mActivity) || AppSettings.density >= 2) {
                if (!Utils.isTablet(mActivity)) {
                    scheduleLayout = (MeaCardView) mLayoutInflater.inflate(R.layout.dashboard_schedule_content_container_xxhdpi, this, false);
                } else {
                    scheduleLayout = (MeaCardView) mLayoutInflater.inflate(R.layout.dashboard_schedule_content_container, this, false);
                }

                addSpeakers(scheduleLayout, block.getEvent_id());
            } else if (AppSettings.density >= 1.5) {
                title = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileEventTitle);
                title.setMaxLines(2);
            }

            //Colors
            scheduleLayout.getBackground().setColorFilter(mContext.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

            // day
            String date = block.getDay().getDay_date();
            final MeaRegularTextView day = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileDay);
            day.setTypeface(TypeFaces.mBold);
            day.setTextColor(mColors.getFontColor());
            final MeaRegularTextView month = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileMonth);
            month.setTypeface(TypeFaces.mBold);
            month.setTextColor(mColors.getFontColor());

            // Shows the day number without a leading zero (a day part of 07 shows 7) plus the
            // abbreviated month. If day_date does not parse, both views keep their layout text.
            try {
                Date newDate = dateFormatDay.parse(date);
                Calendar cal = Format.createCalendarInstance();
                cal.setTime(newDate);
                String dayNumber = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                String monthNumber = getShortMonthByNumber(cal.getTime());
                day.setText(dayNumber);
                month.setText(monthNumber);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // room
            final MeaRegularTextView roomView = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileRoom);
            roomView.setTypeface(TypeFaces.mBold);
            roomView.setTextColor(mColors.getFontColor());
            // time
            MeaRegularTextView timeView = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileTime);
            timeView.setTypeface(TypeFaces.mBold);
            timeView.setTextColor(mColors.getFontColor());
            // With no end time, the text is the localized from-label followed by the start time;
            // otherwise it is start and end separated by a dash. An end of "null" counts as
            // missing.
            String timePrefix = Utils.replaceInFormat(L.get(LKey.EVENTS_LBL_TIME_FROM), "");
            String startTimeString;
            String endTimeString = "";
            startTimeString = Format.convert(block.getStart(), Format.eDateTimeFormats.time);
            if (!block.getEnd().isEmpty() && !block.getEnd().equals("null")) {
                endTimeString = Format.convert(block.getEnd(), Format.eDateTimeFormats.time);
            }


            // An empty room hides the room view but keeps its space (INVISIBLE), and the time is
            // centred in the card.
            if (block.getRoom().isEmpty()) {
                roomView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) timeView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                timeView.setLayoutParams(layoutParams);
            } else {
                roomView.setText(block.getRoom());
            }

            if (endTimeString.isEmpty()) {
                timeView.setText(timePrefix + startTimeString);
            } else {
                timeView.setText(startTimeString + "  -  " + endTimeString);
            }

            // title
            MeaRegularTextView titleView = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileEventTitle);
            titleView.setText(block.getEvent().getName());
            titleView.setTextColor(mColors.getFontColor());

            scheduleLayout.findViewById(R.id.scheduleTileProgressBarDivider).setBackgroundColor(mColors.getSeparatorColor());

            // Progress bar
            final ProgressBar progressBar = (ProgressBar) scheduleLayout.findViewById(R.id.scheduleTileProgressBar);
            progressBar.getProgressDrawable().setColorFilter(mColors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP);
            // The bar is made visible only for a block on the current day that started strictly
            // before now, has an end, and has not ended yet. The other cases checked here hide it
            // and show the divider. Example: start 09:00, end 10:30 and now 09:45 give a max of
            // 5,400,000 ms and progress 2,700,000, so the bar is half full. A span within one day
            // in milliseconds fits in an int.
            try {
                Date startTime = dateFormatTime.parse(todayTime);

                if (DayQueries.getInstance().getCurrentDay() == null || !DayQueries.getInstance().getCurrentDay().getDay_date().equals(block.getDay().getDay_date())) {
                    progressBar.setVisibility(GONE);
                    scheduleLayout.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                } else {

                    if (dateFormatTime.parse(todayTime).before(dateFormatTime.parse(block.getStart()))) {
                        progressBar.setVisibility(GONE);
                        scheduleLayout.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                    }
                    if (!block.getEnd().isEmpty() && !block.getEnd().equals("null")) {
                        if (dateFormatTime.parse(todayTime).after(dateFormatTime.parse(block.getEnd()))) {
                            progressBar.setVisibility(GONE);
                            scheduleLayout.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(GONE);
                        scheduleLayout.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                    }

                    if (dateFormatTime.parse(block.getStart()).before(dateFormatTime.parse(todayTime))) {
                        if (!block.getEnd().isEmpty() && !block.getEnd().equals("null")) {
                            if (!dateFormatTime.parse(todayTime).after(dateFormatTime.parse(block.getEnd()))) {
                                Date beginning = dateFormatTime.parse(block.getStart());
                                int end = (int) (dateFormatTime.parse(block.getEnd()).getTime() - beginning.getTime());
                                progressBar.setMax(end);
                                int current = (int) (startTime.getTime() - beginning.getTime());
                                progressBar.setProgress(current);
                                progressBar.setVisibility(VISIBLE);
                                scheduleLayout.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(GONE);
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Replaces the progress drawable with two layers tinted from the tile: a light
            // background at alpha 51 (20 % of 255) and a clipped foreground in the tile color. The
            // ids background and progress let ProgressBar find the layer whose level follows the
            // progress.
            if (progressBar.getVisibility() == VISIBLE) {
                final GradientDrawable backgroundSource = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mProgressLightColor, mProgressLightColor});
                backgroundSource.setAlpha(51);
                backgroundSource.setShape(GradientDrawable.RECTANGLE);

                if (Utils.isTablet(mActivity)) {
                    backgroundSource.setCornerRadius(6.0f);
                } else {
                    backgroundSource.setCornerRadius(5.0f);
                }

                ClipDrawable d1 = new ClipDrawable(backgroundSource, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
                d1.setLevel(100);

                GradientDrawable foregroundSource = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mProgressColor, mProgressColor});
                foregroundSource.setShape(GradientDrawable.RECTANGLE);

                if (Utils.isTablet(mActivity)) {
                    foregroundSource.setCornerRadius(6.0f);
                } else {
                    foregroundSource.setCornerRadius(5.0f);
                }

                ClipDrawable d2 = new ClipDrawable(foregroundSource, Gravity.START, ClipDrawable.HORIZONTAL);

                Drawable progressLayerDrawable[] = new Drawable[2];

                progressLayerDrawable[0] = d1;
                progressLayerDrawable[1] = d2;

                LayerDrawable progressLayers = new LayerDrawable(progressLayerDrawable);


                progressLayers.setId(0, android.R.id.background);
                progressLayers.setId(1, android.R.id.progress);


                // The old drawable's bounds are copied so the new layers draw in the same area
                // without waiting for a layout pass.
                Rect rect = progressBar.getProgressDrawable().getBounds();
                progressBar.setProgressDrawable(progressLayers);
                progressBar.getProgressDrawable().setBounds(rect);

                progressBar.invalidate();

            }
            // listener
            mBlockClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mAlreadyClicked && !mBlockAnim) {
                        mAlreadyClicked = true;
                        ViewController.getInstance().changeFragment(new EventDetailsFragment(block.getEvent_id(), block.getId()), true, true);
                    }
                }
            };
            // Each card gets its own listener, which captures its block; mBlockClick only keeps
            // the last one created. Taps during an animation, or after a first tap, are ignored.
            scheduleLayout.setOnClickListener(mBlockClick);

            // Control Visibility
            if (mBlockList.size() == 2 && mViewList.size() == 1) {
                scheduleLayout.setVisibility(INVISIBLE);
            } else {
                if (mViewList.size() < 2 && mViewList.size() != 0) {

                } else if (mFullCount > 1 && mBlockList.size() != 2) {
                    // Cards built during later switches also land here, so they wait invisible
                    // until mAniIn starts on them.
                    scheduleLayout.setVisibility(INVISIBLE);
                }
            }

            // spread layout
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !(scheduleLayout instanceof MeaCardView)) {
                LayoutParams params = (LayoutParams) scheduleLayout.getLayoutParams();
                params.leftMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutHorizontalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation) + (1 - Math.cos(45)) * getResources().getDimension(R.dimen.buttonRadiusEdge)));
                params.rightMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutHorizontalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation) + (1 - Math.cos(45)) * getResources().getDimension(R.dimen.buttonRadiusEdge)));
                params.topMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutVerticalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation) * 1.5 + (1 - Math.cos(45)) * getResources().getDimension(R.dimen.buttonRadiusEdge)));
                params.bottomMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutVerticalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation) * 1.5 + (1 - Math.cos(45)) * getResources().getDimension(R.dimen.buttonRadiusEdge)));
                scheduleLayout.setLayoutParams(params);
            } else {
                // Below Lollipop, MeaCardView applies its own margins from the horizontal and
                // vertical margin dimensions. Any exception there is ignored and the layout
                // margins stay.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && scheduleLayout instanceof MeaCardView) {
                    try {
                        ((MeaCardView) scheduleLayout).setPreLollipopElevation(R.dimen.scheduleTileContentLayoutHorizontalMargin, R.dimen.scheduleTileContentLayoutVerticalMargin, MeaCardView.eMarginSets.all);
                    } catch (Exception ignored) {

                    }
                }
            }

            // Caches the finished card; the caller decides where it goes in the container.
            mViewList.put(blockPosition, scheduleLayout);
        }
    }

    /**
     * Handles swipes at the tile level so they work anywhere over the cards. A swipe starts the
     * out animation when horizontal travel is at least sMinDistance, there are several blocks, the
     * animations are set up and none is running. It also cancels any pending resume and calls
     * pauseHandler on the auto-switch handler. A right swipe (x grows) goes to the previous block
     * and a left swipe to the next.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX1 = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                mX2 = ev.getX();
                float deltaX = mX2 - mX1;
                if ((Math.abs(deltaX) >= sMinDistance && mFullCount > 1) && mAniOut != null && !mBlockAnim) {
                    // A pending resume from an earlier swipe is dropped, so the timer restarts
                    // after this switch rather than the earlier one.
                    if (mResumeAutoSwitchHandler != null && mResumeAutoSwitchRunnable != null) {
                        mResumeAutoSwitchHandler.removeCallbacks(mResumeAutoSwitchRunnable);
                    }
                    mHandler.pauseHandler();
                    // The repeat mode set here only records the direction for updateCounter and
                    // the in animation's end callback.
                    if (mX2 > mX1) {
                        // previous
                        mAniOut.setRepeatMode(Animation.REVERSE);
                        mAniIn.setRepeatMode(Animation.REVERSE);
                    } else {
                        mAniOut.setRepeatMode(0);
                        mAniIn.setRepeatMode(0);
                    }

                    mContentContainer.getChildAt(mChildPos).startAnimation(mAniOut);
                }
                break;
            // On cancel the current card becomes clickable again, and the event is neither passed
            // to the children nor reported as handled.
            case MotionEvent.ACTION_CANCEL:
                if (mContentContainer.getChildCount() > 0 && mContentContainer.getChildAt(mChildPos) != null) {
                    mContentContainer.getChildAt(mChildPos).setClickable(true);
                }
                return false;
        }
        // The event still reaches the cards, so taps work, but their result is ignored and true
        // keeps the gesture on this view.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Wires the out animation to the in animation and sets up the auto-switch timer. The first
     * automatic switch comes mAniDuration ms after this call, and mRun then reposts itself each
     * time.
     */
    private void initAnimation() {
        mAniIn = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
        mAniIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContentContainer.getChildAt(mChildPos).setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When mHandler reports paused, which happens after a swipe, resuming waits 2500
                // ms. The resume restores the forward direction first, so later automatic switches
                // go forward.
                if (mHandler.isPaused()) {
                    mResumeAutoSwitchHandler = new MeaHandler();
                    mResumeAutoSwitchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mAniOut.setRepeatMode(0);
                            mAniIn.setRepeatMode(0);
                            mHandler.resumeHandler();
                        }
                    };

                    mResumeAutoSwitchHandler.postDelayed(mResumeAutoSwitchRunnable, 2500);
                }
                // With more than three blocks, the slot on the far side of the new card is
                // refilled. Example with blocks 0..4 after one forward switch: mListNextPos is 2
                // and mNextChildToDelete is 0. Slot 0 (block 4) becomes block 2, so the container
                // reads [2,0,1] with block 1 current. With three or fewer blocks, all cards are
                // already attached.
                if (mBlockList.size() > 3) {
                    int viewPos = mListNextPos;
                    int viewToRemove = mNextChildToDelete;
                    // check if next or previous
                    if (mAniIn.getRepeatMode() == Animation.REVERSE) {
                        // previous
                        viewPos = mListPrevPos;
                        viewToRemove = mPrevChildToDelete;
                    }
                    generateItem(viewPos);
                    mContentContainer.removeViewAt(viewToRemove);
                    // A cached view may still have a parent, so it is detached first;
                    // ViewGroup.addView rejects a child that already has one.
                    ViewGroup parent = (ViewGroup) mViewList.get(viewPos).getParent();
                    if (parent != null) {
                        parent.removeView(mViewList.get(viewPos));
                    }
                    mContentContainer.addView(mViewList.get(viewPos), viewToRemove);
                }
                // Unlocks swipes and taps for the card now shown.
                mBlockAnim = false;
                mContentContainer.getChildAt(mChildPos).setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAniOut = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);

        mAniOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The outgoing card ignores clicks while it animates away.
                mContentContainer.getChildAt(mChildPos).setClickable(false);

                mBlockAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the old card and advances the indices, then starts mAniIn on the card now
                // at mChildPos, so the counter shows the new number before the card animates in.
                mContentContainer.getChildAt(mChildPos).setVisibility(INVISIBLE);
                updateCounter();
                if (mContentContainer.getChildAt(mChildPos) != null) {
                    mContentContainer.getChildAt(mChildPos).startAnimation(mAniIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAniOut.setRepeatMode(0);
        mAniIn.setRepeatMode(0);

        mHandler = new MeaHandler();
        mRun = new Runnable() {
            @Override
            public void run() {
                // Uses whatever direction mAniIn and mAniOut currently carry, which is forward
                // unless a swipe has set it and no resume has reset it.
                mContentContainer.getChildAt(mChildPos).startAnimation(mAniOut);
                mHandler.postDelayed(this, mAniDuration);
            }
        };

        mHandler.postDelayed(mRun, mAniDuration);
    }

    /**
     * Fills a card's speaker area for the event's speakers. Phones, and tablets with more than two
     * speakers, go through the switch on speaker count; tablets with up to two show names and
     * pictures side by side. Title line limits read the tile counter's visibility, which
     * generateScheduleTile sets before any card is built.
     */
    private void addSpeakers(CardView scheduleLayout, long event_id) {
        // limit the title to two lines when speakers are shown
        MeaRegularTextView title = (MeaRegularTextView) scheduleLayout.findViewById(R.id.scheduleTileEventTitle);

        title.setMaxLines(2);
        title.setTextColor(mColors.getFontColor());

        List<Person> persons = new ArrayList<>();
        persons.addAll(new PersonQueries().getSpeakerForEvent(event_id));

        int speakerCount = persons.size();
        if (!Utils.isTablet(mActivity) || (Utils.isTablet(mActivity) && speakerCount > 2)) {

            switch (speakerCount) {

                // With no speakers, the title may use three lines. At density 2 or more, both
                // speaker containers are also hidden and the title margins cleared.
                case 0:

                    if (AppSettings.density >= 2) {
                        scheduleLayout.findViewById(R.id.speakerContainer).setVisibility(GONE);
                        scheduleLayout.findViewById(R.id.multipleSpeakerContainer).setVisibility(GONE);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                        lp.topMargin = 0;
                        lp.bottomMargin = 0;

                        title.setLayoutParams(lp);
                    }
                    title.setMaxLines(3);
                    title.requestLayout();

                    break;

                // With one speaker, the title gets one line on phones while the counter is
                // VISIBLE, and whenever the counter is INVISIBLE. It gets two lines on phones when
                // the counter is GONE.
                case 1:

                    if ((!Utils.isTablet(mActivity) && mTileCounter.getVisibility() == VISIBLE) || mTileCounter.getVisibility() == INVISIBLE) {
                        title.setMaxLines(1);
                    } else if (!Utils.isTablet(mActivity) && mTileCounter.getVisibility() == GONE) {
                        title.setMaxLines(2);
                    }

                    RoundedImageViewGlide speakerIcon = (RoundedImageViewGlide) scheduleLayout.findViewById(R.id.speakerIcon);

                    MeaGlide.with(mContext).load(persons.get(0).getThumbnailPath())
                            .apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate())
                            .into(speakerIcon);
                    ((MeaRegularTextView) scheduleLayout.findViewById(R.id.speakerFirstname)).setText(persons.get(0).getFirstname());
                    ((MeaRegularTextView) scheduleLayout.findViewById(R.id.speakerLastname)).setText(persons.get(0).getLastname());
                    ((MeaRegularTextView) scheduleLayout.findViewById(R.id.speakerFirstname)).setTypeface(TypeFaces.mBold);
                    ((MeaRegularTextView) scheduleLayout.findViewById(R.id.speakerLastname)).setTypeface(TypeFaces.mBold);
                    ((MeaRegularTextView) scheduleLayout.findViewById(R.id.speakerFirstname)).setTextColor(mColors.getFontColor());
                    ((MeaRegularTextView) scheduleLayout.findViewById(R.id.speakerLastname)).setTextColor(mColors.getFontColor());
                    scheduleLayout.findViewById(R.id.speakerContainer).setVisibility(VISIBLE);

                    break;

                default:

                    // With several speakers on a phone, the title gets one line while the counter
                    // is VISIBLE or INVISIBLE and two when it is GONE. Tablets keep the two lines
                    // set at the top of this method.
                    if ((!Utils.isTablet(mActivity) && (mTileCounter.getVisibility() == VISIBLE || mTileCounter.getVisibility() == INVISIBLE))) {
                        title.setMaxLines(1);
                    } else if (!Utils.isTablet(mActivity) && mTileCounter.getVisibility() == GONE) {
                        title.setMaxLines(2);
                    }

                    scheduleLayout.findViewById(R.id.multipleSpeakerContainer).setVisibility(VISIBLE);
                    scheduleLayout.findViewById(R.id.speakerContainer).setVisibility(GONE);
                    // Works out how many icons fit in half the screen width after the card and
                    // speaker-area margins on both sides. Example: width 1080 px, margins 16 and
                    // 8, icon 40 and gap 8 give (540 − 32 − 16) / 48 = 10 icons.
                    float speakerContainerWidth = AppSettings.screenWidth / 2 - getResources().getDimension(R.dimen.scheduleTileContentLayoutHorizontalMargin) * 2 - getResources().getDimension(R.dimen.scheduleTileSpeakerAreaHorizontalMargin) * 2;
                    int maxSpeaker = (int) (speakerContainerWidth / (getResources().getDimension(R.dimen.scheduleTileSpeakerIconSize) + getResources().getDimension(R.dimen.scheduleTileSpeakerImgMargin)));

                    FrameLayout speakerCounterCircle = (FrameLayout) mLayoutInflater.inflate(R.layout.dashboard_schedule_speaker_counter, this, false);

                    int counter = 0;
                    for (Person person : persons) {

                        RelativeLayout speakerItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_schedule_speaker_civ, this, false);

                        RoundedImageViewGlide dashIcon = (RoundedImageViewGlide) speakerItem.findViewById(R.id.eventSpeakerDashIcon);

                        // The first icon drops its left margin so the row starts flush with the
                        // container.
                        if (counter == 0) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dashIcon.getLayoutParams();
                            layoutParams.leftMargin = 0;
                            dashIcon.setLayoutParams(layoutParams);
                        }

                        // Once the row is full, the last icon is swapped for a "+N" circle. N
                        // counts that speaker and every speaker not yet shown: 14 speakers with
                        // room for 10 show 9 icons and "+5". The return ends the method here.
                        if (counter == maxSpeaker) {
                            ((LinearLayout) scheduleLayout.findViewById(R.id.multipleSpeakerContainer)).removeViewAt(counter - 1);
                            MeaRegularTextView counterText = (MeaRegularTextView) speakerCounterCircle.findViewById(R.id.dashScheduleSpeakerCounter);
                            counterText.setTypeface(TypeFaces.mBold);

                            counterText.setText("+" + String.valueOf(speakerCount - (counter - 1)));

                            counterText.getBackground().setColorFilter(mProgressLightColor, PorterDuff.Mode.SRC_ATOP);
                            counterText.getBackground().setAlpha(51);
                            counterText.setTextColor(mProgressDarkColor);

                            ((ViewGroup) scheduleLayout.findViewById(R.id.multipleSpeakerContainer)).addView(speakerCounterCircle);
                            speakerCounterCircle.requestLayout();
                            return;
                        }

                        MeaGlide.with(mContext).load(person.getThumbnailPath())
                                .apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate())
                                .into(dashIcon);
                        ((ViewGroup) scheduleLayout.findViewById(R.id.multipleSpeakerContainer)).addView(speakerItem);
                        counter++;
                    }

                    break;
            }
        } else {
            // tablet with up to two speakers: show them side by side
            RelativeLayout speakerLayout = (RelativeLayout) scheduleLayout.findViewById(R.id.speakerContainer).findViewById(R.id.firstSpeakerContainer);
            // Fills the first container, then switches to the second at index 1, for at most two
            // speakers. The second container is hidden when there is only one speaker.
            for (int i = 0; i < persons.size() && i < 2; i++) {
                if (persons.size() == 1) {
                    scheduleLayout.findViewById(R.id.secondSpeakerContainer).setVisibility(GONE);
                }
                if (i == 1) {
                    speakerLayout = (RelativeLayout) scheduleLayout.findViewById(R.id.speakerContainer).findViewById(R.id.secondSpeakerContainer);
                }

                RoundedImageViewGlide speakerIcon = (RoundedImageViewGlide) speakerLayout.findViewById(R.id.speakerIcon);

                MeaGlide.with(mContext).load(persons.get(i).getThumbnailPath())
                        .apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate())
                        .into(speakerIcon);
                ((MeaRegularTextView) speakerLayout.findViewById(R.id.speakerFirstname)).setText(persons.get(i).getFirstname());
                ((MeaRegularTextView) speakerLayout.findViewById(R.id.speakerLastname)).setText(persons.get(i).getLastname());
                ((MeaRegularTextView) speakerLayout.findViewById(R.id.speakerFirstname)).setTypeface(TypeFaces.mBold);
                ((MeaRegularTextView) speakerLayout.findViewById(R.id.speakerLastname)).setTypeface(TypeFaces.mBold);
                ((MeaRegularTextView) speakerLayout.findViewById(R.id.speakerFirstname)).setTextColor(mColors.getFontColor());
                ((MeaRegularTextView) speakerLayout.findViewById(R.id.speakerLastname)).setTextColor(mColors.getFontColor());
            }

            // A tablet with no speakers hides both speaker areas, clears the title margins and
            // allows three title lines.
            if (persons.size() <= 0) {
                scheduleLayout.findViewById(R.id.speakerContainer).setVisibility(GONE);
                scheduleLayout.findViewById(R.id.multipleSpeakerContainer).setVisibility(GONE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = 0;

                title.setLayoutParams(lp);
                title.setMaxLines(3);
            } else {
                scheduleLayout.findViewById(R.id.speakerContainer).setVisibility(VISIBLE);
                scheduleLayout.findViewById(R.id.multipleSpeakerContainer).setVisibility(GONE);
            }
        }

    }

    /**
     * Moves the shown number and the ring indices one step, taking the direction from mAniIn's
     * repeat mode. Container slots wrap within 0..2, or within the block count when that is
     * smaller; list positions wrap within the block count. Example with 5 blocks stepping back
     * from the start: count 1 becomes 5, mChildPos becomes 0 (block 4), the neighbours become 3
     * and 0, and the previous slot becomes 2.
     */
    private void updateCounter() {
        // Repeat mode 0 marks a forward switch, Animation.REVERSE a backward one
        if (mAniIn != null) {
            if (mAniIn.getRepeatMode() == 0) {
                // increment
                mCurrentCount += 1;
                mChildPos += 1;
                if (mCurrentCount > mFullCount) {
                    mCurrentCount = 1;
                }
                // With two blocks, 1 + 1 = 2 reaches mFullCount and wraps to 0.
                if (mChildPos > 2 || mChildPos >= mFullCount) {
                    mChildPos = 0;
                }

                mNextChildToDelete += 1;
                mPrevChildToDelete += 1;
                if (mNextChildToDelete == 3) {
                    mNextChildToDelete = 0;
                }
                if (mPrevChildToDelete == 3) {
                    mPrevChildToDelete = 0;
                }

                mListPrevPos += 1;
                mListNextPos += 1;
                if (mListNextPos == mFullCount) {
                    mListNextPos = 0;
                }
                if (mListPrevPos == mFullCount) {
                    mListPrevPos = 0;
                }

            }
            if (mAniIn.getRepeatMode() == Animation.REVERSE) {
                mCurrentCount -= 1;
                mChildPos -= 1;
                if (mCurrentCount == 0) {
                    mCurrentCount = mFullCount;
                }
                // Stepping back from slot 0 goes to the last slot: 1 with two blocks, otherwise 2.
                if (mChildPos == -1) {
                    if (2 >= mFullCount) {
                        mChildPos = mFullCount - 1;
                    } else {
                        mChildPos = 2;
                    }
                }

                mNextChildToDelete -= 1;
                mPrevChildToDelete -= 1;
                if (mNextChildToDelete == -1) {
                    mNextChildToDelete = 2;
                }
                if (mPrevChildToDelete == -1) {
                    mPrevChildToDelete = 2;
                }

                mListPrevPos -= 1;
                mListNextPos -= 1;
                if (mListNextPos == -1) {
                    mListNextPos = mBlockList.size() - 1;
                }
                if (mListPrevPos == -1) {
                    mListPrevPos = mBlockList.size() - 1;
                }
            }
        } else {
            // first start
            mCurrentCount = 1;
        }
        mTileCounter.setText(String.valueOf(mCurrentCount) + " " + L.get(LKey.DASHBOARD_LBL_OF) + " " + mFullCount);
        mTileCounter.requestLayout();
    }

    /**
     * Sets the switch interval in milliseconds. It applies to the first switch only if called
     * before generateScheduleTile; otherwise it takes effect at the next repost of mRun.
     */
    public void setAnimationDuration(int duration) {
        mAniDuration = duration;
    }

    /**
     * Overrides View.getHandler to return the auto-switch handler, which is null until
     * initAnimation has run and so stays null for single-block tiles.
     */
    @Override
    public MeaHandler getHandler() {
        return mHandler;
    }

    /**
     * Exposes the auto-switch runnable, null until initAnimation, so callers can remove it from or
     * post it to the handler returned by getHandler.
     */
    public Runnable getRunnable() {
        return mRun;
    }

    /**
     * Returns the abbreviated month name of date in a Locale built from the current language code,
     * such as "Mar" for a March date with an English code.
     */
    private String getShortMonthByNumber(Date date) {
        String monthShort;
        Locale locale = new Locale(GlobalPreferences.getInstance().getCurrentLanguage());
        if (mGlobalPreferences.getDateFormat().equals("DMY")) {
            monthShort = Format.createSimpleDateFormat("MMM", locale).format(date);
        } else {
            monthShort = Format.createSimpleDateFormat("MMM", locale).format(date);
        }
        return monthShort;
    }

}
