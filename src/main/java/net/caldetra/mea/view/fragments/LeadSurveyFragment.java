/*
 * Runs a lead survey for one participant on top of the shared survey fragment, adding a free-text
 * note to each question and uploading answers plus notes as a lead. onStart binds two note fields,
 * one in the list footer for choice questions and one beside the text answer, then loads the
 * current convention's lead questions, sorts them by position and shows the first. saveAnswer
 * stores the visible note in mQuestionsWithNote under the current question, and updateView puts it
 * back when that question is shown again. postAnswers sends everything; if the server says the
 * lead already exists, the user may resend it with forced insert.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.LeadController;
import net.caldetra.mea.model.greenDao.LeadQuestion;
import net.caldetra.mea.model.greenDao.LeadQuestionDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.refac.lead.LeadRequest;
import net.caldetra.mea.model.refac.survey.Question;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class LeadSurveyFragment extends AbstractSurveyFragment {

    /**
     * Static, so setName on any instance changes the name that every instance of this class
     * returns.
     */
    private static String mName;
    private Person mParticipant;

    private EditText mNoteEditText;
    private EditText mTextAnswerNote;
    private View mTextAnswerView;
    private View mProgressBar;
    /**
     * Notes keyed by Question object, so lookups depend on Question's equals and hashCode; a
     * question whose answer was never saved has no entry and get returns null.
     */
    private Map<Question, String> mQuestionsWithNote = new HashMap<>();

    protected static final String TAG = "LeadSurveyFragment";

    /**
     * The participant's ID goes into the tracked screen name and into every lead request built
     * here.
     */
    public LeadSurveyFragment(Person participant) {
        mParticipant = participant;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated with no parent; onStart later looks up the footer's noteEditText in it, so it
        // must exist before onStart runs.
        mListViewFooter = inflater.inflate(R.layout.lead_survey_footer, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // The screen name carries the participant ID, e.g. "lead-survey/42" for ID 42.
        mPiwikTracker.trackScreenView("lead-survey/" + mParticipant.getID(), null, mActivity.getApplicationContext());
        enableBackButton();

        mNoteEditText = (EditText) mListViewFooter.findViewById(R.id.noteEditText);
        mNoteEditText.setHint(L.get(LKey.LEAD_LBL_ADD_NOTE));
        // The footer and the text-answer container both hold a view with id noteEditText, so this
        // lookup goes through the textAnswerNote container to get the second one.
        mTextAnswerNote = (EditText) getView().findViewById(R.id.textAnswerNote).findViewById(R.id.noteEditText);
        mTextAnswerView = getView().findViewById(R.id.textAnswerNote);
        mProgressBar = getView().findViewById(R.id.spinner);
        // Questions are loaded before super.onStart, so mCurrentQuestion and both note fields are
        // already set when the base class starts.
        loadQuestions();

        super.onStart();
    }

    @Override
    public void updateView() {
        Log.d(TAG, "updateView");
        // Null when no note was saved for this question; setText(null) then shows an empty field.
        String note = mQuestionsWithNote.get(mCurrentQuestion);
        if (mNoteEditText != null && mTextAnswerNote != null) {
            // Text questions keep their note in the field next to the text answer; every other
            // type uses the footer field, matching the choice made in saveAnswer.
            if (mCurrentQuestion.getType().equals("text")) {
                mTextAnswerNote.setText(note);
            } else {
                mNoteEditText.setText(note);
            }

        }

        super.updateView();
    }

    @Override
    protected void showEditText() {
        mTextAnswerNote.setVisibility(View.VISIBLE);
        mTextAnswerView.setVisibility(View.VISIBLE);
        super.showEditText();
    }

    @Override
    protected void showAnswerList(int minNumberOfUnselectedQuestions) {
        // The null checks cover calls made before onStart has bound the note fields.
        if (mTextAnswerNote != null) {
            mTextAnswerNote.setVisibility(View.GONE);
            mTextAnswerView.setVisibility(View.GONE);
        }
        if (mNoteEditText != null) {
            mNoteEditText.setVisibility(View.VISIBLE);
        }
        super.showAnswerList(minNumberOfUnselectedQuestions);

    }

    @Override
    protected void saveAnswer() {
        // The base class saves the answer first; the note from the field matching the question
        // type then replaces any earlier note for that question, so an emptied field stores an
        // empty string.
        super.saveAnswer();
        if (mCurrentQuestion.getType().equals("text")) {
            mQuestionsWithNote.put(mCurrentQuestion, mTextAnswerNote.getText().toString());
        } else {
            mQuestionsWithNote.put(mCurrentQuestion, mNoteEditText.getText().toString());
        }
    }

    @Override
    protected void loadQuestions() {
       // Only lead questions of the current convention, already ordered by their Sort column.
       List<LeadQuestion> leadQuestions = mDaoSession.getLeadQuestionDao()
                .queryBuilder()
                .where(LeadQuestionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .orderAsc(LeadQuestionDao.Properties.Sort)
                .list();

        if(!leadQuestions.isEmpty()) {
            mQuestions = Question.Companion.loadLeadQuestions(leadQuestions);
            // Re-sorted by position; equal positions compare as 0, and since Collections.sort is
            // stable they keep their Sort order, e.g. positions 3, 1, 1 become 1, 1, 3 with the
            // two 1s in query order.
            Collections.sort(mQuestions, new Comparator<Question>() {
                @Override
                public int compare(Question lhs, Question rhs) {
                    if (lhs.getPosition() == rhs.getPosition()) {
                        return 0;
                    }
                    return (lhs.getPosition() < rhs.getPosition()) ? -1 : 1;
                }
            });

            // Checked again after conversion; with no questions the survey and button layouts keep
            // their layout visibility and nothing is shown.
            if (!mQuestions.isEmpty()) {
                mCurrentQuestion = mQuestions.get(0);
                mSurveyLayout.setVisibility(View.VISIBLE);
                mButtonsLayout.setVisibility(View.VISIBLE);

                updateView();
            }
        }
    }

    @Override
    protected void cancelSurvey() {
        // The menu button is re-enabled before leaving because onResume disabled it.
        enableMenuButton();
        backToParticipantFragment();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "updateView");
        // The menu button stays disabled while the survey is in front; onPause turns it back on.
        disableMenuButton();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "updateView");
        enableMenuButton();
        super.onPause();
    }

    @Override
    protected void postAnswers() {

        // Built from the participant ID, the answers collected by the base class and the
        // per-question notes.
        final LeadRequest leadRequest = new LeadRequest(
                mParticipant.getID(),
                mQuestionWithAnswers,
                mQuestionsWithNote
        );

        // Both callbacks return null to satisfy the controller's callback return type.
        LeadController.INSTANCE.createLead(
                leadRequest,
                () -> {
                        Toast.makeText(mActivity, L.get(LKey.LEAD_ALERT_MSG_UPLOAD_SUCCESS), Toast.LENGTH_SHORT).show();
                        backToParticipantFragment();
                        return null;
                },
                (status, error, noInternet) -> {
                    // Only this exact server message opens the overwrite dialog; every other
                    // failure, including a missing connection, shows the survey-failed toast and
                    // leaves.
                    if (error != null && "lead already exists".equals(error.getMessage())) {
                        // the server already has a lead for this participant, ask whether to overwrite it
                        showAlreadySentDialog();
                    } else {
                        Toast.makeText(mActivity, L.get(LKey.SURVEY_ALERT_MSG_SURVEY_FAILED), Toast.LENGTH_SHORT).show();
                        backToParticipantFragment();
                    }
                    return null;
                }
        );
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    private void showAlreadySentDialog() {
        // Empty title; the first listener leaves without resending, the second resends the lead
        // with forced insert.
        Utils.alert("",
            L.get(LKey.LEAD_ALERT_MSG_UPLOAD_ALREADY_EXISTS),
                L.get(LKey.GENERAL_BTN_NO),
                L.get(LKey.GENERAL_BTN_YES),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToParticipantFragment();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postOverwriteAnswers();
                    }
                }, mActivity);
    }

    /**
     * Rebuilds the request from the current answers and notes, so it matches what postAnswers
     * sent.
     */
    private void postOverwriteAnswers() {
        final LeadRequest leadRequest = new LeadRequest(
                mParticipant.getID(),
                mQuestionWithAnswers,
                mQuestionsWithNote
        );
        // Forced insert lets the server replace the existing lead; a failure here shows the
        // upload-failed toast and leaves instead of asking again.
        leadRequest.setForceInsert(true);

        LeadController.INSTANCE.createLead(
                leadRequest,
                () -> {
                    Toast.makeText(mActivity, L.get(LKey.LEAD_ALERT_MSG_UPLOAD_SUCCESS), Toast.LENGTH_SHORT).show();
                    backToParticipantFragment();
                     return null;
                },
                (status, error, noInternet) -> {
                    Toast.makeText(mActivity, L.get(LKey.LEAD_ALERT_MSG_UPLOAD_FAILED), Toast.LENGTH_SHORT).show();
                    backToParticipantFragment();
                    return null;
                }
        );
    }

    private void backToParticipantFragment() {
        // Leaves the survey by popping the fragment back stack.
        getFragmentManager().popBackStack();
    }

}
