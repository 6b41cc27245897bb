/*
 * Watches Bluetooth LE advertisements for iBeacon frames and matches each to one of the loaded
 * regions. Sightings arrive on the scan callback and go through onBeaconSeen, which stamps the
 * region in mLastSeen, writes a product distance and raises ENTER on the first sighting. A
 * self-reposting main-thread check (mLeaveCheck) raises LEAVE for regions whose stamp has grown
 * stale. Both paths end in onRegionEvent, which shows the hints for that direction and may post a
 * tracking call. init must succeed before any sighting arrives; disable stops the scan and the
 * check, clears distances and empties mLastSeen, so init can start over.
 */
package net.caldetra.mea.controll;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.BeaconQueries;
import net.caldetra.mea.database.customQueries.ProductQueries;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.refac.StatusResponse;
import net.caldetra.mea.model.refac.beacon.BeaconTracking;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.network.core.PCall;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

/**
 * Monitors the convention's iBeacon regions (BeaconQueries) with the Bluetooth LE scanner. A
 * region is entered when one of its beacons is seen and left when none has been seen for a while.
 * On entering or leaving, the region's context hints for that direction are shown (in-app while
 * the app is in front, else as system notifications) and, for trackable regions, the event is
 * sent to the server. Every sighting also updates the distance of the products placed at the
 * region.
 */
public class BeaconController {

    private static final String TAG = "BeaconController";

    /**
     * Apple's company id, which iBeacon advertisements carry in their manufacturer data.
     */
    private static final int IBEACON_MANUFACTURER_ID = 0x004C;

    /**
     * A region counts as left when none of its beacons was seen for this long (ms).
     */
    private static final long LEAVE_TIMEOUT = 30000L;
    /**
     * How often the leave check runs, in ms. With the 30 s timeout, a region is reported left
     * roughly 30 to 40 s after its last sighting, depending on when the check falls.
     */
    private static final long LEAVE_CHECK_INTERVAL = 10000L;

    private final Context mContext;
    /**
     * Runs the leave check on the main thread, whatever thread delivers the scan results.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Regions that findRegion matches in list order; init and reloadBootstraps replace the whole
     * list.
     */
    private List<BeaconRegion> mRegions = new ArrayList<>();
    /**
     * Region id to the time in ms it was last seen. A key means the region is inside: with no key
     * the next sighting is an ENTER, and removing the key is what a LEAVE does.
     */
    private final Map<Long, Long> mLastSeen = new HashMap<>();
    private BluetoothLeScanner mScanner;
    private boolean mInitialized = false;

    /**
     * Single and batched results take the same path; a failed scan is only logged and leaves the
     * controller marked initialized.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onBeaconSeen(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onBeaconSeen(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "beacon scan failed: " + errorCode);
        }
    };

    /**
     * Reschedules itself after each run, so it keeps running until disable removes it from the
     * handler.
     */
    private final Runnable mLeaveCheck = new Runnable() {
        @Override
        public void run() {
            checkLeftRegions();
            mHandler.postDelayed(this, LEAVE_CHECK_INTERVAL);
        }
    };

