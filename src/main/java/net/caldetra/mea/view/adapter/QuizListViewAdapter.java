/*
 * Binds quiz records from the local database into card rows of a list, showing each quiz's banner,
 * question count, timer and points, and either a start button or an overlay with the user's
 * per-question progress. The quiz list is loaded at construction and reloaded on every
 * notifyDataSetChanged: all quizzes when the id list is empty, otherwise only those ids. Tapping
 * an open or finished card calls sendQuizRequest, which checks connectivity, fetches the quiz and
 * opens a quiz or results fragment. That fragment's modal listener detaches this adapter from the
 * shared notification controller and later reattaches it. Network failures store the quiz id so
 * the notification's retry button can repeat the request, and for logged-in users a user-data
 * fetch refreshes the list when it returns.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.QuizController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.QuizQueries;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.refac.quiz.QuizResponse;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.QuizFragment;
import net.caldetra.mea.view.fragments.QuizResultsFragment;

/**
 * Also serves as the button listener of the big-mode notification controller. The constructor
 * registers it, removeNotificationBtnListener detaches it, and the modal callbacks detach and
 * re-add it while a quiz is open.
 */
public class QuizListViewAdapter extends BaseAdapter implements INotification.INotificationButton {

    private static String TAG = "QuizListViewAdapter";
    MeaColor mColors;
    private List<Quiz> mQuizList;
    /**
     * Quiz id waiting for a retry. It is set when a fetch fails or no network is found, read by
     * onPositiveButtonPressed, and reset to -1 by onNegativeButtonPressed.
     */
    private long mQuizID = -1;
    Activity mActivity;
    /**
     * Banner size shared by all rows and measured from a laid-out card. Zero means not measured
     * yet, so getView defers the banner sizing to a layout listener.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    /**
     * Ids that filter the quiz list; an empty list means all quizzes are shown. The constructor
     * replaces this default with the caller's list, so a null argument fails at the first size()
     * call.
     */
    private List<Long> mQuizIdList = new ArrayList<>();
    private GlobalPreferences mGlobalPreferences;

    NotificationController mNotificationController;

    /**
     * Caches the child views of one inflated item_quiz row, stored as the row's tag, so recycled
     * rows skip the findViewById lookups.
     */
    static class ViewHolder {
        MeaRegularTextView headline;
        MeaRegularTextView desciption;
        RelativeLayout quizDetailLayout;
        ImageView quizMarkImage;
        MeaRegularTextView questionCounterLabel;
        RelativeLayout timerLayout;
        ImageView timerImage;
        MeaRegularTextView timerLabel;
        ImageView pointsImage;
        MeaRegularTextView pointsLabel;
        ImageView quizBanner;
        RelativeLayout startQuizLayout;
        MeaRegularTextView startQuizLabel;
        RelativeLayout innerlayout;
        CardView cardView;
        RelativeLayout entry;
        RelativeLayout overlay;
        LinearLayout quizProgressLayout;
        MeaRegularTextView participationLabel;
        MeaRegularTextView gamificationLabel;
    }

    /**
     * Loads the quizzes and registers for notification button events. If a user is logged in, it
     * also starts a user-data fetch whose success calls notifyDataSetChanged to reload the list.
     */
    public QuizListViewAdapter(Activity activity, List<Long> quizIdList) {
        mActivity = activity;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        mQuizIdList = quizIdList;
        if(mQuizIdList.size() == 0)
            mQuizList = QuizQueries.getInstance().getQuizList();
        else
            mQuizList = QuizQueries.getInstance().getQuizList(mQuizIdList);

        mNotificationController = NotificationController.getBigModeInstance();
        mNotificationController.addNotificationButtonListener(this);

        sendUserDataRequest();
    }

