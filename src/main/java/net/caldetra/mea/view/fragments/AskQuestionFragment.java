/*
 * Lets the user type a question about one event and send it through EventQuestionController. The
 * event is loaded by ID in the constructor. onStart builds the title, a close button on the left
 * and a send button on the right; the send button's color and action depend on whether the text
 * field holds non-blank text. Closing with unsent text asks for confirmation first. leave() hides
 * the keyboard and then either dismisses the dialog, notifying the dismiss listener, or pops the
 * back stack; a successful send also ends in leave().
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.EventQuestionController;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.refac.event.EventQuestionRequest;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.editText.MeaCondensedLightEditText;

public class AskQuestionFragment extends MeaFragment implements BackButtonListener {

    private static final String TAG = "AskQuestionFragment";

    /**
     * Static, shared by all instances.
     */
    private static String mName;
    private View mAskQuestionLayout;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * True while the question field holds non-blank text; close() uses it to decide whether to ask
     * before leaving.
     */
    private boolean closeWithChanges = false;
    /**
     * Send button color while the question is blank: the contrast color passed through
     * changeColorContrast with 0.75.
     */
    private int inactiveColor = mColors.changeColorContrast(mColors.getCorporateContrastColor(), 0.75f);
    private int activeColor = mColors.getCorporateContrastColor();
    MeaCondensedLightEditText mQuestionEditText;
    private TextWatcher mQuestionWatcher;

    /**
     * Null only through the no-argument constructor; the send action reads its ID.
     */
    final Event mEvent;

    /**
     * Loads the event from the DAO session right away; an unknown ID gives null, and onStart then
     * runs errorHandling.
     */
    public AskQuestionFragment(long evenID) {
        mEvent = mDaoSession.getEventDao().load(evenID);
    }

    /**
     * Used when the system recreates the fragment; with no event, onStart runs errorHandling.
     */
    public AskQuestionFragment() {
        mEvent = null;
    }


    /**
     * Called by leave() just before the dialog is dismissed.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
	this.onDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mAskQuestionLayout = inflater.inflate(R.layout.ask_a_question, container, false);
        mAskQuestionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        //adjustResize only for this fragment
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return mAskQuestionLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mEvent != null) {
            mPiwikTracker.trackScreenView("ask-a-question/" + mEvent.getId(), mEvent.getName(), mActivity.getApplicationContext());
            setTitle(L.get(LKey.EQ_NAV_ITEM_TITLE));
            // Back and menu buttons are hidden; the left button becomes a close icon routed
            // through close(), so unsent text is confirmed.
            disableBackButton();
            disableMenuButton();

            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });

            TextView title = mAskQuestionLayout.findViewById(R.id.eventName);
            title.setText(mEvent.getName());
            title.setTextColor(mColors.getLighterFontColor());
            title.setTypeface(TypeFaces.mBold);

            mQuestionEditText = mAskQuestionLayout.findViewById(R.id.questionEditText);
            mQuestionEditText.setHint(L.get(LKey.EQ_LBL_QUESTION_PLACEHOLDER));
            // Cleared on the first start only, so a question typed before leaving the app stays.
            if (mQuestionWatcher == null) {
                mQuestionEditText.setText("");
            }
            // onStart runs again after each stop, so the previous watcher is removed before the
            // new one is added; otherwise every restart would attach another.
            mQuestionEditText.removeTextChangedListener(mQuestionWatcher);
            mQuestionWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit refreshes the send button's color and action and updates
                    // closeWithChanges; whitespace-only text counts as empty.
                    initSendBtn();

                    if (!mQuestionEditText.getText().toString().trim().isEmpty() ) {
                        closeWithChanges = true;
                    } else {
                        closeWithChanges = false;
                    }
                }
            };
            mQuestionEditText.addTextChangedListener(mQuestionWatcher);

            // Sets the send button once for the current text, since the watcher fires only on
            // later edits.
            initSendBtn();

            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks the input method to show the keyboard so typing can start at once.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

        } else {
            errorHandling();
        }

    }

    private void close() {
        // With unsent text a confirm dialog appears: Continue leaves and discards the text, Cancel
        // keeps the screen as it is.
        if (closeWithChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
            builder.setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
                    .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            leave();
                        }
                    })
                    .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //negative button - do nothing
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            leave();
        }
    }

    /**
     * Hides the keyboard first, using the layout's window token.
     */
    final void leave() {
	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(mAskQuestionLayout.getWindowToken(), 0);
	// Shown as a dialog: the dismiss listener is called by hand with the dialog, then the dialog
	// is dismissed; otherwise the back stack is popped instead.
	if(getDialog() != null) {
		if(onDismissListener != null){
			onDismissListener.onDismiss(getDialog());
		}
	    	getDialog().dismiss();
	} else {
	    mActivity.getSupportFragmentManager().popBackStack();
	}
    }

    /**
     * Rebuilt on every text change; the right button gets the send action only when the question
     * is non-blank, otherwise the faded color and a listener that does nothing.
     */
    private void initSendBtn() {
        int color = activeColor;
        View.OnClickListener onClickListener;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The questioner is sent as an empty string and the question text is sent
                // untrimmed.
                EventQuestionRequest eventQuestionRequest = new EventQuestionRequest();
                eventQuestionRequest.setEventId(mEvent.getId());
                eventQuestionRequest.setQuestion(mQuestionEditText.getText().toString());
                eventQuestionRequest.setQuestioner("");

                // On success the keyboard is hidden and the screen left; the error callback does
                // nothing, so the screen stays open with the text. Both lambdas return null to
                // satisfy the callback's return type.
                EventQuestionController.INSTANCE.sendEventQuestion(mGlobalPreferences.getCurrentConventionString(), eventQuestionRequest, response -> {
		    Utils.hideKeyboard(v, mActivity);
		    leave();
                    return null;
                }, error -> {
                    return null;
                });
            }
        };

        if (mQuestionEditText.getText().toString().trim().isEmpty()) {
            color = inactiveColor;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing
                }
            };
        }

        TextView btn = enableRightMultiPurposeButtonWithTextColor(L.get(LKey.GENERAL_BTN_SEND), color, onClickListener);
        btn.setTypeface(TypeFaces.mBold);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void backButtonPressed() {
       close();
    }
}