    public BeaconController(Context context) {
        // Prefers the application context, so this controller, which lives as long as the app,
        // keeps no activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Loads the regions and starts scanning. Stays uninitialized when Bluetooth is missing or off,
     * when there are no regions, or when scanning is not permitted.
     */
    public synchronized void init() {
        // Repeated calls do nothing once scanning runs; each failed check below leaves
        // mInitialized false, so a later call retries from the start.
        if (mInitialized) {
            return;
        }

        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            Log.i(TAG, "bluetooth not available");
            return;
        }

        // Loaded before the scanner is fetched; an empty list means no scan is started at all.
        mRegions = BeaconQueries.getInstance().getAllRegions();
        if (mRegions.isEmpty()) {
            Log.i(TAG, "no beacon regions");
            return;
        }

        mScanner = adapter.getBluetoothLeScanner();
        if (mScanner == null) {
            return;
        }

        // startScan can throw when the app lacks the Bluetooth scan permission; the scanner
        // reference is dropped so that disable does not stop a scan that never began.
        try {
            mScanner.startScan(mScanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to scan for beacons");
            mScanner = null;
            return;
        }

        // The leave check is scheduled only after the scan has really started.
        mInitialized = true;
        mHandler.postDelayed(mLeaveCheck, LEAVE_CHECK_INTERVAL);
        Log.d(TAG, "monitoring " + mRegions.size() + " beacon regions");
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Reloads the regions after the convention data changed; regions that no longer exist are
     * forgotten.
     */
    public synchronized void reloadBootstraps() {
        // Regions no longer in the list are removed from mLastSeen with no LEAVE event and no
        // distance reset; regions still present keep their inside state, so they raise no second
        // ENTER.
        mRegions = BeaconQueries.getInstance().getAllRegions();
        List<Long> known = new ArrayList<>();
        for (BeaconRegion region : mRegions) {
            known.add(region.getId());
        }
        mLastSeen.keySet().retainAll(known);
        Log.d(TAG, "reloaded " + mRegions.size() + " beacon regions");
    }

    /**
     * Stops scanning; the product distances measured so far are cleared.
     */
    public synchronized void disable() {
        // Removes the pending leave check, which would otherwise keep reposting itself.
        mHandler.removeCallbacks(mLeaveCheck);
        if (mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "stopping the beacon scan failed: " + e.getMessage());
            }
            mScanner = null;
        }
        // Distances are cleared only for regions that are currently inside; disable raises no
        // LEAVE events.
        for (Long regionId : mLastSeen.keySet()) {
            ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(regionId, null);
        }
        mLastSeen.clear();
        // Lets init start a new scan later on this same instance.
        mInitialized = false;
    }

    // ------------------------------------------------------------------
    // sightings
    // ------------------------------------------------------------------

    private synchronized void onBeaconSeen(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        // Null when the advertisement has no manufacturer block for that company id.
        byte[] data = record.getManufacturerSpecificData(IBEACON_MANUFACTURER_ID);
        // iBeacon payload: 0x02 0x15, 16 bytes uuid, 2 bytes major, 2 bytes minor, 1 byte tx power
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }

        String uuid = toUuid(data);
        // Major and minor are big-endian; the & 0xff stops sign extension, e.g. bytes 0x81 0x00
        // give 33024 rather than a negative number.
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        // Kept signed: the calibrated power at 1 m is a negative dBm value, e.g. byte 0xC5 reads
        // as -59.
        int txPower = data[22];

        BeaconRegion region = findRegion(uuid, major, minor);
        if (region == null) {
            return;
        }

        // Only the first sighting after entry counts as ENTER, and again only after a LEAVE or
        // disable has removed the key; later sightings just refresh the timestamp.
        boolean entered = !mLastSeen.containsKey(region.getId());
        mLastSeen.put(region.getId(), System.currentTimeMillis());

        // Each sighting overwrites the distance of the products at the region with the newest
        // estimate.
        ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(region.getId(), distance(txPower, result.getRssi()));

