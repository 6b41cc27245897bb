/*
 * Builds a dialog that either asks for an event code or, when an instance id is given and that
 * instance is reachable, shows the instance's name, description and icon with a button to enter
 * it. The dialog, the instance id, the loaded instance and the access flag live in static fields
 * shared by the click handlers, the redeem callbacks and the helpers, so each createDialog call
 * overwrites the state of any earlier one. Redeeming a code swaps the input for a spinner. On
 * success it stores the code, looks up the instance by that code and reruns the data load and
 * access check. Dismissing the dialog clears the shared state.
 */
package net.caldetra.mea.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.controll.refac.MarketController;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.settings.InstanceSettings;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MaxHeightScrollView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.pinview.PinView;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ContainerEnterInstanceDialogHelper {

    private static final String TAG = "ContainerEnterInstanceDialogHelper";
    /**
     * Instance the dialog is about; null while only a code is asked for, set from the argument or
     * from a redeemed code, and cleared on dismiss.
     */
    private static Long instanceId;
    private static Dialog dialog;
    private static Instances instance;
    /**
     * Sticky flag: hasAccess() only ever sets it to true, and only the dismiss listener resets it
     * to false.
     */
    private static boolean hasAccess;


    /**
     * pInstanceId may be null, in which case the dialog starts in code-entry mode with the pin
     * field focused.
     */
    public static Dialog createDialog(final Long pInstanceId) {
        instanceId = pInstanceId;

        Context context = Controller.getInstance().getCurrentActivity();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event_code);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        // Phones get a full-width dialog; tablets get a fixed width of 350 dp converted to pixels.
        if (!Utils.isTablet(context)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = (int) Utils.convertDpToPixel(350);
        }
        dialog.getWindow().setAttributes(lp);


        MeaRegularTextView dialogTitleTextView = (MeaRegularTextView) dialog.findViewById(R.id.dialogTitle);
        MeaRegularTextView dialogMessageTextView = (MeaRegularTextView) dialog.findViewById(R.id.dialogMessage);

        MeaMediumTextView dialogPositiveButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogPositiveButton);
        MeaMediumTextView dialogNegativeButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogNegativeButton);
        final MeaRegularTextView errorLabel = (MeaRegularTextView) dialog.findViewById(R.id.errorLabel);
        // The error text stays hidden until an empty code is submitted or a redeem request fails.
        errorLabel.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.loadingProgressCircle);

        final PinView pinView = (PinView) dialog.findViewById(R.id.pin);

        int blueColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue);
        int greyColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.pebbleGrey);
        int blackColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.black);
        progressBar.getIndeterminateDrawable().setColorFilter(blueColor, PorterDuff.Mode.SRC_ATOP);
        dialogTitleTextView.setTextColor(blackColor);
        dialogTitleTextView.setText(context.getResources().getString(R.string.event_code));
        AccessibilityHelper.Companion.requestFocus(dialogTitleTextView);
        
        dialogMessageTextView.setTextColor(greyColor);
        dialogMessageTextView.setText(context.getResources().getString(R.string.event_code_detail));

        dialogPositiveButton.setText(context.getResources().getString(R.string.check_code));
        dialogPositiveButton.disableColorChange();
        dialogPositiveButton.setTextColor(blueColor);
        dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once access is known, the button enters the instance held in the static
                // instanceId, dismissing the dialog first.
                if(hasAccess) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }

                    InstanceController.get().enterCurrentInstance(instanceId);
                }else {
                    // Without access, a code is only sent when no id was passed or the passed
                    // instance is not public; an empty pin shows the error label instead of
                    // sending a request.
                    if(pInstanceId == null || !InstanceQueries.get().hasPublicAccess(pInstanceId)) {
                        String code = pinView.getPinInput();
                        if (Utils.hasContent(code)) {
                            sendCodeRedeemRequest(code);

                        } else {
                            errorLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        dialogNegativeButton.setText(context.getResources().getString(R.string.dialog_cancel));
        dialogNegativeButton.disableColorChange();
        dialogNegativeButton.setTextColor(blueColor);
        dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Resetting the shared static state here keeps a later dialog from inheriting this one's
        // access flag or instance.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hasAccess = false;
                instance = null;
                instanceId = null;
            }
        });

        /** MaxHeight of ScrollView*/
        MaxHeightScrollView scrollView = (MaxHeightScrollView) dialog.findViewById(R.id.scrollView);
        // Caps the scroll area at 160 dp so a long description scrolls instead of growing the
        // dialog.
        scrollView.setMaxHeight((int) Utils.convertDpToPixel(160));

        // The data must load before the access check so that a given id shows its details; with a
        // null id both steps do nothing.
        setInstanceData();

        if(hasAccess()) {
            showInstanceInformation();
        }

        // When access is already known at creation, the instance's stored code goes through the
        // same redeem path, which hides the input behind the spinner until the request answers.
        if(hasAccess){
            sendCodeRedeemRequest(instance.getCode());
        }

        // Code-entry mode focuses the pin input; with an id, the positive button is relabelled to
        // enter the event even before access is confirmed.
        if(pInstanceId == null) {
            pinView.requestPinFocus();
        }else{
            dialogPositiveButton.setText(context.getResources().getString(R.string.enter_event));
        }

        return dialog;
    }

    /**
     * Needs both instanceId and dialog. It reads the instance from the local database, fills the
     * name, description and icon, and keeps it in the static field that createDialog reads for its
     * code.
     */
    private static void setInstanceData(){
        if(instanceId != null && dialog != null) {
            instance = InstanceQueries.get().getInstant(instanceId);

            MeaRegularTextView instanceName = (MeaRegularTextView) dialog.findViewById(R.id.instanceName);
            MeaRegularTextView instanceDesc = (MeaRegularTextView) dialog.findViewById(R.id.instanceDesc);
            RoundedImageViewGlide instanceImageView = (RoundedImageViewGlide) dialog.findViewById(R.id.instanceImage);

            instanceName.setText(instance.getName());
            instanceName.setTypeface(TypeFaces.mBold);

            instanceDesc.setText(Utils.prepareContent(instance.getDesc()));

            /** Load Image for content */
            MeaGlide.with(dialog.getContext())
                .load("https://staging-marketplace.example" + instance.getIcon())
                .apply(new RequestOptions()
                .placeholder(R.drawable.instance_placeholder)
                .dontAnimate()).into(instanceImageView);
        }
    }

    /**
     * Access means the instance is public or its code was redeemed; the check needs a live dialog
     * and id, and a false result never clears an earlier true.
     */
    private static boolean hasAccess(){

        if(dialog != null && instanceId != null && (InstanceQueries.get().hasPublicAccess(instanceId) || InstanceQueries.get().isRedeemed(instanceId))){
            hasAccess = true;
        }
        return hasAccess;
    }

    /**
     * Swaps the code-entry layout for the instance details and relabels the positive button.
     */
    private static void showInstanceInformation(){
        if(dialog != null) {
            dialog.findViewById(R.id.instanceInfoLayout).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.eventCodeLayout).setVisibility(View.GONE);
            MeaMediumTextView dialogPositiveButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogPositiveButton);
            dialogPositiveButton.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.enter_event));
        }
    }

    /**
     * Hides the keyboard, fires the redeem request and then swaps the input layout for the
     * spinner; each of the two callbacks reverses that swap.
     */
    private static void sendCodeRedeemRequest(String code){

        if (Utils.isKeyboardVisible(dialog.getContext())) {
            Utils.toggleKeyboard(0, InputMethodManager.HIDE_IMPLICIT_ONLY, dialog.getContext());
        }


        // Captures the dialog that sent the request, so the success callback can tell whether a
        // newer dialog replaced it or this one was closed in the meantime.
        final Dialog requestDialog = dialog;
        MarketController.INSTANCE.redeemEventCode(
                code,
                eLoadingType.NOTIFICATION,
                () -> {
                    // In that case the code is still saved, but the views of the stale or closed
                    // dialog are left untouched.
                    if (requestDialog != dialog || !requestDialog.isShowing()) {
                        InstanceSettings.INSTANCE.addInstanceCode(code);
                        return null;
                    }
                    dialog.findViewById(R.id.enterInstanceLayout).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.loadingProgressCircle).setVisibility(View.GONE);
                    InstanceSettings.INSTANCE.addInstanceCode(code);
                    // Resolves the redeemed code to its instance, then reuses the load and access
                    // steps from createDialog to switch the dialog to the instance view.
                    instanceId = InstanceQueries.get().getInstanceByCode(code).getId();
                    setInstanceData();
                    if(hasAccess()) {
                        showInstanceInformation();
                    }
                    return null;
                }, () -> {
                    // Failure restores the input, shows the error label and toggles the keyboard
                    // with SHOW_IMPLICIT so the code can be typed again.
                    dialog.findViewById(R.id.enterInstanceLayout).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.loadingProgressCircle).setVisibility(View.GONE);
                    dialog.findViewById(R.id.errorLabel).setVisibility(View.VISIBLE);
                                        Utils.toggleKeyboard(
                                                InputMethodManager.SHOW_IMPLICIT,
                                                0,
                                                dialog.getContext()
                                        );
                    return null;
                }
        );

        dialog.findViewById(R.id.enterInstanceLayout).setVisibility(View.GONE);
        dialog.findViewById(R.id.loadingProgressCircle).setVisibility(View.VISIBLE);
    }
}
