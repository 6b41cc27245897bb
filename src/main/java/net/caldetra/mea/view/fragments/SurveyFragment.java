/*
 * Runs one voting survey, either a global survey found by its id or an event survey reached
 * through an EventsHaveVotings link row, and shows either its questions or a closing message.
 * onStart finds the survey (and for event surveys the event) and, when opened from a deep link,
 * checks again that the survey is available. It then picks between an aborted, already-done or
 * time-window message and loading the questions sorted by position. Answers collected in the
 * shared question-to-answers map go out through VotingController. A success or a 409 reply sets
 * the send flag in the local database, and later onStart checks read that flag to block repeat
 * votes. mIsGlobal, set by a constructor, initDeepLinkParams or onStart, decides which rows are
 * loaded and marked and where navigation goes.
 */
package net.caldetra.mea.view.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.VotingController;
import net.caldetra.mea.helper.SurveyHelper;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.model.refac.survey.Answer;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class SurveyFragment extends AbstractSurveyFragment {

    private final static String TAG = "SurveyFragment";
    private Survey mSurvey;
    private String mSurveyTitle;
    private boolean mSurveyCancelled;
    private boolean mStartedFromDeepLink;

    private EventsHaveVotings mEventsHaveVotings;

    /**
     * -1 means no survey id was given; onStart then finds nothing on the global path unless a deep
     * link or constructor set it.
     */
    private long mSurveyId = -1;
    /**
     * The -1L default sends onStart down the global path; any other value is read as an
     * EventsHaveVotings primary key.
     */
    private long mEventHaveVotingsId = -1L;
    /**
     * Block id taken from a four-part deep link, so that leaving can reopen the event details of
     * that block.
     */
    private long mBlockID;

    private Event mEvent;

    /**
     * Static, so the value from setName is shared by every instance of this class.
     */
    private static String mName;

    public SurveyFragment() {
    }

    //General Survey Constructor
    public SurveyFragment(long surveyId) {
        this.mEventId = -1L;
        this.mSurveyId = surveyId;
        this.mIsGlobal = true;
    }

    /**
     * Event survey: the id names an EventsHaveVotings row, and onStart sets mIsGlobal to false
     * only if that row exists.
     */
    public SurveyFragment(long eventHaveVotingsId, String nothing){
        this.mEventHaveVotingsId = eventHaveVotingsId;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        //Load survey
        if(mEventHaveVotingsId == -1L) {
            // load returns null for an unknown id, which leaves the title unset and leads to the
            // not-found branch further down.
            mSurvey = mDaoSession.getSurveyDao().load(mSurveyId);
            if(mSurvey != null) {
                mSurveyTitle = mSurvey.getVoting_name();
                setTitle(mSurveyTitle);
            }
        }else {
            // The link row holds the event id, the survey id and an event-specific title, which
            // replaces the survey's own voting name.
            mEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                    .where(EventsHaveVotingsDao.Properties.Id.eq(mEventHaveVotingsId))
                    .unique();

            if (mEventsHaveVotings != null) {
                mIsGlobal = false;
                //Load respective event
                mEventId = mEventsHaveVotings.getEvent_id();
                mEvent = mDaoSession.getEventDao().load(mEventId);
                mSurvey = mDaoSession.getSurveyDao().load(mEventsHaveVotings.getSurveyId());
                mSurveyTitle = mEventsHaveVotings.getEvent_voting_name();
                setTitle(mSurveyTitle);
            }
        }

        if (mStartedFromDeepLink) {
            // Runs asynchronously: the callbacks either reload the survey and set its title, or
            // show the message and leave the screen.
            SurveyHelper.checkSurveyAvailable(mSurveyId,
                    !mIsGlobal ? mEvent.getId() : -1L,
                    new SurveyHelper.AvailableCb() {
                        @Override
                        public void onSurveyAvailable() {
                            ViewController.hideLoadingScreen();
                            // Reads the survey row again by mSurveyId, because the availability
                            // check may have completed after the earlier lookup in this method.
                            mSurvey = mDaoSession.getSurveyDao().queryBuilder()
                                    .where(SurveyDao.Properties.Id.eq(mSurveyId))
                                    .unique();
                            mSurveyTitle = mSurvey.getVoting_name();
                            setTitle(mSurveyTitle);
                        }

                        @Override
                        public void onSurveyUnavailable(String message) {
                            Toast.makeText(Controller.getInstance().getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                            leaveFragment();
                        }

                        @Override
                        public void onRetryAbort() {
                            leaveFragment();
                        }
                    }
            );
        }

        // greenDAO refresh reads the row from the database again, so send flags written elsewhere
        // are seen before the participation check.
        if(mSurvey != null)
            mSurvey.refresh();

        if(!mIsGlobal && mEventsHaveVotings != null) {
            mEventsHaveVotings.refresh();
            mEventsHaveVotings.getSurvey().refresh();
        }

        boolean eventAndSurveyAvailable = false;

        // A global survey only needs its row; an event survey also needs the event to exist and
        // its event-survey flag to be true.
        if(mIsGlobal) {
            if(mSurvey != null)
                eventAndSurveyAvailable = true;
        }else if(mEvent != null && mEvent.getEventsurvey() && mSurvey != null)
            eventAndSurveyAvailable = true;

        //If the survey is available and, for event surveys, the event exists and has its survey enabled
        if(eventAndSurveyAvailable) {

            if(mIsGlobal) {
                // Tracked screen path is "voting/<surveyId>" for global surveys and
                // "voting/<surveyId>/<eventId>" for event ones, for example "voting/12/7".
                mPiwikTracker.trackScreenView("voting/" + mSurvey.getId(), mSurvey.getVoting_name(), mActivity.getApplicationContext());
            }else{
                mPiwikTracker.trackScreenView("voting/" + mSurvey.getId() + "/" + mEvent.getId(), mSurvey.getVoting_name() + "/" + mEvent.getName(), mActivity.getApplicationContext());
            }

            //Check if Survey was already participated
            boolean wasParticipatedBefore = false;
            // For "once", any sent global row of this survey in the current convention, or any
            // sent link row for the same survey, counts as participation. So one vote at any event
            // blocks every other one. For other values, the survey's own send flag blocks unless
            // the value is "unlimited".
            if (mSurvey.getParticipation().equals("once")) {
                //Global Event Check
                Survey hasSurveyBeenParticipatedBefore = mDaoSession.getSurveyDao().queryBuilder()
                        .where(SurveyDao.Properties.Id.eq(mSurvey.getId()),
                            SurveyDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                            SurveyDao.Properties.Send.eq(true))
                        .unique();

                if (hasSurveyBeenParticipatedBefore != null) {
                    wasParticipatedBefore = true;
                }

                //Event Event Check
                List<EventsHaveVotings> participatedEvents = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.SurveyId.eq(mSurvey.getId()))
                        .where(EventsHaveVotingsDao.Properties.Send.eq(true))
                        .list();

                    if (participatedEvents != null && participatedEvents.size() != 0) {
                    wasParticipatedBefore = true;
                }
            } else if (mSurvey.getSend() && !mSurvey.getParticipation().equals("unlimited")) {
                wasParticipatedBefore = true;
            }

            // A cancelled survey shows the aborted text even if it was also taken before.
            if(wasParticipatedBefore || mSurveyCancelled) {
                if (mSurveyCancelled) {
                    displayEndScreen(L.get(LKey.SURVEY_LBL_PLACEHOLDER_ABORTED));
                } else {
                    displayEndScreen(L.get(LKey.SURVEY_MSG_SURVEY_ALREADY_DONE));
                }
            }else{
                //Check if Survey is valid and/or time hasn't expired
                String validateTimeMsg = validateSurveyTime();
                if (!validateTimeMsg.equals("")) {
                    displayEndScreen(validateTimeMsg);
                } else {

                    // Event surveys lock the back and menu buttons while questions are open;
                    // displayEndScreen turns the back button on again.
                    if (mIsGlobal) {
                        enableMenuButton();
                    } else {
                        disableBackButton();
                        disableMenuButton();
                    }
                    showCancelButton();
                    loadQuestions();
                }
            }

        }else { //no survey available

            if (!mStartedFromDeepLink) {
                Toast.makeText(mActivity, "400 - Voting not found", Toast.LENGTH_LONG).show();
                if (ViewController.getFragmentManager().getBackStackEntryCount() == 0) {
                    mViewController.changeFragment(new DashboardFragment(), false, false);
                } else {
                    ViewController.getFragmentManager().popBackStack();
                }
            }
        }

        super.onStart();
    }

    @Override
    protected void handleBackButton() {
        // A deep-linked screen has no normal back stack entry to return to, so it navigates on its
        // own.
        if (mStartedFromDeepLink) {
            leaveFragment();
        } else {
            super.handleBackButton();
        }
    }

    @Override
    public boolean initDeepLinkParams(String intentDataString) {
        // Set before parsing, so onStart treats the screen as deep-linked even when this method
        // returns false.
        mStartedFromDeepLink = true;
        // Four parts give a block id in part 1 and a survey id in part 3 (for example "x/15/y/3"
        // is block 15, survey 3). Two parts give a global survey id in part 1 ("x/3" is survey 3).
        // Any other count returns false.
        String[] params = intentDataString.split("/");
        Log.e(TAG, "query: " + intentDataString + " - params: " + params.length);
        if (params.length == 4) {
            try {
                mBlockID = Long.parseLong(params[1]);

                // If the block, event or link row is missing, the NullPointerException is caught
                // below along with a parse failure, and the method returns false.
                Block block = DatabaseController.getDaoSession().getBlockDao().load(mBlockID);
                if (block.getEvent() != null) {
                    mEvent = block.getEvent();
                } else {
                    mEvent = mDaoSession.getEventDao().queryBuilder()
                            .where(EventDao.Properties.Id.eq(block.getEvent_id()))
                            .unique();
                }

                // The link row is matched on survey id and event id together, and unique() expects
                // at most one match.
                mEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.SurveyId.eq(params[3]))
                        .where(EventsHaveVotingsDao.Properties.Event_id.eq(mEvent.getId()))
                        .unique();

                mSurvey = mEventsHaveVotings.getSurvey();
                mEventHaveVotingsId = mEventsHaveVotings.getId();
                mSurveyId = mEventsHaveVotings.getSurveyId();
                setTitle(mEventsHaveVotings.getEvent_voting_name());
                mIsGlobal = false;
                mEventId = mEvent.getId();
                return true;
            } catch (Exception e) {
                Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
                return false;
            }
        } else if (params.length == 2) {
            try {
                mEventId = -1L;
                mSurveyId = Long.parseLong(params[1]);
                mIsGlobal = true;
                return true;
            } catch (Exception e) {
                Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
                return false;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        SurveyFragment.mName = name;
    }

    @Override
    protected void loadQuestions(){
        // Runs only while no answers have been collected, so an already loaded question list and
        // its answers are kept.
        if (mQuestionWithAnswers.size() == 0) {

            mSurveyLayout.setVisibility(View.VISIBLE);
            mButtonsLayout.setVisibility(View.VISIBLE);

            mQuestions = new ArrayList<>();


            QuestionDao questionDao = mDaoSession.getQuestionDao();
            // Only questions of this survey that belong to the current convention are loaded.
            for (Question oldQuestion : questionDao.queryBuilder()
                    .where(QuestionDao.Properties.SurveyId.eq(mSurvey.getId()),
                            QuestionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                    .list()) {
                // Wraps each database Question in the model Question type that the base fragment
                // works with.
                net.caldetra.mea.model.refac.survey.Question newQuestion = new net.caldetra.mea.model.refac.survey.Question(oldQuestion);

                mQuestions.add(newQuestion);
            }


            // Ascending by position; Collections.sort is stable, so questions with equal positions
            // keep their query order.
            Collections.sort(mQuestions, new Comparator<net.caldetra.mea.model.refac.survey.Question>() {
                @Override
                public int compare(net.caldetra.mea.model.refac.survey.Question lhs, net.caldetra.mea.model.refac.survey.Question rhs) {
                    if (lhs.getPosition() == rhs.getPosition()) {
                        return 0;
                    } else {
                        return lhs.getPosition() < rhs.getPosition() ? -1 : 1;
                    }
                }
            });


            if (mQuestions.size() > 0) {
                mCurrentQuestion = mQuestions.get(0);
                updateView();
            } else {
                // A survey without questions goes straight to the placeholder end screen.
                displayEndScreen(L.get(LKey.SURVEY_LBL_PLACEHOLDER));
            }
        }
    }

    @Override
    protected void cancelSurvey() {
        // Kept so that onStart shows the aborted text if the fragment is started again.
        mSurveyCancelled = true;

        if(getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }

        displayEndScreen(L.get(LKey.SURVEY_LBL_PLACEHOLDER_ABORTED));
    }

    @Override
    protected void postAnswers() {

        // Flattens the answers of every question into one list, since the request takes a single
        // list.
        ArrayList<Answer> answers = new ArrayList<>();

        //Collect the answers of all questions
        for (Map.Entry<net.caldetra.mea.model.refac.survey.Question, List<Answer>> pair : mQuestionWithAnswers.entrySet()) {
            for (Answer answer : pair.getValue()) {
                answers.add(answer);
            }
        }

        sendVotingRequest(answers, mSurvey.getParticipation());
    }

    private void sendVotingRequest(ArrayList<Answer> answers, final String participation) {
        // Three callbacks follow: success, an error carrying an HTTP-style status code, and a
        // connection failure.
        SurveyFragment fragment = this;
        VotingController.INSTANCE.sendVoting(mGlobalPreferences.getCurrentConventionString(), answers, participation,
                (success) -> {
                    fragment.setParticipated();
                    if (fragment.mIsGlobal) {
                        fragment.displayEndScreen(L.get(LKey.SURVEY_LBL_PLACEHOLDER_DONE));
                    } else {
                        Toast.makeText(fragment.mActivity, L.get(LKey.SURVEY_LBL_PLACEHOLDER_DONE), Toast.LENGTH_SHORT).show();
                        fragment.leaveFragment();
                    }
                    return null;
                },
                (error) -> {
                    // 409 is handled as "already voted": the row is marked as sent so later
                    // onStart calls block it, and the already-done message is shown.
                    if (error == 409) {
                        fragment.setParticipated();
                        fragment.displayEndScreen(L.get(LKey.SURVEY_ALERT_MSG_SURVEY_ALREADY_DONE));
                    } else {
                        fragment.displayEndScreen(L.get(LKey.SURVEY_ALERT_MSG_SURVEY_FAILED));
                    }
                    return null;
                },
                (error) -> {
                    // The dialog is built on the current activity, which may differ from mActivity
                    // if the screen changed during the request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                    builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
                    builder.setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR))
                            .setPositiveButton(L.get(LKey.GENERAL_BTN_RETRY), (dialog, id) -> {
                                //Again
                                fragment.sendVotingRequest(answers, participation);
                                dialog.dismiss();
                            })
                            .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), (dialog, id) -> {
                                dialog.dismiss();
                                // Cancel goes through cancelSurvey, so the aborted message is
                                // shown and the flag is set.
                                fragment.cancelSurvey();
                            });
                    builder.create().show();
                    return null;
                });
    }

    private void displayEndScreen(String message) {
        // Hides the questions and buttons and shows only the message, with accessibility focus
        // moved to it.
        mResponseText.setText(message);
        mResponseText.setVisibility(View.VISIBLE);

        // Accessibility
        AccessibilityHelper.Companion.requestFocus(mResponseText);

        mButtonsLayout.setVisibility(View.GONE);
        mSurveyLayout.setVisibility(View.GONE);
        setTitle(mSurveyTitle);

        // The right button is off on every end screen; global surveys get the menu back, event
        // surveys the back button.
        disableRightMultiPurposeButton();

        if(!mIsGlobal) {
            enableBackButton();
        }else{
            enableMenuButton();
        }
    }

    private void leaveFragment() {
        // The keyboard is hidden first, since an answer field may still have focus.
        Utils.hideKeyboard(getView(), mActivity);

        if(!mIsGlobal) {
            if (mStartedFromDeepLink) {
                // A deep-linked event survey opens the block's event details instead of popping
                // the stack.
                mViewController.changeFragment(new EventDetailsFragment(mEvent.getId(), mBlockID), false, false);
            } else if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            } else {
                mViewController.changeFragment(new DashboardFragment(), false, false);
            }
        }else{
            ViewController.getFragmentManager().popBackStackImmediate();
        }
    }

    private void setParticipated(){
        // The written flag is what onStart reads later: the survey row for global surveys, the
        // link row for event surveys.
        if(mIsGlobal) {
            mSurvey.setSend(true);
            mDaoSession.getSurveyDao().update(mSurvey);
        }else{
            mEventsHaveVotings.setSend(true);
            mDaoSession.getEventsHaveVotingsDao().update(mEventsHaveVotings);
        }
    }

    private String validateSurveyTime(){
        // The result is empty when voting is open. If the start time is in the future, it is a
        // "from" message. If the end time is also still ahead, it is a "between" message. Once the
        // end time has passed, it is the expired message, whatever the start time.
        java.util.Date now = new java.util.Date();
        String dateFormat = mGlobalPreferences.getDateFormat();
        String timeformat = mGlobalPreferences.getTimeFormat();
        SimpleDateFormat dateFormatter = null;

        //Setup date formatter
        if (dateFormat.equals("DMY")) {
            if (timeformat.equals(Format.H24)) {
                dateFormatter = Format.createSimpleDateFormat("d.M.yyyy HH:mm", Locale.GERMAN);
            } else {
                dateFormatter = Format.createSimpleDateFormat("d.M.yyyy h:mm a", Locale.GERMAN);
            }
        } else {
            if (timeformat.equals(Format.H24)) {
                dateFormatter = Format.createSimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
            } else {
                dateFormatter = Format.createSimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);
            }
        }

        boolean startTimeIsValid = false;
        String message = "";

        java.util.Date startDate  = null;
        java.util.Date endDate  = null;

        if (mSurvey.getStart_time() != null) {
            // Start and end times are read as epoch milliseconds.
            startDate = new java.util.Date(mSurvey.getStart_time());
        }

        if (mSurvey.getEnd_time() != null) {
            endDate = new java.util.Date(mSurvey.getEnd_time());
        }


        if(startDate != null) {
            // Here "valid" means the start is still ahead. For example, with now 10:00 and start
            // 12:00 it is true, and the from message is built.
            startTimeIsValid = now.before(startDate);

            if (startTimeIsValid) {
                message = L.get(LKey.SURVEY_MSG_SURVEY_FROM);
                // replace puts the start date into every %@ in the from message.
                message = message.replace("%@", dateFormatter.format(startDate));
            }
        }

        if(endDate != null) {
            boolean endTimeIsExpired = now.after(endDate);

            // With now 10:00, start 12:00 and end 14:00, the first %@ gets the start date and the
            // rest get the end date.
            if(!endTimeIsExpired && startTimeIsValid) {
                message = L.get(LKey.SURVEY_MSG_SURVEY_BETWEEN);
                message = message.replaceFirst("%@", dateFormatter.format(startDate));
                message = message.replace("%@", dateFormatter.format(endDate));
            }

            // Checked last, so an end time in the past replaces any message built above; with now
            // 15:00 and end 14:00 the result is the expired message.
            if(endTimeIsExpired) {
                message = L.get(LKey.SURVEY_MSG_SURVEY_EXPIRED);
            }
        }

        return message;
    }
}
