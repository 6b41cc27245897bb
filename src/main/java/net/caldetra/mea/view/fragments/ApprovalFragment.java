/*
 * Shows the convention's approval text in a dialog with Decline and Accept buttons. Accept records
 * the approval in global preferences before dismissing, while Decline only dismisses. While the
 * dialog is up, the status bar gets a black and light corporate scheme and parent coloring is
 * blocked. onDismiss lifts the block and recolors depending on whether a convention is selected.
 * An optional ModalListener hears when the content is ready and when the dialog closes, and an
 * optional dismiss listener receives the dismiss event.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class ApprovalFragment extends MeaFragment {

    private static final String TAG = "ApprovalFragment";
    private View mLayout;
    /**
     * Static, so a name set on one instance is what every instance returns.
     */
    private static String mName;
    private Dialog mDialog;
    private ModalListener mModalListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Either listener may be null; each use checks for null first.
     */
    public ApprovalFragment(DialogInterface.OnDismissListener onDismissListener, ModalListener modalListener) {
        mOnDismissListener = onDismissListener;
        mModalListener = modalListener;
    }

    /**
     * Leaves both listeners null, so no outside callbacks are made.
     */
    public ApprovalFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.approval_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Blocks the parent from recoloring the status bar while this dialog is up; onDismiss sets
        // it back to true.
        allowColoringStatusBarByParent = false;
        super.coloringStatusBar(
                Color.BLACK,
                mColors.getCorporateColorLight(),
                Color.BLACK
        );


        return mLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d(TAG, "onCreateDialog");
        // Kept so the link handler and buttons in onStart can hide, show and dismiss this dialog.
        mDialog = super.onCreateDialog(savedInstanceState);
        return mDialog;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mPiwikTracker.trackScreenView("approval", null, mActivity.getApplicationContext());
        setTitle(L.get(LKey.GENERAL_LBL_APPROVAL));
        disableMenuButton();

        TextView approvalText = mLayout.findViewById(R.id.approvalText);
        approvalText.setTextColor(mColors.getFontColor());
        // The approval text from preferences is passed through Utils.prepareContent, and links in
        // it are opened via LinkToWebView.
        approvalText.setText(Utils.prepareContent(mGlobalPreferences.getApproval()));
        approvalText.setLinkTextColor(mColors.getCorporateLinkColor());
        // While a linked web view is open the dialog is hidden, and it is shown again when that
        // view closes; the trailing array passes a label and the convention ID to LinkToWebView.
        approvalText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), mDialog, false, new LinkToWebView.WebViewNotifier() {
            @Override
            public void openWebView() {
                mDialog.hide();
            }

            @Override
            public void closedWebView() {
                mDialog.show();
            }

            @Override
            public void openWebActivity() {
            }
        }, new Object[]{"Approval", "ConventionId: " + mGlobalPreferences.getCurrentConventionString()}));

        Button cancelButton = mLayout.findViewById(R.id.approvalCancel);
        cancelButton.setBackgroundColor(mColors.getCorporateBackgroundColor());
        cancelButton.setTextColor(mColors.getCorporateContrastColor());
        cancelButton.setText(L.get(LKey.GENERAL_BTN_DECLINE));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        Button submitButton = mLayout.findViewById(R.id.approvalSubmit);
        submitButton.setBackgroundColor(mColors.getCorporateColorDark());
        submitButton.setTextColor(mColors.getCorporateContrastColor());
        submitButton.setText(L.get(LKey.GENERAL_BTN_ACCEPT));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before dismissing, so code run from onDismiss already sees the accepted
                // flag.
                mGlobalPreferences.setApprovalAccepted(true);

                mDialog.dismiss();
            }
        });

        // Signalled at the end of onStart, after all views are filled.
        if (mModalListener != null) {
            mModalListener.onModalIsReady();
        }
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
    public void onDismiss(final DialogInterface dialog) {
        if (mModalListener != null) {
            mModalListener.onModalIsClosed();
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);

        allowEnableMenu = true;
        allowColoringStatusBarByParent = true;
        // An empty convention string means none is selected, so the black and light scheme stays;
        // otherwise all three parts take the dark corporate color.
        if (mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            super.coloringStatusBar(
                    Color.BLACK,
                    mColors.getCorporateColorLight(),
                    Color.BLACK
            );
        } else {
            super.coloringStatusBar(
                    mColors.getCorporateColorDark(),
                    mColors.getCorporateColorDark(),
                    mColors.getCorporateColorDark()
            );
        }

    }


}