        if (entered) {
            onRegionEvent(region, BeaconTracking.Type.ENTER);
        }
    }

    /**
     * Returns the first region whose uuid matches without regard to case; a null major or minor on
     * the region matches any value, so a uuid-only region catches every beacon of that uuid unless
     * a more specific region comes before it in the list.
     */
    private BeaconRegion findRegion(String uuid, int major, int minor) {
        for (BeaconRegion region : mRegions) {
            if (region.getUuid() != null && region.getUuid().equalsIgnoreCase(uuid)
                    && (region.getMajor() == null || region.getMajor() == major)
                    && (region.getMinor() == null || region.getMinor() == minor)) {
                return region;
            }
        }
        return null;
    }

    private static String toUuid(byte[] data) {
        StringBuilder hex = new StringBuilder();
        // Bytes 2 to 17 become 32 lowercase hex digits.
        for (int i = 2; i < 18; i++) {
            hex.append(String.format(Locale.US, "%02x", data[i] & 0xff));
        }
        // Dashes go in from the highest index down, so each insertion does not shift the later
        // positions; this gives the 8-4-4-4-12 form, e.g. 0123456789abcdef… becomes
        // 01234567-89ab-cdef-….
        hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
        return hex.toString();
    }

    /**
     * Estimated distance in metres from the calibrated power at one metre and the received
     * strength (log-distance path loss, exponent 2).
     */
    private static float distance(int txPower, int rssi) {
        // Example: txPower -59 and rssi -69 give 10^(10/20) ≈ 3.16 m; an rssi equal to txPower
        // gives 1 m, and a signal stronger than txPower gives less than 1 m.
        return (float) Math.pow(10d, (txPower - rssi) / 20d);
    }

    private synchronized void checkLeftRegions() {
        long now = System.currentTimeMillis();
        // Iterates over a copy of the list; a region with no stamp is outside and is skipped.
        for (BeaconRegion region : new ArrayList<>(mRegions)) {
            Long lastSeen = mLastSeen.get(region.getId());
            // True only when more than 30 s have passed since the last sighting.
            if (lastSeen != null && now - lastSeen > LEAVE_TIMEOUT) {
                mLastSeen.remove(region.getId());
                // The distance is cleared before the LEAVE hints are shown.
                ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(region.getId(), null);
                onRegionEvent(region, BeaconTracking.Type.LEAVE);
            }
        }
    }

    // ------------------------------------------------------------------
    // region events
    // ------------------------------------------------------------------

    private void onRegionEvent(BeaconRegion region, BeaconTracking.Type type) {
        Log.d(TAG, "region " + region.getId() + " " + type);
        // May be null; hints still show, but tracking is skipped and the system notification gets
        // -1 as its convention id.
        Long conventionId = region.getConvention_id();

        // Runs for ENTER from the scan callback and for LEAVE from the main-thread check, in both
        // cases while the caller holds the controller's lock.
        for (ContextHint hint : BeaconQueries.getInstance().getRegionContextHints(region.getId(), type)) {
            // Each hint's access time is stored, even when showHint then skips the hint for having
            // no teaser.
            hint.setLast_access_ts(System.currentTimeMillis());
            DatabaseController.getDaoSession().getContextHintDao().update(hint);
            showHint(hint, type, conventionId);
        }

        // A null trackable flag counts as not trackable; the call sends only the region uuid and
        // the direction, not major or minor.
        if (Boolean.TRUE.equals(region.getTrackable()) && UserManager.INSTANCE.isLoggedIn() && conventionId != null) {
            PCall<StatusResponse> call = new PCall<>(NetworkController.INSTANCE.getApi()
                    .trackBeacon(new BeaconTracking(region.getUuid(), type), String.valueOf(conventionId)));
            call.setLoadingType(eLoadingType.NONE);
            call.enqueue(false);
        }
    }

    private void showHint(ContextHint hint, BeaconTracking.Type type, Long conventionId) {
        // A hint without teaser text produces no notification of either kind.
        if (!Utils.hasContent(hint.getTeaser())) {
            return;
        }

        // In front and unlocked, the hint is queued as an in-app notification, with a timestamp in
        // seconds and the hint target as its link. Otherwise it becomes a system notification only
        // if the user allowed push, and is dropped if not.
        if (Utils.isInForeground(mContext) && !Utils.isScreenLocked(mContext)) {
            Notifications notification = new Notifications();
            notification.setType(NotificationConst.eNotificationType.BEACON.name());
            notification.setMessage(hint.getTeaser());
            notification.setLink(hint.getTarget());
            notification.setUnix_ts(System.currentTimeMillis() / 1000L);
            notification.setConvention_id(conventionId);
            PushController.addToPending(notification, false, false);
        } else if (GlobalPreferences.getInstance().getUserEnabledPush()) {
            MeaSystemNotificationManager.displayBeaconNotification(String.valueOf(hint.getId()),
                    conventionId == null ? -1L : conventionId, hint.getId(), type, hint.getTeaser(), mContext);
        }
    }
}
