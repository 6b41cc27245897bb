package net.caldetra.mea;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.network.HttpErrorHandlerImpl;
import net.caldetra.mea.network.NetworkListenerImpl;
import net.caldetra.mea.network.SessionRecoveryImpl;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;

/**
 * The application. It sets up the controller and the app environment (database, keys, login,
 * localization) when the process starts, and owns the beacon controller and the receiver that
 * follows the Bluetooth state.
 */
public class Main extends Application {

    private static final String TAG = "Main";

    /**
     * The application context, set in onCreate.
     */
    public static Context context;

    private BeaconController mBeaconController;
    private BroadcastReceiver mBluetoothReceiver;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        TypeFaces.INSTANCE.initialize(this);

        Controller.getInstance().initialize(this);
        NetworkController.INSTANCE.setHttpErrorListener(HttpErrorHandlerImpl.INSTANCE);
        NetworkController.INSTANCE.setNetworkListener(NetworkListenerImpl.INSTANCE);
        NetworkController.INSTANCE.setSessionRecoveryListener(SessionRecoveryImpl.INSTANCE);
        SessionRecoveryImpl.INSTANCE.setSessionRecoveryCallback(NetworkController.INSTANCE.getSessionRecoveryCallback());
        boolean ready = Controller.getInstance().initEnvironment();
        Log.d(TAG, "*** environment ready: " + ready + " ***");
    }

    /**
     * Starts beacon monitoring when beacons are enabled for the convention and the device has
     * Bluetooth LE. An already running controller only reloads its regions.
     */
    public void initBeaconController() {
        if (!GlobalPreferences.getInstance().isBeaconEnabled()
                || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.i(TAG, "beacons disabled or no bluetooth le");
            return;
        }

        if (mBeaconController == null) {
            mBeaconController = new BeaconController(this);
        }

        if (mBeaconController.isInitialized()) {
            mBeaconController.reloadBootstraps();
        } else {
            mBeaconController.init();
        }
    }

    /**
     * Registers once a receiver that starts the beacon controller when Bluetooth is switched on and
     * stops it when Bluetooth is switched off.
     */
    public void initBluetoothReceiver() {
        if (mBluetoothReceiver != null) {
            return;
        }

        mBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    initBeaconController();
                } else if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (mBeaconController != null) {
                        mBeaconController.disable();
                    }
                }
            }
        };

        registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public BeaconController getBeaconController() {
        return mBeaconController;
    }

    public boolean isBeaconControllerInit() {
        return mBeaconController != null && mBeaconController.isInitialized();
    }

    /**
     * Drops the current controller and starts a new one, so regions and scanner are set up from
     * scratch.
     */
    public void reInitBeaconController() {
        releaseBeaconController();
        initBeaconController();
    }

    /**
     * Stops beacon monitoring and forgets the controller.
     */
    public void releaseBeaconController() {
        if (mBeaconController != null) {
            mBeaconController.disable();
            mBeaconController = null;
        }
    }
}
