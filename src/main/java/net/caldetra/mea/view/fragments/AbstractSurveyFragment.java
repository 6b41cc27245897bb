/*
 * Runs a step-by-step survey screen that shows one question at a time and keeps the user's answers
 * in memory until they are sent. onCreateView builds the layout and the back and next handlers;
 * updateView then picks one of three answer areas by question type: a choice list, a list of input
 * fields or a free-text box. Each back or next tap first stores the current question's answers
 * through saveAnswer, so the show methods can restore them when the question is shown again.
 * Subclasses supply the question list, the starting question, the event id and how to cancel and
 * post.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.model.refac.survey.Answer;
import net.caldetra.mea.model.refac.survey.Question;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.AnswerAdapter;
import net.caldetra.mea.view.adapter.AnswerInputTypeAdapter;
import net.caldetra.mea.view.customViews.editText.MeaCondensedLightEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public abstract class AbstractSurveyFragment extends MeaFragment  {

    String TAG = "AbstractSurveyFragment";

    /**
     * The question now on screen; navigation moves it by its position in mQuestions, so it must be
     * an element of that list.
     */
    protected Question mCurrentQuestion;

    // <Question, List<Answer>>
    protected Map<Question, List<Answer>> mQuestionWithAnswers = new HashMap<>();
    protected List<Question> mQuestions;

    /**
     * Adapter position of the last tapped single-choice row, or -1 after a list is rebuilt, so a
     * second tap on the same row can clear the choice.
     */
    private int mSingleChoiceUnselectHelper;

    protected LinearLayout mSurveyLayout;
    protected RelativeLayout mBackButtonLayout;
    protected RelativeLayout mNextButtonLayout;
    protected View mButtonsLayout;
    protected LinearLayout mAnswerTextContainer;

    protected AnswerAdapter mAnswersAdapter;
    protected AnswerInputTypeAdapter mInputTypeAdapter;

    /**
     * Optional footer for the choice list; it is only added if set before onCreateView runs.
     */
    protected View mListViewFooter;

    protected MeaRegularTextView mNextButtonText;
    protected MeaRegularTextView mBackButtonText;
    protected MeaRegularTextView mResponseText;
    protected ImageView mBackIcon;
    protected ImageView mNextIcon;
    protected MeaCondensedLightEditText mAnswerTextEdit;
    protected ListView mAnswerListView;
    protected ListView mInputTypeFields;

    protected boolean mIsGlobal;
    protected String mCurrentTextAnswer;

    protected TextView mTitle;
    private View mTextAnswerHeader;
    private View mListViewHeaderAnswer;
    private View mListViewHeaderInput;
    private TextWatcher mAnswerTextWatcher;

    protected View.OnClickListener mBackButtonClick;
    protected View.OnClickListener mNextButtonClick;

    /**
     * Event id stamped on every Answer built by saveAnswer.
     */
    protected long mEventId;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView");

        // The root view is not attached here, which is why the InflateParams lint warning is
        // suppressed.
        View answerView = inflater.inflate(R.layout.survey, container, false);
        answerView.setBackgroundColor(mColors.getBackgroundColor());

        mTitle = ((TextView) answerView.findViewById(R.id.titleTextView));
        mTextAnswerHeader = answerView.findViewById(R.id.textAnswerHeader);

        mResponseText = ((MeaRegularTextView) answerView.findViewById(R.id.responseText));
        mBackIcon = ((ImageView) answerView.findViewById(R.id.backIcon));
        mNextButtonText = ((MeaRegularTextView) answerView.findViewById(R.id.nextButtonText));
        mNextButtonText.disableColorChange();
        mBackButtonText = ((MeaRegularTextView) answerView.findViewById(R.id.previousButtonText));
        mBackButtonText.disableColorChange();

        mBackButtonLayout = ((RelativeLayout) answerView.findViewById(R.id.surveyBackButtonLayout));
        mNextButtonLayout = ((RelativeLayout) answerView.findViewById(R.id.surveyNextButtonLayout));
        mButtonsLayout = answerView.findViewById(R.id.votingBackButton);
        mButtonsLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        mSurveyLayout = ((LinearLayout) answerView.findViewById(R.id.surveyLayout));

        mNextIcon = (ImageView) answerView.findViewById(R.id.nextIcon);
        mAnswerTextContainer = (LinearLayout) answerView.findViewById(R.id.text_answer_dotted_background_container);
        mAnswerTextEdit = (MeaCondensedLightEditText) answerView.findViewById(R.id.answerText);

        mAnswerListView = (ListView) answerView.findViewById(R.id.answers);

        mInputTypeFields = (ListView) answerView.findViewById(R.id.inputTypeFields);

        // Each list gets its own header from the same layout, so the single/multiple and input
        // cases each have their own header and question title text views.
        mListViewHeaderInput = mActivity.getLayoutInflater().inflate(R.layout.survey_header, mInputTypeFields, false);
        mListViewHeaderAnswer = mActivity.getLayoutInflater().inflate(R.layout.survey_header, mAnswerListView, false);

        // With a header added, adapter item i sits at list position i + 1, which is why the save
        // and restore loops elsewhere start at position 1.
        mAnswerListView.addHeaderView(mListViewHeaderAnswer);
        mInputTypeFields.addHeaderView(mListViewHeaderInput);

        if (mListViewFooter != null) {
            mAnswerListView.addFooterView(mListViewFooter);
        }

        mInputTypeFields.setBackgroundColor(mColors.getBackgroundColor());

        answerView.findViewById(R.id.buttonDivider).setBackgroundColor(mColors.getSeparatorColor());
        mAnswerTextContainer.setBackgroundColor(mColors.getSeparatorColor());
        mResponseText.setTextColor(mColors.getLighterFontColor());
        mResponseText.setBackgroundColor(mColors.getBackgroundColor());
        mAnswerTextEdit.setTextColor(mColors.getFontColor());
        mAnswerTextEdit.setBackgroundResource(R.drawable.dotted_outline_background);
        mAnswerTextEdit.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        // The next arrow is the back icon mirrored, so only one arrow drawable is needed.
        Bitmap bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.back_icon);
        Bitmap flipBitmap = flipImage(bitmapOriginal);
        mNextIcon.setImageBitmap(flipBitmap);

        // Both buttons start dimmed; updateView sets their real state once a question is shown.
        this.setBackButtonEnabled(false);
        this.setNextButtonEnabled(false);

        // The current answers are stored before moving back, so returning to this question
        // restores them.
        mBackButtonClick = view -> {
            Utils.hideKeyboard(mBackButtonText, mActivity);
            saveAnswer();
            goToPreviousQuestion();
        };

        mBackButtonLayout.setOnClickListener(mBackButtonClick);

        // The label shows the send text only on the last question (set in updateView), so the
        // label decides whether to post all answers or move to the next question and redraw.
        mNextButtonClick = view -> {
            saveAnswer();
            if (mNextButtonText.getText().equals(L.get(LKey.GENERAL_BTN_SEND))) {
                Utils.hideKeyboard(view, mActivity);
                postAnswers();
            } else {
                Utils.hideKeyboard(view, mActivity);
                iterateCurrentQuestion();
                updateView();
            }
        };

        mNextButtonLayout.setOnClickListener(mNextButtonClick);

        return answerView;
    }

    /**
     * Redraws the screen for mCurrentQuestion: progress title, button labels and states, then the
     * answer area and the question title for its type.
     */
    public void updateView() {
        Log.d(TAG, "updateView");
        String posOfQuestion;
        try {
            // The localized progress pattern has its placeholders rewritten to Java format
            // specifiers, then filled with the 1-based position and the total; for the third of
            // five questions the arguments are 3 and 5. Any failure in lookup or formatting falls
            // back to a fixed text.
            posOfQuestion = String.format(Utils.replaceInFormat(L.get(LKey.SURVEY_LBL_SURVEY_PROGRESS), "%1$i:%2$i", "%1d:%2d"), (mQuestions.indexOf(mCurrentQuestion) + 1), mQuestions.size());
        } catch (Exception e) {
            posOfQuestion = "Progress Format Error";
        }

        mTitle.setText(posOfQuestion);

        int indexOfTheCurrentQuestion = mQuestions.indexOf(mCurrentQuestion);
        // Exactly the last question gets the send label, which the next handler checks.
        if(indexOfTheCurrentQuestion == mQuestions.size() - 1) {
            mNextButtonText.setText(L.get(LKey.GENERAL_BTN_SEND));
        } else {
            mNextButtonText.setText(L.get(LKey.GENERAL_BTN_NEXT));
        }

        // A required question starts with next dimmed; the show methods below enable it again if a
        // stored or valid answer is present.
        if (!mCurrentQuestion.getAnswerRequired()) {
            this.setNextButtonEnabled(true);
        }
        else {
            this.setNextButtonEnabled(false);
        }

        // Back is dimmed on the first question only.
        if(indexOfTheCurrentQuestion == 0) {
            this.setBackButtonEnabled(false);
        } else {
            this.setBackButtonEnabled(true);
        }

        TextView questionTitle;
        String questionType = mCurrentQuestion.getType();
        // Free-text questions use a separate header above the text box; all other types hide it
        // and use a list header.
        if (questionType.equals("text")) {
            mTextAnswerHeader.setVisibility(View.VISIBLE);
            TextView headerText = (TextView) mTextAnswerHeader.findViewById(R.id.headerText);
            headerText.setTextColor(mColors.getLighterFontColor());
            headerText.setText(L.get(LKey.SURVEY_LBL_FREE_TEXT));
            questionTitle = (TextView) mTextAnswerHeader.findViewById(R.id.questionText);
            showEditText();
        } else {
            mTextAnswerHeader.setVisibility(View.GONE);

            TextView headerText = (TextView) mListViewHeaderAnswer.findViewById(R.id.headerText);
            questionTitle = (TextView) mListViewHeaderAnswer.findViewById(R.id.questionText);

            switch (questionType) {
                case "single":
                    headerText.setText(L.get(LKey.SURVEY_LBL_SINGLE_CHOICE));
                    headerText.setTextColor(mColors.getLighterFontColor());
                    showAnswerList(ListView.CHOICE_MODE_SINGLE);
                    break;
                case "multiple":
                    headerText.setText(L.get(LKey.SURVEY_LBL_MULTIPLE_CHOICE));
                    headerText.setTextColor(mColors.getLighterFontColor());
                    showAnswerList(ListView.CHOICE_MODE_MULTIPLE);
                    break;
                // Input questions use the header of the input list, so both the header text and
                // the question title are taken from that header instead.
                case "input":
                    headerText = (TextView) mListViewHeaderInput.findViewById(R.id.headerText);
                    questionTitle = (TextView) mListViewHeaderInput.findViewById(R.id.questionText);
                    headerText.setText(L.get(LKey.SURVEY_LBL_INPUT));
                    headerText.setTextColor(mColors.getCorporateLinkColor());
                    showInputTypeList();
                    break;
            }
        }

        // questionTitle was chosen above according to the type, so the question name lands in the
        // header that is visible.
        questionTitle.setText(mCurrentQuestion.getName());
        questionTitle.setTextColor(mColors.getFontColor());
    }

    /**
     * Replaces the menu button with a close button that hides the keyboard and hands cancelling to
     * the subclass.
     */
    protected void showCancelButton() {
        disableMenuButton();
        enableRightMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getView(), mActivity);
                cancelSurvey();
            }
        });
    }

    protected abstract void loadQuestions();

    protected abstract void cancelSurvey();

    protected abstract void postAnswers();

    /**
     * Builds a fresh Answer list for the current question from what is on screen and stores it
     * under that question, replacing any earlier list. Choice questions keep one Answer per
     * checked row, text questions one Answer holding the typed text, and input questions one
     * Answer per field holding its value.
     */
    protected void saveAnswer() {
        List<Answer> answerList = new ArrayList<>();

        String questionType = mCurrentQuestion.getType();

        switch (questionType) {
            case "multiple":
            case "single":
                // Positions run from 1 to the adapter count because the header occupies position
                // 0; with three answers, rows 1, 2 and 3 are checked and row 2 alone checked
                // yields one Answer.
                SparseBooleanArray answerLVSparseBoolean = mAnswerListView.getCheckedItemPositions();
                Answer currentAnswer;
                for (int position = 1; position <= mAnswersAdapter.getCount(); position++) {
                    if (answerLVSparseBoolean.get(position)) {
                        currentAnswer = new Answer();
                        currentAnswer.setEventID(mEventId);
                        currentAnswer.setId(((Answer) mAnswerListView.getItemAtPosition(position)).getId());
                        currentAnswer.setName(((Answer) mAnswerListView.getItemAtPosition(position)).getName());
                        currentAnswer.setQuestionID(mCurrentQuestion.getId());
                        answerList.add(currentAnswer);
                    }
                }
                break;
            case "text":
                Answer textAnswer = new Answer();
                textAnswer.setEventID(mEventId);
                textAnswer.setName(mCurrentTextAnswer);
                textAnswer.setQuestionID(mCurrentQuestion.getId());
                // Free text has no answer option, so the id is set to -1.
                textAnswer.setId(-1L);
                answerList.add(textAnswer);
                break;
            case "input":
                // Every input field is saved, filled or not, in adapter order; showInputTypeList
                // relies on this order when restoring by index.
                for (int position = 1; position <= mInputTypeAdapter.getCount(); position++) {
                    currentAnswer = new Answer();
                    currentAnswer.setEventID(mEventId);
                    currentAnswer.setId(((Answer) mInputTypeFields.getItemAtPosition(position)).getId());
                    currentAnswer.setName(((Answer) mInputTypeFields.getItemAtPosition(position)).getName());
                    currentAnswer.setAnswer(((Answer) mInputTypeFields.getItemAtPosition(position)).getAnswer());
                    currentAnswer.setQuestionID(mCurrentQuestion.getId());
                    answerList.add(currentAnswer);
                }
                break;
        }
        mQuestionWithAnswers.put(mCurrentQuestion, answerList);
        // Cleared after each save so the next text question does not inherit this text.
        mCurrentTextAnswer = "";
    }

    /**
     * Shows the choice list in the given mode, builds a new adapter from the question's answers,
     * re-checks saved answers and installs the tap handler that keeps next in step with the
     * selection.
     */
    protected void showAnswerList(final int choiceMode) {

        mAnswerListView.setVisibility(View.VISIBLE);
        mAnswerTextContainer.setVisibility(View.GONE);
        mInputTypeFields.setVisibility(View.GONE);

        // A new list has no last tap, so a first tap never counts as deselecting.
        mSingleChoiceUnselectHelper = -1;

        List<Answer> answers = mCurrentQuestion.getAnswers();

        mAnswersAdapter = new AnswerAdapter(mActivity.getApplicationContext(), R.layout.answer_adapter_check, answers);

        mAnswerListView.setChoiceMode(choiceMode);
        mAnswerListView.setAdapter(mAnswersAdapter);

        // Restores saved choices: for each list row, any saved Answer with the same id checks that
        // row and enables next.
        for (int position = 1; position <= mAnswersAdapter.getCount(); position++) {
            if(mQuestionWithAnswers.containsKey(mCurrentQuestion)) {
                List<Answer> currentAnswerList = mQuestionWithAnswers.get(mCurrentQuestion);
                for (Answer answer : currentAnswerList) {
                    Answer currentAnswer = (Answer) mAnswerListView.getItemAtPosition(position);
                    // getItemAtPosition can return null for a non-item row, which is skipped.
                    if (currentAnswer != null) {
                        if (answer.getId().equals(currentAnswer.getId())) {
                            mAnswerListView.setItemChecked(position, true);
                            this.setNextButtonEnabled(true);
                        }
                    }
                }
            }
        }

        mAnswerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In single mode, tapping the row that was last tapped clears the choice, drops
                // the saved answers for the question and redraws; updateView then rebuilds the
                // list and dims next again if an answer is required.
                if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                    if (mSingleChoiceUnselectHelper != -1) {
                        if (mSingleChoiceUnselectHelper == position) {
                            mAnswerListView.clearChoices();
                            mQuestionWithAnswers.remove(mCurrentQuestion);
                            updateView();
                            return;
                        }
                    }
                    mSingleChoiceUnselectHelper = position;
                }

                // Next is enabled when any row is checked or the question is optional; otherwise
                // it is dimmed.
                if (hasCheckedItem() || !mCurrentQuestion.getAnswerRequired()) {
                    setNextButtonEnabled(true);
                } else if (!hasCheckedItem() || mCurrentQuestion.getAnswerRequired()){
                    setNextButtonEnabled(false);
                }
            }
        });
    }

    /**
     * Shows the input-field list for the current question; the adapter reports validity through
     * the listener, which drives the next button as fields change.
     */
    protected void showInputTypeList() {

        mAnswerListView.setVisibility(View.GONE);
        mInputTypeFields.setVisibility(View.VISIBLE);
        mAnswerTextContainer.setVisibility(View.GONE);

        List<Answer> answers = mCurrentQuestion.getAnswers();

        mInputTypeAdapter = new AnswerInputTypeAdapter(mActivity.getApplicationContext(), R.layout.answer_input_type, answers, mCurrentQuestion);
        mInputTypeAdapter.setValidationListener(new AnswerInputTypeAdapter.ValidationListener() {
            @Override
            public void validInput() {
                setNextButtonEnabled(true);
            }

            @Override
            public void invalidInput() {
                setNextButtonEnabled(false);
            }
        });

        mInputTypeFields.setAdapter(mInputTypeAdapter);

        // Covers the case where the fields are already valid before any edit.
        if (mInputTypeAdapter.isValidInput()) {
            this.setNextButtonEnabled(true);
        }

        if(mQuestionWithAnswers.containsKey(mCurrentQuestion)) {
            List<Answer> currentAnswerList = mQuestionWithAnswers.get(mCurrentQuestion);

            // Saved input answers are matched by index, since saveAnswer stores them in adapter
            // order; a value is copied back only when the ids at that index agree.
            for (int position = 0; position < mInputTypeAdapter.getCount(); position++) {

                Answer currentStoredAnswer = currentAnswerList.get(position);
                Answer currentTouchedAnswer = mInputTypeAdapter.getItem(position);
                if (currentTouchedAnswer != null) {
                    if (currentTouchedAnswer.getId().equals(currentStoredAnswer.getId())) {

                        mInputTypeAdapter.getItem(position).setAnswer(currentStoredAnswer.getAnswer());
                    }
                }
            }
        }

        // Redraws the fields so the restored values appear.
        mInputTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the text box for a free-text question, refilled with any saved text, and attaches a
     * watcher that tracks the typed text and the next button state.
     */
    protected void showEditText() {

        mAnswerListView.setVisibility(View.GONE);
        mInputTypeFields.setVisibility(View.GONE);
        mAnswerTextContainer.setVisibility(View.VISIBLE);

        // The box is emptied first so text from another question does not remain when nothing is
        // saved.
        mAnswerTextEdit.setText("");
        mAnswerTextEdit.setHint(L.get(LKey.SURVEY_LBL_INSERT_ANSWER));
        mAnswerTextEdit.setHintTextColor(MeaColor.getInstance().getInputPlaceholderColor());

        // A stored text answer is written back into the field and unlocks next when it contains
        // more than whitespace.
        if (mQuestionWithAnswers.get(mCurrentQuestion) != null && !mQuestionWithAnswers.get(mCurrentQuestion).isEmpty()) {
            String storedText = mQuestionWithAnswers.get(mCurrentQuestion).get(0).getName();
            mAnswerTextEdit.setText(storedText);
            if (storedText != null && !storedText.trim().equals("")) {
                this.setNextButtonEnabled(true);
            }
        }

        // Only one watcher stays attached: the previous question's watcher is removed before a new
        // one is added.
        if (mAnswerTextWatcher != null) {
            mAnswerTextEdit.removeTextChangedListener(mAnswerTextWatcher);
        }
        mAnswerTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit updates mCurrentTextAnswer, which saveAnswer reads; a required
                // question needs more than whitespace, so "  " keeps next dimmed while "a" enables
                // it.
                mCurrentTextAnswer = s.toString();
                if (mCurrentQuestion.getAnswerRequired() && mCurrentTextAnswer.trim().equals("")) {
                    setNextButtonEnabled(false);
                } else {
                    setNextButtonEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        mAnswerTextEdit.addTextChangedListener(mAnswerTextWatcher);
    }

    /**
     * Sets clickability and colour together: enabled uses the link colour, disabled the same
     * colour with saturation changed by 0.5, applied to both icon and label.
     */
    private void setBackButtonEnabled(boolean backButtonEnabled) {

        mBackButtonLayout.setClickable(backButtonEnabled);

        int commonColor = mColors.getCorporateLinkColor();

        if (!backButtonEnabled) {
            commonColor = mColors.changeColorSaturation(mColors.getCorporateLinkColor(), 0.5f);
        }

        mBackIcon.setColorFilter(commonColor);
        mBackButtonText.setTextColor(commonColor);
        mBackButtonText.setText(L.get(LKey.GENERAL_BTN_BACK));
    }

    /**
     * Same colouring as the back button, but the label is left alone because updateView sets it to
     * next or send.
     */
    private void setNextButtonEnabled(boolean nextButtonEnabled) {

        mNextButtonLayout.setClickable(nextButtonEnabled);

        int currentColor = mColors.getCorporateLinkColor();

        if (!nextButtonEnabled) {
            currentColor = mColors.changeColorSaturation(mColors.getCorporateLinkColor(), 0.5f);
        }

        mNextIcon.setColorFilter(currentColor);
        mNextButtonText.setTextColor(currentColor);
    }

    /**
     * Moves one question back and redraws; the index is clamped at 0 so the first question stays
     * put.
     */
    private void goToPreviousQuestion() {
        int index = mQuestions.indexOf(mCurrentQuestion) - 1;
        if (index < 0)
            index = 0;
        mCurrentQuestion = mQuestions.get(index);
        updateView();
    }

    /**
     * Scans checked positions from 0 up to the adapter's count and returns true at the first
     * checked one.
     */
    private boolean hasCheckedItem() {
        SparseBooleanArray listSparseBooleanArray = mAnswerListView.getCheckedItemPositions();
        for (int position = 0; position < mAnswerListView.getAdapter().getCount(); position++)
            if (listSparseBooleanArray.get(position)) {
                return true;
            }

        return false;
    }

    /**
     * Moves to the following question; on the last question the next handler posts instead of
     * calling this. If the current question is not in the list, indexOf gives -1 and this selects
     * the first question.
     */
    private void iterateCurrentQuestion() {
        mCurrentQuestion = mQuestions.get(mQuestions.indexOf(mCurrentQuestion) + 1);
    }

    /**
     * A pre-scale of -1 on x mirrors the bitmap left to right; filtering is enabled for the copied
     * pixels.
     */
    private Bitmap flipImage(Bitmap src) {
        Matrix matrix = new Matrix();

        matrix.preScale(-1, 1);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
