/*
 * Runs a QR-only camera scanner and acts on each decoded text. onResume checks camera permission:
 * without it, a grant button and explanation are shown, and onRequestPermissionsResult handles the
 * user's answer. With permission, the scanner is wired to this fragment and a one-off info
 * notification may be shown, after which the flag is cleared for the current convention. The
 * scanner view and searching label are static so the static startCamera and stopCamera can reach
 * them from other code; onDestroy clears the view. handleResult either follows an app deep link
 * (recording a first location visit) or treats the text as a person id and opens that person's
 * details; anything else shows an error bar and resumes scanning after a delay.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ErrorbarController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.ScannerController;
import net.caldetra.mea.controll.refac.VisitController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class QRCodeScannerFragment extends MeaFragment implements INotification.INotificationView, ZXingScannerView.ResultHandler {

    private static final String TAG = "ScannerFragment";

    /**
     * Static, so every instance and the static camera helpers share one scanner view. It is set in
     * onCreateView and nulled in onDestroy, and the null checks below rely on that.
     */
    private static ZXingScannerView mScannerView;
    /**
     * Static, so setName on any instance changes the name all instances return.
     */
    private static String mName;

    private static MeaRegularTextView mSearchingLabel;
    private View mLayout;
    /**
     * Fetched in onStart and used by handleResult to look up persons by the scanned text.
     */
    private PersonDao mParticipandDao;
    private PermissionHelper mPermissionHelper = new PermissionHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.qr_code_scanner_fragment, container, false);
        mScannerView = mLayout.findViewById(R.id.scanner_view);
        // Only QR codes are decoded, and handleResult checks the format again before acting.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);

        mScannerView.setFormats(formats);
        mScannerView.setAutoFocus(true);
        mScannerView.setAspectTolerance(0.5f);
        return mLayout;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        mParticipandDao = mDaoSession.getPersonDao();
        mPiwikTracker.trackScreenView("scanner", null, mActivity.getApplicationContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        ImageView img = mLayout.findViewById(R.id.qrcodeImage);
        MeaMediumTextView infoText = mLayout.findViewById(R.id.qrscannerinfo);
        MeaButton accessGiven = mLayout.findViewById(R.id.giveCameraAccessButton);
        // Fetched again on each resume and kept in the static field that startCamera, stopCamera
        // and the error handling toggle.
        mSearchingLabel = mLayout.findViewById(R.id.searchingLabel);

        mSearchingLabel.setTypeface(TypeFaces.mItalic);
        // The MULTIPLY filter with a translucent black darkens the label's background behind its
        // text.
        mSearchingLabel.getBackground().setColorFilter(Color.parseColor("#99000000"), PorterDuff.Mode.MULTIPLY);
        mSearchingLabel.setVisibility(View.VISIBLE);
        mSearchingLabel.setText(L.get(LKey.SCANNER_LBL_SEARCHING));
        // Checked on every resume, so granting permission in system settings takes effect when the
        // user returns.
        if (!(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            infoText.setText(L.get(LKey.SCANNER_LBL_CAMERA_TEXT));
            infoText.setVisibility(View.VISIBLE);
            accessGiven.setText(L.get(LKey.GENERAL_BTN_GRANT_ACCESS));
            final QRCodeScannerFragment fragment = this;
            accessGiven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands this fragment to the activity before requesting permission. onDestroy
                    // sets it back to null.
                    mActivity.setFragmentForCustomActivityResult(fragment);
                    mPermissionHelper.requestCameraPermission(fragment);
                }
            });
            accessGiven.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            mScannerView.setVisibility(View.GONE);
            mSearchingLabel.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.GONE);
            accessGiven.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            mLayout.findViewById(R.id.noAccessLayout).setVisibility(View.GONE);

            // While the big notification is showing, no result handler is attached.
            // onNotificationClosed later resumes the preview with this fragment as handler.
            if (!NotificationController.getBigModeInstance().isShowing()) {
                mScannerView.setResultHandler(this);
            }
            mScannerView.setVisibility(View.VISIBLE);

            // The info is shown only when the flag is set and the text is non-null, non-empty and
            // not the literal string "null". The flag is cleared right away for the current
            // convention, before the delayed show runs, so the info appears once.
            if(mGlobalPreferences.getShowScannerInfo() && mGlobalPreferences.getScannerInfoText() != null && !mGlobalPreferences.getScannerInfoText().isEmpty() && !mGlobalPreferences.getScannerInfoText().equals("null")){
                final NotificationController nc =  NotificationController.getBigModeInstance();
                nc.addNotificationViewListener(this);
                nc.setType(NotificationConst.eNotificationType.INFO).setTitle(L.get(LKey.ALERT_TITLE_ADVICE)).setMessage(mGlobalPreferences.getScannerInfoText());
                // new Handler() binds to the calling thread's looper, here the main thread, and
                // the notification appears 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nc.show();
                    }
                },500);
                mGlobalPreferences.setShowScannerInfo(false, mGlobalPreferences.getCurrentConventionString());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int callbackCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult triggered");
        // An empty result array counts as a denial, and only the first entry is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "Camera permission is now granted", Toast.LENGTH_SHORT).show();
            mLayout.findViewById(R.id.qrcodeImage).setVisibility(View.GONE);
            mLayout.findViewById(R.id.qrscannerinfo).setVisibility(View.GONE);
            mLayout.findViewById(R.id.giveCameraAccessButton).setVisibility(View.GONE);
            // Same info condition as in onResume. The camera is started here only when no info
            // notification is shown.
            if(mGlobalPreferences.getShowScannerInfo() && mGlobalPreferences.getScannerInfoText() != null && !mGlobalPreferences.getScannerInfoText().isEmpty() && !mGlobalPreferences.getScannerInfoText().equals("null")){
                NotificationController nc =  NotificationController.getBigModeInstance();
                nc.addNotificationViewListener(this);
                nc.setType(NotificationConst.eNotificationType.INFO).setTitle(L.get(LKey.ALERT_TITLE_ADVICE)).setMessage(mGlobalPreferences.getScannerInfoText());
                nc.show();
                mGlobalPreferences.setShowScannerInfo(false, mGlobalPreferences.getCurrentConventionString());
            } else
            startCamera();
        } else {
            // A false rationale answer after a denial is what Android returns when it will no
            // longer show the request dialog. The user is therefore offered the app settings
            // screen instead.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                Snackbar snackbar = Snackbar.make(mLayout, "To use the camera, you need to allow camera permission.", Snackbar.LENGTH_LONG);
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Only a timeout or a swipe navigates away; other dismissals, such as
                        // pressing the Settings action, stay on this screen.
                        if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT || event == Snackbar.Callback.DISMISS_EVENT_SWIPE)
                            mActivity.menuButtonClick(mScannerView);
                    }
                });
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData( Uri.parse( "package:" + getActivity().getString(R.string.custom_schema) ) ), 0 );
                    }
                });
                snackbar.show();
            }else {
                // The request can still be repeated later, so the fragment just navigates away and
                // reports the denial.
                mActivity.menuButtonClick(mScannerView);
                Toast.makeText(mActivity, "Camera permission was not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        // The handler is detached before the camera stops so no result is delivered while paused.
        // The null check guards the static field that onDestroy clears.
        if (mScannerView != null) {
            mScannerView.setResultHandler(null);
            mScannerView.stopCamera();
        }
        // Re-added where a notification is set up: in onResume, onRequestPermissionsResult and the
        // location branch of handleResult.
        NotificationController.getBigModeInstance().removeNotificationViewListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // After this, the static startCamera, stopCamera and the delayed resume in
        // scannerErrorHandling do nothing.
        mScannerView = null;
        mActivity.setFragmentForCustomActivityResult(null);
        super.onDestroy();
    }

    private void goToParticipantDetail(Person person){
        // The SCANNER flag tells the details screen it was opened from a scan. The back stack
        // entry lets back return to the scanner.
        PersonsDetailsFragment personsDetailsFragment = new PersonsDetailsFragment(person.getID());
        Bundle bundle = new Bundle();
        bundle.putBoolean(PersonsDetailsFragment.SCANNER, true);
        personsDetailsFragment.setArguments(bundle);

        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainView,personsDetailsFragment).addToBackStack(PersonsDetailsFragment.class.getName());
        ViewController.getInstance().performFragmentTransaction(ft);
    }

    private void playScanSound(){
        //Notification sound if one found
        Uri notification = Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + R.raw.detected);
        Ringtone r =  RingtoneManager.getRingtone(mActivity.getApplicationContext(), notification);
        r.play();

        //Vibration when one found
        Vibrator v = (Vibrator) mActivity.getSystemService(mActivity.VIBRATOR_SERVICE);
        v.vibrate(200);
    }

    public static void startCamera(){
        // Needs both a live scanner view and camera permission. Permission is checked against the
        // controller's current activity because this method is static and has no fragment context.
        if((mScannerView != null) && (ContextCompat.checkSelfPermission(Controller.getInstance().getCurrentActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)){
            Log.d(TAG, "startCamera");
            mScannerView.startCamera(-1);
            mSearchingLabel.setVisibility(View.VISIBLE);
        }
    }
    public static void stopCamera(){
        // Only the view is null-checked before the static label is hidden.
        if(mScannerView != null) {
            Log.d(TAG, "stopCamera");
            mScannerView.stopCamera();
            mSearchingLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNotificationOpened(NotificationConst.NotificationViewType notificationViewType) {

    }

    @Override
    public void onNotificationClosed(NotificationConst.NotificationViewType notificationViewType) {
        // The preview is resumed with this fragment as handler once the notification closes. This
        // is also how scanning continues after the info notification from onResume.
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType notificationViewType) {

    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        QRCodeScannerFragment.mName = mName;

    }

    @Override
    public void handleResult(Result result) {
        /*
            Called when a QR code is detected.
            A deep link of this app is navigated to (a location link
            also marks the location as visited); otherwise the content
            is treated as a person ID and looked up in the database.
            If no matching, visible person is found, an error is shown.
         */
        BarcodeFormat format = result.getBarcodeFormat();
        // After one decoded result no further results come until resumeCameraPreview is called.
        // The error path schedules that call itself.
        if(format.equals(BarcodeFormat.QR_CODE)) {
            playScanSound();
            final String qrText = result.getText().trim();
            // Deep links are handled only when location scanning is enabled. Otherwise a deep-link
            // text falls through to the person branch when person scanning is on.
            if (qrText.contains(getResources().getString(R.string.custom_schema)) && mGlobalPreferences.getScannerObjectLocations()) {
                if(qrText.contains("location") && qrText.split("//").length > 1) {
                    String locationUuid;
                    String conUuid;

                    NotificationController.getBigModeInstance().addNotificationViewListener(this);
                    LocationsDao locationsDao = DatabaseController.getDaoSession().getLocationsDao();
                    String[] deeplinkArray = qrText.split("//");
                    String conventionIDDoubleColon = deeplinkArray[1];
                    String[] conventionIDArray = conventionIDDoubleColon.split("/");
                    conUuid = conventionIDArray[0];

                    int locationUuidStartIndex = qrText.lastIndexOf("/");

                    locationUuid = qrText.substring(locationUuidStartIndex + 1, qrText.length());
                    //find location with QR Code Scan
                    Locations foundLocation = locationsDao
                                              .queryBuilder()
                                              .where(LocationsDao.Properties.Id.eq(locationUuid), LocationsDao.Properties.Convention_id.eq(conUuid))
                            .unique();

                    // Only the first visit is recorded. visited_ts is stored in seconds
                    // (milliseconds / 1000) and the row is flagged for sync before the visit is
                    // sent. Later scans of the same location leave it unchanged.
                    if(foundLocation != null && foundLocation.getVisited_ts() == null) {

                        foundLocation.setVisited_ts((System.currentTimeMillis() / 1000));
                        foundLocation.setNeedSync(true);
                        locationsDao.update(foundLocation);

                        sendVisitRequest();
                    }
                }
                // Navigation happens for every deep link in this branch, whether or not a location
                // matched.
                ViewController.getInstance().deepLinkNavigation(qrText);
            } else if(mGlobalPreferences.getScannerObjectPersons()){
                // The trimmed QR text is used directly as the person's primary key.
                Person person = mParticipandDao.load(qrText);
                if (person != null) {
                    // A person without both a first and last name counts as invisible, so an extra
                    // toast explains the error.
                    if (Utils.hasContent(person.getFirstname()) && Utils.hasContent(person.getLastname())) {
                        sendPersonScanRequest(person.getID());
                        goToParticipantDetail(person);
                    } else {
                        scannerErrorHandling();
                        Toast.makeText(mActivity, L.get(LKey.LEAD_ALERT_MSG_USER_INVISIBLE), Toast.LENGTH_LONG).show();
                    }
                } else {
                    scannerErrorHandling();
                }
            } else {
                scannerErrorHandling();
            }
        }
    }

    private void sendPersonScanRequest(@NonNull String personId){
        ScannerController.INSTANCE.scanPerson(personId);
    }

    private void scannerErrorHandling() {

        final ErrorbarController ec = ErrorbarController.getInstance();
        // When the error bar is already showing, the call does nothing: the label stays as it is
        // and no resume is scheduled.
        if (!ec.isShowing()) {
            ec.setType(ErrorbarController.eType.error)
                    .setText(L.get(LKey.SCANNER_LBL_QR_CODE_INVALID))
                    .setView((MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText))
                    .setAutohide(true)
                    .show();
            mSearchingLabel.setVisibility(View.GONE);

            final ZXingScannerView.ResultHandler resultHandler = this;
            // After 2 s the preview resumes with this handler and the label returns. The null
            // check stops this if onDestroy ran in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScannerView == null) {
                        return;
                    }
                    mScannerView.resumeCameraPreview(resultHandler);
                    mSearchingLabel.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }

    private void sendVisitRequest() {
        // The visit is sent for the current convention from preferences, not the id parsed from
        // the QR text. Both callbacks return null, so neither outcome is acted on here.
        VisitController.INSTANCE.sendLocationVisit(mGlobalPreferences.getCurrentConventionString(), s -> null, integer -> null);
    }


}
