/*
 * Shows the comment thread of one wall post and lets the user post a comment or a reply to a
 * chosen post. onCreate reads the origin post id, wall id and start flag from the arguments and
 * decides whether comments are allowed. onCreateView builds the list through WoiCommentsAdapter,
 * whose callbacks pick the reply target or send likes. A text watcher drives updateView, which
 * arms or disarms the post button; sendComment posts through WoiController and, in its callback,
 * inserts the new post locally and resets the input. The origin id, the selected target and the
 * draft text are static, so they are shared across instances until onDestroy clears them.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.model.refac.woi.PostData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.WoiCommentsAdapter;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class WoiCommentsFragment extends MeaFragment implements BackButtonListener{
    private static final String TAG = "WoiCommentsFragment";

    public static final String WOI_POST_ID_ARG = "selectedPostId";
    public static final String WOI_WALL_ID_ARG = "wallId";
    public static final String WOI_START_COMMENT_ORIGIN = "startCommentOrigin";
    
    /**
     * Taken from WOI_START_COMMENT_ORIGIN; when true, onCreate makes the origin the reply target
     * and onResume focuses the input and scrolls to the last item.
     */
    boolean scrollToEnd = false;

    /**
     * The wall, origin, target and draft fields are static, so a recreated instance sees the
     * previous instance's values until onDestroy resets them.
     */
    private static long wallId = 0;
    private static long originId = 0;
    /**
     * -1 means no reply target; the post button's click handler then shows a toast instead of
     * sending.
     */
    private static long selectedPostId = -1;
    /**
     * Holds the trimmed input from the last updateView call and is written back into the field by
     * onResume.
     */
    private static String cachedContent = "";

    private RecyclerView commentsView;
    private WoiCommentsAdapter commentsAdapter;
    private MeaRegularEditText input;
    private MeaRegularTextView postBtn;
    private MeaRegularTextView charsLeftTv;

    private MeaRelativeLayout layout;

    private InputMethodManager imm;

    private String answerPre;
    private boolean commentsAllowed;

    /**
     * Waits 100 ms before scrolling; the cast relies on onCreateView having installed a
     * LinearLayoutManager.
     */
    private ScrollToNotifier scrollToNotifier = new ScrollToNotifier() {
        @Override
        public void scrollToNewItem(final int pos, final int offset) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) commentsView.getLayoutManager()).scrollToPositionWithOffset(pos, offset);
                }
            }, 100);
        }
    };

    public WoiCommentsFragment() {
        // Runs at construction, so Controller must already hold a current activity when the
        // fragment is created.
        imm = (InputMethodManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // At least two entries are required; a missing key still reads as 0 for getLong and false
        // for getBoolean.
        if (null == args || args.isEmpty() || args.size() < 2) {
            throw new IllegalArgumentException("no arguments where found");
        }

        originId = args.getLong(WOI_POST_ID_ARG);
        wallId = args.getLong(WOI_WALL_ID_ARG);
        scrollToEnd = args.getBoolean(WOI_START_COMMENT_ORIGIN);
        // Comments need all three conditions: comments enabled on the wall, a logged-in user, and
        // a profile whose visible value equals "yes". getWallOfIdea must return a wall for wallId.
        commentsAllowed = WoiQueries.getInstance().getWallOfIdea(wallId).getCommentsEnabled() && UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile().getVisible().equals("yes");

        if (scrollToEnd) {
            selectedPostId = originId;
        }

        // Keeps the menu disabled while the fragment lives; onDestroy and a dialog dismiss set it
        // back to true.
        allowEnableMenu = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        layout = (MeaRelativeLayout) inflater.inflate(R.layout.woi_comments_fragment, container, false);

        layout.findViewById(R.id.inputControlLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        layout.findViewById(R.id.commentInput).setBackgroundColor(mColors.getBackgroundColor());

        input = layout.findViewById(R.id.commentInput);
        input.setHint(L.get(LKey.WOI_LBL_INSERT_A_COMMENT));
        input.setHintTextColor(mColors.getLighterFontColor());
        input.setTextColor(mColors.getFontColor());

        // Const.WOI_MAX_INPUT_CHARS is the hard input limit. updateView counts down from the same
        // constant.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(Const.WOI_MAX_INPUT_CHARS);

        // setFilters replaces any filters already on the field, so this length filter is the only
        // one.
        input.setFilters(new InputFilter[]{lengthFilter});
        // A click and a gain of focus both call selectDefault, so tapping a field that already has
        // focus still selects the origin.
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDefault();
            }
        });

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    selectDefault();
                }
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the programmatic setText calls in onResume and
                // in the send callback.
                updateView();
            }
        });

        if (!commentsAllowed) {
            layout.findViewById(R.id.inputControlLayout).setVisibility(View.GONE);
        }

        charsLeftTv = layout.findViewById(R.id.charsLeftTv);
        charsLeftTv.setTextColor(mColors.getLighterFontColor());

        postBtn = (MeaRegularTextView) layout.findViewById(R.id.postBtn);

        postBtn.disableColorChange();
        postBtn.setText(L.get(LKey.GENERAL_BTN_POST));

        // The anonymous subclass supplies the adapter's callbacks for replying, liking and leaving
        // the screen.
        commentsAdapter = new WoiCommentsAdapter(originId, scrollToEnd, commentsAllowed) {
            @Override
            public void writePost(long postId, final int pos, final int offset, @Nullable String userName) {
                // The keyboard opens only for a logged-in user; focus and showSoftInput are posted
                // with a 10 ms delay instead of running at once.
                if (UserManager.INSTANCE.isLoggedIn()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            input.requestFocus();
                            imm.showSoftInput(input, 0);
                        }
                    }, 10);
                }
                // The target is set whether or not the user is logged in.
                selectedPostId = postId;
                // With a user name, the hint shows the mention; without one, the typed text is
                // cleared.
                if (userName != null) {
                    answerPre = "@" + userName + " ";
                    input.setHint(answerPre);
                }else {
                    input.setText("");
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 scrolls to the end of the list; any other position is placed
                        // at the given pixel offset from the top.
                        if(pos == 0) {
                            commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                        }else {
                            ((LinearLayoutManager) commentsView.getLayoutManager()).scrollToPositionWithOffset(pos, offset);
                        }
                    }
                }, 300);
            }

            @Override
            public void likePost(long postId) {
                sendLike(postId, wallId);
            }

            @Override
            public void onChangeFragment() {
                backButtonPressed();
            }
        };

        commentsView = (RecyclerView) layout.findViewById(R.id.woiRecyclerView);
        LinearLayoutManager commentsManager = new LinearLayoutManager(getContext());
        commentsView.setLayoutManager(commentsManager);
        // With change animations off, notifyItemChanged (for example on a selection change)
        // redraws the row without a crossfade.
        RecyclerView.ItemAnimator itemAnimator = commentsView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        commentsView.setAdapter(commentsAdapter);
        // The adapter's overload takes the origin id, so the list is filled for this thread; an
        // empty result hides the RecyclerView.
        commentsAdapter.notifyDataSetChanged(originId);

        if (commentsAdapter.getItemCount()==0){
            commentsView.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input bar at the bottom
        // stays visible.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTitle(L.get(LKey.WOI_NAV_ITEM_TITLE_COMMENTS));
        disableMenuButton();
        // Tablets get a close icon in the left button slot; other devices get the back button
        // tinted with the corporate contrast color.
        if (Utils.isTablet(mActivity)) {
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backButtonPressed();
                }
            });
        }else {
            ImageView backButtonIcon = enableBackButton().findViewById(R.id.backButtonIcon);
            backButtonIcon.setColorFilter(mColors.getCorporateContrastColor());
        }
        // Routes the activity's back presses here; onDestroyView removes the registration.
        mActivity.setBackButtonListener(this);
    }

    private void updateView() {
        // The countdown uses trimmed text, while the length filter counts raw text. If the limit
        // were 500, typing "  hi " would show 498.
        String content = input.getText().toString().trim();
        int charsLeft = Const.WOI_MAX_INPUT_CHARS - content.length();

        charsLeftTv.setText(String.valueOf(charsLeft));
        cachedContent = content;

        // The button is armed first and then disarmed below when the text is empty or the user is
        // logged out. Each call installs a fresh listener.
        postBtn.setTextColor(mColors.getCorporateLinkColor());
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPostId != -1) {
                    // The raw, untrimmed text is sent, with "no" and null as the other two values
                    // and the current target as the parent.
                    PostData postData = new PostData(input.getText().toString(), "no", null, selectedPostId);
                    sendComment(postData);
                } else {
                    Toast.makeText(getContext(), "Please select a post to comment or answer", Toast.LENGTH_SHORT).show();
                }
                // The hint is reset after every tap, whether or not anything was sent.
                input.setHint(L.get(LKey.WOI_LBL_INSERT_A_COMMENT));
            }
        });

        if (!Utils.hasContent(content)) {
            postBtn.setTextColor(mColors.getLighterFontColor());
            postBtn.setOnClickListener(null);
        }
        // Fires on every keystroke while logged out, so each edit in the visible input brings up the login alert again.
        if(!UserManager.INSTANCE.isLoggedIn()){
            if (input.isShown()) {
                displayAnonWarning();
            }
            postBtn.setTextColor(mColors.getLighterFontColor());
            postBtn.setOnClickListener(null);
        }
    }

    private void selectDefault() {
        // Acts only when the target is the origin or unset, so a reply target chosen from the list
        // is kept. An unset target becomes the origin, and the first row is refreshed to show the
        // selection.
        if (selectedPostId == originId || selectedPostId == -1) {
            if (selectedPostId == -1) {
                selectedPostId = originId;
                commentsAdapter.setSelectedPostId(originId);
                commentsAdapter.notifyItemChanged(0);
            }
            // Waits 400 ms, then scrolls to the last item.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                }
            }, 400);
        }
    }

    /**
     * The text and target are captured before the request. The callback runs later and resets the
     * fields once the comment has been posted.
     */
    private void sendComment(PostData postData) {
        // The text and target are read now because the callback runs after selectedPostId and the
        // field may have changed.
        String msgContent = input.getText().toString();
        Long parentPostId = selectedPostId;
        // The button stays disarmed while the comment is on its way, so it is sent only once.
        postBtn.setOnClickListener(null);
        // The callback receives the id of the created post and returns null because the callback
        // type requires a return value.
        WoiController.INSTANCE.postContent(wallId, postData, newPostId -> {
            String personId = UserPreferences.INSTANCE.getProfile().getPersonId();

            // store the new comment locally so it shows up right away
            WoiPost tempPost = new WoiPost();
            // The local copy starts with no likes, no comments, not likeable, no image, and a
            // timestamp in Unix seconds.
            tempPost.setId(newPostId);
            tempPost.setText(msgContent);
            tempPost.setConvention_id(currentConvention);
            tempPost.setLikes(0);
            tempPost.setCommentsCount(0);
            tempPost.setLikeable(false);
            tempPost.setImagePreview("");
            tempPost.setImage("");
            tempPost.setPerson_id(personId);
            tempPost.setUnixTs(System.currentTimeMillis() / 1000);
            tempPost.setParentId(parentPostId);
            // The root is always the origin and the parent is the captured target, so a reply to a
            // reply still belongs to this thread.
            tempPost.setRootId(originId);

            tempPost.setWallOfIdea_id(wallId);

            WoiQueries.getInstance().insertPost(tempPost);
            // Clears the adapter's selection and reloads the thread so the inserted post appears.
            commentsAdapter.setSelectedPostId(-1);
            commentsAdapter.notifyDataSetChanged(originId);
            // The captured target decides the scroll, so a reply to the origin scrolls to the end.
            if(parentPostId == originId){
                new Handler().postDelayed(() -> commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1), 400);
            }

            // Resetting the target to -1 means the next comment needs a new selection. setText("")
            // also triggers updateView through the watcher, which disarms the button and clears
            // cachedContent.
            selectedPostId = -1;
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            input.setText("");
            answerPre = "";
            input.requestFocus();

            Utils.showPopupWithIcon(
                    mActivity,
                    L.get(LKey.WOI_LBL_POST_DONE),
                    R.drawable.checked_popup,
                    Const.WOI_MAX_POST_POPUP_TIME,
                    false
            );
            // Called again after the reset so the counter and button reflect the empty input.
            updateView();

            return null;
        });
    }

    @Override
    public String getName() {
        // No name is provided, and setName ignores its argument.
        return null;
    }

    @Override
    public void setName(String mName) {
    }

    private void sendLike(long likePostId, long wallOfIdeaId) {
        // The like is sent without a callback, and the popup is shown at once whatever the
        // outcome.
        WoiController.INSTANCE.likePost(wallOfIdeaId, likePostId, null);

        Utils.showPopupWithIcon(
                mActivity,
                L.get(LKey.WOI_LBL_LIKE),
                R.drawable.liked_popup,
                Const.WOI_MAX_LIKE_POPUP_TIME,
                true
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the draft with the cursor at its end; this setText also runs updateView.
        input.setText(cachedContent);
        input.setSelection(cachedContent.length());

        if (scrollToEnd) {
            // Users who may post get focus and the keyboard; everyone else goes through
            // selectDefault, which selects the origin when no target is set.
            if (UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile().getVisible().equals("yes")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                }, 10);
            } else {
                selectDefault();
            }

            // 420 ms is longer than selectDefault's 400 ms scroll, so this scroll to the end runs
            // last.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                }
            }, 420);

        }
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden while the layout still has a window token, before the view is
        // torn down.
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        mActivity.removeBackButtonListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared statics are reset so the next instance starts with no draft, no target and
        // origin -1.
        cachedContent = "";
        selectedPostId = -1;
        originId = -1;
        allowEnableMenu = true;
        enableMenuButton();
    }

    @Override
    public void backButtonPressed() {
        // Shown as a dialog, it calls the dismiss listener itself before dismissing and re-enables
        // the menu; otherwise it pops the back stack.
        if(getDialog() != null) {
            if(getOnDismissListener() != null) {
                getOnDismissListener().onDismiss(getDialog());
            }
            getDialog().dismiss();
            allowEnableMenu = true;
            enableMenuButton();
        }else{
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Scrolls the list so that the given position sits at the given pixel offset.
     */
    public interface ScrollToNotifier {
        public void scrollToNewItem(int pos, int offset);
    }

    private void displayAnonWarning() {
        // Cancel does nothing. The login button ends the session: it resets menu state and
        // localization, logs out, clears the convention history and current convention, turns off
        // stay-logged, updates the colors, and replaces the main view with the splash screen,
        // flagged with "leaved".
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainMenuFragment.clearMenuNotifiers();
                if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                    MainMenuFragment.getInstance().resetMenu();
                    MainMenuFragment.reset();
                }
                L.resetLocalization();
                UserManager.INSTANCE.logout();
                GlobalPreferences.getInstance().clearConventionHistory();
                GlobalPreferences.getInstance().setCurrentConvention("");
                UserPreferences.INSTANCE.setStayLogged(false);
                MeaColor.getInstance().updateMainColors();
                SplashscreenGlobalFragment f = new SplashscreenGlobalFragment();
                Bundle b = new Bundle();
                b.putBoolean("leaved", true);
                f.setArguments(b);
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.mainView, f);
                ViewController.getInstance().performFragmentTransaction(transaction);
            }
        };

        Utils.alert(
                L.get(LKey.ALERT_TITLE_ADVICE),
                L.get(LKey.WOI_ALERT_MSG_LOGIN_FIRST_COMMENT),
                L.get(LKey.GENERAL_BTN_CANCEL),
                L.get(LKey.LOGIN_BTN_LOGIN),
                null,
                positive,
                mActivity
        );
    }
}
