/*
 * Shows the signed-in user's QR code with their photo, name and up to two configured profile
 * fields, and pushes screen brightness to maximum while the code is visible. onCreate saves the
 * current system brightness and mode to GlobalPreferences before anything is changed. onCreateView
 * raises brightness and onDestroyView writes the saved values back, both only when the platform
 * allows writing system settings. A permission dialog may be opened from onCreate; both
 * onDestroyView and the back-button path dismiss it if it is still up. The profile content is
 * filled in onStart, so it is built again each time the fragment starts.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.SystemSettingsDialog;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.util.profile.QRCodeGenerator;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Shows the signed-in user's own QR code and raises screen brightness for as long as the fragment
 * view lives, restoring the saved system values in onDestroyView.
 */
public class QRCodeFragment extends MeaFragment implements BackButtonListener{
    private static final String TAG = "QRCodeFragment";
    private String mName;
    private View mLayout;

    /**
     * Stays null unless onCreate had to ask for write-settings permission, so every use first
     * checks for null and isShowing().
     */
    private Dialog settingsReqDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a value that could not be read. If the first lookup throws, the second is
        // skipped and both stay -1. Either way the values are saved below and later written back
        // as they are.
        int currentBrightnessMode = -1;
        int currentBrightness = -1;
        try {
            currentBrightnessMode = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            currentBrightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        // Saved before any write below, so the values onDestroyView restores are the ones in place
        // when the screen opened.
        GlobalPreferences.getInstance().setSystemBrightnessMode(currentBrightnessMode);
        GlobalPreferences.getInstance().setSystemDefaultBrightnessValue(currentBrightness);

        // Before API 23 no runtime write check is made here and the values are written directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, 255);
        } else {
            // The dialog is offered only once: it shows when writing is not allowed and the user
            // was never asked. If they were asked and still refused, neither branch runs and
            // brightness is left untouched.
            if(!Settings.System.canWrite(getContext()) && (! GlobalPreferences.getInstance().isSystemBrightnessAlreadyAsked())) {
                settingsReqDialog = SystemSettingsDialog.getSystemSettingsDialog("qr-code");
                // Touches outside the dialog do not close it; back presses are handled in
                // backButtonPressed.
                settingsReqDialog.setCanceledOnTouchOutside(false);
                settingsReqDialog.show();
            } else if(Settings.System.canWrite(getContext())) {
                // SCREEN_BRIGHTNESS runs from 0 to 255, so 255 is full brightness. Manual mode is
                // set first so that automatic brightness does not override the fixed value.
                Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, 255);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.qrcode_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Raised again here because onDestroyView restores the saved values each time the view goes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getContext())) {
            Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, 255);
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        // Registered on every start and removed in onDestroy or when leaving via
        // backButtonPressed.
        mActivity.setBackButtonListener(this);
        mPiwikTracker.trackScreenView("qr-code", null, mActivity.getApplicationContext());

        setTitle(L.get(LKey.USER_BTN_SHOW_QR));
        disableMenuButton();
        enableBackButton();
        PersonMetaFields primary = null;
        PersonMetaFields secondary = null;
        Profile profile = UserPreferences.INSTANCE.getProfile();

        // The configuration is keyed by the current convention id as a string. A null config or a
        // null field id leaves primary or secondary null, and the matching text view is then
        // hidden below.
        PersonListConfiguration config = MetaQueries.getInstance().getPersonListConfiguration(String.valueOf(mGlobalPreferences.getCurrentConventionLong()));
        if(config != null) {
            if(config.getPrimaryId() != null) {
                primary = MetaQueries.getInstance().getPersonMetaField(profile.getPersonId(),config.getPrimaryId());
            }
            if(config.getSecondId() != null) {
                secondary = MetaQueries.getInstance().getPersonMetaField(profile.getPersonId(),config.getSecondId());
            }
        }

        mLayout.findViewById(net.caldetra.mea.cfg.R.id.personItem).setBackgroundColor(mColors.getLighterBackgroundColor());


        RoundedImageViewGlide photo = mLayout.findViewById(net.caldetra.mea.cfg.R.id.image);
        MeaRegularTextView name = mLayout.findViewById(net.caldetra.mea.cfg.R.id.name);
        MeaRegularTextView department = mLayout.findViewById(net.caldetra.mea.cfg.R.id.primaryField);
        MeaRegularTextView org = mLayout.findViewById(net.caldetra.mea.cfg.R.id.secondaryField);
        MeaRegularTextView memberId = mLayout.findViewById(R.id.memberId);

        // The placeholder shows until the photo loads, or stays if it never does. dontTransform
        // and dontAnimate keep the loaded image as it is.
        MeaGlide.with(this).load(UserPreferences.INSTANCE.getProfile().getFotoPath())
                .apply(new RequestOptions().dontTransform().dontAnimate()
                        .placeholder(R.drawable.profile_placeholder))
               .into(photo);

        name.setTypeface(TypeFaces.mBold);
        // Builds "title first last". The title and its trailing space are added only when the
        // title has content, so an empty title yields just "first last".
        StringBuilder personName = new StringBuilder();
        if(Utils.hasContent(UserPreferences.INSTANCE.getProfile().getPersonTitle())){
            personName.append(UserPreferences.INSTANCE.getProfile().getPersonTitle());
            personName.append(" ");
        }
        personName.append(UserPreferences.INSTANCE.getProfile().getFirstName());
        personName.append(" ");
        personName.append(UserPreferences.INSTANCE.getProfile().getLastName());
        name.setText(personName.toString());
        name.setTextColor(mColors.getFontColor());
        department.setTextColor(mColors.getFontColor());
        org.setTextColor(mColors.getFontColor());

        // Each optional field is shown only when its meta field exists and has a non-empty value.
        // Otherwise it is set to GONE so it takes no space.
        if(primary != null && Utils.hasContent(primary.getDataValue())) {
            department.setText(primary.getDataValue());
        } else {
            department.setVisibility(View.GONE);
        }

        if(secondary != null && Utils.hasContent(secondary.getDataValue())) {
            org.setText(secondary.getDataValue());
        } else {
            org.setVisibility(View.GONE);
        }

        mLayout.findViewById(R.id.qrCodeLayout).setBackgroundColor(mColors.getLighterBackgroundColor());

        ImageView qrCode = mLayout.findViewById(R.id.qrImage);
        // The code encodes the current user id, the same string printed below it as the member id.
        new QRCodeGenerator().generate(qrCode,UserPreferences.INSTANCE.getCurrentUserId());

        memberId.setText(UserPreferences.INSTANCE.getCurrentUserId());
        memberId.setTextColor(mColors.getFontColor());

        // On tablets the QR image width is fixed at 345 dp, converted to pixels.
        if(Utils.isTablet(mActivity)) {
            qrCode.getLayoutParams().width = (int) Utils.convertDpToPixel(345);
        }
        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Closed here so the permission dialog is not left on screen after the fragment's view is
        // gone.
        if(settingsReqDialog != null && settingsReqDialog.isShowing())
            settingsReqDialog.dismiss();

        // Uses the same condition that guarded the raise in onCreateView. Brightness is restored
        // before mode, and a saved -1 is written back unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getContext())) {
            int brightnessDefault = GlobalPreferences.getInstance().getSystemDefaultBrightnessValue();
            Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightnessDefault);

            int brightnessModeDefault = GlobalPreferences.getInstance().getSystemBrightnessMode();
            Settings.System.putInt(mActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessModeDefault);
        }

        super.onDestroyView();
    }

    @Override
    protected void handleBackButton() {
        backButtonPressed();
    }

    @Override
    public void backButtonPressed() {
        // A back press with the permission dialog open only closes the dialog. Only the next press
        // removes the listener and leaves the screen.
        if(settingsReqDialog != null && settingsReqDialog.isShowing()){
            settingsReqDialog.dismiss();
        } else {
            mActivity.removeBackButtonListener(this);
            super.handleBackButton();
        }
    }
}
