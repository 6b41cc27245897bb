/*
 * Builds a themed dialog from mea_dialog_layout in the current MainActivity. Settings travel
 * through static fields: get() starts a fresh builder, the chained setters store the title,
 * message, button texts and content view, and the static createDialog reads them to show, hide and
 * color each part, then returns the dialog without showing it. Dismissing clears the stored texts
 * and view, so each dialog is set up anew, and setting up a second dialog before the first is
 * created overwrites the first one's values.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class MeaDialogHelper {
    private static final String TAG = "MeaDialogHelper";

    protected static Dialog dialog;
    /**
     * Only the positive button checks this flag. It is not cleared on dismiss, so it stays in
     * force until blockDismiss(false) is called.
     */
    protected static boolean mBlockDismiss;

    protected static String mTitle;
    protected static String mMessage;
    protected static View mContentView;

    protected static String mPositiveButtonName;
    protected static String mNegativeButtonName;

    public interface DialogCallback {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    /**
     * Sets up a dialog here, but createDialog always builds its own and replaces the static field.
     */
    public MeaDialogHelper() {
        MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mea_dialog_layout);
    }

    /**
     * The setters return this for chaining, yet they write static fields shared by every instance.
     */
    public MeaDialogHelper setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MeaDialogHelper setMessage(String message) {
        mMessage = message;
        return this;
    }

    public MeaDialogHelper setPositiveButton(String text) {
        mPositiveButtonName = text;
        return this;
    }

    public MeaDialogHelper setNegativeButton(String text) {
        mNegativeButtonName = text;
        return this;
    }

    public MeaDialogHelper setContentView(View contentView) {
        mContentView = contentView;
        return this;
    }

    /**
     * Drops any earlier content view and dialog so a view from a previous dialog is not added
     * again, then returns a new builder.
     */
    public static MeaDialogHelper get() {
        if (mContentView != null) {
            mContentView = null;
        }

        if (dialog != null) {
            dialog = null;
        }

        return new MeaDialogHelper();
    }

    public static Dialog createDialog(final DialogCallback buttonCallbacks) {
        MeaColor meaColor = MeaColor.getInstance();
        MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();;
        dialog = new Dialog(activity);
        // Kept in a final local so the button listeners dismiss this dialog even after the static
        // field points to a newer one.
        final Dialog createdDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.mea_dialog_layout);

        MeaRegularTextView titleTextview = (MeaRegularTextView) dialog.findViewById(R.id.dialogTitle);
        MeaRegularTextView messageTextview = (MeaRegularTextView) dialog.findViewById(R.id.dialogMessage);

        FrameLayout contentFrameLayout = (FrameLayout) dialog.findViewById(R.id.dialogViewContainer);

        MeaMediumTextView positiveButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogPositiveButton);
        MeaMediumTextView negativeButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogNegativeButton);

        // On devices that are not tablets, the window spans the full width and its height fits the
        // content.
        if (!Utils.isTablet(activity)) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }

        // set backgroundColor
        dialog.findViewById(R.id.background).setBackgroundColor(meaColor.getLighterBackgroundColor());

        // set title
        if (isVariableSet(mTitle)) {
            titleTextview.setText(mTitle);
            titleTextview.setTextColor((meaColor.getFontColor()));
            titleTextview.setVisibility(View.VISIBLE);

            // Moves accessibility focus to the title when one is shown.
            AccessibilityHelper.Companion.requestFocus(titleTextview);
        } else {
            titleTextview.setVisibility(View.GONE);
        }

        // set message
        if (isVariableSet(mMessage)) {
            messageTextview.setText(mMessage);
            messageTextview.setTextColor(meaColor.getLighterFontColor());
            messageTextview.setVisibility(View.VISIBLE);
        } else {
            messageTextview.setVisibility(View.GONE);
        }

        // set content view
        if (mContentView != null) {
            // A content view takes the place of the message spacer; without one, the frame is
            // hidden and the spacer is shown.
            contentFrameLayout.addView(mContentView);
            contentFrameLayout.setVisibility(View.VISIBLE);

            // remove dialogMsgSpacer between message and contentLayout
            dialog.findViewById(R.id.dialogMsgSpacer).setVisibility(View.GONE);
        } else {
            contentFrameLayout.setVisibility(View.GONE);

            dialog.findViewById(R.id.dialogMsgSpacer).setVisibility(View.VISIBLE);
        }

        if (isVariableSet(mPositiveButtonName)) {
            positiveButton.setText(mPositiveButtonName);
            positiveButton.setTextColor(meaColor.getCorporateLinkColor());
            positiveButton.disableColorChange();
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonCallbacks != null) {
                        buttonCallbacks.onPositiveButtonClicked();
                    }

                    // The callback runs first, so it can call blockDismiss(true) to keep the
                    // dialog open after this click.
                    if (!mBlockDismiss) {
                        createdDialog.dismiss();
                    }
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (isVariableSet(mNegativeButtonName)) {
            negativeButton.setText(mNegativeButtonName);
            negativeButton.setTextColor(meaColor.getCorporateLinkColor());
            negativeButton.disableColorChange();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonCallbacks != null) {
                        buttonCallbacks.onNegativeButtonClicked();
                    }

                    // The negative button dismisses whatever mBlockDismiss is set to.
                    createdDialog.dismiss();
                }
            });
            negativeButton.setVisibility(View.VISIBLE);

            // The divider between the buttons appears only when both have text.
            if (isVariableSet(mPositiveButtonName)) {
                dialog.findViewById(R.id.buttonDivider).setVisibility(View.VISIBLE);
            }

        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // With neither button set, the whole button row is hidden and the background's padding is
        // removed.
        if (!isVariableSet(mNegativeButtonName) && !isVariableSet(mPositiveButtonName)) {
            dialog.findViewById(R.id.fullButtonLayout).setVisibility(View.GONE);
            dialog.findViewById(R.id.background).setPadding(0, 0, 0, 0);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resets the builder fields so the next dialog does not inherit them;
                // mBlockDismiss is left as it is.
                mTitle = null;
                mMessage = null;
                mContentView = null;
                mPositiveButtonName = null;
                mNegativeButtonName = null;
            }
        });

        return dialog;
    }

    public static void blockDismiss(boolean value) {
        mBlockDismiss = value;
    }

    /**
     * True for text that is neither null nor empty, so an empty string hides a part just as null
     * does.
     */
    private static boolean isVariableSet(String string) {
        return string != null && !string.isEmpty();
    }
}
