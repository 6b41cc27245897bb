package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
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
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ErrorbarController;
import net.caldetra.mea.controll.refac.MarketController;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper;

public class EventCodeScannerFragment extends android.support.v4.app.Fragment implements ZXingScannerView.ResultHandler {
    private static final String TAG = "ScannerFragment";
    private ZXingScannerView mScannerView;
    private View mLayout;

    /**
     * Read from Controller when the fragment object is constructed, not when it is attached, so it
     * is whichever activity is current at that moment.
     */
    private MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
    private MeaRegularTextView mSearchingLabel;
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    /**
     * Holds the delayed startCamera post so that onPause can drop it with
     * removeCallbacksAndMessages.
     */
    private final Handler mStartHandler = new Handler();

    public EventCodeScannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.event_code_scanner_fragment, container, false);
        mLayout.setBackgroundColor(Color.WHITE);

        mScannerView = (ZXingScannerView) mLayout.findViewById(R.id.scanner_view);
        // Only QR codes are decoded here, and handleResult checks the format again.
        List<BarcodeFormat> list = new ArrayList<>();
        list.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(list);
        mScannerView.setAutoFocus(true);
        mScannerView.setAspectTolerance(0.5f);

        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        int blueColor = mActivity.getResources().getColor(R.color.meaBlue);
        int blackColor = mActivity.getResources().getColor(R.color.black);

        ImageView backButton = (ImageView) mLayout.findViewById(R.id.backButton);
        backButton.setColorFilter(blueColor);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        MeaRegularTextView barTitle = (MeaRegularTextView) mLayout.findViewById(R.id.title);
        barTitle.setTypeface(TypeFaces.mBold);
        barTitle.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code));

        ImageView qrCodeImageView = (ImageView) mLayout.findViewById(R.id.qrcodeImage);

        final MeaMediumTextView permissionInfoLabel = (MeaMediumTextView) mLayout.findViewById(R.id.qrscannerinfo);
        MeaButton permissionButton = (MeaButton) mLayout.findViewById(R.id.giveCameraAccessButton);
        mSearchingLabel = (MeaRegularTextView) mLayout.findViewById(R.id.searchingLabel);
        mSearchingLabel.setTypeface(TypeFaces.mItalic);
        mSearchingLabel.getBackground().setColorFilter(Color.parseColor("#99000000"), PorterDuff.Mode.MULTIPLY);
        mSearchingLabel.setVisibility(View.VISIBLE);
        mSearchingLabel.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_searching));

        // Without camera permission, the grant prompt and the static QR image are shown and the
        // scanner and searching label are hidden. With permission, the prompt views are hidden and
        // the camera starts 300 ms later.
        if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionInfoLabel.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_request_text));
            permissionInfoLabel.setVisibility(View.VISIBLE);
            permissionButton.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_grant_access));
            permissionButton.setBackgroundColor(blueColor);
            final EventCodeScannerFragment fragment = this;
            permissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registers this fragment with MainActivity before asking for the permission.
                    // onDestroy sets that registration back to null.
                    mActivity.setFragmentForCustomActivityResult(fragment);
                    mPermissionHelper.requestCameraPermission(fragment);
                }
            });
            permissionButton.setVisibility(View.VISIBLE);
            qrCodeImageView.setVisibility(View.VISIBLE);
            // Hiding the scanner here matters, because startCamera only runs when the scanner view
            // is not VISIBLE.
            mScannerView.setVisibility(View.GONE);
            mSearchingLabel.setVisibility(View.GONE);
        }else {
            permissionInfoLabel.setVisibility(View.GONE);
            permissionButton.setVisibility(View.GONE);
            qrCodeImageView.setVisibility(View.GONE);
            mLayout.findViewById(R.id.noAccessLayout).setVisibility(View.GONE);
            // If the screen pauses within the 300 ms, onPause removes this post and the camera
            // never opens.
            mStartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCamera();
                }
            }, 300);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode);
        // Only the first grant result is checked. An empty results array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "Camera permission is now granted",
                    Toast.LENGTH_SHORT)
                    .show();
            mLayout.findViewById(R.id.qrcodeImage).setVisibility(View.GONE);
            mLayout.findViewById(R.id.qrscannerinfo).setVisibility(View.GONE);
            mLayout.findViewById(R.id.giveCameraAccessButton).setVisibility(View.GONE);
            startCamera();
        } else {
            // Permission is missing and must be requested
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // Display simple Snackbar message with an Action button
                Snackbar mySnackbar = Snackbar.make(mLayout, "To use the camera, you need to allow camera permission.", Snackbar.LENGTH_LONG);
                mySnackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                    }
                });
                // This branch is reached when Android no longer offers a rationale after a denial,
                // so the system dialog will not appear again. The action opens this app's details
                // page in system settings, with the package name built from the custom_schema
                // string.
                mySnackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema)));
                        mActivity.startActivityForResult(i, 0);
                    }
                });
                mySnackbar.show();
            } else {
                // A rationale is still allowed, so only a toast is shown. The grant prompt stays
                // visible for another try.
                Toast.makeText(mActivity,
                        "Camera permission was not granted",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void startCamera() {
        // Does nothing without permission or while the scanner is already visible, so repeated
        // calls do not restart a running camera. stopCamera hides the view, which allows the next
        // start.
        if (mScannerView != null && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && mScannerView.getVisibility() != View.VISIBLE) {
            Log.e("TAG", "startCamera");
            // The handler is attached before startCamera so that decoded frames reach
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.setVisibility(View.VISIBLE);
            mScannerView.startCamera();
            mSearchingLabel.setVisibility(View.VISIBLE);
        }
    }

    private void stopCamera() {
        if (mScannerView != null) {
            mScannerView.stopCamera();
            mScannerView.setVisibility(View.GONE);
            mSearchingLabel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending delayed start so the camera is not opened after the pause.
        mStartHandler.removeCallbacksAndMessages(null);
        stopCamera();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clears the activity's reference to this fragment that was set by the permission button.
        mActivity.setFragmentForCustomActivityResult(null);
        super.onDestroy();
    }

    @Override
    public void handleResult(Result result) {

        if (result.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
            String resultHash = result.getText().trim();
            Log.e(TAG, "result: " + resultHash);

            if(resultHash.contains(getResources().getString(R.string.custom_schema)) && resultHash.split("://").length > 1){
                String schemaLess = resultHash.split("://")[1];
                String[] resultSplit = schemaLess.split("/");

                if(resultSplit[0].equals("redeem")) {
                    if (resultSplit.length == 2) {
                        sendCodeRedeemRequest(resultSplit[1]);
                    }else{
                        scannerErrorHandling();
                    }
                } else {
                    scannerErrorHandling();
                }
            }else{
                scannerErrorHandling();
            }

        }
    }

    /**
     * The library keeps the preview paused after a result until resumeCameraPreview is called. On
     * success, cancelling the instance dialog resumes scanning. On failure, scannerErrorHandling
     * resumes it after a delay. Both lambdas return null to fit the callback type.
     */
    private void sendCodeRedeemRequest(String code){
        EventCodeScannerFragment fragment = this;
        MarketController.INSTANCE.redeemEventCode(code, eLoadingType.VIEW,
                () -> {
                    // The instance is looked up locally by the same code once the success callback
                    // fires.
                    Dialog dialog = ContainerEnterInstanceDialogHelper.createDialog(InstanceQueries.get().getInstanceByCode(code).getId());
                    dialog.setOnCancelListener(di -> fragment.mScannerView.resumeCameraPreview(fragment));
                    dialog.show();
                    return null;
                },
                () -> {
                    fragment.scannerErrorHandling();
                    return null;
                });
    }

    private void scannerErrorHandling(){
        ErrorbarController eb = ErrorbarController.getInstance();

        // While an error bar is already showing, further calls change nothing. The resume already
        // scheduled by the first call still runs.
        if (!eb.isShowing()) {
            EventCodeScannerFragment handler = this;

            eb.setType(ErrorbarController.eType.error).setText(
                    Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_invalid))
                    .setView((MeaRegularTextView)mLayout.findViewById(net.caldetra.mea.cfg.R.id.errorText)
                    ).setAutohide(true).show();

            mSearchingLabel.setVisibility(View.GONE);

            // The preview resumes after 2000 ms, so the autohiding error bar is shown before the
            // next scan is accepted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(handler);
                    mSearchingLabel.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }
}
