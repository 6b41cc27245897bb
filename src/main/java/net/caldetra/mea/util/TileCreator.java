/*
 * Turns dashboard item records into Android views, with one builder per tile kind. Each builder
 * parses the item's JSON data, fills an inflated layout or a custom tile view, and wires taps to
 * navigation through ViewController or to deep links. Most builders load the JSON into the shared
 * DashboardData singleton and read each value they need straight away, because the next builder
 * overwrites it. Tiles that animate on a timer (the header countdown, schedule tiles and rotating
 * sponsors) register a runnable and its MeaHandler in two index-aligned lists, which the pause,
 * resume and kill methods walk. The caller adds the returned views to the dashboard layout itself.
 */
package net.caldetra.mea.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.joshdholtz.sentry.Sentry;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DashboardQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.adapter.DashboardSliderRecyclerViewAdapter;
import net.caldetra.mea.view.adapter.NotificationDashboardAdapter;
import net.caldetra.mea.view.adapter.dashboard.DashExhibitorAdapter;
import net.caldetra.mea.view.customViews.dashboardTiles.GalleryTile;
import net.caldetra.mea.view.customViews.dashboardTiles.HtmlTile;
import net.caldetra.mea.view.customViews.dashboardTiles.QRCodeTile;
import net.caldetra.mea.view.customViews.dashboardTiles.ScheduleTile;
import net.caldetra.mea.view.customViews.dashboardTiles.VotingTile;
import net.caldetra.mea.view.customViews.text.MeaCostumIconTextView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileCreator {

    private static final String TAG = "TileCreator";
    /**
     * Shared singleton that every builder except the schedule tile loads with its own JSON through
     * setData, replacing the previous tile's values. Any getter result that a click listener or
     * later callback needs must therefore be copied into a local before the builder returns.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();
    private LayoutInflater mLayoutInflater;
    private LinearLayout mDashboardLayout;
    private MainActivity mActivity;
    private ViewController mViewController = ViewController.getInstance();
    private DashboardQueries mDashboardQueries = DashboardQueries.getInstance();
    /**
     * Kept index-aligned with mHandler: the countdown, each schedule tile and each rotating
     * sponsor tile add one runnable here and its handler there in the same step. killAllRunnables
     * pairs the two lists by position to cancel pending posts.
     */
    private List<Runnable> mRunnables = new ArrayList<>();
    /**
     * Handlers that pauseAllRunnables and resumeAllRunnables walk in insertion order; only
     * killAllRunnables empties this list.
     */
    private List<MeaHandler> mHandler = new ArrayList<>();
    private ChatDao mChatDAO;
    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    protected MeaColor mColors = MeaColor.getInstance();

    /**
     * Height of the standard tiles, computed from the screen width once, when this object is
     * created. For a width of 1080 px: 540 / 1.231 is about 438.7, truncated to 438 px.
     */
    private int mTileHeight = (int) (( AppSettings.screenWidth / 2 ) / 1.231);
    /**
     * Height of the header tile, also fixed at construction. For a width of 1080 px: 1080 / 2.667
     * is about 404.9, truncated to 404 px.
     */
    private int mTileBigHeight = (int) (( AppSettings.screenWidth ) / 2.667);
    RecyclerView.OnScrollListener mScrollListener;

    /**
     * The dashboard layout is only used as the parent in inflate calls with attachToRoot false.
     * Inflated frames therefore already carry LinearLayout.LayoutParams that the builders can
     * resize, but they are not attached; the caller adds each returned view.
     */
    public TileCreator( LayoutInflater mLayoutInflater, LinearLayout mDashboardLayout, MainActivity activity ) {
        this.mLayoutInflater = mLayoutInflater;
        this.mDashboardLayout = mDashboardLayout;
        this.mActivity = activity;
        this.mChatDAO = DatabaseController.getDaoSession().getChatDao();
    }

    /**
     * Builds the welcome header from the item's JSON: background colour, optional remote
     * background image, title text with alignment, an optional countdown and an optional link. A
     * JSON or date parsing error is printed, and the frame is still returned with whatever had
     * been configured before the failure.
     */
    public View createHeaderTile( final DashboardItems items ) {
        RelativeLayout welcomeFrame = ( RelativeLayout ) mLayoutInflater.inflate(R.layout.dashboard_welcome_tile, mDashboardLayout, false);

        // Possible because inflating against the dashboard gave the frame layout params, so
        // getLayoutParams is not null here.
        welcomeFrame.getLayoutParams().height = mTileBigHeight;

        RelativeLayout countDownView = ( RelativeLayout ) welcomeFrame.findViewById(R.id.countdownView);

        try {
            JSONObject jsonObject = new JSONObject(items.getData());
            mDashboardData.setData(jsonObject);

            int bgColor = mDashboardData.getBackgroundColor();
            int textColor = mDashboardData.getTextColor();
            String bgImgUrl = mDashboardData.getBackgroundImage();
            String countdownVisibility = mDashboardData.getCountdownVisibility();
            String headerTitle = mDashboardData.getHeaderTitle();
            String orientation = mDashboardData.getOrientation();
            String countdownTitle = mDashboardData.getCountdownTitle();
            mDashboardData.getCountdownTarget();
            String altText = mDashboardData.getAlternativeText();
            Long unixTime = mDashboardData.getCountdownTargetUnix();
            welcomeFrame.setBackgroundColor(bgColor);
            ImageView backgroundImage = welcomeFrame.findViewById(R.id.welcomeImage);

            // The background path is rejected when it is empty or the literal text "null". It is
            // also skipped once the activity is destroyed, so no image load is started for a dead
            // screen. Accepted paths are relative and appended to the base endpoint URL.
            if (!bgImgUrl.equals("null") && !bgImgUrl.isEmpty() && !mActivity.isDestroyed()) {
                MeaGlide.with(mActivity)
                        .load(Endpoints.INSTANCE.getC_BASE_URL() + bgImgUrl)
                        .into(backgroundImage);
                backgroundImage.setVisibility(View.VISIBLE);
                backgroundImage.setContentDescription(altText);
            } else {
                backgroundImage.setVisibility(View.GONE);
            }

            /* Welcome Text */
            MeaRegularTextView welcomeText = ( MeaRegularTextView ) welcomeFrame.findViewById(R.id.welcomeText);
            // Without a title, the text from the layout stays in place; colour and bold typeface
            // are applied either way.
            if (Utils.hasContent(headerTitle)) {
                welcomeText.setText(headerTitle);
            }

            welcomeText.setTextColor(textColor);
            welcomeText.setTypeface(TypeFaces.mBold);

            // Only "center" and "right" change the alignment. Any other value, including "left",
            // keeps the gravity defined in the layout.
            if (orientation.equals("center")) {
                welcomeText.setGravity(Gravity.CENTER);
            } else if (orientation.equals("right")) {
                welcomeText.setGravity(Gravity.RIGHT);
            }

            // The countdown is set up only for the exact value "yes". Even then, setCounter hides
            // it at once if the target time has already passed.
            if (countdownVisibility.equals("yes")) {
                setCounter(countdownTitle, textColor, unixTime, welcomeFrame, countDownView);
            } else {
                countDownView.setVisibility(View.GONE);
            }

            // Without a URL no click listener is attached to the header.
            final String url = mDashboardData.getUrl();
            if (url != null && !url.isEmpty()) {
                // Extern and session are copied when the tile is built, because a later tile may
                // overwrite the shared mDashboardData before the click fires.
                final boolean extern = mDashboardData.getExtern().equals("yes");
                final boolean session = mDashboardData.getSession().equals("yes");
                welcomeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {

                        // A fresh notifier is installed on each click. If ViewController reports
                        // the link as invalid, a warning is sent to Sentry with the host, followed
                        // by each exception and its stack frames, one per line.
                        mViewController.setLinkNotifier(new LinkNotifier() {
                            @Override
                            public void invalidLink(String host, Exception... e) {
                                //Logging
                                StringBuilder sb = new StringBuilder();
                                if (e != null) {
                                    for (Exception exception : e) {
                                        sb.append(exception + "\n");
                                        for (int i = 0; i < exception.getStackTrace().length; i++) {
                                            sb.append(exception.getStackTrace()[i] + "\n");
                                        }
                                    }
                                }

                                Sentry.captureEvent(new Sentry.SentryEventBuilder()
                                        .setMessage("Invalid link: Dashboard header" + host + sb)
                                        .setLevel(Sentry.SentryEventLevel.WARNING));
                            }
                        });


                        if (!url.contains(mActivity.getResources().getString(R.string.custom_schema))) {
                            mViewController.changeFragment(url, extern, session, true);
                        } else {
                            // A custom schema link without "://" gives a single element and is
                            // ignored.
                            String[] urlParam = url.split("://");
                            if (urlParam.length > 1) {
                                mViewController.deepLinkNavigation(urlParam[1]);
                            }
                        }
                    }
                });
            }
        } catch ( JSONException e ) {
            // Parsing errors are only printed. Views set before the failure keep their state, and
            // the rest keep their layout defaults.
            e.printStackTrace();
        } catch ( ParseException e ) {
            e.printStackTrace();
        }

        return welcomeFrame;
    }

    /**
     * Builds the notification tile: a swipeable card stack fed by NotificationDashboardAdapter,
     * plus a label that opens the full notification centre. With no cards, the stack is hidden and
     * the frame shrinks to fit its content.
     */
    public View createNotificationTile( final DashboardItems items ) {

        final RelativeLayout notificationFrame = ( RelativeLayout ) mLayoutInflater.inflate(R.layout.dashboard_notification_tile, mDashboardLayout, false);

        // The cast holds because the frame was inflated against the LinearLayout dashboard. The
        // fling listener captures lp and changes its height again later.
        final LinearLayout.LayoutParams lp = ( LinearLayout.LayoutParams ) notificationFrame.getLayoutParams();

        final SwipeFlingAdapterView flingContainer = ( SwipeFlingAdapterView ) notificationFrame.findViewById(R.id.notificationCardFrame);

        MeaRegularTextView notificationUnreadMessages = ( MeaRegularTextView ) notificationFrame.findViewById(R.id.notificationUnreadMessagesLabel);

        MeaRegularTextView showAllNotifications = ( MeaRegularTextView ) notificationFrame.findViewById(R.id.notificationShowAllLabel);

        try {
            JSONObject jsonObject = new JSONObject(items.getData());
            mDashboardData.setData(jsonObject);

            int bgColor = mDashboardData.getBackgroundColor();
            int textColor = mDashboardData.getTextColor();

            notificationUnreadMessages.setTextColor(textColor);
            notificationFrame.setBackgroundColor(bgColor);

            showAllNotifications.setText(L.get(LKey.DASHBOARD_LBL_MORE));
            showAllNotifications.disableColorChange();
            showAllNotifications.setTextColor(textColor);


            // Clears the menu's highlighted entry before switching, then marks
            // "notification-center" as active so the side menu matches the fragment just shown.
            showAllNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {

                    MainMenuFragment menuFrag = MainMenuFragment.getInstance();
                    menuFrag.resetActiveEntry();

                    MeaFragment notificationFragment = mViewController.fragmentFactory("feature", "notification-center", "notification-center", null, true);
                    mViewController.changeFragment(notificationFragment, true, false);
                    menuFrag.setActiveStateForEntry("notification-center");
                }
            });

            final NotificationDashboardAdapter adapter = new NotificationDashboardAdapter(mActivity, notificationFrame);
            // When there are cards, the frame gets a fixed height of 225 dp on tablets or 165 dp
            // on phones, converted to pixels for the current screen density.
            if (adapter.getCount() != 0) {
                if (Utils.isTablet(mActivity)) {
                    lp.height = ( int ) Utils.convertDpToPixel(225);
                } else {
                    lp.height = ( int ) Utils.convertDpToPixel(165);
                }
                flingContainer.setAdapter(adapter);


                flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                    @Override
                    public void removeFirstObjectInAdapter() {
                        // Called after the top card leaves the stack; the adapter rotates its
                        // cards in response.
                        adapter.switchCards();
                    }

                    @Override
                    public void onLeftCardExit( Object o ) {
                    }

                    @Override
                    public void onRightCardExit( Object o ) {
                    }

                    @Override
                    public void onAdapterAboutToEmpty( int i ) {
                        // Reacts only when no cards remain. The WRAP_CONTENT check makes the
                        // collapse happen once, and setLayoutParams is called again because the
                        // tile may already be laid out by then.
                        if (i == 0) {
                            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                                flingContainer.setVisibility(View.GONE);
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                notificationFrame.setLayoutParams(lp);
                            }
                        }
                    }

                    @Override
                    public void onScroll( float v ) {
                    }
                });

                flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClicked( int i, Object o ) {
                        // Later children are drawn above earlier ones, so the last child is the
                        // visible top card. Its own click action runs first, then the card is sent
                        // out to the left as if flung.
                        flingContainer.getChildAt(flingContainer.getChildCount() - 1).callOnClick();
                        flingContainer.getTopCardListener().selectLeft();
                    }
                });
            } else {
                // No notifications: the stack is hidden and the frame wraps the remaining labels.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                flingContainer.setVisibility(View.GONE);
            }
            // Applies the height chosen in either branch before the frame is attached.
            notificationFrame.setLayoutParams(lp);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }


        return notificationFrame;
    }

    /**
     * Fills the countdown labels. When the target lies in the future, it starts a self-reposting
     * runnable that redraws days, hours, minutes and seconds once per second. The target value
     * goes straight into new Date, which reads it as milliseconds since the epoch.
     */
    private void setCounter( final String headerString,
                             final int textColor,
                             final Long date,
                             final RelativeLayout welcomeFrame,
                             final RelativeLayout countDownView ) throws ParseException {

        MeaLightTextView counterTitle = ( MeaLightTextView ) welcomeFrame.findViewById(R.id.textViewCountdownTitle);
        counterTitle.setText(headerString);
        final MeaLightTextView dayTextViewValue = ( MeaLightTextView ) welcomeFrame.findViewById(R.id.textViewDaysValue);
        final MeaLightTextView hourTextViewValue = ( MeaLightTextView ) welcomeFrame.findViewById(R.id.textViewHoursValue);
        final MeaLightTextView minuteTextViewValue = ( MeaLightTextView ) welcomeFrame.findViewById(R.id.textViewMinutesValues);
        final MeaLightTextView secondTextViewValue = ( MeaLightTextView ) welcomeFrame.findViewById(R.id.textViewSecondsValues);

        final MeaRegularTextView textViewDaysDesk = ( MeaRegularTextView ) welcomeFrame.findViewById(R.id.textViewDaysDesk);
        final MeaRegularTextView hoursDesk = ( MeaRegularTextView ) welcomeFrame.findViewById(R.id.textViewHoursDesk);
        final MeaRegularTextView minutesDesk = ( MeaRegularTextView ) welcomeFrame.findViewById(R.id.textViewMinutesDesk);
        final MeaRegularTextView secondsDesk = ( MeaRegularTextView ) welcomeFrame.findViewById(R.id.textViewSecondsDesk);

        // The unit labels start in plural form; the tick below switches the day label to singular
        // and back as needed.
        textViewDaysDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_DAYS));
        hoursDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_HOUR));
        minutesDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_MIN));
        secondsDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_SEC));

        Date dater = new Date(date);

        final Calendar futureDate = Format.createCalendarInstance();
        futureDate.setTime(dater);

        // A target already in the past hides the countdown immediately, and no handler or runnable
        // is created or registered.
        if (Format.createCalendarInstance().after(futureDate)) {
            countDownView.setVisibility(View.GONE);
        } else {
            final MeaHandler counterHandler = new MeaHandler();
            Runnable counterRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Calendar now = Format.createCalendarInstance();
                        if (!now.after(futureDate)) {
                            // Whole days are taken off first, then hours and minutes, from what
                            // remains. For a target 1 d 2 h 3 min 4.5 s away, diff is 93,784,500
                            // ms: days 1, leaving 7,384,500; hours 2, leaving 184,500; minutes 3,
                            // leaving 4,500; seconds 4. The constant products, up to 86,400,000,
                            // stay below Integer.MAX_VALUE, so the int multiplication cannot
                            // overflow before widening to long.
                            long diff = futureDate.getTimeInMillis() - now.getTimeInMillis();

                            long days = diff / ( 24 * 60 * 60 * 1000 );
                            diff = diff - ( days * ( 24 * 60 * 60 * 1000 ) );

                            long hours = diff / ( 60 * 60 * 1000 );
                            diff = diff - ( hours * ( 60 * 60 * 1000 ) );

                            long minutes = diff / ( 60 * 1000 );
                            diff = diff - ( minutes * ( 60 * 1000 ) );

                            long seconds = diff / ( 1000 );

                            // The day label switches to singular when exactly one day is left, and
                            // back to plural only when zero days remain and the label is singular.
                            // Comparing against the current text avoids resetting the same string
                            // every second.
                            if (days == 1 && !textViewDaysDesk.getText().equals(L.get(LKey.DASHBOARD_LBL_HEADER_DAY))) {
                                textViewDaysDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_DAY));
                            } else if (days == 0 && textViewDaysDesk.getText().equals(L.get(LKey.DASHBOARD_LBL_HEADER_DAY))) {
                                textViewDaysDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_DAYS));
                            }

                            // "%02d" pads to at least two digits: 4 becomes "04", while 123 days
                            // is shown in full as "123".
                            dayTextViewValue.setText(String.format("%02d", days));
                            hourTextViewValue.setText(String.format("%02d", hours));
                            minuteTextViewValue.setText(String.format("%02d", minutes));
                            secondTextViewValue.setText(String.format("%02d", seconds));

                            // Reposting on the same handler keeps the tick running once per second
                            // until the target passes. Pausing the handler or removing its
                            // callbacks stops it.
                            counterHandler.postDelayed(this, 1000);
                        } else {

                            // When the target passes while the countdown is on screen, it fades
                            // from its current alpha to 0 over 750 ms. It is set to GONE only when
                            // the animation ends, so it does not disappear before the fade
                            // completes.
                            AlphaAnimation fadeOut = new AlphaAnimation(countDownView.getAlpha(), 0.0f);
                            fadeOut.setDuration(750);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart( Animation animation ) {
                                }

                                @Override
                                public void onAnimationRepeat( Animation animation ) {
                                }

                                @Override
                                public void onAnimationEnd( Animation animation ) {
                                    countDownView.setVisibility(View.GONE);
                                }
                            });
                            countDownView.startAnimation(fadeOut);
                            counterHandler.removeCallbacks(mRunnables.get(0));
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            };
            // Runnable and handler are added together so both lists keep the same index. A delay
            // of 0 runs the first tick as soon as the handler processes it.
            mRunnables.add(counterRunnable);
            counterHandler.postDelayed(mRunnables.get(0), 0);
            this.mHandler.add(counterHandler);
        }
    }

    /**
     * Builds a horizontal slider of persons or exhibitors, chosen by items.getType(). When there
     * is nothing to show, it displays a placeholder message and, in some cases, a button. Invalid
     * JSON yields an empty plain View instead of a tile.
     */
    public View createSliderTile( final DashboardItems items ) {

        RelativeLayout sliderFrame = null;
        try {
            JSONObject jsonObject = new JSONObject(items.getData());
            mDashboardData.setData(jsonObject);
        } catch ( JSONException e ) {
            e.printStackTrace();
            return new View(mActivity);
        }

        RecyclerView sliderContainer = null;
        switch ( items.getType() ) {
            case "person":
                sliderFrame = ( RelativeLayout ) mLayoutInflater.inflate(R.layout.dashboard_slider_tile, mDashboardLayout, false);
                sliderContainer = sliderFrame.findViewById(R.id.sliderContainer);
                // Group, favourites-only, sort, display, limit and image requirement are all read
                // from the shared data now, before a later tile replaces them.
                final DashboardSliderRecyclerViewAdapter personSliderAdapter = new DashboardSliderRecyclerViewAdapter(mActivity, mDashboardData.getGroupId(), mDashboardData.getFavOnly(), mDashboardData.getSort(), mDashboardData.getDisplay(), mDashboardData.getLimit(), mDashboardData.getImgRequired());
                sliderContainer.setAdapter(personSliderAdapter);

                // For a dummy list, the message is chosen by favourites-only first, then by
                // "checkin" sorting; otherwise a generic no-person text is used.
                if (personSliderAdapter.isDummyList()) {

                    MeaLightTextView noContentTextView = ( MeaLightTextView ) sliderFrame.findViewById(R.id.dashPersonNoContentText);
                    if (mDashboardData.getFavOnly()) {
                        noContentTextView.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_PERSON));
                    } else {
                        if (mDashboardData.getSort().equals("checkin")) {
                            noContentTextView.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_PERSON_CHECKIN));
                        } else {
                            noContentTextView.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_NO_PERSON));
                        }
                    }
                    noContentTextView.setTextColor(mColors.getDashboardSliderTextColor());
                    noContentTextView.setTypeface(TypeFaces.mItalic);
                    MeaRegularTextView noContentButton = ( MeaRegularTextView ) sliderFrame.findViewById(R.id.dashPersonNoContentButton);

                    // Only the favourites-only placeholder offers a button. It opens the full
                    // person list with argument -1 and the fromDashboard flag. Otherwise the
                    // button is removed.
                    if (mDashboardData.getFavOnly()) {
                        noContentButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                        noContentButton.setText(L.get(LKey.DASHBOARD_BTN_PLACEHOLDER_PERSON));
                        noContentButton.setTypeface(TypeFaces.mBold);
                        noContentButton.setTextColor(mActivity.getResources().getColor(android.R.color.white));
                        noContentButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick( View view ) {
                                MainMenuFragment mainMenuFragment = MainMenuFragment.getInstance();
                                mainMenuFragment.resetActiveEntry();
                                Bundle b = new Bundle();
                                b.putBoolean("fromDashboard", true);
                                PersonListFragment newFragment = new PersonListFragment(-1L);
                                newFragment.setArguments(b);
                                newFragment.setName(L.get(LKey.PERSONS_NAV_ITEM_TITLE));
                                mViewController.changeFragment(newFragment, true, true);
                            }
                        });
                    } else {
                        noContentButton.setVisibility(View.GONE);
                    }

                    View noContentLayout = sliderFrame.findViewById(R.id.noContentLayout);
                    noContentLayout.setVisibility(View.VISIBLE);
                    // Freezing the layout stops scrolling and layout passes on the dummy items
                    // behind the placeholder.
                    sliderContainer.setLayoutFrozen(true);
                }
                break;
            case "exhibitor":
                sliderFrame = ( RelativeLayout ) mLayoutInflater.inflate(R.layout.dashboard_exhibitor_slider, mDashboardLayout, false);
                sliderContainer = sliderFrame.findViewById(R.id.sliderContainer);
                ExhibitorQueries exQueries = ExhibitorQueries.getsInstance();
                ExhibitorQueries.DashExhibitorData dashExhibitorData = exQueries.getExhibitorForDash(mDashboardData.getLimit(), mDashboardData.getSort(), mDashboardData.getFavOnly(), mDashboardData.getImgRequired());
                List<Exhibitor> exhibitorList = dashExhibitorData.exhibitorList;
                // Three outcomes: no list at all, or an empty favourites-only list, shows the
                // placeholder with a button to the exhibitor list. An empty list otherwise hides
                // the whole tile. A non-empty list is shown, with remainingCount passed to the
                // adapter.
                if (exhibitorList == null || ( exhibitorList.isEmpty() && mDashboardData.getFavOnly() )) {
                    DashExhibitorAdapter exhibitorAdapter = new DashExhibitorAdapter(mActivity, exhibitorList, mDashboardData, dashExhibitorData.remainingCount);
                    sliderContainer.setAdapter(exhibitorAdapter);
                    MeaLightTextView noContentTextView = ( MeaLightTextView ) sliderFrame.findViewById(R.id.dashExhibitorNoContentText);
                    noContentTextView.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_EXHIBITOR));
                    noContentTextView.setTextColor(mColors.getDashboardSliderTextColor());
                    noContentTextView.setTypeface(TypeFaces.mItalic);
                    MeaRegularTextView noContentButton = ( MeaRegularTextView ) sliderFrame.findViewById(R.id.dashExhibitorNoContentButton);
                    // The button's background drawable is tinted with the font colour; the text is
                    // forced to white on top of it.
                    noContentButton.getBackground().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);

                    noContentButton.setText(L.get(LKey.DASHBOARD_BTN_PLACEHOLDER_EXHIBITOR));
                    noContentButton.setTypeface(TypeFaces.mBold);
                    noContentButton.setTextColor(mActivity.getResources().getColor(android.R.color.white));
                    noContentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            MainMenuFragment mainMenuFragment = MainMenuFragment.getInstance();
                            mainMenuFragment.resetActiveEntry();
                            mViewController.changeFragment(new ExhibitorsFragment(0L, true, -1), true, true);

                        }
                    });

                    View noContentLayout = sliderFrame.findViewById(R.id.noContentLayout);
                    noContentLayout.setVisibility(View.VISIBLE);
                    sliderContainer.setLayoutFrozen(true);
                } else if (exhibitorList.isEmpty()) {
                    sliderFrame.setVisibility(View.GONE);
                } else {
                    sliderContainer.setVisibility(View.VISIBLE);
                    // Content case: the divider takes the separator colour and both placeholder
                    // views are hidden.
                    sliderFrame.findViewById(R.id.exhibitorDivider).setBackgroundColor(mColors.getSeparatorColor());
                    sliderFrame.findViewById(R.id.dashExhibitorNoContentText).setVisibility(View.GONE);
                    sliderFrame.findViewById(R.id.dashExhibitorNoContentButton).setVisibility(View.GONE);

                    DashExhibitorAdapter exhibitorAdapter = new DashExhibitorAdapter(mActivity, exhibitorList, mDashboardData, dashExhibitorData.remainingCount);
                    sliderContainer.setAdapter(exhibitorAdapter);
                }
                break;
        }

        // Title, title colour and a horizontal LinearLayoutManager are applied to whichever frame
        // the switch inflated.
        MeaRegularTextView tile_name = ( MeaRegularTextView ) sliderFrame.findViewById(R.id.tileName);
        tile_name.setText(mDashboardData.getTitle());
        tile_name.setTextColor(mColors.getDashboardSliderTextColor());

        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        sliderContainer.setLayoutManager(manager);
        return sliderFrame;
    }

    /**
     * Builds a free-form tile with an optional title badge, background image, icon glyph, text and
     * link. Every value is read from the shared data into finals before any listener is created.
     */
    public View createCustomTile( final DashboardItems items ) {

        RelativeLayout customFrame = ( RelativeLayout ) mLayoutInflater.inflate(R.layout.dashboard_custom_tile, mDashboardLayout, false);

        customFrame.getLayoutParams().height = mTileHeight;

        try {
            JSONObject jsonObject = new JSONObject(items.getData());
            mDashboardData.setData(jsonObject);

            final String title = mDashboardData.getTitle();
            final int titleTextColor = mDashboardData.getTitleColor();
            final int titleBackgroundColor = mDashboardData.getTitleBackgroundColor();
            final String url = mDashboardData.getBackgroundImage();
            final String textIcon = mDashboardData.getIcon();
            final String text = mDashboardData.getText();
            final String altText = mDashboardData.getAlternativeText();
            final String link = mDashboardData.getUrl();
            final boolean extern = mDashboardData.getExtern().equals("yes");
            final boolean session = mDashboardData.getSession().equals("yes");


            int bgTileColor = mDashboardData.getBackgroundColor();
            customFrame.setBackgroundColor(bgTileColor);

            MeaRegularTextView headerLabel = customFrame.findViewById(R.id.customTitle);
            // The title badge is shown only for a non-empty title that is not the text "null". Its
            // background drawable is tinted with the title background colour.
            if (!( title.isEmpty() ) && !title.equals("null")) {
                headerLabel.setText(title);
                headerLabel.setTextColor(titleTextColor);
                headerLabel.getBackground().setColorFilter(titleBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                headerLabel.setVisibility(View.VISIBLE);
            } else {
                headerLabel.setVisibility(View.GONE);
            }

            ImageView bgImage = customFrame.findViewById(R.id.customBackgroundImage);
            if (url.equals("null") || url.isEmpty()) {
                bgImage.setVisibility(View.GONE);
            } else {
                // Image paths are relative to the base endpoint. A placeholder drawable is shown
                // until the image finishes loading.
                MeaGlide.with(mActivity)
                        .load(Endpoints.INSTANCE.getC_BASE_URL() + url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.custom_placeholder))
                        .into(bgImage);
                bgImage.setVisibility(View.VISIBLE);
                bgImage.setContentDescription(altText);
            }

            int textColor = mDashboardData.getTextColor();

            MeaCostumIconTextView icon = customFrame.findViewById(R.id.customIcon);
            MeaRegularTextView textView = customFrame.findViewById(R.id.customText);

            // An empty or single-space icon hides the glyph and sets the text's top margin to 0,
            // so the text moves up into the space the icon would take.
            if (textIcon.isEmpty() || textIcon.equals(" ")) {
                icon.setVisibility(View.GONE);
                LinearLayout.LayoutParams textParams = ( LinearLayout.LayoutParams ) textView.getLayoutParams();
                textParams.topMargin = 0;
            } else {
                icon.setText(textIcon);
                icon.setTextColor(textColor);
                icon.setVisibility(View.VISIBLE);
            }

            // A null or empty text hides the label, leaving only icon, title and image.
            if (text == null || text.isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setTextColor(textColor);
                textView.setVisibility(View.VISIBLE);
            }

            // Uses the same link rule as the header: non-schema links go to changeFragment with
            // the extern and session flags, and schema links pass the part after the first "://"
            // to deepLinkNavigation. Here the menu's active entry is reset first, and no
            // LinkNotifier is installed.
            if (link != null && !link.isEmpty()) {
                customFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        MainMenuFragment mainMenuFragment = MainMenuFragment.getInstance();
                        mainMenuFragment.resetActiveEntry();
                        if (!link.contains(mActivity.getResources().getString(R.string.custom_schema))) {
                            mViewController.changeFragment(link, extern, session, true);
                        } else {
                            String[] urlParam = link.split("://");
                            if (urlParam.length > 1) {
                                mViewController.deepLinkNavigation(urlParam[1]);
                            }
                        }
                    }
                });
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        return customFrame;
    }

    /**
     * Builds a ScheduleTile over the blocks selected by the JSON filters. Colours fall back to the
     * corporate defaults, and the tile's runnable and handler are registered for pause, resume and
     * kill.
     */
    public View createScheduleTile( final DashboardItems items ) {

        // Defaults used if parsing throws: a 6000 ms duration, and -1 as the "not set" marker for
        // both colours.
        int animationDuration = 6000;
        int bgColor = -1;
        int textColor = -1;
        final ArrayList scheduleBlockList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(items.getData());

            // A separate DashboardData is used here, so this tile leaves the shared singleton
            // untouched.
            DashboardData data = new DashboardData();
            data.setData(jsonObject);

            BlockQueries.eScheduleTileType type = null;

            // A missing or non-numeric id gives -1, which means that filter is not set.
            long blockid = jsonObject.optLong("block_id", -1);
            long categoryId = jsonObject.optLong("category_id", -1);

            // The JSON value is in seconds and is converted to milliseconds. It defaults to 6 s,
            // which is 6000 ms. If parsing fails, the initial value of 6000 ms is kept.
            animationDuration = jsonObject.optInt("duration", 6) * 1000;
            bgColor = data.getBackgroundColor();
            textColor = data.getTextColor();

            // Later checks take priority over earlier ones
            if (blockid != -1) {
                type = BlockQueries.eScheduleTileType.block;
            }

            if (categoryId != -1) {
                type = BlockQueries.eScheduleTileType.category;
            }

            if (jsonObject.optString("planner_only").equals("yes")) {
                type = BlockQueries.eScheduleTileType.myPlaner;
            }

            if (jsonObject.optString("current_only").equals("yes")) {
                type = BlockQueries.eScheduleTileType.current;
            }

            // For example, block_id 5 together with current_only "yes" selects current. If none of
            // these keys are set, type stays null and is passed on as such.
            if (jsonObject.optString("all").equals("yes")) {
                type = BlockQueries.eScheduleTileType.all;
            }

            String display = jsonObject.optString("display", "");

            // Any exception, including one from the query, is caught below. The list is then left
            // empty, which shows the no-agenda placeholder.
            scheduleBlockList.addAll(BlockQueries.getInstance().getBlocksForDashboard(type, display, blockid, categoryId));
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        final int mergedBgColor;
        final int mergedTextColor;
        // Check for default values from app settings
        if (bgColor == -1) {
            mergedBgColor = mColors.getCorporateLinkColor();
        } else {
            mergedBgColor = bgColor;
        }

        // The placeholder background uses the base colour with its HSV value scaled by 0.8, so a
        // value of 1.0 becomes 0.8 while hue and saturation stay the same.
        float hsv[] = new float[3];
        Color.colorToHSV(mergedBgColor, hsv);
        hsv[2] *= 0.8f; // Value component decrease by 20%
        final int darkerBgColor = Color.HSVToColor(hsv);

        if (textColor == -1) {
            mergedTextColor = mColors.getCorporateContrastColor();
        } else {
            mergedTextColor = textColor;
        }

        // The override inflates the schedule layout into the tile itself and fixes its height to
        // mTileHeight. When no blocks were found, it swaps the content for a placeholder tinted
        // with the merged colours. The captured list is already filled before the tile is
        // constructed.
        ScheduleTile tile = new ScheduleTile(mActivity) {
            @Override
            public void inflateLayout( Context c ) {
                mLayoutInflater.inflate(R.layout.dashboard_schedule_tile, this);
                this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileHeight));

                if (scheduleBlockList == null || scheduleBlockList.isEmpty()) {
                    ImageView noAgendaImg = findViewById(R.id.scheduleTilePlaceholderImg);
                    noAgendaImg.setColorFilter(mergedBgColor);
                    findViewById(R.id.scheduleTilePlaceholderLayout).getBackground().setColorFilter(darkerBgColor, PorterDuff.Mode.SRC_ATOP);
                    ((( MeaRegularTextView ) findViewById(R.id.scheduletilePlaceholderTxt))).setText(L.get(LKey.DASHBOARD_LBL_NO_AGENDA_AVAILABLE));
                    ((( MeaRegularTextView ) findViewById(R.id.scheduletilePlaceholderTxt))).setTextColor(mergedTextColor);
                    findViewById(R.id.scheduleTilePlaceholderLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.scheduleTileContentContainer).setVisibility(View.GONE);
                }
            }
        };

        // The duration is set before generateScheduleTile. The tile's runnable and handler are
        // then registered together, so both lists keep the same index.
        tile.setAnimationDuration(animationDuration);
        tile.generateScheduleTile(items, scheduleBlockList);
        mRunnables.add(tile.getRunnable());
        mHandler.add(tile.getHandler());

        return tile;
    }

    /**
     * Builds a sponsor logo tile. The first sponsor fades in, and with more than one sponsor, two
     * image views crossfade through the list. A tap opens the sponsor's link or the sponsor list,
     * depending on the useLink setting.
     */
    public View createSponsorTile( final DashboardItems items ) {
        final RelativeLayout sponsorFrame = ( RelativeLayout ) mLayoutInflater.inflate(R.layout.dashboard_sponsor_tile, mDashboardLayout, false);
        sponsorFrame.getLayoutParams().height = mTileHeight;

        try {
            final JSONObject jsonObject = new JSONObject(items.getData());
            mDashboardData.setData(jsonObject);

            final String title = mDashboardData.getTitle();
            final int titleTextColor = mDashboardData.getTitleColor();
            final int titleBackgroundColor = mDashboardData.getTitleBackgroundColor();
            mDashboardData.getCategoryId();
            String sort = mDashboardData.getSort();
            final int duration = mDashboardData.getDuration();
            final String useLink = mDashboardData.getUseLink();

            MeaRegularTextView sponsorHeader = sponsorFrame.findViewById(R.id.sponsorTitle);
            if (title.equals("null") || title.isEmpty()) {
                sponsorHeader.setVisibility(View.GONE);
            } else {
                sponsorHeader.setText(title);
                sponsorHeader.setTextColor(titleTextColor);
                sponsorHeader.getBackground().setColorFilter(titleBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                sponsorHeader.setVisibility(View.VISIBLE);
            }

            // Each id is read as a long, and entries that are not numbers become -1 and are
            // skipped, so [3, "x", 7] yields [3, 7]. A missing ids key leaves the list empty.
            List<Long> catArray = new ArrayList<>();
            final JSONArray catIDs = jsonObject.optJSONArray("ids");

            if (catIDs != null) {
                for ( int i = 0; i < catIDs.length(); i++ ) {
                    long catId = catIDs.optLong(i, -1);
                    if (catId != -1) {
                        catArray.add(catId);
                    }
                }
            }

            // Set sort
            if (sort.equals("random")) {
                // The sort is stored on the shared SponsorQueries instance ahead of the fetch
                // below.
                SponsorQueries.getInstance().setSort(SponsorQueries.eSponsorSort.random);
            } else {
                SponsorQueries.getInstance().setSort(SponsorQueries.eSponsorSort.position);
            }

            final List<Sponsor> sponsorList = SponsorQueries.getInstance().getSponsorsByCategories(catArray);

            // With no sponsors, the frame keeps only its header, and nothing is loaded or
            // animated.
            if (sponsorList.size() != 0) {
                final ImageView logoImg_1 = sponsorFrame.findViewById(R.id.sponsorImage1);
                final ImageView logoImg_2 = sponsorFrame.findViewById(R.id.sponsorImage2);

                // fillAfter keeps the fully visible state once the one-second fade-in ends. This
                // view animation does not change the alpha property that the rotation below reads
                // with getAlpha.
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnimation.setFillAfter(true);
                fadeInAnimation.setDuration(1000);

                // dontAnimate turns off the loader's own transition, so only the fades in this
                // tile are visible. The custom target lets the tile react as soon as the first
                // logo is ready.
                MeaGlide.with(mActivity)
                        .load(sponsorList.get(0).getPic())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.sponsoren_placeholder)
                                .dontAnimate())
                        .into(new DrawableImageViewTarget(logoImg_1) {

                            @Override
                            public void onResourceReady( Drawable resource, Transition<? super Drawable> transition ) {
                                // Everything below waits for the first logo. The white background,
                                // the click action and the rotation start only after a successful
                                // load; a failed load leaves the tile without any of them.
                                super.onResourceReady(resource, transition);
                                sponsorFrame.setBackgroundColor(Color.WHITE);

                                logoImg_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick( View view ) {
                                        // With useLink "yes" and a link that is neither empty nor
                                        // the text "null", non-schema links open in a
                                        // WebViewFragment marked fromDashboard, and schema links
                                        // pass the part after the first "://" to
                                        // deepLinkNavigation. With useLink "no", the sponsor list
                                        // opens, filtered by ids when ids was present. Any other
                                        // useLink value, or "yes" without a usable link, does
                                        // nothing.
                                        if (useLink.equals("yes") && !sponsorList.get(0).getLink().equals("null") && !( sponsorList.get(0).getLink() ).isEmpty()) {
                                            if (!sponsorList.get(0).getLink().contains(mActivity.getResources().getString(R.string.custom_schema))) {
                                                WebViewFragment newFragment = new WebViewFragment(sponsorList.get(0).getLink(), true);
                                                Bundle b = new Bundle();
                                                b.putBoolean("fromDashboard", true);
                                                newFragment.setArguments(b);
                                                mViewController.changeFragment(newFragment, true, true);
                                            } else {
                                                String[] urlParam = sponsorList.get(0).getLink().split("://");
                                                if (urlParam.length > 1) {
                                                    mViewController.deepLinkNavigation(urlParam[1]);
                                                }
                                            }
                                        } else {
                                            if (useLink.equals("no")) {
                                                MainMenuFragment mainMenuFragment = MainMenuFragment.getInstance();
                                                mainMenuFragment.resetActiveEntry();
                                                if (catIDs != null) {
                                                    // optString on the ids array returns its JSON text,
                                                    // e.g. "[3,7]", and that text is what
                                                    // SponsorsFragment receives.
                                                    SponsorsFragment newFragment = new SponsorsFragment(true, jsonObject.optString("ids", ""));
                                                    mViewController.changeFragment(newFragment, true, true);
                                                } else {
                                                    mViewController.changeFragment(new SponsorsFragment(true), true, true);
                                                }
                                            }
                                        }
                                    }
                                });


                                // Rotation starts only with at least two sponsors.
                                if (sponsorList.size() > 1) {
                                    final MeaHandler sponsorHandler = new MeaHandler();
                                    Runnable sponsorRunnale = new Runnable() {
                                        // Index of the sponsor loaded into the view that fades in
                                        // next. It starts at 1 because index 0 is already shown in
                                        // logoImg_1.
                                        int sponsorCounter = 1;
                                        // The first run only preloads sponsor 1 into logoImg_2,
                                        // without any animation.
                                        boolean isFirst = true;

                                        // Builds a click action bound to one list position, using
                                        // the same link rule as the first logo.
                                        private View.OnClickListener generateClickListener(final int position){
                                            return new View.OnClickListener() {
                                                @Override
                                                public void onClick( View view ) {
                                                    if (useLink.equals("yes") && !sponsorList.get(position).getLink().equals("null") && !( sponsorList.get(position).getLink() ).isEmpty()) {
                                                        if (!sponsorList.get(position).getLink().contains(mActivity.getResources().getString(R.string.custom_schema))) {

                                                            WebViewFragment newFragment = new WebViewFragment(sponsorList.get(position).getLink(), true);
                                                            Bundle b = new Bundle();
                                                            b.putBoolean("fromDashboard", true);
                                                            newFragment.setArguments(b);
                                                            mViewController.changeFragment(newFragment, true, true);
                                                        } else {
                                                            String[] urlParam = sponsorList.get(position).getLink().split("://");
                                                            if (urlParam.length > 1) {
                                                                mViewController.deepLinkNavigation(urlParam[1]);
                                                            }
                                                        }
                                                    } else {
                                                        if ( useLink.equals("no") ) {
                                                            MainMenuFragment mainMenuFragment = MainMenuFragment.getInstance();
                                                            mainMenuFragment.resetActiveEntry();
                                                            if (catIDs != null) {
                                                                SponsorsFragment newFragment = new SponsorsFragment(true, jsonObject.optString("ids", ""));
                                                                mViewController.changeFragment(newFragment, true, true);
                                                            } else {
                                                                mViewController.changeFragment(new SponsorsFragment(true), true, true);
                                                            }
                                                        }
                                                    }

                                                }
                                            };
                                        }

                                        // Advances round-robin. For three sponsors: 1 becomes 2, 2
                                        // becomes 0, and 0 becomes 1.
                                        private void updateCounter(){
                                            if (sponsorCounter < sponsorList.size() - 1) {
                                                sponsorCounter++;
                                            } else {
                                                sponsorCounter = 0;
                                            }
                                        }
                                        @Override
                                        public void run() {
                                            // The view whose alpha is 0 is the hidden one: it
                                            // fades in over 750 ms while the other fades out. When
                                            // the fade-out ends, the counter advances and the next
                                            // logo is loaded into the view just hidden, ready for
                                            // the following swap.
                                            if (logoImg_1.getAlpha() == 0 || isFirst) {
                                                if (isFirst) {
                                                    if (sponsorCounter < sponsorList.size() && !mActivity.isDestroyed())
                                                        MeaGlide.with(mActivity)
                                                                .load(sponsorList.get(sponsorCounter).getPic())
                                                                .apply(new RequestOptions()
                                                                        .placeholder(R.drawable.sponsoren_placeholder)
                                                                        .dontAnimate())
                                                                .into(logoImg_2);
                                                    isFirst = false;
                                                } else {
                                                    logoImg_1.animate().alpha(1.0f).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationStart( final Animator animation ) {
                                                            super.onAnimationStart(animation);
                                                            // Taps are always taken by logoImg_1. Its listener
                                                            // is rebound at each crossfade to the sponsor at
                                                            // sponsorCounter, which is the one fading in, and
                                                            // clicks stay disabled until the fade ends.
                                                            logoImg_1.setOnClickListener(generateClickListener(sponsorCounter));
                                                            logoImg_1.setClickable(false);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd( Animator animation ) {
                                                            super.onAnimationEnd(animation);
                                                            logoImg_1.setClickable(true);
                                                        }
                                                    });

                                                    logoImg_2.animate().alpha(0.0f).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd( Animator animation ) {
                                                            super.onAnimationEnd(animation);
                                                            updateCounter();
                                                            if (!mActivity.isDestroyed())
                                                                MeaGlide.with(mActivity)
                                                                        .load(sponsorList.get(sponsorCounter).getPic())
                                                                        .apply(new RequestOptions()
                                                                                .placeholder(R.drawable.sponsoren_placeholder)
                                                                                .dontAnimate())
                                                                        .into(logoImg_2);
                                                        }
                                                    });
                                                }
                                            } else if (logoImg_2.getAlpha() == 0) {
                                                // Mirror of the branch above, with the two views'
                                                // roles swapped.
                                                logoImg_2.animate().alpha(1.0f).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart( final Animator animation ) {
                                                        super.onAnimationStart(animation);
                                                        logoImg_1.setOnClickListener(generateClickListener(sponsorCounter));
                                                        logoImg_1.setClickable(false);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd( Animator animation ) {
                                                        super.onAnimationEnd(animation);
                                                        logoImg_1.setClickable(true);
                                                    }
                                                });
                                                logoImg_1.animate().alpha(0.0f).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd( Animator animation ) {
                                                        super.onAnimationEnd(animation);
                                                        updateCounter();
                                                        if (!mActivity.isDestroyed())
                                                            MeaGlide.with(mActivity)
                                                                    .load(sponsorList.get(sponsorCounter).getPic())
                                                                    .apply(new RequestOptions()
                                                                            .placeholder(R.drawable.sponsoren_placeholder)
                                                                            .dontAnimate())
                                                                    .into(logoImg_1);
                                                    }
                                                });
                                            }
                                            // Reposting after duration + 750 ms keeps each logo
                                            // fully visible for duration ms after its 750 ms fade.
                                            // A duration of 4000 therefore gives a swap every 4750
                                            // ms.
                                            sponsorHandler.postDelayed(this, duration + 750);
                                        }
                                    };

                                    // The first run is scheduled after duration. Runnable and
                                    // handler are registered together so both lists stay
                                    // index-aligned.
                                    mRunnables.add(sponsorRunnale);
                                    sponsorHandler.postDelayed(mRunnables.get(mRunnables.size() - 1), duration);
                                    mHandler.add(sponsorHandler);
                                }
                            }

                            @Override
                            public void onLoadFailed( @Nullable Drawable errorDrawable ) {
                                super.onLoadFailed(errorDrawable);
                            }
                        });

                logoImg_1.startAnimation(fadeInAnimation);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }


        return sponsorFrame;
    }

    /**
     * Builds a gallery tile from photo thumbnails. They come either from the albums listed in ids
     * or, without ids, from the general gallery query using the tile's sort. Unparseable JSON
     * yields an empty plain View.
     */
    public View createGalleryTile( final DashboardItems items ) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(items.getData());
        } catch ( Exception e ) {
            return new View(mActivity);
        }

        mDashboardData.setData(jsonObject);

        final String title = mDashboardData.getTitle();
        final int titleTextColor = mDashboardData.getTitleColor();
        final int titleBackgroundColor = mDashboardData.getTitleBackgroundColor();
        List<Long> longList = new ArrayList<>();
        final JSONArray longArray = jsonObject.optJSONArray("ids");

        // The sort is stored on the GalleryQueries instance before either query below runs.
        if (mDashboardData.getSort().equals("random")) {
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.random);
        } else {
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        }

        List<Photo> galleryList = null;
        if (longArray == null) {
            galleryList = mDashboardQueries.getGalleryList(mDashboardData.getSort());
        } else {
            // Unlike the sponsor ids, entries that are not numbers are kept as -1 and passed to
            // the album query.
            for ( int i = 0; i < longArray.length(); i++ ) {
                longList.add(longArray.optLong(i, -1));
            }
            galleryList = GalleryQueries.getInstance().getPhotosFromMultipleAlbums(longList);
        }

        final ArrayList<String> urls = new ArrayList<>();

        // Photos without a thumbnail are skipped, so an album holding only such photos counts as
        // empty.
        for ( Photo photo : galleryList ) {
            if (photo.getThumbnail() != null) {
                urls.add(photo.getThumbnail());
            }
        }


        GalleryTile tile = new GalleryTile(mActivity) {
            @Override
            public void inflateLayout() {

                // The layout variant depends on whether any thumbnail URL remains. The title badge
                // follows the same "null"-or-empty rule as the other tiles.
                if (urls.size() != 0) {
                    mLayoutInflater.inflate(R.layout.dashboard_gallery_tile, this);
                } else {
                    mLayoutInflater.inflate(R.layout.dashboard_gallery_tile_nodata, this);
                }

                MeaRegularTextView headerLabel = findViewById(R.id.galleryTitle);
                if (title.equals("null") || title.isEmpty()) {
                    headerLabel.setVisibility(View.GONE);
                } else {

                    headerLabel.setText(title);
                    headerLabel.setTextColor(titleTextColor);
                    headerLabel.getBackground().setColorFilter(titleBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                    headerLabel.setVisibility(View.VISIBLE);
                    headerLabel.bringToFront(); //keeps the title above the image slider
                }


                this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        // Gallery, voting, HTML and QR code tiles add nothing to mHandler or mRunnables, so the
        // pause, resume and kill methods here do not reach them.
        tile.generateGalleryTile(items, urls);


        return tile;

    }

    /**
     * Voting, HTML and QR code tiles share one pattern: an anonymous subclass inflates its layout
     * into itself at mTileHeight, and the generate call fills it from the item.
     */
    public View createVotingTile( final DashboardItems items ) {
        VotingTile votingTile = new VotingTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_voting_tile, this);
                this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        votingTile.generateVotingTile(items);

        return votingTile;
    }

    /**
     * Same pattern as the voting tile, using the HTML layout.
     */
    public View createHtmlTile( final DashboardItems items ) {

        HtmlTile htmlTile = new HtmlTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_html_tile, this);
                this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        htmlTile.generateHtmlTile(items);

        return htmlTile;

    }

    /**
     * Same pattern as the voting tile, using the QR code layout.
     */
    public View createQRCodeTile( final DashboardItems items ) {

        QRCodeTile qrCodeTile = new QRCodeTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_qrcode_tile, this);
                this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        qrCodeTile.generateQRCodeTile(items);

        return qrCodeTile;
    }

    /**
     * Removes each pending post by pairing handler i with runnable i, then empties both lists so a
     * rebuilt dashboard starts fresh. It relies on every registration adding one entry to each
     * list. Call it before dropping or rebuilding the tiles; otherwise the self-reposting
     * runnables keep running.
     */
    public void killAllRunnables() {
        if (mHandler != null && mRunnables != null) {
            for ( int i = 0; i < mHandler.size(); i++ ) {
                if (mHandler.get(i) != null && mRunnables.get(i) != null) {
                    mHandler.get(i).removeCallbacks(mRunnables.get(i));
                }
            }

            mHandler.clear();
            mRunnables.clear();
        }
    }

    private int updateCounter( List<EventsHaveVotings> voting, int counter ) {
        if (counter < ( voting.size() - 1 )) {
            return counter + 1;
        } else {
            return 0;
        }
    }

    private int countQuestion( DaoSession daoSession, Survey mSurvey ) {
        List<net.caldetra.mea.model.refac.survey.Question> questionList = new ArrayList<>();
        List<Question> tmpQuestionList = daoSession.getQuestionDao().queryBuilder()
                .where(QuestionDao.Properties.SurveyId.eq(mSurvey.getId()), QuestionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .list();

        for ( Question question : tmpQuestionList ) {
            net.caldetra.mea.model.refac.survey.Question surveyQuestion = new net.caldetra.mea.model.refac.survey.Question(question);
            questionList.add(surveyQuestion);
        }
        return questionList.size();
    }

    /**
     * Forwards to each registered handler's pauseHandler, skipping null entries. The lists are
     * left unchanged, so resumeAllRunnables reaches the same handlers.
     */
    public void pauseAllRunnables() {
        for ( int i = 0; i < mHandler.size(); i++ ) {
            MeaHandler pauseHandler;
            if (( pauseHandler = mHandler.get(i) ) != null) {
                pauseHandler.pauseHandler();
            }
        }
    }

    /**
     * Counterpart of pauseAllRunnables: calls resumeHandler on the same handlers, in the same
     * order.
     */
    public void resumeAllRunnables() {
        for ( int i = 0; i < mHandler.size(); i++ ) {
            MeaHandler pauseHandler;
            if (( pauseHandler = mHandler.get(i) ) != null) {
                pauseHandler.resumeHandler();
            }
        }
    }

    float downX, upX;
    int votingCounterMultiselect = 0;
    int votingCounterCurrent = 0;
    boolean stopAnimation = false;

}