    /**
     * Rereads mQuizList from the database with the same filter rule as the constructor before the
     * base adapter redraws. Every caller, including the user-data callback, therefore gets fresh
     * quiz rows and not just a repaint.
     */
    @Override
    public void notifyDataSetChanged() {

        if(mQuizIdList.size() == 0)
            mQuizList = QuizQueries.getInstance().getQuizList();
        else
            mQuizList = QuizQueries.getInstance().getQuizList(mQuizIdList);

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mQuizList.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuizList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Quiz current = mQuizList.get(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_quiz, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.headline = (MeaRegularTextView) convertView.findViewById(R.id.quizHeadline);
            viewHolder.desciption = (MeaRegularTextView) convertView.findViewById(R.id.quizDesciption);
            viewHolder.quizDetailLayout = (RelativeLayout) convertView.findViewById(R.id.quizDetailLayout);
            viewHolder.quizMarkImage = (ImageView) convertView.findViewById(R.id.quizMarkImage);
            viewHolder.questionCounterLabel = (MeaRegularTextView) convertView.findViewById(R.id.questionCounterLabel);
            viewHolder.timerLayout = (RelativeLayout) convertView.findViewById(R.id.timerLayout);
            viewHolder.timerImage = (ImageView) convertView.findViewById(R.id.timerImage);
            viewHolder.timerLabel = (MeaRegularTextView) convertView.findViewById(R.id.timerLabel);
            viewHolder.pointsImage = (ImageView) convertView.findViewById(R.id.pointsImage);
            viewHolder.pointsLabel = (MeaRegularTextView) convertView.findViewById(R.id.pointsLabel);
            viewHolder.quizBanner = (ImageView) convertView.findViewById(R.id.quizBanner);
            viewHolder.startQuizLayout = (RelativeLayout) convertView.findViewById(R.id.startQuizButton);
            viewHolder.startQuizLabel = (MeaRegularTextView) convertView.findViewById(R.id.startQuizLabel);
            viewHolder.innerlayout = (RelativeLayout) convertView.findViewById(R.id.quizCardInnerLayout);
            viewHolder.cardView = (CardView) convertView.findViewById(R.id.quizCardView);
            viewHolder.entry = (RelativeLayout) convertView;
            viewHolder.overlay = (RelativeLayout) convertView.findViewById(R.id.overlay);
            viewHolder.quizProgressLayout = (LinearLayout) convertView.findViewById(R.id.quizProgressLayout);
            viewHolder.participationLabel = (MeaRegularTextView) convertView.findViewById(R.id.participationLabel);
            viewHolder.gamificationLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationLabel);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tints are applied to the background drawables on every bind, so theme colors also
        // reach recycled rows.
        viewHolder.cardView.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        viewHolder.cardView.setPreventCornerOverlap(false);
        viewHolder.innerlayout.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        viewHolder.headline.setTypeface(TypeFaces.mBold);
        viewHolder.headline.setText(current.getName());
        viewHolder.headline.setTextColor(mColors.getFontColor());

        viewHolder.desciption.setText(current.getDesciption());
        viewHolder.desciption.setTextColor(mColors.getFontColor());
        viewHolder.desciption.fitTextToBox(true);

        //Set headerimage
        if(mImageWidth == 0){
            // Before any measurement the card width is unknown, so the banner is sized and loaded
            // only after the inner layout is laid out. Rows bound before a listener fires each
            // register their own listener; once one fires, later rows take the else branch.
            final ViewHolder viewHolder1 = viewHolder;
            viewHolder.innerlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // The listener removes itself on its first call, so the banner is not resized
                    // and reloaded on later layout passes. The isAlive check avoids calling remove
                    // on an observer that is no longer alive, which throws.
                    if(viewHolder1.innerlayout.getViewTreeObserver().isAlive()){
                        viewHolder1.innerlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    mImageWidth = viewHolder1.innerlayout.getWidth();
                    // Height is a fixed fraction of the width, about 35 percent. For example, a
                    // 1000 px wide card gives (int)349.85 = 349 px for the banner, its overlay and
                    // its container.
                    mImageHeight = (int)(mImageWidth * 0.3498542274);

                    viewHolder1.quizBanner.getLayoutParams().width = mImageWidth;
                    viewHolder1.quizBanner.getLayoutParams().height = mImageHeight;

                    viewHolder1.overlay.getLayoutParams().width = mImageWidth;
                    viewHolder1.overlay.getLayoutParams().height = mImageHeight;

                    viewHolder1.innerlayout.findViewById(R.id.quizBannerLayout).getLayoutParams().height = mImageHeight;

                    // current is captured by the listener, so the image loaded is the one for the
                    // quiz this row was bound to when the listener was added. dontAnimate stops
                    // Glide's fade when the image is set.
                    MeaGlide.with(mActivity).load(current.getImage()).apply(new RequestOptions().dontAnimate()).into(viewHolder1.quizBanner);
                }
            });
        }else{
            // Measured size is reused directly, and the banner loads at once without waiting for
            // layout.
            viewHolder.quizBanner.getLayoutParams().width = mImageWidth;
            viewHolder.quizBanner.getLayoutParams().height = mImageHeight;

            viewHolder.overlay.getLayoutParams().width = mImageWidth;
            viewHolder.overlay.getLayoutParams().height = mImageHeight;

            MeaGlide.with(mActivity).load(current.getImage()).apply(new RequestOptions().dontAnimate()).into(viewHolder.quizBanner);
        }

        viewHolder.quizDetailLayout.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
        viewHolder.quizMarkImage.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        // Shows the total number of questions followed by the localized word for questions.
        viewHolder.questionCounterLabel.setText(current.getQuestionCounter() + " " + L.get(LKey.QUIZ_LBL_QUESTIONS));
        viewHolder.questionCounterLabel.setTextColor(mColors.getCorporateBackgroundColor());

        boolean hasPoints = false;

        // Points are shown only when the quiz awards points per question, ranking is enabled in
        // preferences and a user is logged in. This flag also decides the timer placement and
        // whether the earned-points label appears.
        if(current.getQuestionGamificationPoints() > 0 && mGlobalPreferences.isRankingEnabled() && UserManager.INSTANCE.isLoggedIn())
            hasPoints = true;

        //visibility of timerLayout / timerImage
        if(current.getTimer() != 0){
            viewHolder.timerLabel.setVisibility(View.VISIBLE);
            viewHolder.timerImage.setVisibility(View.VISIBLE);

            viewHolder.timerImage.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            // The %@ placeholder in the localized pattern is replaced with the raw timer value.
            viewHolder.timerLabel.setText(L.get(LKey.QUIZ_LBL_TIMER).replace("%@", String.valueOf(current.getTimer())));
            viewHolder.timerLabel.setTextColor(mColors.getCorporateBackgroundColor());

            //set rule for timerLayout
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.timerLayout.getLayoutParams();

            // Without points the timer moves to the right edge; with points it is centered. Each
            // branch first clears the other rule by passing 0, because a recycled row may still
            // carry the opposite rule from its previous quiz.
            if(!hasPoints){
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }else{
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            viewHolder.timerLayout.setLayoutParams(layoutParams);

        }else{
            viewHolder.timerLabel.setVisibility(View.GONE);
            viewHolder.timerImage.setVisibility(View.GONE);
        }

        if(hasPoints){
            viewHolder.pointsImage.setVisibility(View.VISIBLE);
            viewHolder.pointsLabel.setVisibility(View.VISIBLE);

            viewHolder.pointsImage.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            viewHolder.pointsLabel.setText(L.get(LKey.QUIZ_LBL_POINTS).replace("%@", String.valueOf(current.getQuestionGamificationPoints())));
            viewHolder.pointsLabel.setTextColor(mColors.getCorporateBackgroundColor());
        }else{
            viewHolder.pointsImage.setVisibility(View.GONE);
            viewHolder.pointsLabel.setVisibility(View.GONE);
        }

        // Start and end times are compared against seconds since the epoch, so milliseconds are
        // divided down. A zero start or end means no bound. A quiz is active when it has started
        // and not ended: for example, start 100, end 0 and now 150 is active, while start 200 is
        // not.
        long now = (System.currentTimeMillis() / 1000);
        //Active
        boolean isActive = (current.getStarttime() == 0 && current.getEndtime() == 0) ||
                (current.getStarttime() <= now && current.getEndtime() == 0) ||
                (current.getStarttime() == 0 && current.getEndtime() > now) ||
                (current.getStarttime() <= now && current.getEndtime() > now);

        // An empty userdata string means the user has answered no question of this quiz yet.
        boolean hasUserdata = !current.getUserdata().isEmpty();

        // Only the plain start state (not finished, no answers, active) shows the start button.
        // Every other state shows the overlay with a status text: finished, not yet open, closed,
        // or partly answered and still open.
        if(!(!current.getFinished() && !hasUserdata && isActive)){
            // Userdata is a comma list with one entry per answered question, e.g.
            // "true,false,true" gives three entries. An empty string gives no entries.
            String[] userData = hasUserdata ? current.getUserdata().split(",") : new String[0];

            viewHolder.overlay.setVisibility(View.VISIBLE);
            if(current.getFinished()){
                viewHolder.participationLabel.setText(L.get(LKey.QUIZ_LBL_ALREADY_PARTICIPATED));

                if(hasPoints){
                    //Set points
                    viewHolder.gamificationLabel.setVisibility(View.VISIBLE);
                    // Earned points are the count of correct answers times the points per
                    // question. For example, "true,false,true" at 10 points per question shows 20.
                    int answerGamificationPoints = 0;
                    for(String userDataItem:userData){
                        if(userDataItem.equals("true"))
                            answerGamificationPoints++;
                    }

                    String gamificationValue = String.valueOf(answerGamificationPoints * current.getQuestionGamificationPoints());
                    viewHolder.gamificationLabel.setText(gamificationValue + " " + L.get(LKey.GAMIFICATION_LBL_POINTS));
                    viewHolder.gamificationLabel.setTypeface(TypeFaces.mBold);
                }else{
                    viewHolder.gamificationLabel.setVisibility(View.GONE);
                }
            }else if(!isActive){
                // A future start time shows when the quiz opens. Otherwise the quiz has ended and
                // is labeled inactive.
                if(current.getStarttime() != 0 && current.getStarttime()  > now)
                    viewHolder.participationLabel.setText(L.get(LKey.QUIZ_LBL_AVAILABLE) + Utils.changeTimeformatForToday(current.getStarttime().toString(), true));
                else
                    viewHolder.participationLabel.setText(L.get(LKey.QUIZ_LBL_INACTIVE));
                viewHolder.gamificationLabel.setVisibility(View.GONE);
            }else{
                // Active and not finished but with answers present means the user can continue
                // this quiz.
                viewHolder.participationLabel.setText(L.get(LKey.QUIZ_LBL_CONTINUE));
                viewHolder.gamificationLabel.setVisibility(View.GONE);
            }
            viewHolder.participationLabel.setTypeface(TypeFaces.mBold);

            viewHolder.startQuizLayout.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            // The start text is hidden so the progress bubbles take its place on the lighter
            // background.
            viewHolder.startQuizLabel.setVisibility(View.GONE);

            viewHolder.quizProgressLayout.setVisibility(View.VISIBLE);
            viewHolder.entry.findViewById(R.id.quizProgressScrollView).setVisibility(View.VISIBLE);

            if(isActive || current.getFinished()){
                // Open or finished quizzes get bubbles. The empty count is total questions minus
                // answers, so 5 questions with 2 answers add 3 empty bubbles.
                addQuizProgress(viewHolder.quizProgressLayout, userData, current.getQuestionCounter() - userData.length);
            }else{
                // A quiz that is not yet open or is closed shows no bubbles. The start label is
                // shown but emptied, so start text left over from a recycled row does not remain.
                viewHolder.entry.findViewById(R.id.quizProgressScrollView).setVisibility(View.GONE);
                viewHolder.startQuizLabel.setVisibility(View.VISIBLE);
                viewHolder.startQuizLabel.setText("");
            }
        }else{
            // Start state: the overlay and progress are hidden, and the button gets the corporate
            // color with contrasting start text.
            viewHolder.overlay.setVisibility(View.GONE);
            viewHolder.startQuizLayout.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            viewHolder.quizProgressLayout.setVisibility(View.GONE);
            viewHolder.entry.findViewById(R.id.quizProgressScrollView).setVisibility(View.GONE);

            viewHolder.startQuizLabel.setVisibility(View.VISIBLE);
            viewHolder.startQuizLabel.setTextColor(mColors.getCorporateContrastColor());
            viewHolder.startQuizLabel.setText(L.get(LKey.QUIZ_BTN_START_QUIZ));
        }

        //Check if quiz is active
        if(isActive || current.getFinished()){
            // Active or finished cards can be opened; sendQuizRequest decides between quiz and
            // results from the response. Other cards get a null listener, so a recycled row does
            // not keep the previous quiz's click action.
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendQuizRequest(current.getId());
                }
            });
        }else{
            viewHolder.cardView.setOnClickListener(null);
        }

        //add margin to last item
        if(position == mQuizList.size() - 1)
            ((RelativeLayout.LayoutParams)viewHolder.cardView.getLayoutParams()).bottomMargin = (int)Utils.convertDpToPixel(21);
        else
            ((RelativeLayout.LayoutParams)viewHolder.cardView.getLayoutParams()).bottomMargin = 0;

        return convertView;
    }

    /**
     * Rebuilds the bubble row from scratch. removeAllViews is needed because getView calls this on
     * every bind of a recycled row. One 20 dp bubble with 5 dp side margins is added per answer,
     * tinted with the success or fail color, then one faint oval for each unanswered question.
     */
    private void addQuizProgress(LinearLayout viewGroup, String[] userData, int questionCounterLeft){
        viewGroup.removeAllViews();
        viewGroup.setBackgroundColor(mColors.getLighterBackgroundColor());

        final int MARGIN_IN_DP = (int)Utils.convertDpToPixel(5);
        final int SIZE_IN_DP = (int)Utils.convertDpToPixel(20);

        //Fill bubble layout with questions
        //right  / wrong
        for (int i = 0; i < userData.length; i++) {
            // Boolean.valueOf is true only for "true" in any letter case. Any other entry,
            // including an empty one, is drawn as wrong.
            boolean answeredCorrectly = Boolean.valueOf(userData[i]);

            ImageView answerImage = new ImageView(mActivity);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SIZE_IN_DP, SIZE_IN_DP);
            layoutParams.rightMargin = MARGIN_IN_DP;
            layoutParams.leftMargin = MARGIN_IN_DP;
            answerImage.setLayoutParams(layoutParams);

            if(answeredCorrectly){
                answerImage.setBackground(mActivity.getResources().getDrawable(R.drawable.right));
                // mutate() gives this view its own drawable state, so the tint does not carry over
                // to other views using the same drawable resource.
                answerImage.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.successColor), PorterDuff.Mode.SRC_ATOP);
            }else{
                answerImage.setBackground(mActivity.getResources().getDrawable(R.drawable.wrong));
                answerImage.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
            }
            viewGroup.addView(answerImage);
        }

        //questions left
        if(questionCounterLeft != 0)
            for(int i = 0; i < questionCounterLeft; i++){
                // When there are more answers than questions, the remaining count is negative and
                // the loop adds no empty bubbles.
                ImageView answerImage = new ImageView(mActivity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SIZE_IN_DP, SIZE_IN_DP);
                layoutParams.rightMargin = MARGIN_IN_DP;
                layoutParams.leftMargin = MARGIN_IN_DP;
                answerImage.setLayoutParams(layoutParams);

                answerImage.setBackground(mActivity.getResources().getDrawable(R.drawable.oval));
                // Unanswered bubbles use the corporate color at 25 percent alpha.
                answerImage.getBackground().mutate().setColorFilter(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.25f), PorterDuff.Mode.SRC_ATOP);
                viewGroup.addView(answerImage);
            }
    }

    /**
     * Checks for an active or connecting network before fetching. Without one, or when the fetch
     * reports an error code, it stores the id in mQuizID and shows a retry notification. That
     * notification's positive button calls this method again through onPositiveButtonPressed.
     */
    public void sendQuizRequest(final long quizID) {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            final QuizListViewAdapter adapter = this;
            // One listener serves either fragment. While the modal is open, the adapter leaves the
            // notification controller, so notifications shown inside the quiz do not reach its
            // retry handler. On close, it rejoins the controller and refreshes user data, so
            // progress and overlays reflect the attempt. It then re-enables the slide menu and
            // menu clicks.
            ModalListener modalListener = new ModalListener() {
                @Override
                public void onModalIsReady() {
                    adapter.mNotificationController.removeNotificationButtonListener(adapter);

                    //set status bar color
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = adapter.mActivity.getWindow();

                        window.setStatusBarColor(adapter.mColors.getCorporateColorDark());
                    }

                    //disable slideMenu from opening, after QuizFragment was opened
                    ViewController.getInstance().setSlideOutMenuEnabled(false);
                    ViewController.getInstance().onModalIsReady();
                }

                @Override
                public void onModalIsClosed() {
                    adapter.mNotificationController.addNotificationButtonListener(adapter);
                    adapter.sendUserDataRequest();

                    //set status bar color
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = adapter.mActivity.getWindow();
                        window.setStatusBarColor(adapter.mColors.getCorporateColorDark());
                    }

                    //enable slideMenu and menu clicks again, after the modal was closed
                    ViewController.getInstance().setSlideOutMenuEnabled(true);
                    ViewController.getInstance().setMenuClickEnabled(true);
                    ViewController.getInstance().onModalIsClosed();
                }
            };

            // The response's finished flag chooses between the quiz fragment and the results
            // fragment. The lambdas return null to satisfy the callbacks' return type.
            QuizController.INSTANCE.fetchQuiz(mGlobalPreferences.getCurrentConventionString(), quizID, (QuizResponse quizResponse) -> {
                if (!quizResponse.getFinished()) {
                    QuizFragment quizFragment = new QuizFragment(quizResponse, modalListener);
                    ViewController.getInstance().addFragment(quizFragment, true, true, true);
                } else if (quizResponse.getFinished()) {
                    QuizResultsFragment quizResultsFragment = new QuizResultsFragment(quizResponse, modalListener);
                    ViewController.getInstance().addFragment(quizResultsFragment, true, true, true);
                }
                return null;
            }, (Integer errorCode) -> {
                // The failing id is stored before the notification is shown, so a retry press asks
                // for the same quiz.
                mQuizID = quizID;
                mNotificationController
                        .setType(NotificationConst.eNotificationType.SYSTEM)
                        .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                        .setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR))
                        .setPositiveButtonText(L.get(LKey.GENERAL_BTN_RETRY));

                mNotificationController.show();
                return null;
            });
        } else {
            mQuizID = quizID;
            mNotificationController
                    .setType(NotificationConst.eNotificationType.SYSTEM)
                    .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                    .setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR))
                    .setPositiveButtonText(L.get(LKey.GENERAL_BTN_RETRY));

            mNotificationController.show();
        }
    }

    /**
     * Does nothing for anonymous users. On success, the list reloads through notifyDataSetChanged,
     * which rereads the quizzes from the database. A failed fetch leaves the current rows as they
     * are.
     */
    final void sendUserDataRequest(){

        if(!UserManager.INSTANCE.isLoggedIn()) return;

        final QuizListViewAdapter adapter = this;
        UserDataController.INSTANCE.fetchUserData(mGlobalPreferences.getCurrentConventionString(), userDataResponse -> {
            adapter.notifyDataSetChanged();
            return null;
        }, (Integer rc) -> {
            //errors are ignored
            return null;
        });
    }


    @Override
    public void onPositiveButtonPressed() {

        sendQuizRequest(mQuizID);
    }

    @Override
    public void onNegativeButtonPressed() {
        mQuizID = -1;
    }

    /**
     * Detaches this adapter from the same big-mode controller instance the constructor registered
     * with. Until this is called, the controller keeps the adapter and calls its button methods.
     */
    public void removeNotificationBtnListener() {
        NotificationController.getBigModeInstance().removeNotificationButtonListener(this);
    }

}
