/*
 * Shows the detail screen for one person: photo and name, a check-in badge, action buttons for
 * mail, chat, favourite and lead capture, matchmaking tags, a profile section built by
 * DynamicProfileLayoutBuilder, and the list of events the person speaks at. The person and their
 * per-convention profile are loaded in the constructor, in initDeepLinkParams or from saved state,
 * and onStart then fills each section in a fixed order, computing mIsMyself before the action bar
 * reads it. Connected events are loaded by an AsyncTask, stored in mEventDataList and rendered in
 * batches of five: the task shows the first batch and onScrollEnded appends the next one each time
 * the scroll view reports its end. Rendered rows are kept in mEventDataViewList so a later onStart
 * re-attaches them instead of loading again. onPause cancels the task and pauses Glide, and
 * onResume resumes Glide.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.InsertAndModifyContact;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;
import net.caldetra.mea.view.customViews.MeaScrollView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularExpandableTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Implements MeaScrollView.ScrollViewListener so the scroll view in the layout can call
 * onScrollEnded, which pages further connected events into the list.
 */
public class PersonsDetailsFragment extends MeaFragment implements MeaScrollView.ScrollViewListener {

    /** Declaration & Initialization */
    private final static String TAG = "PersonsDetailsFragment";
    /**
     * Time in milliseconds that the favourite popup stays on screen before showPopup's delayed
     * runnable dismisses it; 1000 is one second.
     */
    private static final int MAX_LIKE_POPUP_TIME = 1000;
    /**
     * Static, so the value set through setName is shared by every instance of this fragment, and
     * getName on any instance returns whichever name was set last.
     */
    private static String mName;
    /**
     * Turns the "more" arrow half a turn about its own centre, since both pivots are 0.5 relative
     * to the view; static, so one animation object and its listener are shared by all instances,
     * and each initAnimation call replaces that listener.
     */
    private static final RotateAnimation mArrowOpening = new RotateAnimation(0, -180,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Reverse half turn back to 0 degrees; initAnimation gives both arrow animations 300 ms and
     * fill-after, so the arrow stays in the position where the animation ended.
     */
    private static final RotateAnimation mArrowClosing = new RotateAnimation(-180, 0,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Key in the fragment arguments read in onCreateView; when the boolean under it is true, the
     * lead button may show even when lead capture on the detail screen is switched off for the
     * convention.
     */
    public static String SCANNER = "SCANNER";
    /**
     * Task that loads the connected events; onPause cancels it and addSpeakerImages reads its
     * cancelled flag, so it must exist before any event row is built, which holds because rows are
     * only built from data this task delivers.
     */
    private fillConnectedEventsTask mFillEventAsync;
    /**
     * Inflater kept from onCreateView for the tag rows and event rows that are built later,
     * outside onCreateView.
     */
    private LayoutInflater mLayoutInflater;
    private boolean mIsFromScanner = false;
    /**
     * Set in onStart by checkMyself before fillActionBar runs; while it is true the mail, chat,
     * favourite and lead buttons all stay hidden, so the user sees no actions on their own
     * profile.
     */
    private boolean mIsMyself;
    /**
     * True only when all four action buttons are visible; the labels then use their short forms,
     * and the favourite click listener reads this flag to keep the short label after each toggle.
     */
    private boolean mAllIconsVisible = false;
    /**
     * Tracks whether the description is expanded, so each tap on the more-layout plays the
     * opposite arrow animation and flips the flag.
     */
    private boolean mDescExpanded = false;
    private boolean mComingFromPersonsList;

    private PersonDao mPersonDao;
    private Person mDisplayedPerson;
    /**
     * Per-convention settings of the displayed person for mail, chat and check-in; when no stored
     * row exists a fallback object is built, so the fill methods can call its getters without null
     * checks.
     */
    private ConventionProfile mConventionProfile;
    /**
     * Logged-in user's own profile, taken in fillActionBar when UserPreferences holds one; while
     * it stays null the chat button is hidden.
     */
    private Profile mCurrentProfile = null;
    private View mPersonsDetailView;

    /**
     * Query helper used for the tag lists of both the displayed person and the viewer, and for the
     * per-tag person counts.
     */
    private PersonQueries mPersonQueries = new PersonQueries();

    private List<Integer> mDividerVisibility = new ArrayList<>();
    /**
     * Every event row inflated by addEvent, in the order added; when onStart finds it non-empty it
     * moves these rows into the new container instead of starting the task again.
     */
    private List<View> mEventDataViewList = new ArrayList<>();
    /**
     * Events from the last finished task, sorted by start time; addEvent reads rows from it by
     * index and onScrollEnded pages through it.
     */
    private List<EventData> mEventDataList = new ArrayList<>();

    /**
     * Paging state: MAX is how many events may be shown, STEP how many each scroll end adds and
     * LAST the index where the next batch starts. With 12 events the task shows indexes 0 to 4;
     * the first scroll end sets LAST 5, MAX 10 and adds 5 to 9; the next sets LAST 10, MAX 15 and
     * adds 10 and 11; after that MAX is not below 12 and nothing more is added.
     */
    private int MAX = 5;
    private int STEP = 5;
    private int LAST = 0;

    /**
     * Constructor, in case we dont give a personID we can retrieve it later with initDeeplinkParams
     */
    public PersonsDetailsFragment() {

    }

    /**
     * Constructor
     *
     * @param personID Id of the person whos details should be shown
     */
    public PersonsDetailsFragment(String personID) {
        // Loads the person by id and, when found, the convention profile for the current
        // convention; an unknown id leaves mDisplayedPerson null, which sends onStart into its
        // error branch.
        mComingFromPersonsList        = false;
        mPersonDao                    = mDaoSession.getPersonDao();
        mDisplayedPerson              = mDaoSession.getPersonDao().load(personID);
        if (mDisplayedPerson != null) {
            // unique() returns the single row matching both the current convention and this
            // person, or null when there is no such row.
            mConventionProfile = mDaoSession.getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                    ConventionProfileDao.Properties.Person_id.eq(mDisplayedPerson.getID())).unique();
            if (mConventionProfile == null) {
                // Fallback profile created without being saved, so later code can call its getters
                // for a person who has no row; it carries this person's id and the current
                // convention id.
                mConventionProfile = new ConventionProfile(null, "no", "no", "no", "0", null, 0, null, null, "null", 0, 0, "", true, "", mDisplayedPerson.getID(), mGlobalPreferences.getCurrentConventionLong());
            }
        }
    }

    /** Methods */
    public void setComingFromPersonsListTrue() {
        // The constructor and initDeepLinkParams set this flag to false; only this setter sets it
        // to true.
        mComingFromPersonsList = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Without arguments, or without a true value under SCANNER, mIsFromScanner keeps its false
        // default, which the lead-button check in fillActionBar reads.
        if (getArguments() != null) {
            if (getArguments().getBoolean(SCANNER)) {
                mIsFromScanner = true;
            }
        }

        // Inflated with attachToRoot false, so the container adds the returned view itself.
        mPersonsDetailView = inflater.inflate(R.layout.persons_detail, container, false);
        mPersonsDetailView.setBackgroundColor(mColors.getBackgroundColor());
        mLayoutInflater = inflater;

        MeaScrollView scrollView = (MeaScrollView)mPersonsDetailView.findViewById(R.id.personDetailScrollView);
        // Registers this fragment so the scroll view calls onScrollEnded; onDestroyView removes
        // the listener again before the view goes away.
        scrollView.setScrollViewListener(this);

        return mPersonsDetailView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        String personName;


        // On tablets the content column is fixed at 450 dp wide instead of the width given by the
        // layout.
        if (Utils.isTablet(mActivity)) {
            LinearLayout contentLayout = mPersonsDetailView.findViewById(R.id.content);
            contentLayout.getLayoutParams().width = (int) Utils.convertDpToPixel(450);
        }

        // Every fill step below reads mDisplayedPerson and mConventionProfile, so they run only
        // when a person was found; otherwise errorHandling is called and no section is filled.
        if (mDisplayedPerson != null) {
            // Person titles normally are empty but if they exist we have to add them as well
            String personTitle = "";
            if (Utils.hasContent(mDisplayedPerson.getTitle())) {
                personTitle = mDisplayedPerson.getTitle() + " ";
            }
            // The title is prefixed with a trailing space only when it has content: title "Dr",
            // first name "A", last name "B" gives "Dr A B", and an empty title gives "A B".
            personName = personTitle + mDisplayedPerson.getFirstname() + " " + mDisplayedPerson.getLastname();

            // Reports a screen view whose path ends in the person id, so each person's page is
            // counted on its own.
            mPiwikTracker.trackScreenView("person-detail/" + mDisplayedPerson.getID(), mDisplayedPerson.getID(), mActivity.getApplicationContext());

            setTitle(personName);

            (mPersonsDetailView.findViewById(R.id.personIconLayout)).setBackgroundColor(mColors.getLighterBackgroundColor());

            RoundedImageViewGlide personImage = ((RoundedImageViewGlide) mPersonsDetailView.findViewById(R.id.personIcon));
            // Photo loads through Glide with a placeholder shown until the image arrives;
            // dontAnimate turns off the transition when it is swapped in.
            MeaGlide.with(this).load(mDisplayedPerson.getFotoPath())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_placeholder)
                            .dontAnimate())
                    .into(personImage);

            MeaRegularTextView personNameTextView = ((MeaRegularTextView) mPersonsDetailView.findViewById(R.id.personName));
            personNameTextView.setText(personName);
            personNameTextView.setTextColor(mColors.getFontColor());
            personNameTextView.setTypeface(TypeFaces.mBold);

            /* Export of person contact */
            if (mGlobalPreferences.isPersonExportEnabled()) {
                // The contact-export button is added only when the convention enables person
                // export; tapping it calls personButtonClicked.
                enableRightMultiPurposeButton(R.drawable.ic_person_add_black_24dp, this::personButtonClicked);
            }


            //------------
            fillCheckIn();
            // Order matters: checkMyself must run before fillActionBar, which reads mIsMyself to
            // hide every action button on the user's own profile, and before personButtonClicked
            // reads it.
            mIsMyself = checkMyself();
            fillActionBar();
            fillMatchmaking();
            fillGeneralInformation();


            // An empty row list means no event rows were built yet, so the task loads them;
            // otherwise the rows from the earlier view are moved into this view's container and
            // the database is not queried again.
            if (mEventDataViewList.size() == 0) {

                mFillEventAsync = new fillConnectedEventsTask();
                mFillEventAsync.execute();
            } else {

                LinearLayout container = mPersonsDetailView.findViewById(R.id.connectedEvents);

                final TextView eventLabel = mPersonsDetailView.findViewById(R.id.eventsLabel);
                eventLabel.setTextColor(mColors.getLighterFontColor());
                eventLabel.setText(L.get(LKey.PERSON_DETAIL_LBL_EVENTS));
                eventLabel.setVisibility(View.VISIBLE);

                // Emptied first so rows are not added twice if the container already holds some of
                // them.
                container.removeAllViews();

                for (View view : mEventDataViewList) {
                    // A view may have only one parent and addView throws IllegalStateException if
                    // it still has one, so each row is detached from its old container before
                    // being added.
                    if(view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    container.addView(view);
                }
            }
        } else {
            errorHandling();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the image requests paused in onPause, so avatars and the photo continue loading.
        Glide.with(this).resumeRequests();
        // init the back button
        enableBackButton();
    }

    @Override
    public boolean initDeepLinkParams(String deepLinkParams) {
        // A person already set through the constructor or restored state wins over the link, and
        // the link is not parsed.
        if(mDisplayedPerson != null) {
            return true;
        }

        // The person id is the third "/"-separated segment: "a/b/42" loads id "42"; a link with
        // fewer than three segments returns false and loads nothing.
        String[] params = deepLinkParams.split("/");
        if(params.length > 2) {
            mComingFromPersonsList = false;
            mDisplayedPerson = mDaoSession.getPersonDao().load(params[2]);
            // The profile is loaded as the constructor does, with the same default.
            if (mDisplayedPerson != null) {
                mConventionProfile = mDaoSession.getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                        ConventionProfileDao.Properties.Person_id.eq(mDisplayedPerson.getID())).unique();
                if (mConventionProfile == null) {
                    mConventionProfile = new ConventionProfile(null, "no", "no", "no", "0", null, 0, null, null, "null", 0, 0, "", true, "", mDisplayedPerson.getID(), mGlobalPreferences.getCurrentConventionLong());
                }
            }
        }else {
            return false;
        }

        // Both branches return true, so a link with enough segments is accepted whether or not the
        // id matched a person; an unmatched id leaves mDisplayedPerson null and onStart then calls
        // errorHandling.
        if(mDisplayedPerson != null) {
            return true;
        } else {
            return true;
        }
    }

