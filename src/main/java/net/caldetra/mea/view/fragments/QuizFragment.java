/*
 * Runs a timed multiple-choice quiz one question at a time inside a dialog, built from the stored
 * quiz record and the current question response. Control flows from onStart into startQuiz, whose
 * card animation reveals the answers and starts the countdown; an answer click or timer expiry
 * sends a result through QuizController, animates feedback, and shows a button that fetches the
 * next question. When the next question arrives, resetToDefaults restores the views and startQuiz
 * redraws them, and a finished quiz opens the results fragment instead. The flag mAnswerClicked is
 * shared by answer clicks, the timer, the close button and onPause so that a question is normally
 * answered once. The quiz record's userdata string collects comma-separated true/false results,
 * which the position row reads back.
 */
package net.caldetra.mea.view.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.refac.QuizController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.refac.quiz.QuizAnswer;
import net.caldetra.mea.model.refac.quiz.QuizResponse;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class QuizFragment extends MeaFragment implements INotification.INotificationButton {
    private static String TAG = "QuizFragment";
    /**
     * Set to true by the first answer click, by timer expiry and by the close button, and set back
     * to false only in resetToDefaults. The close button, answer clicks and onPause check it so
     * they do not send a second answer for the same question.
     */
    private boolean mAnswerClicked = false;
    /**
     * Countdown length in milliseconds, the quiz timer in seconds times 1000, so 20 becomes 20000.
     * It is also the progress bar maximum. Zero means no timer: the counter stays hidden and no
     * CountDownTimer is created.
     */
    private int mTimeMax;
    /**
     * Response for the question on screen. It supplies the question, its options and the current
     * and maximum positions, and it is replaced on each next-question fetch.
     */
    private QuizResponse mQuizData;
    private View mLayout;
    private CountDownTimer mCountDownTimer;
    private ModalListener mModalListener;
    private ProgressBar mProgressbar;
    /**
     * Kept so resetToDefaults can cancel the correct-answer flash if it is still running when the
     * next question starts.
     */
    private AnimatorSet mAnimatorSet;
    private ImageView mClockIcon;
    /**
     * Local database record for this quiz. Its userdata string holds the per-question results used
     * by the position row.
     */
    private Quiz mQuiz;
    /**
     * Shared notification controller. The fragment registers itself as its button listener and
     * unregisters on pause and while a next-question fetch is pending.
     */
    private NotificationController mNotificationController;

    /**
     * Leaves every field at its default; quiz state is loaded only by the two-argument
     * constructor.
     */
    public QuizFragment() {
    }

    /**
     * mQuizData must be assigned first because the database lookup uses its quiz id. The timer
     * length is then derived from the loaded record, and the fragment registers for notification
     * button callbacks.
     */
    public QuizFragment(QuizResponse quizData, ModalListener modalListener) {
        this.mQuizData = quizData;
        this.mModalListener = modalListener;
        this.mQuiz = DatabaseController.getDaoSession().getQuizDao().load(mQuizData.getQuizId());
        // Example: a stored timer of 15 gives 15000 ms, which becomes both the countdown length
        // and the progress maximum.
        this.mTimeMax = mQuiz.getTimer().intValue() * 1000;
        this.mAnswerClicked = false;
        this.mNotificationController = NotificationController.getBigModeInstance();
        mNotificationController.addNotificationButtonListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Views are only inflated here; they are looked up and styled in startQuiz, which runs
        // from onStart after this.
        mLayout = inflater.inflate(R.layout.quiz_fragment, container, false);

        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        setTitle(mQuiz.getName());
        disableMenuButton();
        // The close button ends the question. If nothing was answered yet, it submits a
        // non-timeout answer, whose response is ignored, then stops the timer and dismisses the
        // dialog.
        enableLeftMultiPurposeButton(R.drawable.ic_close_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mAnswerClicked){
                    mAnswerClicked = true;
                    sendTimeoutRequest(false);
                }
                if(mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }

                getDialog().dismiss();
            }
        });
        // The listener hears that the modal is ready before the first question is drawn.
        if(mModalListener != null){
            mModalListener.onModalIsReady();
        }

        startQuiz();

    }

    /**
     * Builds the whole question screen from mQuizData. It is called once from onStart and again
     * for each later question, after resetToDefaults. It looks up the views, styles them, binds
     * the four options, starts the reveal animation, rebuilds the progress drawable and redraws
     * the position row.
     */
    final void startQuiz(){


        // Create Views via Resource
        mProgressbar = (ProgressBar) mLayout.findViewById(R.id.timeProgress);
        mClockIcon = (ImageView) mLayout.findViewById(R.id.clockIcon);
        final CardView questionCardView = (CardView) mLayout.findViewById(R.id.questionCardView);
        RelativeLayout cardInnerLayout = (RelativeLayout) mLayout.findViewById(R.id.cardInnerLayout);
        RelativeLayout timeRemainingLayout = (RelativeLayout) mLayout.findViewById(R.id.timeRemainingLayout);
        final RelativeLayout anweserLayout = (RelativeLayout) mLayout.findViewById(R.id.anweserLayout);
        MeaRegularTextView questionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.questionLabel);
        MeaRegularTextView questionText = (MeaRegularTextView) mLayout.findViewById(R.id.questionText);
        final RelativeLayout answer1Layout = (RelativeLayout) mLayout.findViewById(R.id.answer1Layout);
        final RelativeLayout answer2Layout = (RelativeLayout) mLayout.findViewById(R.id.answer2Layout);
        final RelativeLayout answer3Layout = (RelativeLayout) mLayout.findViewById(R.id.answer3Layout);
        final RelativeLayout answer4Layout = (RelativeLayout) mLayout.findViewById(R.id.answer4Layout);

        // Apply Design Layout Styles...

        questionCardView.getBackground().setColorFilter(this.mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        questionCardView.setPreventCornerOverlap(false);
        // On tablets the BELOW rule is set to 0, which removes the anchor the card is otherwise
        // placed under.
        if(Utils.isTablet(mActivity)){
            RelativeLayout.LayoutParams paramsQuestionPositionCardview = (RelativeLayout.LayoutParams) questionCardView.getLayoutParams();
            paramsQuestionPositionCardview.addRule(RelativeLayout.BELOW, 0);
            questionCardView.setLayoutParams(paramsQuestionPositionCardview);
        }

        // Adjust questionCardView depending wether Timer exists or not
        if( mTimeMax == 0){
            RelativeLayout.LayoutParams paramsQuestionCardview = (RelativeLayout.LayoutParams) questionCardView.getLayoutParams();
            paramsQuestionCardview.topMargin = 0;
        } else{
            RelativeLayout.LayoutParams paramsQuestionCardview = (RelativeLayout.LayoutParams) questionCardView.getLayoutParams();
            paramsQuestionCardview.topMargin = (int)Utils.convertDpToPixel(45);
        }



        cardInnerLayout.getBackground().setColorFilter(this.mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        timeRemainingLayout.setBackgroundColor(this.mColors.getLighterBackgroundColor());
        mClockIcon.getBackground().setColorFilter(this.mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        questionLabel.setTypeface(TypeFaces.mBold);
        questionLabel.setTextColor(this.mColors.getFontColor());
        // The label shows the 1-based position followed by the localized question word, for
        // example "3 " plus that word.
        questionLabel.setText(mQuizData.getCurrentPosition() + " " + L.get(LKey.QUIZ_LBL_QUESTION));
        questionText.setTextColor(this.mColors.getFontColor());
        questionText.setText(mQuizData.getQuestion().getQuestionName());
        questionText.fitTextToBox(true);


        // Add Answers and colors to them

        addAnswer(answer1Layout, mQuizData.getOptions().get(0).getOptionId(), mQuizData.getOptions().get(0).getOptionName());
        addAnswer(answer2Layout, mQuizData.getOptions().get(1).getOptionId(), mQuizData.getOptions().get(1).getOptionName());
        addAnswer(answer3Layout, mQuizData.getOptions().get(2).getOptionId(), mQuizData.getOptions().get(2).getOptionName());
        addAnswer(answer4Layout, mQuizData.getOptions().get(3).getOptionId(), mQuizData.getOptions().get(3).getOptionName());

        // Scale in the question card, then show the answers
        final ScaleAnimation answerAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        answerAnimation.setDuration(300);
        answerAnimation.setStartOffset(400);
        answerAnimation.setFillAfter(true);
        answerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation drops the fill-after transform, so the card is
                // drawn by its own layout again.
                questionCardView.clearAnimation();
                anweserLayout.setVisibility(View.VISIBLE);
                showAndStartQuestionCounter(timeRemainingLayout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        questionCardView.startAnimation(answerAnimation);


        // Create Layout Transition
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        cardInnerLayout.setLayoutTransition(layoutTransition);

        // Create Timer Progressbar
        mProgressbar.getProgressDrawable().setColorFilter(this.mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        // A freshly built drawable has empty bounds, so the old drawable's bounds are copied onto
        // the replacement. This keeps the bar sized before the next layout pass.
        Rect progressbarBounds = mProgressbar.getProgressDrawable().getBounds();
        mProgressbar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateBackgroundColor()));
        mProgressbar.getProgressDrawable().setBounds(progressbarBounds);
        // The maximum is in milliseconds so onTick can pass elapsed milliseconds straight to
        // setProgress.
        mProgressbar.setMax(mTimeMax);


        // Create questionPosition Row
        addQuestionPosition();
    }

    /**
     * Binds one option to its layout. The option id is stored as the text view's tag;
     * sendQuizChoiceRequest reads it back as the answer id, and animateCorrectAnswer finds the
     * view with findViewWithTag.
     */
    private void addAnswer(RelativeLayout answerTextViewLayout, String optionId, String optionText) {
        final MeaRegularTextView answerTextView = (MeaRegularTextView) answerTextViewLayout.findViewById(R.id.answerText);
        final ImageView answerIcon = (ImageView) answerTextViewLayout.findViewById(R.id.answerIcon);
        if(Utils.isTablet(mActivity)){
            ViewGroup.LayoutParams params = answerTextView.getLayoutParams();
            // On tablets the height is 224dp converted to pixels, scaled by the factor and
            // truncated. At a density of 2.0 that is 448 times 0.614035, giving 275 px.
            params.height = (int)(Utils.convertDpToPixel(128 + 96) * 0.6140350877);
        }
        // The idle background is a plain ColorDrawable at 15% alpha. animateCorrectAnswer casts
        // the background to ColorDrawable to read its start color, so it depends on backgrounds
        // being set with setBackgroundColor.
        answerTextView.setBackgroundColor(this.mColors.changeAlpha(this.mColors.getCorporateBackgroundColor(), 0.15F));
        answerTextView.setTextColor(this.mColors.getCorporateBackgroundColor());
        answerTextView.setText(optionText);
        answerTextView.setTag(optionId);
        answerTextView.disableColorChange();

        answerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first click is handled. It stops the timer, greys the clock and bar,
                // fills the chosen option with the corporate color and then sends the answer.
                if(!mAnswerClicked) {
                    mAnswerClicked = true;
                    if(mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    mClockIcon.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                    mProgressbar.getProgressDrawable().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                    v.setBackgroundColor(mColors.getCorporateBackgroundColor());
                    ((MeaRegularTextView)v).setTextColor(mColors.getCorporateContrastColor());

                    sendQuizChoiceRequest(answerTextView, answerIcon);
                }
            }
        });
    }

    /**
     * Draws one marker per question, with the loop index starting at 0 and positions starting at
     * 1. Indices up to currentPosition-2 are past questions, shown as right or wrong icons only
     * for a logged-in user. The index currentPosition-1 gets a numbered circle, and every other
     * index gets a small 8dp dot. Example: with max 5 and current 3, indices 0 and 1 get icons,
     * index 2 gets a circle labelled 3, and 3 and 4 get dots. A guest sees dots for past questions
     * too.
     */
    private void addQuestionPosition() {
        LinearLayout questionPositionContainer = (LinearLayout) mLayout.findViewById(R.id.questionPositionContainer);
        // The row is cleared first because this runs again for every question and would otherwise
        // append duplicate markers.
        questionPositionContainer.removeAllViews();
        int marginInDP = (int)Utils.convertDpToPixel(7);
        int size=(int)Utils.convertDpToPixel(24);
        for(int current = 0; current < mQuizData.getMaxPosition(); current++){
            ImageView positionImageView = new ImageView(mActivity);
            if(current <= mQuizData.getCurrentPosition() -2 && UserManager.INSTANCE.isLoggedIn()){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = marginInDP;
                params.leftMargin = marginInDP;
                positionImageView.setLayoutParams(params);
                // The results string must have at least as many comma-separated entries as past
                // questions, or the index lookup throws. Only the exact text "true" counts as
                // right.
                String[] userAnswers = mQuiz.getUserdata().split(",");
                if(userAnswers[current].equals("true")){
                    positionImageView.setBackground(mActivity.getResources().getDrawable(R.drawable.right));
                    // mutate gives this view its own drawable state, so the tint does not spread
                    // to other views using the same resource.
                    positionImageView.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.successColor), PorterDuff.Mode.SRC_ATOP);
                } else {
                    positionImageView.setBackground(mActivity.getResources().getDrawable(R.drawable.wrong));
                    positionImageView.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
                }
                questionPositionContainer.addView(positionImageView);
            } else if (current == mQuizData.getCurrentPosition() -1) {
                MeaRegularTextView positionTitleView = new MeaRegularTextView(mActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = marginInDP;
                params.leftMargin = marginInDP;
                positionTitleView.setLayoutParams(params);
                positionTitleView.setBackground(mActivity.getResources().getDrawable(R.drawable.quiz_position_circle));
                positionTitleView.getBackground().setColorFilter(this.mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                positionTitleView.setText(String.valueOf(mQuizData.getCurrentPosition()));
                positionTitleView.setGravity(Gravity.CENTER);
                positionTitleView.setTextSize(12);
                positionTitleView.setTypeface(TypeFaces.mBold);
                positionTitleView.setTextColor(this.mColors.getCorporateContrastColor());
                questionPositionContainer.addView(positionTitleView);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)Utils.convertDpToPixel(8), (int)Utils.convertDpToPixel(8));
                params.rightMargin = marginInDP;
                params.leftMargin = marginInDP;
                positionImageView.setBackground(mActivity.getResources().getDrawable(R.drawable.oval));
                positionImageView.getBackground().mutate().setColorFilter(this.mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                positionImageView.setLayoutParams(params);
                questionPositionContainer.addView(positionImageView);
            }
        }
        // Each marker takes about 38dp: a 24dp width plus 7dp margin on each side. Position 3
        // scrolls to 76dp so the current marker stays in view.
        int x=(int)((mQuizData.getCurrentPosition() - 1) * Utils.convertDpToPixel( 38));
        int y=0;
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mLayout.findViewById(R.id.questionPositionScrollView);
        horizontalScrollView.smoothScrollTo(x,y);
    }

    /**
     * Flashes the correct option, found by its option-id tag. Forward animators go from its
     * current background to the success color and from link color to contrast text; matching back
     * animators start 125 ms later. All four run in one set, so the flash takes about 250 ms.
     */
    final void animateCorrectAnswer(String correctId) {
        final MeaRegularTextView answerTextView = (MeaRegularTextView) mLayout.findViewWithTag(correctId);
        // Assumes a ColorDrawable background; addAnswer and the click handler set backgrounds with
        // setBackgroundColor.
        int colorFrom = ((ColorDrawable) answerTextView.getBackground()).getColor();
        int colorTo = mActivity.getResources().getColor(R.color.successColor);

        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(125);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerTextView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        final ValueAnimator fadeBackAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
        fadeBackAnimation.setDuration(125);
        fadeBackAnimation.setStartDelay(125);
        fadeBackAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerTextView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });


        int textColorFrom = this.mColors.getCorporateLinkColor();
        int textColorTo = this.mColors.getCorporateContrastColor();

        final ValueAnimator colorTextAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), textColorFrom, textColorTo);
        colorTextAnimation.setDuration(125);
        colorTextAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerTextView.setTextColor((Integer) animator.getAnimatedValue());
            }

        });

        final ValueAnimator fadeTextBackAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), textColorTo, textColorFrom);
        fadeTextBackAnimation.setDuration(125);
        fadeTextBackAnimation.setStartDelay(125);
        fadeTextBackAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerTextView.setTextColor((Integer) animator.getAnimatedValue());
            }

        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(colorAnimation,fadeBackAnimation,colorTextAnimation,fadeTextBackAnimation);
        mAnimatorSet.start();
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            boolean startedTwice = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the flash, the forward animators run once more after 150 ms and end on the
                // success color and contrast text, so the correct option stays marked. The
                // next-question button is then shown.
                colorAnimation.setStartDelay(150);
                colorTextAnimation.setStartDelay(150);
                colorAnimation.start();
                colorTextAnimation.start();
                showNextQuestionButton();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Ends the answer phase. The position row fades out, the button slides up from 1.5 times its
     * own height below its place with a slight overshoot, and the answers dim to half opacity.
     * Fill-after keeps these end states until resetToDefaults clears them.
     */
    final void showNextQuestionButton() {
        final HorizontalScrollView positionScrollView = (HorizontalScrollView) mLayout.findViewById(R.id.questionPositionScrollView);
        final MeaRegularTextView nextQuestionButton = (MeaRegularTextView) mLayout.findViewById(R.id.nextQuestionButton);
        final RelativeLayout answerLayout = (RelativeLayout) mLayout.findViewById(R.id.anweserLayout);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(600);
        fadeOutAnimation.setStartOffset(100);
        fadeOutAnimation.setFillAfter(true);
        positionScrollView.startAnimation(fadeOutAnimation);
        Animation nextQuestionAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        nextQuestionAnimation.setDuration(600);
        nextQuestionAnimation.setStartOffset(100);
        nextQuestionAnimation.setInterpolator(new OvershootInterpolator(0.9f));
        nextQuestionButton.setVisibility(View.VISIBLE);
        nextQuestionButton.setTextColor(mColors.getCorporateContrastColor());
        nextQuestionButton.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        nextQuestionButton.startAnimation(nextQuestionAnimation);
        // On the last question the button leads to the results. For example, max 5 and current 5
        // shows the results label.
        if(mQuizData.getMaxPosition() == mQuizData.getCurrentPosition()){
            nextQuestionButton.setText(L.get(LKey.QUIZ_BTN_TO_RESULT));
        } else {
            nextQuestionButton.setText(L.get(LKey.QUIZ_BTN_NEXT_QUESTION));
        }

        AlphaAnimation answersFadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
        answersFadeOutAnimation.setStartOffset(150);
        answersFadeOutAnimation.setDuration(600);
        answersFadeOutAnimation.setFillAfter(true);
        answerLayout.startAnimation(answersFadeOutAnimation);

        nextQuestionButton.disableColorChange();
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener removes itself before the request is sent, so repeated taps cannot
                // start several fetches. The text switches to loading.
                nextQuestionButton.setOnClickListener(null);
                nextQuestionButton.setText(L.get(LKey.GENERAL_LBL_LOADING));
                sendNextQuestionRequest(mQuiz.getId());

            }
        });
    }

    /**
     * Fades in the counter strip, its shadow and the position row, all with one shared animation.
     * The countdown starts when that animation ends. The timerStarted flag makes sure a repeated
     * end callback from the shared animation creates at most one timer.
     */
    private void showAndStartQuestionCounter(final RelativeLayout timeRemainingLayout) {
        AlphaAnimation showCounterAnim = new AlphaAnimation(0.0f, 1.0f);
        showCounterAnim.setDuration(500);
        showCounterAnim.setFillAfter(true);
        showCounterAnim.setAnimationListener(new Animation.AnimationListener() {
            boolean timerStarted = false;
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!timerStarted && mTimeMax > 0) {
                    // Ticks every 50 ms. The bar shows elapsed time, which is the total minus the
                    // remaining time: with a total of 10000 and 7450 remaining, progress is 2550.
                    mCountDownTimer = new CountDownTimer(mTimeMax, 50) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            int currentTime = mTimeMax - (int) millisUntilFinished;
                            mProgressbar.setProgress(currentTime);
                        }

                        @Override
                        public void onFinish() {
                            mProgressbar.setProgress(mTimeMax);
                            mClockIcon.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                            mProgressbar.getProgressDrawable().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                            mAnswerClicked = true;
                            sendTimeoutRequest(true);

                        }

                    };
                    mCountDownTimer.start();
                    timerStarted = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Without a timer, the counter and shadow stay hidden; the position row still fades in.
        if(mTimeMax > 0) {
            timeRemainingLayout.startAnimation(showCounterAnim);
            timeRemainingLayout.setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.active_filter_shadow).startAnimation(showCounterAnim);
            mLayout.findViewById(R.id.active_filter_shadow).setVisibility(View.VISIBLE);

        }
        mLayout.findViewById(R.id.questionPositionScrollView).startAnimation(showCounterAnim);
        mLayout.findViewById(R.id.questionPositionScrollView).setVisibility(View.VISIBLE);
    }

    /**
     * Sends the chosen option for the current question, but only when a network connection is
     * active or being set up; otherwise, and on request errors, only an internet-advice
     * notification appears. On success it colors the option, shows a check or cross icon, and
     * vibrates for a wrong answer. It also shows the feedback text, records the result and plays
     * the icon animation whose end leads to the next step.
     */
    private void sendQuizChoiceRequest(final MeaRegularTextView answerTextView, final ImageView answerIcon) {
        String answerId = (String)answerTextView.getTag();
        QuizAnswer answer = new QuizAnswer(mQuizData.getQuestion().getQuestionId(), answerId);

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected){
            QuizController.INSTANCE.sendQuizAnswer(mGlobalPreferences.getCurrentConventionString(), mQuizData.getQuizId(), answer, request -> {
                answerIcon.setVisibility(View.VISIBLE);
                int answerColor;
                String feedback;
                if(request.getCorrect()) {
                    answerColor = mActivity.getResources().getColor(R.color.successColor);
                    feedback = L.get(LKey.QUIZ_LBL_CORRECT_FEEDBACK);
                    answerTextView.setBackgroundColor(answerColor);
                    answerIcon.setImageResource(R.drawable.check);
                    answerIcon.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    answerColor = mActivity.getResources().getColor(R.color.failColor);
                    feedback = L.get(LKey.QUIZ_LBL_WRONG_FEEDBACK);
                    answerTextView.setBackgroundColor(answerColor);
                    answerIcon.setImageResource(R.drawable.cross);
                    answerIcon.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                    vibrate();
                }
                animateFeedBackText(feedback, answerColor);
                // Results are appended comma-separated: an empty string becomes "true", and "true"
                // then becomes "true,false". addQuestionPosition reads them back by index.
                if(mQuiz.getUserdata().isEmpty()){
                    mQuiz.setUserdata(String.valueOf(request.getCorrect()));
                }else {
                    String newValue = mQuiz.getUserdata()+ "," +String.valueOf(request.getCorrect());
                    mQuiz.setUserdata(newValue);
                }
                // The icon grows to three times its size and fades out over 1500 ms. When the fade
                // ends, a wrong answer first flashes the correct option, which then shows the next
                // button; a right answer shows the button directly.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 3.0f, 0, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1500);
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0);
                fadeOutAnimation.setDuration(1500);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(fadeOutAnimation);
                animationSet.setFillAfter(true);
                answerIcon.startAnimation(animationSet);

                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        answerIcon.setVisibility(View.GONE);
                        if(!request.getCorrect()) {
                            animateCorrectAnswer(request.getCorrectOptionId());
                        } else {
                            showNextQuestionButton();
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return null;
            }, (error) -> {
                mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM).setTitle(L.get(LKey.ALERT_TITLE_ADVICE)).setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR));
                mNotificationController.show();
                return null;
            });

        } else {
            mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM).setTitle(L.get(LKey.ALERT_TITLE_ADVICE)).setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR));
            mNotificationController.show();
        }
    }

    /**
     * Shows the feedback text in the given color. On tablets it is placed 30dp from the top, and
     * with no timer it is anchored below the title bar. It scales in from its centre with an
     * overshoot after a 500 ms delay and keeps its final state.
     */
    private void animateFeedBackText(String feedBack, int answerColor) {
        final MeaRegularTextView feedBackTextView = (MeaRegularTextView) mLayout.findViewById(R.id.feedBackTextView);

        // Tablet Adjustment
        if(Utils.isTablet(mActivity)){
            RelativeLayout.LayoutParams paramsQuestionCardview = (RelativeLayout.LayoutParams) feedBackTextView.getLayoutParams();
            paramsQuestionCardview.topMargin = (int)Utils.convertDpToPixel(30);
            feedBackTextView.setLayoutParams(paramsQuestionCardview);
        }

        // Adjust feedBackTextView depending wether Timer exists or not
        if( mTimeMax == 0){
            RelativeLayout.LayoutParams paramsQuestionCardview = (RelativeLayout.LayoutParams) feedBackTextView.getLayoutParams();
            paramsQuestionCardview.addRule(RelativeLayout.BELOW, R.id.titleBar);
            feedBackTextView.setLayoutParams(paramsQuestionCardview);
        }

        feedBackTextView.setTypeface(TypeFaces.mBold);
        feedBackTextView.setVisibility(View.VISIBLE);
        feedBackTextView.setText(feedBack);
        feedBackTextView.setTextColor(answerColor);
        ScaleAnimation feedBackAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        feedBackAnimation.setDuration(500);
        feedBackAnimation.setStartOffset(500);
        feedBackAnimation.setInterpolator(new OvershootInterpolator(1.2f));
        feedBackAnimation.setFillAfter(true);
        feedBackTextView.startAnimation(feedBackAnimation);
    }

    /**
     * Submits the current question with the literal option id "<null>". Unlike the other requests,
     * it skips the connectivity check, and errors are dropped. Only when isTimeOver is true does
     * the response reveal the correct option, show the timeout text in the fail color and record
     * the result; calls from closing or pausing ignore the response.
     */
    private void sendTimeoutRequest(final boolean isTimeOver){
        QuizAnswer answer = new QuizAnswer(mQuizData.getQuestion().getQuestionId(), "<null>");
        final QuizFragment fragment = this;

        QuizController.INSTANCE.sendQuizAnswer(mGlobalPreferences.getCurrentConventionString(), mQuizData.getQuizId(), answer, request -> {
            if(isTimeOver){
                fragment.animateCorrectAnswer(request.getCorrectOptionId());
                fragment.animateFeedBackText(L.get(LKey.QUIZ_LBL_TIMEOUT), fragment.mActivity.getResources().getColor(R.color.failColor));
                // Uses the same comma-separated results format as sendQuizChoiceRequest.
                if(mQuiz.getUserdata().isEmpty()){
                    mQuiz.setUserdata(String.valueOf(request.getCorrect()));
                }else {
                    String newValue = mQuiz.getUserdata()+ "," +String.valueOf(request.getCorrect());
                    mQuiz.setUserdata(newValue);
                }
            }

            return null;
        }, (error) -> {
            // Errors are ignored here
            return null;
        });
    }

    /**
     * Fetches the next state of the quiz when online. The notification listener is removed while
     * the fetch runs. An unfinished quiz stores the new question, registers the listener again,
     * animates the old question away and then, when the card slide ends, resets and redraws. A
     * finished quiz opens the results fragment with the final response and the same modal
     * listener, then dismisses this dialog. A null response changes nothing on screen.
     */
    private void sendNextQuestionRequest(long quizid) {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected){
            mNotificationController.removeNotificationButtonListener(this);
            final QuizFragment fragment = this;
            QuizController.INSTANCE.fetchQuiz(mGlobalPreferences.getCurrentConventionString(), quizid, quizResponse -> {
                if(quizResponse != null && !quizResponse.getFinished()) {
                    fragment.mQuizData = quizResponse;
                    mNotificationController.addNotificationButtonListener(fragment);
                    // The card slides out to the left by its own width over 300 ms, while the
                    // button and feedback text animate out over the same time.
                    TranslateAnimation slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                    Animation nextQuestionAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                    AlphaAnimation feedbackAnimation = new AlphaAnimation(1.0f, 0.0f);
                    slideOutAnimation.setDuration(300);
                    slideOutAnimation.setFillAfter(true);
                    nextQuestionAnimation.setInterpolator(new Utils.ReverseInterpolator());
                    nextQuestionAnimation.setDuration(300);
                    feedbackAnimation.setDuration(300);

                    mLayout.findViewById(R.id.nextQuestionButton).startAnimation(nextQuestionAnimation);
                    mLayout.findViewById(R.id.questionCardView).startAnimation(slideOutAnimation);
                    mLayout.findViewById(R.id.feedBackTextView).startAnimation(feedbackAnimation);
                    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // resetToDefaults must run before startQuiz so the new question starts
                            // with hidden answers, an open guard, empty progress and no running
                            // timer.
                            fragment.resetToDefaults();
                            fragment.startQuiz();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else if (quizResponse != null && quizResponse.getFinished()){
                    fragment.mQuizData = quizResponse;
                    fragment.mViewController.addFragment(new QuizResultsFragment(fragment.mQuizData, fragment.mModalListener), true, true, true);
                    dismiss();
                }
                return null;
            }, (error) -> {
                mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM).setTitle(L.get(LKey.ALERT_TITLE_ADVICE)).setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR));
                mNotificationController.show();
                return null;
            });

        } else {
            mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM).setTitle(L.get(LKey.ALERT_TITLE_ADVICE)).setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR));
            mNotificationController.show();
        }
    }

    /**
     * Puts the views back into their pre-question state. It restores alpha, clears fill-after
     * animations, cancels child and animator-set animations, and hides the answers, counter,
     * shadow, position row, button and feedback. It also reopens the answer guard, zeroes progress
     * and stops any timer, so startQuiz can rebuild the next question.
     */
    final void resetToDefaults(){
        mLayout.findViewById(R.id.anweserLayout).setAlpha(1.0f);
        mLayout.findViewById(R.id.anweserLayout).clearAnimation();
        mLayout.findViewById(R.id.anweserLayout).setVisibility(View.GONE);
        RelativeLayout answerLayout = (RelativeLayout) mLayout.findViewById(R.id.anweserLayout);
        for(int index = 0; index < answerLayout.getChildCount();index++){
            if(answerLayout.getChildAt(index).getAnimation() != null){
                answerLayout.getChildAt(index).getAnimation().cancel();
                answerLayout.getChildAt(index).getAnimation().reset();
            }
            answerLayout.getChildAt(index).clearAnimation();

        }
        if(mAnimatorSet != null){
            mAnimatorSet.cancel();
        }
        mLayout.findViewById(R.id.timeRemainingLayout).setVisibility(View.INVISIBLE);
        mLayout.findViewById(R.id.timeRemainingLayout).clearAnimation();
        mLayout.findViewById(R.id.active_filter_shadow).setVisibility(View.INVISIBLE);
        mLayout.findViewById(R.id.active_filter_shadow).clearAnimation();
        mLayout.findViewById(R.id.questionPositionScrollView).clearAnimation();
        mLayout.findViewById(R.id.questionPositionScrollView).setVisibility(View.INVISIBLE);
        mLayout.findViewById(R.id.nextQuestionButton).setVisibility(View.GONE);
        mLayout.findViewById(R.id.nextQuestionButton).clearAnimation();
        mLayout.findViewById(R.id.feedBackTextView).setVisibility(View.GONE);
        mLayout.findViewById(R.id.feedBackTextView).clearAnimation();
        mAnswerClicked = false;
        mProgressbar.setProgress(0);
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    /**
     * Builds the two-layer drawable the progress bar needs. The layers get the background and
     * progress ids so ProgressBar can find the progress layer and set its level. The progress
     * layer is clipped from the start edge; at 2550 of 10000 ms, a quarter of the bar is filled.
     */
    private LayerDrawable createProgressbarDrawable(int color) {
        GradientDrawable.Orientation background_gradiant = GradientDrawable.Orientation.LEFT_RIGHT;
        int[] background_colors = {mColors.getSeparatorColor(), mColors.getSeparatorColor()};
        GradientDrawable background_gradiant_drawable = new GradientDrawable(background_gradiant, background_colors);
        // The background layer uses the separator color at alpha 100 of 255, with 5dp rounded
        // corners.
        background_gradiant_drawable.setAlpha(100);
        background_gradiant_drawable.setShape(GradientDrawable.RECTANGLE);
        background_gradiant_drawable.setCornerRadius(Utils.convertDpToPixel(5f));
        ClipDrawable background_clip_drawable = new ClipDrawable(background_gradiant_drawable, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
        background_clip_drawable.setLevel(100);
        GradientDrawable.Orientation progress_gradiant = GradientDrawable.Orientation.LEFT_RIGHT;
        int[] progress_colors = {color, color};
        GradientDrawable progess_gradiant_drawable = new GradientDrawable(progress_gradiant, progress_colors);
        progess_gradiant_drawable.setShape(GradientDrawable.RECTANGLE);
        progess_gradiant_drawable.setCornerRadius(Utils.convertDpToPixel(5f));
        ClipDrawable progess_clip_drawable = new ClipDrawable(progess_gradiant_drawable, Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable[] layer_drawable = new Drawable[]{background_clip_drawable, progess_clip_drawable};
        LayerDrawable my_progress_drawable = new LayerDrawable(layer_drawable);
        my_progress_drawable.setId(0, android.R.id.background);
        my_progress_drawable.setId(1, android.R.id.progress);
        return my_progress_drawable;
    }

    private void vibrate(){
        // Vibrates for 200 ms after a wrong answer; this needs the vibrate permission.
        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
    }

    /**
     * Leaving the screen ends the question. An unanswered question is submitted as a non-timeout
     * answer, the timer is stopped, the notification listener is removed and the dialog is
     * dismissed.
     */
    @Override
    public void onPause() {
        if(!mAnswerClicked) {
            sendTimeoutRequest(false);
        }
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mNotificationController.removeNotificationButtonListener(this);
        dismiss();
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(mModalListener != null){
            mModalListener.onModalIsClosed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onNegativeButtonPressed() {
        dismiss();
    }

    @Override
    public void onPositiveButtonPressed() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String newName) {

    }
}
