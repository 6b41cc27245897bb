/*
 * Hosts the app's main screen and routes each launch into either a regular start or a deep-link
 * navigation. onCreate rebuilds the environment if the shared database is gone, sets up Sentry
 * crash reporting and push registration, then passes the launch intent through onNewIntent.
 * onNewIntent stores a pending query and the push deep-link flag, and onResumeFragments consumes
 * them: it handles "setup", "password" and "change-email" links, then picks regular start or
 * deep-link navigation. onStart/onStop attach the clipboard listener and swap the ticket service
 * and pending notifications, and the activity also relays results to a registered fragment and
 * offers a Bluetooth enable prompt.
 */
package net.caldetra.mea.view.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.joshdholtz.sentry.Sentry;

import java.io.File;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.FCMController;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.TicketController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.TokenController;
import net.caldetra.mea.interfaces.BluetoothNotifier;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlideModule;
import net.caldetra.mea.util.SentryHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import org.json.JSONException;

public class MainActivity extends BasicActivity implements ClipboardManager.OnPrimaryClipChangedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Only read by isDestroyed below API 17; set true in onDestroy and false in onStart.
     */
    private boolean mIsDestroyed;
    private PushController mPushController;
    /**
     * Pending navigation path, filled by onNewIntent and reset to "" at the end of every
     * onResumeFragments.
     */
    private String query = "";
    /**
     * Together with isQuery, picks the navigation in onResumeFragments; neither flag is reset
     * there, so both keep their last values across resumes.
     */
    private boolean isRegularStart = true;
    private boolean isQuery = false;
    /**
     * Holds the result of PushController.onNewIntent for the latest intent; while true,
     * onResumeFragments starts no navigation.
     */
    private boolean mIsDeeplink;
    /**
     * Reset in the constructor and in each onCreate; only setAppUpdatePossibilityAlreadyShown sets
     * it.
     */
    private boolean appUpdatePossibilityAlreadyShown;
    /**
     * While non-null, receives onActivityResult calls and also blocks start navigation in
     * onResumeFragments.
     */
    private Fragment mFragmentForActivityResult;
    private ClipboardManager clipboardManager;

    /**
     * May be null; both dialog buttons check it before reporting the user's choice.
     */
    private BluetoothNotifier bluetoothNotifier;

    public MainActivity() {
        // Created with the activity instance itself, so the push receiver can be registered as
        // soon as onCreate runs.
        mPushController = new PushController(this);
        mIsDestroyed = false;
        this.appUpdatePossibilityAlreadyShown = false;
    }

    public void setAppUpdatePossibilityAlreadyShown() {
        this.appUpdatePossibilityAlreadyShown = true;
    }

    public boolean wasAppUpdatePossibilityAlreadyShown() {
        return appUpdatePossibilityAlreadyShown;
    }

    @Override
    public void onPrimaryClipChanged() {
        // Replaces any new clipboard content with an empty clip whose label, MIME type list and
        // single text item are all empty.
        if (clipboardManager.hasPrimaryClip()) {
            // The listener is removed while the empty clip is set, so that setPrimaryClip does not
            // call this method again in a loop; it is added back right after.
            clipboardManager.removePrimaryClipChangedListener(this);
            ClipData clip = new ClipData("", new String[0], new ClipData.Item(""));
            clipboardManager.setPrimaryClip(clip);
            clipboardManager.addPrimaryClipChangedListener(this);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // When the static database handle or its raw database is null, the environment is rebuilt
        // before super.onCreate so the fragments restored there find a database.
        if (AppSettings.db == null || AppSettings.db.getRawDatabase() == null) {
            new SentryHelper.BreadCrumbBuilder().add("App was garbage collected - Restart with LaunchActivity");
            Controller.getInstance().initEnvironment();
        }

        // Fetched before super.onCreate, so onStart can always register the listener on it.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        this.appUpdatePossibilityAlreadyShown = false;
        super.onCreate(savedInstanceState);


        // init sentry
        Sentry.init(this, new String(Base64.decode("aHR0cHM6Ly82NDMyOGQzMWJjNzU0ZWMzOGQ5YTI3ODc5Y2VhNWYxNTo5NGJmOTUxNzgwYzk0MDFlOTA1NmI3ZDY5ZTdlNjRmMkBzZW50cnkucGxhenoubmV0LzQ=", Base64.DEFAULT)));

        Sentry.usingTlsModification = true;

        // Adds version name, version code, package name and a fixed platform tag to each captured
        // event; if a lookup throws, the event goes out with only the tags added before the
        // failure.
        Sentry.setCaptureListener((sentryEventBuilder) -> {
            try {
                String version = String.valueOf(MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName);
                String versionCode = String.valueOf(MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionCode);
                String packageName = String.valueOf(MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).packageName);
                sentryEventBuilder.getTags().put("version", version);
                sentryEventBuilder.getTags().put("versionCode", versionCode);
                sentryEventBuilder.getTags().put("identifier", packageName);
                sentryEventBuilder.getTags().put("platform", "android");
            } catch (JSONException | PackageManager.NameNotFoundException e) {
            }
            return sentryEventBuilder;
        });



        // Registered for the activity's whole life; onDestroy unregisters it.
        mPushController.registerPushReceiver();

        Log.w(TAG, "ADM: Before MainAcitvity check");
        // Push setup is skipped entirely inside an instance context.
        if (!InstanceController.get().inInstanceContext()) {
            Log.w(TAG, "ADM: After MainAcitvity check");
            // With no stored push token, only the attempt is recorded; with a token, registration
            // runs again through the Play Services check.
            if (GlobalPreferences.getInstance().getUserCurrentPushToken().isEmpty()) {
                GlobalPreferences.getInstance().setUserTriedToRegisterPush(true);
            } else {
                FCMController.INSTANCE.registerWithPlayServicesCheck();
            }
        }

        // The launch intent takes the same path as later intents, so query and mIsDeeplink are set
        // before the first onResumeFragments.
        onNewIntent(getIntent());
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mIsDestroyed = false;
        // The main-started flag stays true from onStart until onDestroy clears it.
        GlobalPreferences.getInstance().setMainStarted(true);

        // Paired with the removal in onStop, so clipboard changes are only handled while the
        // activity is started.
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(this);
        }

        AccessibilityHelper.Companion.isAccessibilityEnabled(this);
    }

    @Override
    protected void onResumeFragments() {
        Log.d(TAG, "onResumeFragments");
        super.onResumeFragments();

        // The ticket service is removed while the screen is in front; onStop creates it again.
        TicketController.getInstance().deleteTicketService();

        clearProductsDistances();

        // The legacy cleanup only runs while no app version is stored.
        if (GlobalPreferences.getInstance().getAppVersion().isEmpty()) {

            {
                Log.d(TAG, "check for old documents on external-path");
                File ExternalStorage = null;
                // Without write permission to external storage, the old folder is left as is.
                int hasWriteExternalStoragePermission = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    ExternalStorage = new File(Environment.getExternalStorageDirectory() + "/MEA//CachedDocuments/");
                    if (ExternalStorage.isDirectory()) {
                        String[] children = ExternalStorage.list();
                        // Each direct child is deleted, then the CachedDocuments folder, then its
                        // MEA parent; File.delete returns false rather than throwing, so a
                        // directory that still holds entries stays in place.
                        for (int i = 0; i < children.length; i++) {
                            new File(ExternalStorage, children[i]).delete();
                        }
                        ExternalStorage.delete();
                        ExternalStorage = new File((Environment.getExternalStorageDirectory() + "/MEA/"));
                        ExternalStorage.delete();
                    }
                }
            }
        }

        // React on deep link
        if (query != null && !query.isEmpty()) {
            String[] list = query.split("/");
            if (list.length == 2) {
                switch (list[0]) {
                    case "setup":
                        // Stores the whole query, e.g. "setup/abc". It leaves isRegularStart
                        // untouched, so a regular start can still follow below.
                        GlobalPreferences.getInstance().setDeeplinkSetup(query);
                        if (UserManager.INSTANCE.isLoggedIn()) {
                            UserManager.INSTANCE.logout();
                        }

                        L.resetLocalization();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        NetworkController.INSTANCE.cancelAllRequests();
                        break;
                    case "password":
                        // isQuery makes the code below pass the full query to deepLinkNavigation.
                        isRegularStart = false;
                        isQuery = true;

                        if (UserManager.INSTANCE.isLoggedIn()) {
                            UserManager.INSTANCE.logout();
                        }

                        L.resetLocalization();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        NetworkController.INSTANCE.cancelAllRequests();
                        break;
                    case "change-email":
                        // With isRegularStart false and isQuery not set here, no navigation runs
                        // below; the error callback of sendTokenMailRequest starts the regular
                        // flow instead.
                        isRegularStart = false;
                        L.resetLocalization();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        NetworkController.INSTANCE.cancelAllRequests();

                        if (UserManager.INSTANCE.isLoggedIn()) {
                            UserManager.INSTANCE.logout();
                        }

                        UserPreferences.INSTANCE.clearUser();

                        // list[1] is the token segment, e.g. "abc" from "change-email/abc".
                        sendTokenMailRequest(list[1]);
                        break;
                }
            }
        }

        // No start navigation while a fragment waits for an activity result or the push controller
        // handled the intent as a deep link.
        if (mFragmentForActivityResult == null && !mIsDeeplink) {
            if (isRegularStart) {
                Log.d(TAG, "regular start");
                // Checking for a shown fragment keeps a plain resume from restarting navigation.
                if (ViewController.getCurrentFragment() == null) {
                    Log.d(TAG, "### execute Regular start ");
                    ViewController.getInstance().regularStart();
                }
            } else if (isQuery) {
                Log.d(TAG, "deeplink start " + query);
                ViewController.getInstance().deepLinkNavigation(query);
            }
        }
        // Clearing the query keeps a later resume from running the same deep link again.
        query = "";
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");

        // Undoes the registration made in onStart.
        clipboardManager.removePrimaryClipChangedListener(this);

        // While the activity is stopped, pending pushes become system notifications and the ticket
        // service is recreated.
        mPushController.generateSystemNotificationsFromPending(getApplicationContext());
        TicketController.getInstance().createTicketService();
        super.onStop();
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1); older devices use the flag
        // kept by onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return mIsDestroyed;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mIsDestroyed = true;

        mPushController.unregisterPushReceiver();
        GlobalPreferences.getInstance().setMainStarted(false);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        Log.e(TAG, "*** On New Intent: " + intent.getAction() + " ***");
        Sentry.addBreadcrumb("AppStart", "onNewIntent " + intent.getAction());

        resetActivityStateIsSaved();

        // Intents that reach an existing instance get the same environment rebuild as onCreate.
        if (AppSettings.db == null || AppSettings.db.getRawDatabase() == null) {
            Controller.getInstance().initEnvironment();
        }

        if (intent.getAction() != null && intent.getAction().equals("MEA-TicketAction") == true) {
            // Builds "<custom_schema>://<current convention>/profile/ticket" and marks it for
            // deep-link navigation instead of a regular start.
            query = Controller.getInstance().getCurrentApplication().getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile/ticket";
            isQuery = true;
            isRegularStart = false;
        } else if (intent.hasExtra("net.caldetra.keyExtra")) {
            // The extra becomes the query and is removed, so the intent stored by setIntent below
            // no longer carries it.
            query = intent.getStringExtra("net.caldetra.keyExtra");
            intent.removeExtra("net.caldetra.keyExtra");
        }

        // The push controller decides whether this intent is a push deep link; onResumeFragments
        // reads the result.
        mIsDeeplink = mPushController.onNewIntent(intent);

        // Later getIntent calls return this intent, not the original launch intent.
        setIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the memory trim level on to the image module.
        MeaGlideModule.onTrimMem(level);
    }

    private void sendTokenMailRequest(String token) {

        MainActivity activity = this;
        // The success callback only shows the toast when the returned address passes validation;
        // both callbacks return null.
        TokenController.INSTANCE.changeMail(token,
                (resp) -> {
                    if (Utils.validateEmail(resp.getMail())) {
                        Toast.makeText(activity, L.get(LKey.USER_LBL_EMAIL_HAS_CHANGED), Toast.LENGTH_LONG).show();
                    }
                    return null;
                },
                (code, exception, result) -> {

                    // On any error the regular flow starts, since the change-email branch blocked
                    // it in onResumeFragments.
                    ViewController.getInstance().regularStart();

                    String result_error = "";
                    // 401 maps to the invalid-token text and 409 to the mail-already-exists text;
                    // any other code shows nothing.
                    switch (code) {
                        case 401:
                            result_error = L.get(LKey.REGISTER_LBL_TOKEN_INVALID);
                            break;
                        case 409:
                            result_error = L.get(LKey.USER_ALERT_MSG_MAIL_ALREADY_EXISTS);
                            break;
                        default:
                            break;
                    }

                    if (!result_error.isEmpty()) {
                        // The message goes through displayTokenMailResult, which waits until a
                        // fragment is shown.
                        activity.displayTokenMailResult(result_error);
                    }


                    return null;
                });

    }

    private void displayTokenMailResult(String result) {
        // Created on the calling thread, so the polling runnable runs on that thread's looper.
        Handler handler = new Handler();
        Runnable waitTillFragmentIsLoadedRunnable = new Runnable() {
            @Override
            public void run() {

                if (ViewController.getCurrentFragment() == null) {
                    // Polls every 100 ms with no upper limit until ViewController reports a
                    // current fragment.
                    handler.postDelayed(this, 100);
                } else {
                    // The toast is posted to the UI thread of whichever activity is current at
                    // that moment.
                    Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ViewController.getCurrentFragment().getContext(), result, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        };

        // The new thread only posts the runnable to the handler; the looper it may prepare is not
        // used by the handler.
        Thread loopThread = new Thread(new Runnable() {
            public void run() {
                if (Looper.myLooper() == null)
                {
                    Looper.prepare();
                }
                handler.post(waitTillFragmentIsLoadedRunnable);
            }
        });
        loopThread.start();
    }

    /**
     * Returns true on BlackBerry without checking. Otherwise any result other than SUCCESS returns
     * false and either shows the resolution dialog with PLAY_SERVICES_RESOLUTION_REQUEST or, if
     * the user cannot resolve it, finishes the activity.
     */
    public boolean checkPlayServices() {
        boolean isBlackBerry = false;
        boolean isGooglePlayServicesAvailable = true;
        if (!AppSettings.isBlackBerryOS) {
            GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
            int code = gaa.isGooglePlayServicesAvailable(this);
            if (code != ConnectionResult.SUCCESS) {
                isGooglePlayServicesAvailable = false;
                if (gaa.isUserResolvableError(code)) {
                    gaa.getErrorDialog(this, code, Const.PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    finish();
                }
            }
        } else {
            isBlackBerry = true;
        }
        Log.d(TAG, "*** FCM: Check Google Play Services Available: " + isGooglePlayServicesAvailable + " | Blackberry Device: " + isBlackBerry + " ***");
        return isGooglePlayServicesAvailable;
    }


    public void setBluetoothNotifier(BluetoothNotifier bluetoothNotifier) {
        this.bluetoothNotifier = bluetoothNotifier;
    }

    /**
     * Returns silently when BLE is missing, beacons are off, permissions are lacking or no adapter
     * exists. It only acts when the adapter is off: it shows the enable dialog and stores false
     * for the Bluetooth notification preference. An adapter that is already on gets no action.
     */
    public void showBluetoothPopup() {
        Log.d(TAG, "showBluetoothPopup");
        GlobalPreferences globalPreferences = GlobalPreferences.getInstance();

        PackageManager pm = getPackageManager();
        if (false == pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.i(TAG, "no  bluetooth le");
            return;
        }
        if (false == globalPreferences.isBeaconEnabled()) {
            Log.i(TAG, "beacon is from disabled");
            return;
        }
        // isBluetoothAvailable guards the isEnabled call below against a device with no Bluetooth
        // adapter.
        if (false == hasBluetoothPermissions() || false == isBluetoothAvailable()) {
            Log.w(TAG, "no permission for bluetooth");
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Log.d(TAG, "bluetoothAdapter.isEnabled() " + bluetoothAdapter.isEnabled());
        if (false == bluetoothAdapter.isEnabled()) {
            showEnableBluetoothDialog();
            globalPreferences.setBluetoothNotification(false);
            return;
        }
    }

    /**
     * The positive button turns Bluetooth on and reports true, the negative button reports false;
     * closing the dialog any other way reports nothing.
     */
    private void showEnableBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
        builder.setPositiveButton(getString(R.string.enable),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // enable() only starts switching the radio on, so the notifier hears true
                        // before the adapter is actually on.
                        bluetoothAdapter.enable();
                        if (bluetoothNotifier != null) {
                            bluetoothNotifier.bluetoothPermission(true);
                        }
                    }
                });
        builder.setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bluetoothNotifier != null) {
                            bluetoothNotifier.bluetoothPermission(false);
                        }
                    }
                });
        builder.setMessage(R.string.bluetoothNotEnabled);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean hasBluetoothPermissions() {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted to this package.
        return getPackageManager().checkPermission(Manifest.permission.BLUETOOTH, getPackageName()) == PackageManager.PERMISSION_GRANTED &&
                getPackageManager().checkPermission(Manifest.permission.BLUETOOTH_ADMIN, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isBluetoothAvailable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Runs on every resume: it loads the products of the current convention, sets each distance to
     * null and writes each one back separately with insertOrReplace.
     */
    private void clearProductsDistances() {
        ProductDao productDao = DatabaseController.getDaoSession().getProductDao();
        List<Product> list = productDao.queryBuilder().
                where(ProductDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                .list();
        for (Product p : list
        ) {
            p.setDistance(null);
            productDao.insertOrReplace(p);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        // The registered fragment is not cleared here, so it keeps getting results and blocking
        // start navigation until setFragmentForCustomActivityResult replaces it.
        if (mFragmentForActivityResult != null) {
            resetActivityStateIsSaved();
            mFragmentForActivityResult.onActivityResult(requestCode, resultCode, data);
        } else {
            //Unexpected result
            if (requestCode == Const.REQUEST_USER_ENCRYPTION_CODE) {
                Log.d(TAG, "onActivityResult - Requested Encryption");
            } else if (requestCode == 69) {
                Log.d(TAG, "onActivityResult -Requested Cal Export");
            }
        }
    }

    /**
     * Passing null makes onActivityResult fall back to logging and lets onResumeFragments navigate
     * again.
     */
    public void setFragmentForCustomActivityResult(Fragment customFragment) {
        this.mFragmentForActivityResult = customFragment;
    }

    public void startNotificationHandler() {
        if (mPushController != null) {
            // In the foreground the push controller's handler takes over; in the background
            // pending pushes become system notifications.
            if (Utils.isInForeground(getApplicationContext())) {
                mPushController.startNotificationHandler();
            } else {
                mPushController.generateSystemNotificationsFromPending(getApplicationContext());
            }
        }
    }
}
