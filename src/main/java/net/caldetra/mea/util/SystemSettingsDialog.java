/*
 * Builds, but does not show, a dialog that offers to open the system screen where this app can be
 * allowed to modify system settings. The checkbox stores a "don't ask again" flag on every click.
 * The open button saves the caller's origin tag, starts the settings screen for a result under a
 * fixed request code, and closes the dialog.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class SystemSettingsDialog {
    private static final String TAG = "SystemSettingsDialog";
    /**
     * Request code passed to startActivityForResult. Android returns it with the result so the
     * activity can recognise this request.
     */
    public static final int RequestSystemSettings = 666;

    /**
     * The current activity is cast to MainActivity, so a different activity type causes a
     * ClassCastException. The caller must call show() on the returned dialog.
     */
    public static Dialog getSystemSettingsDialog(final String origin){
        final MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();

        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.system_settings_dialog_layout);

        MeaRegularTextView title = (MeaRegularTextView) dialog.findViewById(R.id.title);
        MeaRegularTextView message = (MeaRegularTextView) dialog.findViewById(R.id.message);

        MeaMediumTextView positiveButton = (MeaMediumTextView) dialog.findViewById(R.id.positiveButton);
        MeaMediumTextView negativeButton = (MeaMediumTextView) dialog.findViewById(R.id.negativeButton);

        RelativeLayout buttonLayout = (RelativeLayout) dialog.findViewById(R.id.buttonLayout);

        MeaRegularTextView dontAskAgain = (MeaRegularTextView) dialog.findViewById(R.id.dontAskAgainLabel);

        View checkboxLayout = dialog.findViewById(R.id.checkbox);
        View descriptionView = checkboxLayout.findViewById(R.id.label);
        View topBorder = checkboxLayout.findViewById(R.id.topBorder);
        View bottomBorder = checkboxLayout.findViewById(R.id.bottomBorder);

        // hide unnecessary views
        descriptionView.setVisibility(View.GONE);
        topBorder.setVisibility(View.GONE);
        bottomBorder.setVisibility(View.GONE);

        final CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.box);

        // some special layout arrangements
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
        // Removing these rules unpins the box from the parent's right edge and vertical center.
        // setLayoutParams then applies the changed parameters.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        checkBox.setLayoutParams(layoutParams);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the current checked state on each click, so unchecking the box clears the
                // flag again.
                GlobalPreferences.getInstance().setSystemBrightnessAlreadyAsked(checkBox.isChecked());
            }
        });

        title.setText(L.get(LKey.ALERT_TITLE_ADVICE));
        title.setTextColor(MeaColor.getInstance().getFontColor());
        title.disableColorChange();

        message.setText(L.get(LKey.ALERT_MSG_SYSTEM_SETTINGS_PERMISSION_INFO));
        message.setTextColor(MeaColor.getInstance().getLighterFontColor());
        message.disableColorChange();

        dontAskAgain.setText(L.get(LKey.GENERAL_LBL_DO_NOT_SHOW_AGAIN));
        dontAskAgain.setTextColor(MeaColor.getInstance().getLighterFontColor());
        dontAskAgain.disableColorChange();

        buttonLayout.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());

        // The open button reuses the localized "open" label from the event details texts.
        positiveButton.setText(L.get(LKey.ED_LBL_OPEN));
        negativeButton.setText(L.get(LKey.GENERAL_BTN_CANCEL));

        positiveButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        negativeButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());

        positiveButton.disableColorChange();
        negativeButton.disableColorChange();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The origin is stored before leaving the app so it can be read back when the
                // settings screen returns.
                GlobalPreferences.getInstance().setSystemSettingOriginTarget(origin);
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI points the write settings screen at this app's own entry.
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, RequestSystemSettings);

                // The dialog is dismissed only after the settings activity has been started.
                dialog.dismiss();

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;

    }

}