    @Override
    public String getName() {
        // Returns the static name, which is the last value passed to setName on any instance.
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    protected void handleBackButton() {
        super.handleBackButton();
    }


    /**
     * Builds the dynamic profile section in public mode for this person and convention with the
     * "personDetail" layout tag; the container is emptied first so a repeated onStart does not
     * stack a second copy.
     */
    private void fillGeneralInformation(){
        DynamicProfileLayoutBuilder dynamicProfileView = new DynamicProfileLayoutBuilder(mActivity);
        // needed to allow the dynamic profile layout builder to display the users public data instead of the logged in users data
        dynamicProfileView.setPublicAccess(true);
        // pass the selected person
        dynamicProfileView.setPerson(mDisplayedPerson.getID());
        // pass the convention id
        dynamicProfileView.setConventionId(mGlobalPreferences.getCurrentConventionString());
        // pass the layout tag which should be displayed
        dynamicProfileView.setLayoutTag("personDetail");
        // generate the view
        ((LinearLayout) mPersonsDetailView.findViewById(R.id.dynamicProfile)).removeAllViews();
        ((LinearLayout) mPersonsDetailView.findViewById(R.id.dynamicProfile)).addView(dynamicProfileView.build());
    }

    /**
     * Wires the description expand toggle: a tap on moreLayout flips mDescExpanded and starts one
     * of the shared arrow animations, whose listeners toggle the ExpandableTextView, fade the
     * dummy background and switch the more/less label.
     */
    private void initAnimation() {
        final ScrollView scrollView = (ScrollView) mPersonsDetailView.findViewById(R.id.personDetailScrollView);
        scrollView.setSmoothScrollingEnabled(true);


        final MeaRegularExpandableTextView dummyBg = (MeaRegularExpandableTextView) mPersonsDetailView.findViewById(R.id.descriptionValueBg);
        final ExpandableTextView descTv = (ExpandableTextView) mPersonsDetailView.findViewById(R.id.descriptionValue);
        // Used by the text view's own expand and collapse animation; an overshoot interpolator
        // runs past the end value and then settles back to it.
        descTv.setInterpolator(new OvershootInterpolator());

        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        // Fill-after keeps the final alpha once the 300 ms fade ends, so the dummy background
        // stays hidden or shown instead of snapping back.
        fadeIn.setFillAfter(true);

        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        mArrowOpening.setFillAfter(true);
        mArrowClosing.setFillAfter(true);
        mArrowOpening.setDuration(300);
        mArrowClosing.setDuration(300);

        // Opening toggles the text and fades the background out at the start; at the end it
        // scrolls smoothly to the bottom divider's y position so the expanded text is in view, and
        // the label switches to "less".
        mArrowOpening.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                descTv.toggle();
                dummyBg.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollView.smoothScrollTo(0, (int) mPersonsDetailView.findViewById(R.id.bottomDivider).getY());
                ((MeaRegularTextView)mPersonsDetailView.findViewById(R.id.moreTV)).setText(L.get(LKey.PERSON_DETAIL_BTN_LESS));

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Closing toggles the text, fades the background back in and sets the "more" label right
        // at the start, whereas opening changes its label only at the end.
        mArrowClosing.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                descTv.toggle();
                dummyBg.startAnimation(fadeIn);
                ((MeaRegularTextView)mPersonsDetailView.findViewById(R.id.moreTV)).setText(L.get(LKey.PERSON_DETAIL_BTN_MORE));
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mPersonsDetailView.findViewById(net.caldetra.mea.cfg.R.id.moreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDescExpanded) {
                    mDescExpanded = false;
                    mPersonsDetailView.findViewById(R.id.moreArrow).startAnimation(mArrowClosing);
                } else {
                    mDescExpanded = true;
                    mPersonsDetailView.findViewById(R.id.moreArrow).startAnimation(mArrowOpening);
                }
            }
        });
    }

    /**
     *  This method check, if the DailyCheckin is enabled in the settings
     *  and if the checkin from person-detail is made at the same day,
     *  if not than the layout is thrown away.
     */

    private void fillCheckIn(){
        RelativeLayout checkInLayout = mPersonsDetailView.findViewById(R.id.checkInLayout);
        ImageView checkInIcon = mPersonsDetailView.findViewById(R.id.checkInIcon);
        MeaRegularTextView checkInLabel = mPersonsDetailView.findViewById(R.id.checkInLabel);


        // A null check-in time means the person has not checked in, and the badge is hidden
        // whatever the daily check-in setting is.
        if (mConventionProfile.getCheckinUnixTS() != null) {
            // With daily check-in on, only a check-in made on today's date shows the badge; with
            // it off, any stored check-in time shows it.
            if (mGlobalPreferences.getDailyCheckin(mGlobalPreferences.getCurrentConventionString())){
                Calendar checkInDate = Format.createCalendarInstance();
                Calendar today = Format.createCalendarInstance();

                // new Date takes milliseconds since the epoch, so the stored check-in value is
                // used as milliseconds.
                checkInDate.setTime(new Date(mConventionProfile.getCheckinUnixTS()));

                // Year, month and day are compared on the calendars from
                // Format.createCalendarInstance, not the elapsed time: a check-in at 23:59 viewed
                // at 00:01 the next day falls on a different date and hides the badge.
                if (checkInDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && checkInDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && checkInDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
                    checkInLayout.setVisibility(View.VISIBLE);
                    checkInIcon.setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);
                    checkInLabel.setText(L.get(LKey.PERSON_DETAIL_LBL_CHECKIN));
                    checkInLabel.setTextColor(mColors.getLighterFontColor());
                } else{
                    checkInLayout.setVisibility(View.GONE);

                }
            } else {
                checkInLayout.setVisibility(View.VISIBLE);
                checkInIcon.setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);
                checkInLabel.setText(L.get(LKey.PERSON_DETAIL_LBL_CHECKIN));
                checkInLabel.setTextColor(mColors.getLighterFontColor());
            }

        } else {
            checkInLayout.setVisibility(View.GONE);
        }
    }

    /**
     *  This method checks which buttons are needed and how many are needed.
     *  Also if they are needed it sets the click listeners and the icons, etc.
     */

    private void fillActionBar(){
        MeaRelativeLayout sendEmailLayout = mPersonsDetailView.findViewById(R.id.sendEmailLayout);
        MeaRelativeLayout chatLayout = mPersonsDetailView.findViewById(R.id.chatLayout);
        MeaRelativeLayout favoriteLayout = mPersonsDetailView.findViewById(R.id.favoriteLayout);
        MeaRelativeLayout leadLayout = mPersonsDetailView.findViewById(R.id.leadLayout);

        // The mail button needs the mail setting on, a logged-in viewer who is not this person,
        // and the profile's email flag equal to the emailActiveTag string resource;
        // personButtonClicked repeats the same check.
        boolean isEmailEnabled = mGlobalPreferences.getUserProfileEmailEnabled() && UserManager.INSTANCE.isLoggedIn() && !mIsMyself && mConventionProfile.getEmail_allowed().contentEquals(getString(R.string.emailActiveTag));
        if (isEmailEnabled){
            sendEmailLayout.setVisibility(View.VISIBLE);
            sendEmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_SENDTO with a mailto Uri limits the intent to mail apps; the person's
                    // address goes into the Uri, the localized subject into EXTRA_SUBJECT, and the
                    // chooser is titled "Mail".
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mDisplayedPerson.getEmail(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, L.get(LKey.PERSONS_MAIL_CONTACT_SUBJECT));
                    startActivity(Intent.createChooser(emailIntent, "Mail"));
                }
            });
            final MeaRegularTextView sendMailTextView = mPersonsDetailView.findViewById(R.id.sendEmailLabel);
            sendMailTextView.setTextColor(mColors.getCorporateLinkColor());
            sendMailTextView.setText(L.get(LKey.PERSON_DETAIL_BTN_WRITE_MAIL));

            MeaIconImageView emailIcon = mPersonsDetailView.findViewById(R.id.emailIcon);
            emailIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            sendEmailLayout.setVisibility(View.GONE);
        }

        // Caches the viewer's profile for the chat check below; when UserPreferences has none the
        // field keeps its previous value.
        if (UserPreferences.INSTANCE.getProfile() != null && UserPreferences.INSTANCE.getProfile() != null) {
            mCurrentProfile = UserPreferences.INSTANCE.getProfile();
        }

        // in default we assume Chat is disabled
        boolean chatAllowed = false;
        // if our ConventionProfile AND the current logged in user have set the chat as enabled
        // we set our flag also to true
        if (mConventionProfile.getChat_allowed().equals(getString(R.string.yesTag)) &&
                mGlobalPreferences.getChatEnabled() &&
                UserManager.INSTANCE.isLoggedIn() && !mIsMyself && mCurrentProfile != null &&
                mConventionProfile.getChat_allowed().equals("yes") && mCurrentProfile.getChat() != null &&
                mCurrentProfile.getChat().equals("yes")) {

            // Reached only when the profile's chat flag equals both the yesTag resource and the
            // literal "yes", chat is on for the convention, the viewer is logged in and not this
            // person, and the viewer's own profile also has chat set to "yes".
            chatAllowed = true;
        }

        if (chatAllowed) {

            // show the chat layout
            chatLayout.setVisibility(View.VISIBLE);
            // add a on click listener to open a chat
            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a chat with this person as receiver; the names are passed both joined
                    // with a space and as separate first and last names.
                    ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
                    chatDetailFragment.setReceiverID(mDisplayedPerson.getID());
                    chatDetailFragment.setReceiverName(mDisplayedPerson.getFirstname() + " " + mDisplayedPerson.getLastname());
                    chatDetailFragment.setReceiverFirstName(mDisplayedPerson.getFirstname());
                    chatDetailFragment.setReceiverLastName(mDisplayedPerson.getLastname());
                    mViewController.changeFragment(chatDetailFragment, true, true, false);
                }
            });

            // update the label on the chat button
            final MeaRegularTextView chatTextView = mPersonsDetailView.findViewById(R.id.startChatLabel);
            chatTextView.setTextColor(mColors.getCorporateLinkColor());
            chatTextView.setText(L.get(LKey.PERSON_DETAIL_BTN_START_CHAT));

            ImageView chatIcon = mPersonsDetailView.findViewById(net.caldetra.mea.cfg.R.id.chatIcon);
            chatIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            chatLayout.setVisibility(View.GONE);
        }

        /*  Check if favourites are enabled, if yes than show the favouriteLayout object with
         * it's properties */
        boolean favoriteFeaturesEnabled = mGlobalPreferences.isMemberFavEnabled() && !mIsMyself;
        // The favourite button hides on the user's own profile; its first icon and label follow
        // whether the person is already a favourite.
        if (favoriteFeaturesEnabled) {
            final ImageView favIcon = mPersonsDetailView.findViewById(R.id.favoriteIcon);
            final MeaRegularTextView favText = mPersonsDetailView.findViewById(R.id.toFavoriteLabel);

            favText.setTextColor(mColors.getCorporateLinkColor());
            favIcon.setColorFilter(mColors.getCorporateLinkColor());

            favoriteLayout.setVisibility(View.VISIBLE);

            if (UserDataHelper.isPersonFav(mDisplayedPerson)) {
                favIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.fav_star_filled));
                favText.setText(L.get(LKey.PERSON_DETAIL_BTN_RMV_FAV));
            } else {
                favIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.fav_star_line));
                favText.setText(L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV));
            }

            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap re-reads the stored favourite state instead of a cached one, so it
                    // flips whatever is stored at that moment; only adding shows the one-second
                    // popup, and the label stays short while all four buttons show.
                    if (UserDataHelper.isPersonFav(mDisplayedPerson)) {
                        UserDataHelper.removePersonFromFav(mDisplayedPerson);
                        favIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.fav_star_line));
                        if (mAllIconsVisible) {
                            favText.setText(L.get(LKey.PERSON_DETAIL_BTN_FAV_SHORT));
                        } else {
                            favText.setText(L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV));
                        }
                    } else {
                        UserDataHelper.addPersonToFav(mDisplayedPerson);
                        favIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.fav_star_filled));
                        if (mAllIconsVisible) {
                            favText.setText(L.get(LKey.PERSON_DETAIL_BTN_FAV_SHORT));
                        } else {
                            favText.setText(L.get(LKey.PERSON_DETAIL_BTN_RMV_FAV));
                        }
                        showPopup();
                    }
                }
            });

        } else {
            favoriteLayout.setVisibility(View.GONE);
        }

        /*  According to the lead and lead settings, this sets the lead layout visible and clickable
         *   at the action bar; a click calls goToLeadSurvey()
         * */
        boolean leadFeaturesEnabled = UserManager.INSTANCE.isLoggedIn() && !mIsMyself && (mGlobalPreferences.getLead(mGlobalPreferences.getCurrentConventionString()) && UserPreferences.INSTANCE.getProfile().getLead()) && (mGlobalPreferences.getLeadOnDetail(mGlobalPreferences.getCurrentConventionString()) || mIsFromScanner);
        // The lead button needs a logged-in viewer who is not this person, lead capture on for
        // both the convention and the viewer's profile, and either lead-on-detail on for the
        // convention or arrival from the scanner; short-circuiting means getProfile().getLead() is
        // only called once the login and self checks have passed.
        if (leadFeaturesEnabled) {
            leadLayout.setVisibility(View.VISIBLE);
            leadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToLeadSurvey();
                }
            });

            final MeaRegularTextView leadTextView = mPersonsDetailView.findViewById(R.id.leadLabel);
            leadTextView.setTextColor(mColors.getCorporateLinkColor());
            leadTextView.setText(L.get(LKey.PERSON_DETAIL_BTN_CAPTURE_LEAD));

            ImageView leadIcon = mPersonsDetailView.findViewById(R.id.leadIcon);
            leadIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            leadLayout.setVisibility(View.GONE);
        }

        // set all icons visible depending on the enable properties
        if (chatAllowed && isEmailEnabled && favoriteFeaturesEnabled && leadFeaturesEnabled){
            // With all four buttons showing, every label switches to its short form so they fit
            // side by side, and mAllIconsVisible is set for the favourite toggle.
            MeaRegularTextView sendMail = mPersonsDetailView.findViewById(R.id.sendEmailLabel);
            sendMail.setText(L.get(LKey.PERSON_DETAIL_BTN_WRITE_MAIL_SHORT));

            MeaRegularTextView startChat = mPersonsDetailView.findViewById(R.id.startChatLabel);
            startChat.setText(L.get(LKey.PERSON_DETAIL_BTN_WRITE_CHAT_SHORT));

            MeaRegularTextView addFav = mPersonsDetailView.findViewById(R.id.toFavoriteLabel);
            addFav.setText(L.get(LKey.PERSON_DETAIL_BTN_FAV_SHORT));

            MeaRegularTextView captureLead = mPersonsDetailView.findViewById(R.id.leadLabel);
            captureLead.setText(L.get(LKey.PERSON_DETAIL_BTN_CAPTURE_LEAD_SHORT));

            mAllIconsVisible = true;
        } else {
            mAllIconsVisible = false;
        }

        // if no button is visible at all be sure that the full action bar is not visible
        if (!(chatAllowed || isEmailEnabled || favoriteFeaturesEnabled || leadFeaturesEnabled)) {
            // When no button shows, the whole action bar and its bottom border are hidden so no
            // empty strip remains.
            mPersonsDetailView.findViewById(net.caldetra.mea.cfg.R.id.actionBarLayout).setVisibility(View.GONE);
            mPersonsDetailView.findViewById(R.id.bottomBorder).setVisibility(View.GONE);
        }
    }

    /**
     *  Sets the match making details according to the person
     */


    private void fillMatchmaking(){
        final LinearLayout tabLayout = mPersonsDetailView.findViewById(R.id.matchmakingTabLayout);

        FlowLayout tagContainer = mPersonsDetailView.findViewById(R.id.matchmakingTagContainer);
        final MeaRegularTextView matchmakingLabel = mPersonsDetailView.findViewById(R.id.matchmakingLabel);
        tagContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

        final MeaRegularTextView offerTab = (MeaRegularTextView) tabLayout.findViewById(R.id.offerTab);
        final MeaRegularTextView searchTab = (MeaRegularTextView) tabLayout.findViewById(R.id.searchTab);

        // Offer tags are the person's own tags ("ownTag") and search tags are those they look for
        // ("searchTag").
        final List<Tag> offerTags = mPersonQueries.getTagsFromPerson(mDisplayedPerson.getID(), "ownTag");
        final List<Tag> searchTags = mPersonQueries.getTagsFromPerson(mDisplayedPerson.getID(), "searchTag");

        // The section shows only with matchmaking on, a logged-in viewer (updateTagView reads the
        // viewer's profile), both lists loaded and at least one tag in either list; otherwise the
        // label, tabs, container and divider are hidden.
        boolean show = mGlobalPreferences.getMatchmakingEnabled() && UserManager.INSTANCE.isLoggedIn() && offerTags != null && searchTags != null && (offerTags.size() > 0 || searchTags.size() > 0);

        if (show) {
            matchmakingLabel.setText(L.get(LKey.PERSON_DETAIL_LBL_MATCH_MAKING));

            offerTab.setTextColor(mColors.getFontColor());
            searchTab.setTextColor(mColors.getLighterFontColor());

            // Both tabs are filled once so each title shows its match count from the start; the
            // OFFER call runs last and leaves its tags in the shared container, and callOnClick
            // below repeats it together with the tab styling.
            updateTagView("SEARCH", searchTab, searchTags);
            updateTagView("OFFER", offerTab, offerTags);

            // Colours the frame and content layers of the active and inactive tab drawables with
            // the theme's separator colour and its two background colours.
            LayerDrawable activeDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.tab_active);

            GradientDrawable activeFrame = (GradientDrawable) activeDrawable.findDrawableByLayerId(R.id.mm_tab_active_1);
            activeFrame.setColor(mColors.getSeparatorColor());

            GradientDrawable activeContent = (GradientDrawable) activeDrawable.findDrawableByLayerId(R.id.mm_tab_active_2);
            activeContent.setColor(mColors.getLighterBackgroundColor());

            LayerDrawable inactiveDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.tab_inactive);

            GradientDrawable inactiveFrame = (GradientDrawable) inactiveDrawable.findDrawableByLayerId(R.id.mm_tab_inactive_1);
            inactiveFrame.setColor(mColors.getSeparatorColor());

            GradientDrawable inactiveContent = (GradientDrawable) inactiveDrawable.findDrawableByLayerId(R.id.mm_tab_inactive_2);
            inactiveContent.setColor(mColors.getBackgroundColor());

            offerTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offerTab.setTextColor(mColors.getFontColor());
                    searchTab.setTextColor(mColors.getLighterFontColor());
                    // setBackground exists from API 16 (Jelly Bean); older versions use the
                    // deprecated setBackgroundDrawable, which does the same.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        offerTab.setBackground(getResources().getDrawable(R.drawable.tab_active));
                        searchTab.setBackground(getResources().getDrawable(R.drawable.tab_inactive));
                    } else {
                        offerTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
                        searchTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_inactive));
                    }

                    updateTagView("OFFER", offerTab, offerTags);
                }

            });

            searchTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        searchTab.setBackground(getResources().getDrawable(R.drawable.tab_active));
                        offerTab.setBackground(getResources().getDrawable(R.drawable.tab_inactive));
                    } else {
                        searchTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
                        offerTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_inactive));
                    }

                    searchTab.setTextColor(mColors.getFontColor());
                    offerTab.setTextColor(mColors.getLighterFontColor());
                    updateTagView("SEARCH", searchTab, searchTags);
                }
            });

            // Simulates a tap so the offer tab starts selected, with active background, dark text
            // and the offer tags shown.
            offerTab.callOnClick();
        } else {
            // no matchmaking information for the person
            matchmakingLabel.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            mPersonsDetailView.findViewById(R.id.matchmakingDivider).setVisibility(View.GONE);
        }
    }

    /**
     * after clicking on the tab for offer or search request change the displayed tags
     */

    private void updateTagView(String state, MeaRegularTextView tab, List<Tag> tags) {

        // Both tabs share this one container, so it is emptied and refilled on every call.
        FlowLayout matchmakingTagContainer = mPersonsDetailView.findViewById(R.id.matchmakingTagContainer);


        // The viewer's profile; fillMatchmaking only shows the tabs for a logged-in user, so this
        // is reached with one present.
        String personID = UserPreferences.INSTANCE.getProfile().getPersonId();

        List<Tag> searchList = mPersonQueries.getTagsFromPerson(personID, "searchTag");
        List<Tag> ownList = mPersonQueries.getTagsFromPerson(personID, "ownTag");

        List<Tag> highlightedTags = new ArrayList<>();
        List<Tag> normalTags = new ArrayList<>();
        int counter = 0;

        // remove the added
        matchmakingTagContainer.removeAllViews();

        // Each of the person's tags is highlighted when the viewer has a tag with the same id on
        // the opposite side: for OFFER the viewer's search tags, for SEARCH the viewer's own tags.
        // A tag goes to normalTags only after the inner loop reaches the viewer's last entry
        // without a match, and when the viewer's list is empty every tag is normal.
        Iterator<Tag> checkTags = tags.iterator();
        while(checkTags.hasNext()) {
            Tag tag = checkTags.next();
            if (state.equals("OFFER")) {                // compare the offered tags of the selected person with the search tags of the current person
                if (searchList.size() > 0) {
                    for (int i = 0; i < searchList.size(); i++) {
                        Tag tempTag = searchList.get(i);
                        if (tempTag != null) {
                            // highlight giving tag if person have one with the same id -> should be in any case, but you never know
                            if (tempTag.getId() == tag.getId() &&
                                    !highlightedTags.contains(tag) &&
                                    !normalTags.contains(tag)) {

                                highlightedTags.add(tag);
                                // counter counts the highlighted tags and becomes the match number
                                // in the tab title.
                                counter++;
                                // break stops at the first match, so the last-entry branch is not
                                // reached for this tag and it is never put in both lists.
                                break;
                            }
                            // add to normal Tags
                            else if (i == searchList.size() - 1 && !normalTags.contains(tag)) {

                                normalTags.add(tag);
                            }
                        }
                    }
                } else {
                    normalTags.add(tag);
                }

            } else {           // compare the searched tags of the selected person with the own tags of the current person
                if (ownList.size() > 0) {
                    for (int i = 0; i < ownList.size(); i++) {
                        Tag tempTag = ownList.get(i);
                        if (tempTag != null) {
                            // highlight giving tag if person have one with the same id -> should be in any case, but you never know
                            if (tempTag.getId() == tag.getId() &&
                                    !highlightedTags.contains(tag) &&
                                    !normalTags.contains(tag)) {

                                highlightedTags.add(tag);
                                counter++;
                                break;
                            }
                            // add to normal Tags
                            else if (i == ownList.size() - 1 && !normalTags.contains(tag)) {

                                normalTags.add(tag);
                            }
                        }
                    }
                } else {
                    normalTags.add(tag);
                }
            }
        }

        //Sorting on Name of Tag
        if (highlightedTags.size() > 1) {
            // Both groups are sorted by name ignoring case, so "alpha", "Beta", "gamma" stay in
            // that order; lists with fewer than two tags are not sorted.
            Collections.sort(highlightedTags, new Comparator<Tag>() {
                @Override
                public int compare(Tag tag1, Tag tag2) {
                    return tag1.getName().compareToIgnoreCase(tag2.getName());
                }
            });
        }

        if (normalTags.size() > 1) {
            Collections.sort(normalTags, new Comparator<Tag>() {
                @Override
                public int compare(Tag tag1, Tag tag2) {
                    return tag1.getName().compareToIgnoreCase(tag2.getName());
                }
            });
        }

        // show all highlighted tags
        addTagsToView(highlightedTags, matchmakingTagContainer, true, state);

        // show remaining tags
        addTagsToView(normalTags, matchmakingTagContainer, false, state);

        // Title example: with two matches the offer tab reads the offer label, " (2 ", the plural
        // match label and ")"; exactly one match uses the singular label and zero uses the plural.
        String tabTitle;
        if (state.equals("OFFER")) {
            tabTitle = L.get(LKey.PERSON_DETAIL_LBL_OFFER) + " (";
        } else {
            tabTitle = L.get(LKey.PERSON_DETAIL_LBL_SEARCH) + " (";
        }

        tabTitle += counter + " ";
        if (counter == 1) {
            tabTitle += L.get(LKey.PERSON_DETAIL_LBL_MATCH) + ")";
        } else {
            tabTitle += L.get(LKey.PERSON_DETAIL_LBL_MATCHES) + ")";
        }

        tab.setText(tabTitle);
    }

    /**
     * Inflates one row per tag in list order; highlighted tags get the normal background and font
     * colour, the others the lighter ones, and each row pairs a rounded name part with a rounded
     * count part.
     */
    private void addTagsToView(List<Tag> tags, final FlowLayout matchmakingTagContainer, boolean highlighted, String state) {
        for (final Tag tag : tags) {
            final RelativeLayout singleTag = (RelativeLayout) mLayoutInflater.inflate(R.layout.tag_layout, matchmakingTagContainer, false);

            final MeaRegularTextView tagName = singleTag.findViewById(R.id.tagName);
            final MeaRegularTextView tagNumber = singleTag.findViewById(R.id.tagCounter);

            GradientDrawable gd1 = (GradientDrawable) mActivity.getResources().getDrawable(R.drawable.rounded_corner_left);
            gd1.setStroke((int)Utils.convertDpToPixel(1), mColors.getSeparatorColor());
            gd1.setColor(mColors.getLighterBackgroundColor());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tagName.setBackground(gd1);
            } else {
                tagName.setBackgroundDrawable(gd1);
            }

            LayerDrawable ld2 = (LayerDrawable) mActivity.getResources().getDrawable(R.drawable.rounded_corner_right);
            GradientDrawable gd2 = (GradientDrawable) ld2.findDrawableByLayerId(R.id.roundRightCorner);
            gd2.setStroke((int)Utils.convertDpToPixel(1), mColors.getSeparatorColor());
            gd2.setColor(mColors.getLighterBackgroundColor());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tagNumber.setBackground(gd2);
            } else {
                tagNumber.setBackgroundDrawable(gd2);
            }

            // Widths are only known after layout, so a listener that removes itself after the
            // first call caps the name at the container width minus 60 dp, leaving room for the
            // count part.
            matchmakingTagContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            matchmakingTagContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        } else {
                            matchmakingTagContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        tagName.setMaxWidth(matchmakingTagContainer.getWidth() - (int)Utils.convertDpToPixel(60));
                    }
                }
            );


            tagName.setText(tag.getName());

            // The count is how many persons have this tag as an own tag on the offer tab, or as a
            // search tag on the search tab.
            if (state.equals("OFFER")) {
                List tempList = mPersonQueries.getPersonsWithTag(tag.getId(), "ownTag", null);
                tagNumber.setText(String.valueOf(tempList.size()));
                tagNumber.setTextColor(mColors.getCorporateLinkColor());
            } else {
                List tempList = mPersonQueries.getPersonsWithTag(tag.getId(), "searchTag", null);
                tagNumber.setText(String.valueOf(tempList.size()));
                tagNumber.setTextColor(mColors.getLighterFontColor());
            }

            // Reads back the name background set above and recolours it by highlight state.
            GradientDrawable bgTag = (GradientDrawable) tagName.getBackground();
            if (highlighted) {
                bgTag.setColor(mColors.getBackgroundColor());
                tagName.setTextColor(mColors.getFontColor());
            }
            else {
                bgTag.setColor(mColors.getLighterBackgroundColor());
                tagName.setTextColor(mColors.getLighterFontColor());
            }


            // Only offer tags are clickable; a tap opens a person list built from this tag's id.
            if (state.equals("OFFER")) {
                singleTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PersonListFragment plf = new PersonListFragment(-1L, tag.getId());
                        plf.setName(L.get(LKey.PERSONS_NAV_ITEM_TITLE));
                        mViewController.changeFragment(plf, true, true);
                    }
                });
            }

            matchmakingTagContainer.addView(singleTag);
        }
    }

    /**
     *  This checks if the displayed person is the logged in user
     */

    private boolean checkMyself(){
        // Stays false whenever no user is logged in, so a logged-out viewer never counts as the
        // displayed person.
        boolean isUserMySelf = false;
        if (UserManager.INSTANCE.isLoggedIn()) {
            if (mDisplayedPerson.getID().equals(UserPreferences.INSTANCE.getCurrentUserId())) {
                isUserMySelf = true;
            }
        }
        return isUserMySelf;
    }


    @Override
    public void onScrollEnded(MeaScrollView scrollView, int x, int y, int oldX, int oldY) {
        // LAST is set before the size check, so each call starts the next batch at the previous
        // MAX.
        LAST = MAX;
        if (MAX < mEventDataList.size()) {
            // The scroll position is put back to the old y before rows are appended, so the list
            // does not jump when it grows.
            scrollView.scrollTo(0, oldY);
            MAX = MAX + STEP;
            for (int i = LAST; i < mEventDataList.size(); i++) {
                if (i < MAX) {
                    // Rows are added only while the fragment still has a view and the activity is
                    // alive; an index skipped here is not retried, because MAX has already
                    // advanced.
                    if (getView() != null) {
                        if (!mActivity.isDestroyed()) {
                                addEvent(i);
                        }
                    }
                }
            }
        }

    }


    /**
     * Builds one event row from mEventDataList at index: date, time range, room, live progress
     * bar, category labels and speaker avatars, plus a tap target when the event has details.
     */
    private void addEvent(final int index) {
        LinearLayout connectedEventsLayout = mPersonsDetailView.findViewById(R.id.connectedEvents);

        View eventView = mLayoutInflater.inflate(R.layout.item_new_event, connectedEventsLayout, false);

        // The row is attached to the list before its fields are filled.
        connectedEventsLayout.addView(eventView);

        final MeaRegularTextView dayDateLabel = eventView.findViewById(R.id.dayDate);
        final MeaRegularTextView monthDateLabel = eventView.findViewById(R.id.monthDate);
        final MeaRegularTextView tvTimeFrom = eventView.findViewById(R.id.startTime);
        final MeaRegularTextView tvTimeTo = eventView.findViewById(R.id.endTime);
        final MeaRegularTextView timeDivider = eventView.findViewById(R.id.timeDivider);
        MeaRegularTextView tvTitle = eventView.findViewById(R.id.eventTitle);
        MeaRegularTextView tvRoomInfo = eventView.findViewById(R.id.roomInformation);

        dayDateLabel.setTypeface(TypeFaces.mBold);
        monthDateLabel.setTypeface(TypeFaces.mBold);
        tvTimeFrom.setTypeface(TypeFaces.mBold);
        tvTimeTo.setTypeface(TypeFaces.mBold);
        timeDivider.setTypeface(TypeFaces.mBold);

        eventView.findViewById(R.id.topEventDivider).setBackgroundColor(mColors.getSeparatorColor());
        eventView.findViewById(R.id.dateTimeDivider).setBackgroundColor(mColors.getSeparatorColor());
        eventView.findViewById(R.id.roomDivider).setBackgroundColor(mColors.getSeparatorColor());

        final EventData eventData = mEventDataList.get(index);
        final Event event = eventData.mEvent;
        final Block block = eventData.mBlock;
        final Day day = eventData.mDay;


        // The first row's top divider loses its margins so it lines up with the top of the list.
        if(index == 0) {
            View topDivider = eventView.findViewById(R.id.topEventDivider);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topDivider.getLayoutParams();
            params.setMargins(0,0,0,0);
            topDivider.setLayoutParams(params);
        }

        // Only the last event of the whole list shows the bottom divider, so a partly paged list
        // has none until its final row is loaded.
        if(index == mEventDataList.size() - 1) {
            Log.e(TAG, "show last divider");
            eventView.findViewById(R.id.bottomEventDivider).setVisibility(View.VISIBLE);
            eventView.findViewById(R.id.bottomEventDivider).setBackgroundColor(mColors.getSeparatorColor());
        }

        // get the day of the event
        SimpleDateFormat simpleDateFormat = Format.createSimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Format.createCalendarInstance();

        // On a parse failure the stack trace is printed and cal keeps the time it had from
        // createCalendarInstance, so the day and month labels show that date.
        try {
            cal.setTime(simpleDateFormat.parse(day.getDay_date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dayDateLabel.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

        // short month name of the event day
        monthDateLabel.setText(getShortMonthByNumber(cal.getTime()));

        // fill start of event block
        final String endTime = block.getEnd();
        // A missing end, stored as the string "null" or empty, puts the trimmed "from" label in
        // the first slot, no dash, and the start time in the second slot; otherwise the slots read
        // start, "-", end.
        if (endTime.equals("null") || endTime.isEmpty()) {
            tvTimeFrom.setText(Utils.replaceInFormat(L.get(LKey.EVENTS_LBL_TIME_FROM), "").trim());
            timeDivider.setText("");
            tvTimeTo.setText(Format.convert(block.getStart(), Format.eDateTimeFormats.time));
        } else {
            tvTimeTo.setText(Format.convert(block.getEnd(), Format.eDateTimeFormats.time));
            timeDivider.setText("-");
            tvTimeFrom.setText(Format.convert(block.getStart(), Format.eDateTimeFormats.time));
        }

        final String room = block.getRoom();

        // Room follows the same rule: "null" or empty hides the room text and its divider.
        if (room.equals("null") || room.isEmpty()) {
            tvRoomInfo.setVisibility(View.GONE);
            eventView.findViewById(R.id.roomDivider).setVisibility(View.GONE);
        }
        else {
            tvRoomInfo.setText(block.getRoom());
            tvRoomInfo.setVisibility(View.VISIBLE);
        }

        // all day event -> no progress bar
        String tempEndTime = block.getEnd();
        // Without an end time there is no span to measure, so the progress bar is hidden.
        if(tempEndTime.isEmpty() || tempEndTime.equals("null")) {

            eventView.findViewById(R.id.eventProgress).setVisibility(View.GONE);
        }
        // normal time speaker detail -> check on progress
        else {
            try {
                addProgressbar(day, block, eventView);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Kept so a later onStart can re-attach this row without rebuilding it.
        mEventDataViewList.add(eventView);
        tvTitle.setText(event.getName());

        // add the categories to the view
        addCategoryToEventItem(block, eventView);

        addSpeakerImages(event, eventView);

        // Rows open the detail screen for this event and block only when hasDetail is "1"; other
        // rows do not react to taps.
        if (event.getHasDetail().equals("1")) {
            eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventDetailsFragment eventDetailsFragment = new EventDetailsFragment(event.getId(), block.getId());
                    mViewController.changeFragment(eventDetailsFragment, true, true);
                }
            });
        }

    }

    private void addProgressbar(final Day day, final Block block, final View eventView) throws ParseException {

        ProgressBar progressBar = eventView.findViewById(R.id.eventProgress);
        //get the current timestamp

        SimpleDateFormat simpleDateFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Format.createCalendarInstance();

        // All three timestamps are whole seconds since the epoch, so the progress values below are
        // counted in seconds.
        long currentTimeStamp = System.currentTimeMillis() / 1000L;
        long startTimeStamp;
        long endTimeStamp;

        try {
            // Start and end are parsed as the event's day plus the block time; when a parse fails
            // the stack trace is printed and cal keeps its previous time.
            cal.setTime(simpleDateFormat.parse(day.getDay_date() + " " + block.getStart()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startTimeStamp = cal.getTimeInMillis() / 1000L;

        try {
            cal.setTime(simpleDateFormat.parse(day.getDay_date() + " " + block.getEnd()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        endTimeStamp = cal.getTimeInMillis() / 1000L;

        // Shown only strictly between start and end. Example: start 10:00, end 11:00, now 10:15
        // gives max 3600 and progress 900, a quarter full; at exactly 10:00 or 11:00 the bar
        // hides.
        if (currentTimeStamp > startTimeStamp && currentTimeStamp < endTimeStamp) {

            progressBar.setVisibility(View.VISIBLE);
            progressBar.getProgressDrawable().setColorFilter(mColors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP);

            int progressBarDuration = (int)(endTimeStamp - startTimeStamp);

            progressBar.setMax(progressBarDuration);       // maximum progress
            progressBar.setProgress((int)(currentTimeStamp - startTimeStamp));   // initial progress


            GradientDrawable.Orientation gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
            GradientDrawable gd1 = new GradientDrawable(gradientOrientation, new int[] {mColors.getCorporateColorLight(), mColors.getCorporateColorLight()});
            // Alpha 51 of 255 makes the background track about 20 percent opaque in the light
            // corporate colour.
            gd1.setAlpha(51);
            gd1.setShape(GradientDrawable.RECTANGLE);

            // tablets use a slightly larger corner radius
            if(Utils.isTablet(mActivity)) {
                gd1.setCornerRadius(6);
            } else {
                gd1.setCornerRadius(5);
            }

            ClipDrawable clip1 = new ClipDrawable(gd1, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
            clip1.setLevel(100);

            GradientDrawable gd2 = new GradientDrawable(gradientOrientation, new int[] {mColors.getCorporateLinkColor(), mColors.getCorporateLinkColor()});
            gd2.setShape(GradientDrawable.RECTANGLE);

            // tablets use a slightly larger corner radius
            if(Utils.isTablet(mActivity)) {
                gd2.setCornerRadius(6);
            } else {
                gd2.setCornerRadius(5);
            }

            // The progress layer is clipped from the start edge; ProgressBar sets the level of the
            // layer whose id is android.R.id.progress, which cuts it to the current fraction of
            // max.
            ClipDrawable clip2 = new ClipDrawable(gd2, Gravity.START, ClipDrawable.HORIZONTAL);

            Drawable[] progressDrawables = {clip1, clip2};

            LayerDrawable progressDrawable = new LayerDrawable(progressDrawables);
            progressDrawable.setId(0, android.R.id.background);
            progressDrawable.setId(1, android.R.id.progress);

            // The old drawable's bounds are copied so the replacement draws at the same size right
            // away rather than with empty bounds.
            Rect bounds = progressBar.getProgressDrawable().getBounds();
            progressBar.setProgressDrawable(progressDrawable);
            progressBar.getProgressDrawable().setBounds(bounds);

            (eventView.findViewById(R.id.roomDivider)).setVisibility(View.INVISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    private void addCategoryToEventItem(Block block, View singleEvent) {

        LinearLayout container = singleEvent.findViewById(R.id.eventCategoryLayout);
        container.removeAllViews();

        int childCount = block.getHaveBlockCategory().size();
        // The weight sum equals the label count and each label gets weight 1, so with three
        // categories each takes a third of the width.
        container.setWeightSum(childCount);

        for (int i = 0; i < childCount; i++) {
            BlockHaveBlockCategory blockHaveBlockCategory = block.getHaveBlockCategory().get(i);

            // Each category becomes a single-line bold 11 sp label in its own colour on a 20
            // percent opaque background of the same colour; Color.parseColor below throws
            // IllegalArgumentException for a colour string it cannot parse.
            MeaRegularTextView textView = new MeaRegularTextView(mActivity);

            // get the correct color code from the category
            int color = Color.parseColor(blockHaveBlockCategory.getBlockCategory().getColor());

            // get the resources drawable which must get reused
            GradientDrawable drawable = (GradientDrawable)mActivity.getResources().getDrawable(R.drawable.rounded_corner_category_tag);

            // set it to drawable to customize it
            drawable.setColor(color);
            // make the background translucent
            drawable.setAlpha(51);

            textView.setText(blockHaveBlockCategory.getBlockCategory().getName());
            textView.setTextColor(color);
            textView.setTextSize(11);
            textView.setTypeface(TypeFaces.mBold);

            // API16+ uses setBackground instead of setBackgroundDrawable
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(drawable);
            } else {
                textView.setBackgroundDrawable(drawable);
            }

            textView.setPadding((int) Utils.convertDpToPixel(10),0,(int)Utils.convertDpToPixel(10),(int) Utils.convertDpToPixel(1));
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

            params.weight =1;

            // Gaps are 5 dp: the first label gets only an end margin, the last only a start margin
            // and the middle ones both; a single label gets none.
            if(i != 0) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart((int) Utils.convertDpToPixel(5));
                } else {
                    params.setMargins((int) Utils.convertDpToPixel(5),0,0,0);
                }
            }

            if(i != block.getHaveBlockCategory().size() - 1) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginEnd((int) Utils.convertDpToPixel(5));
                } else {
                    params.setMargins(0,0,(int) Utils.convertDpToPixel(5),0);
                }
            }

            textView.setLayoutParams(params);

            container.addView(textView);


        }

    }

    /**
     * This method is responsible for displaying the speakers avatar on the cards
     */

    private void addSpeakerImages(Event event, View singleEvent) {
        LinearLayout container = singleEvent.findViewById(R.id.eventSpeakerLayout);
        container.removeAllViews();

        // the margin between every speaker icon is 2dp and the speaker icon has 30dp

        // conversion done to pixel to do calculations with the values
        int margin = (int) Utils.convertDpToPixel(2);
        int size = (int) Utils.convertDpToPixel(30);

        // calculate the available space
        double totalSpace = (AppSettings.screenWidth * 0.7) - Utils.convertDpToPixel(21);

        // this is the amount of speakers which might be shown
        int maxSpeakers = 0;

        // check if the space for all is enough
        if (totalSpace >= (size + (2*margin))*event.getEventsHaveSpeakersList().size()) {
            // Each slot takes 30 dp plus 2 dp on both sides, 34 dp in all. When all speakers fit,
            // all are shown; otherwise floor(totalSpace / 34 dp) slots are used, so 200 dp of
            // space gives 5 slots.
            maxSpeakers = event.getEventsHaveSpeakersList().size();
        } else {
            // lots of speaker, so we have to limit them
            maxSpeakers = (int) Math.floor(totalSpace / (size + (2*margin)));
        }

        // set here also the count to show on for the tile
        for(int i = 0; i < maxSpeakers; i++) {

            final Person speaker = event.getEventsHaveSpeakersList().get(i).getPerson();

            // if this is the last icon and the max-speakers is not equal all speakers in the list there are more
            // so show icon + "x" with full icon
            if (i == maxSpeakers -1 && maxSpeakers != event.getEventsHaveSpeakersList().size()) {
                // get the state-list-drawable to lighten it up
                StateListDrawable lightenDrawable = (StateListDrawable) getResources().getDrawable(R.drawable.schedule_tile_speaker_counter);
                // Reached for the last slot only when some speakers do not fit; that slot shows a
                // count instead of an avatar, on a 20 percent opaque background tinted with the
                // link colour.
                lightenDrawable.setAlpha(51);
                lightenDrawable.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                // example 7 speakers with room for 5 => show speaker 1-4 + x => 7 - 5 + 1 = 3
                MeaRegularTextView speakerCount = new MeaRegularTextView(mActivity);
                speakerCount.setText("+" + (event.getEventsHaveSpeakersList().size() - maxSpeakers + 1));
                speakerCount.setTypeface(TypeFaces.mBold);
                speakerCount.setTextSize(11);
                speakerCount.setTextColor(mColors.getCorporateLinkColor());

                // API16+ changed the name of the method to get/set background of an view
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    speakerCount.setBackground(lightenDrawable);
                } else {
                    speakerCount.setBackgroundDrawable(lightenDrawable);
                }

                // center the content in the container
                speakerCount.setGravity(Gravity.CENTER);

                // default view size 30dp x 30dp
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

                // the image should have some spacing (low margin from the left border)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart(margin);
                } else {
                    params.setMargins(margin, 0,0,0);
                }


                // set the params
                speakerCount.setLayoutParams(params);

                container.addView(speakerCount);

            } else {
                // get the imageView to show the speaker avatar
                final RoundedImageViewGlide speakerImage = new RoundedImageViewGlide(mActivity);

                // round the corners of the image by a 2dp radius
                speakerImage.setCornerRadius(Utils.convertDpToPixel(2));

                speakerImage.setAdjustViewBounds(true);
                speakerImage.setMutateBackground(true);

                // default view size 30dp x 30dp
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

                // Margins: the first avatar gets an end margin unless it is also the last, the
                // last gets a start margin, and the ones in between get both.
                if (i == 0) {
                    // first icon => set margin at the end
                    if (i != maxSpeakers -1) {
                        // not also the last icon
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.setMarginEnd(margin);
                        } else {
                            params.setMargins(0,0,margin,0);
                        }
                    }
                } else if (i == maxSpeakers -1) {
                    // last icon => set margin at the start
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        params.setMarginStart(margin);
                    } else {
                        params.setMargins(margin,0,0,0);
                    }
                } else {
                    // default case in the middle at left and right set the margin
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        params.setMarginEnd(margin);
                        params.setMarginStart(margin);
                    } else {
                        params.setMargins(margin,0,margin,0);
                    }
                }

                // set the params
                speakerImage.setLayoutParams(params);

                // Avatars are loaded and added only while the events task is not cancelled; rows
                // built after onPause has cancelled it get no avatars.
                if(!mFillEventAsync.isCancelled()) {
                    MeaGlide.with(this).load(speaker.getThumbnailPath())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.profile_placeholder)
                                    .dontAnimate())
                            .into(speakerImage);
                    container.addView(speakerImage);
                }


            }
        }
    }

    private String getShortMonthByNumber(Date date) {

        // The month name follows the app's current language setting, not the device locale; both
        // date-format settings use the abbreviated "MMM" pattern, so an English locale gives "Mar"
        // for March.
        Locale locale = new Locale(GlobalPreferences.getInstance().getCurrentLanguage());

        if(mGlobalPreferences.getDateFormat().equals("DMY")) {
            return Format.createSimpleDateFormat("MMM", locale).format(date);
        } else {
            // USDateFormat
            return Format.createSimpleDateFormat("MMM", locale).format(date);
        }
    }
    private void showPopup() {
        final Dialog likePopup = new Dialog(mActivity);
        // An untitled dialog with a transparent window background and dim amount 0, so the screen
        // behind stays fully visible around the star.
        likePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = mActivity.getLayoutInflater().inflate(R.layout.person_popup_fav, null);
        MeaLightTextView tv = (MeaLightTextView) view.findViewById(R.id.favTvPopup);
        tv.setText(L.get(LKey.PERSON_DETAIL_LBL_FAVORITE));
        tv.setTextColor(Color.WHITE);
        ImageView iv = (ImageView) view.findViewById(R.id.favIconPopup);
        iv.setColorFilter(Color.WHITE);

        likePopup.setContentView(view);
        Window likeWindow = likePopup.getWindow();
        likeWindow.setBackgroundDrawableResource(R.color.transparent);
        likeWindow.getAttributes().dimAmount = 0;
        likePopup.show();
        // A Handler on the calling thread's looper, the UI thread for this click, dismisses the
        // dialog after MAX_LIKE_POPUP_TIME milliseconds.
        Handler popupHandler = new Handler();
        popupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                likePopup.dismiss();
            }
        }, MAX_LIKE_POPUP_TIME);
    }

    private void goToLeadSurvey() {
        // Opens the lead survey for the displayed person in a new fragment.
        LeadSurveyFragment leadSurveyFragment = new LeadSurveyFragment(mDisplayedPerson);
        mViewController.changeFragment(leadSurveyFragment, true, true, false);
    }

    @Override
    public void onPause() {
        if (mFillEventAsync != null) {
            // cancel(true) may interrupt the background query; a cancelled AsyncTask never calls
            // onPostExecute, so no rows are built and the next onStart starts a new task.
            mFillEventAsync.cancel(true);
        }

        // Paired with resumeRequests in onResume, so images stop loading while the fragment is
        // paused.
        Glide.with(this).pauseRequests();
        super.onPause();
    }





    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        mDividerVisibility.clear();
        ((MeaScrollView)mPersonsDetailView.findViewById(R.id.personDetailScrollView)).removeScrollViewListener();

        // clearMemory empties Glide's shared memory cache for the whole app, not just the images
        // of this fragment.
        Glide.get(getContext()).clearMemory();

        super.onDestroyView();
    }

    /**
     * In this method we define all variables that should be saved at the systems killing the app
     * so we can restore it without any error/null pointer exception
     *
     * @param outState Here all variables are stored later we can restore by this bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (mDisplayedPerson != null){
            // Only the id is stored; onActivityCreated reloads the person and the convention
            // profile from it.
            outState.putString("personID", mDisplayedPerson.getID());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Reloads the person through DatabaseController's session and then the convention
            // profile with the same fallback as the constructor; the saved id must still load a
            // person, since getID is called on the result.
            mDisplayedPerson = DatabaseController.getDaoSession().getPersonDao().load(savedInstanceState.getString("personID"));
            mConventionProfile = mDaoSession.getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()),
                    ConventionProfileDao.Properties.Person_id.eq(mDisplayedPerson.getID())).unique();
            if (mConventionProfile == null) {
                mConventionProfile = new ConventionProfile(null, "no", "no", "no", "0", null, 0, null, null, "null", 0, 0, "", true, "", mDisplayedPerson.getID(), GlobalPreferences.getInstance().getCurrentConventionLong());
            }
        }
    }

    private class fillConnectedEventsTask extends AsyncTask<Void, Integer, List<EventData>> {

        @Override
        protected List<EventData> doInBackground(Void... voids) {
            // Runs off the UI thread: fetches the blocks where this person speaks and wraps each
            // with its day, its event and whether it is in the user's planner.
            List<Block> blockList = BlockQueries.getInstance().getBlocksForSpeaker(mDisplayedPerson.getID());
            List<EventData> eventDataList = new ArrayList<>();

            for(Block block : blockList) {
                boolean isInPlaner = UserDataHelper.isInPlaner(block);
                // EventData needs an initSearchTerm implementation; this one returns null.
                eventDataList.add(new EventData(block.getDay(), block, block.getEvent(), isInPlaner) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                });
            }

            // Sorted with EventStartTimeComparator so paging shows the events in start-time order.
            Collections.sort(eventDataList, new EventStartTimeComparator());

            return eventDataList;
        }

        @Override
        protected void onPostExecute(List<EventData> list) {
            // Runs 200 ms later through a Handler created on the UI thread, and returns early if
            // the activity is gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mActivity == null || mActivity.isDestroyed()) {
                        return;
                    }

                    LinearLayout container = mPersonsDetailView.findViewById(R.id.connectedEvents);
                    TextView eventLabel = mPersonsDetailView.findViewById(R.id.eventsLabel);
                    container.removeAllViews();

                    // The stored list is replaced before any row is built, because addEvent and
                    // onScrollEnded read from it by index.
                    mEventDataList.clear();
                    mEventDataList.addAll(list);

                    if (list.size() > 0) {
                        container.setVisibility(View.VISIBLE);
                        eventLabel.setTextColor(mColors.getLighterFontColor());
                        eventLabel.setText(L.get(LKey.PERSON_DETAIL_LBL_EVENTS));
                        eventLabel.setVisibility(View.VISIBLE);

                    } else {
                        eventLabel.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < list.size(); i++) {
                        // Builds the first five rows, the same count as the initial MAX;
                        // onScrollEnded adds the rest in steps of STEP.
                        if (i < 5) {
                            addEvent(i);
                        } else {
                            break;
                        }
                    }
                }

            }, 200L);
        }

    }

    private boolean personButtonClicked(View view) {
        boolean isEmailForwardingEnabled = mGlobalPreferences.getUserProfileEmailEnabled() && UserManager.INSTANCE.isLoggedIn() && !mIsMyself && mConventionProfile.getEmail_allowed().contentEquals(getString(R.string.emailActiveTag));
        boolean isPhoneForwardingEnabled = mGlobalPreferences.getUserProfileCompanyEnabled();
        // Passes the person's title, names and photo path to InsertAndModifyContact, with the
        // email only when the mail-button conditions hold and null otherwise, then runs it and
        // returns false.
        InsertAndModifyContact insert = new InsertAndModifyContact(mActivity,
                mDisplayedPerson.getTitle(),
                mDisplayedPerson.getLastname(),
                mDisplayedPerson.getFirstname(),
                isEmailForwardingEnabled ? mDisplayedPerson.getEmail() : null,
                mDisplayedPerson.getFotoPath());

        insert.execute();
        return false;
    }
}
