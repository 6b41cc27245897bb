/*
 * Shows the outcome of one finished quiz in a modal. The data comes from the QuizResponse given to
 * the constructor, and the Quiz record, used for the title and the points, is loaded from the
 * local database by its id. onStart first dismisses when the fragment holds no data. Otherwise it
 * sets up the title bar, tells the ModalListener the modal is ready, and builds the result rows,
 * ending with a summary of the right answers and, where the conditions hold, the points. onDismiss
 * tells the listener the modal has closed.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.refac.quiz.QuizResponse;
import net.caldetra.mea.model.refac.quiz.QuizResult;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Modal with the results of a finished quiz: the number of right answers (and the points, where
 * ranking is on) and, for each question, the given answer and, when it was wrong, the right one.
 */
public class QuizResultsFragment extends MeaFragment {

    private static final String TAG = "QuizResultsFragment";
    private QuizResponse mQuizData;
    /**
     * Receives the ready and closed notices. It may be null, so both calls to it are guarded.
     */
    private ModalListener mModalListener;
    private Quiz mQuiz;
    private View mLayout;

    public QuizResultsFragment() {
    }

    /**
     * quizData must not be null, because its quiz id is read here at once. The Quiz row may be
     * absent, so mQuiz can be null and is checked before each use.
     */
    public QuizResultsFragment(QuizResponse quizData, ModalListener modalListener) {
        mQuizData = quizData;
        mModalListener = modalListener;
        mQuiz = DatabaseController.getDaoSession().getQuizDao().load(quizData.getQuizId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.quiz_results, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated by the system without its data: nothing to show.
        if (mQuizData == null) {
            dismiss();
            return;
        }
        if (mQuiz != null) {
            setTitle(mQuiz.getName());
        }
        disableMenuButton();
        // The close icon calls dismiss, which runs onDismiss and so also sends the listener its
        // closed notice.
        enableLeftMultiPurposeButton(R.drawable.ic_close_24dp, v -> dismiss());
        if (mModalListener != null) {
            mModalListener.onModalIsReady();
        }
        showResults();
    }

    private void showResults() {
        // The summary view is expected to be the container's first child: removeViews keeps index
        // 0 and drops every view after it.
        LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.quizResultsContainer);
        // onStart runs again after a pause; only the summary line stays.
        container.removeViews(1, container.getChildCount() - 1);

        int successColor = getResources().getColor(R.color.successColor);
        int failColor = getResources().getColor(R.color.failColor);
        int correctCount = 0;

        // Adds one row per result, in the order the response lists them, and counts the right
        // answers in the same pass for the summary.
        for (QuizResult result : mQuizData.getResults()) {
            boolean correct = result.getAnswer().getCorrect();
            if (correct) {
                correctCount++;
            }
            View row = mActivity.getLayoutInflater().inflate(R.layout.item_quiz_result, container, false);

            ImageView icon = (ImageView) row.findViewById(R.id.quizResultIcon);
            icon.setBackground(getResources().getDrawable(correct ? R.drawable.right : R.drawable.wrong));
            // mutate gives this icon its own drawable state, so tinting it does not tint other
            // drawables loaded from the same resource.
            icon.getBackground().mutate().setColorFilter(correct ? successColor : failColor, PorterDuff.Mode.SRC_ATOP);

            MeaRegularTextView question = (MeaRegularTextView) row.findViewById(R.id.quizResultQuestion);
            question.setTypeface(TypeFaces.mBold);
            question.setText(result.getQuestion().getQuestionName());
            question.setTextColor(mColors.getFontColor());

            // An unanswered question (timeout) has no option name.
            MeaRegularTextView yourAnswer = (MeaRegularTextView) row.findViewById(R.id.quizResultYourAnswer);
            String yourOption = result.getAnswer().getYourOptionName();
            yourAnswer.setText(yourOption.isEmpty() ? L.get(LKey.QUIZ_LBL_TIMEOUT) : yourOption);
            yourAnswer.setTextColor(correct ? successColor : failColor);

            MeaRegularTextView correctAnswer = (MeaRegularTextView) row.findViewById(R.id.quizResultCorrectAnswer);
            // A right answer hides the correct-answer line, since it would repeat the given
            // answer. A wrong answer shows the right option in the success colour.
            if (correct) {
                correctAnswer.setVisibility(View.GONE);
            } else {
                correctAnswer.setText(result.getAnswer().getCorrectOptionName());
                correctAnswer.setTextColor(successColor);
            }
            container.addView(row);
        }

        // For example, 3 right answers out of 4 results gives "3 / 4".
        String summary = correctCount + " / " + mQuizData.getResults().size();
        // Points as on the quiz card: per right answer, when ranking is on and a user is logged in.
        if (mQuiz != null && mQuiz.getQuestionGamificationPoints() > 0 && mGlobalPreferences.isRankingEnabled() && UserManager.INSTANCE.isLoggedIn()) {
            // With 10 points per question and 3 right answers, this adds a second line with 30
            // followed by the localized points label.
            summary += "\n" + (correctCount * mQuiz.getQuestionGamificationPoints()) + " " + L.get(LKey.GAMIFICATION_LBL_POINTS);
        }
        MeaRegularTextView summaryView = (MeaRegularTextView) mLayout.findViewById(R.id.quizResultsSummary);
        summaryView.setTypeface(TypeFaces.mBold);
        summaryView.setText(summary);
        summaryView.setTextColor(mColors.getFontColor());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener hears of the close before the base class handles the dismiss.
        if (mModalListener != null) {
            mModalListener.onModalIsClosed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public String getName() {
        // The modal has no name of its own; its title is taken from the quiz in onStart.
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
