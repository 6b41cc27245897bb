/*
 * Shows a confirmation dialog that cannot be cancelled and asks whether to leave the current
 * instance. Accepting hides the content behind a spinner and asks the instance controller to
 * leave. A one-shot listener, registered just before that call, waits for the leave event,
 * unregisters itself, notifies the caller's callback and dismisses the dialog. The pending
 * listener sits in a static field so it can remove itself, which means a second leave started
 * before the first completes replaces that reference.
 */
package net.caldetra.mea.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class LeaveInstanceDialogHelper {

    private static final String TAG = "LeaveInstanceDialogHelper";
    /**
     * Listener of the leave in progress; set just before leaving and cleared once the leave event
     * arrives.
     */
    private static InstanceController.InstanceListener instanceListener;

    public static Dialog createDialog(LeaveInstanceDialogCallbacks leaveInstanceDialogCallbacks){
        Context context = Controller.getInstance().getCurrentActivity();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_leave_instance);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        // Phones use the full width; tablets use a fixed 466 dp width, converted to pixels with
        // the display metrics.
        if (!Utils.isTablet(context)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            float tabletUIPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 466, context.getResources().getDisplayMetrics());
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = (int) tabletUIPixel;
        }
        dialog.getWindow().setAttributes(lp);

        MeaRegularTextView dialogTitleTextView = (MeaRegularTextView) dialog.findViewById(R.id.dialogTitle);
        MeaRegularTextView dialogMessageTextView = (MeaRegularTextView) dialog.findViewById(R.id.dialogMessage);

        MeaMediumTextView dialogPositiveButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogPositiveButton);
        MeaMediumTextView dialogNegativeButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogNegativeButton);

        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.loadingProgressCircle);


        progressBar.getIndeterminateDrawable().setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        dialogTitleTextView.setTextColor(MeaColor.getInstance().getFontColor());
        dialogTitleTextView.setText(R.string.dialog_advice);
        dialogMessageTextView.setTextColor(MeaColor.getInstance().getLighterFontColor());
        dialogMessageTextView.setText(R.string.leave_instance_desc);

        dialogPositiveButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        dialogPositiveButton.setText(R.string.accept);
        dialogPositiveButton.disableColorChange();

        dialogNegativeButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        dialogNegativeButton.setText(R.string.dialog_cancel);
        dialogNegativeButton.disableColorChange();

        // The spinner replaces the content before the leave starts, and the dialog stays open
        // until the controller reports the leave.
        dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(R.id.contentLayout).setVisibility(View.GONE);
                dialog.findViewById(R.id.loadingProgressCircle).setVisibility(View.VISIBLE);

                exeLeaveTask(leaveInstanceDialogCallbacks, dialog);
            }
        });

        dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        // Back presses and outside touches are ignored, so the dialog closes only through the
        // cancel button or a reported leave.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The listener is added before leaveCurrentInstance is called, so it is already in place for
     * any leave event that call reports.
     */
    private static void exeLeaveTask(LeaveInstanceDialogCallbacks leaveInstanceDialogCallbacks, Dialog dialog){
        instanceListener = new InstanceController.InstanceListener() {

            @Override
            public void onEnterInstance(long newInstance) {}

            @Override
            public void onLeaveInstance(long oldInstance) {
                // Removing itself first makes the listener react to one leave only; a null
                // callback is skipped.
                InstanceController.get().removeInstanceLister(instanceListener);
                instanceListener = null;
                if(leaveInstanceDialogCallbacks != null) leaveInstanceDialogCallbacks.onGoingToLeaveInstance();
                if(dialog != null) dialog.dismiss();
            }
        };
        InstanceController.get().addInstanceLister(instanceListener);

        InstanceController.get().leaveCurrentInstance();
    }

    /**
     * Lets the caller act when the leave is reported, just before the dialog is dismissed.
     */
    public interface LeaveInstanceDialogCallbacks {
        void onGoingToLeaveInstance();
    }
}
