/*
 * Dialog fragment telling the user that a registration is incomplete, with a "later" option that
 * abandons the current convention and a button that opens a URL passed in the arguments.
 * onCreateView inflates the layout and reads the URL, onCreateDialog keeps the dialog and sets the
 * status bar colors, and onStart styles the views and wires both buttons. The views are looked up
 * in onStart, so that step relies on onCreateView having already set mLayout. Both click handlers
 * dismiss the stored dialog when there is one.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;

public class EmSetupIncompleteFragment extends MeaFragment{
    private static final String TAG = EmSetupIncompleteFragment.class.getSimpleName();
    /**
     * Argument key under which callers pass the URL that the toEmButton opens.
     */
    public static final String URL = "url";
    private MeaColor mColors = MeaColor.getInstance();

    private View mLayout;
    private Dialog mDialog;
    private String mUrl;

    public EmSetupIncompleteFragment(){

    }

    @Override
    public String getName() {
        // No name is kept, because setName below discards its argument, so this always returns
        // null.
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.dialog_em_setup_incomplete, container, false);

        if(getArguments() != null){
            // A missing key yields an empty string. Without any arguments mUrl stays null. The
            // button handler treats both cases as having no URL.
            mUrl = getArguments().getString(URL, "");
        }
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        return mLayout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = super.onCreateDialog(savedInstanceState);
        // Set on the superclass before the coloringStatusBar call that follows, so that call runs
        // with parent coloring switched off.
        super.allowColoringStatusBarByParent = false;
        super.coloringStatusBar(Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);
        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        MeaMediumTextView notNowLabel = (MeaMediumTextView) mLayout.findViewById(R.id.notNowLabel);
        MeaRegularTextView headline = (MeaRegularTextView) mLayout.findViewById(R.id.emHeadline);
        MeaRegularTextView description = (MeaRegularTextView) mLayout.findViewById(R.id.emDesc);
        ImageView icon = (ImageView) mLayout.findViewById(R.id.emIcon);
        MeaButton toEmButton = (MeaButton) mLayout.findViewById(R.id.toEmButton);

        notNowLabel.setText(L.get(LKey.GENERAL_BTN_LATER));
        notNowLabel.setTextColor(mColors.getCorporateLinkColor());
        headline.setText(L.get(LKey.ALERT_TITLE_CONFIRM_REGISTRATION));
        headline.setTextColor(mColors.getFontColor());
        headline.setTypeface(TypeFaces.mBold);
        // Two localized messages joined with a blank line between them.
        description.setText(L.get(LKey.ALERT_MSG_EM_REGISTRATION_INCOMPLETE) + "\n\n" + L.get(LKey.ALERT_MSG_EM_COMPLETE_REGISTRATION));
        description.setTextColor(mColors.getFontColor());
        icon.setColorFilter(mColors.getCorporateLinkColor());

        notNowLabel.disableColorChange();
        notNowLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history and current convention are cleared before MeaColor.updateAll and
                // L.resetLocalization run, so those refresh only after the convention is gone.
                mGlobalPreferences.clearConventionHistory();
                mGlobalPreferences.setCurrentConvention("");
                MeaColor.getInstance().updateAll();
                L.resetLocalization();

                // The back stack is emptied before the overview is shown, so Back does not step
                // into screens of the dropped convention.
                ViewController.getInstance().clearBackStack();
                ViewController.getInstance().changeFragment(new ConventionOverviewFragment(), false, false);

                // mDialog is set only after onCreateDialog has run, so it may still be null here.
                if(mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        toEmButton.setText(L.get(LKey.GENERAL_BTN_TO_EM));
        toEmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates only to a non-empty URL. With no URL the button just dismisses the
                // dialog.
                if(mUrl != null && !mUrl.isEmpty()) {
                    ViewController.getInstance().changeFragment(mUrl, true, false, false);
                }
                if(mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }
}
