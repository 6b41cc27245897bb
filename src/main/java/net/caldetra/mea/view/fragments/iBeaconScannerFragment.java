/*
 * Scans for iBeacons over Bluetooth LE while the search is active and turns each sighting into a
 * possible check-in. The scan callback hands every result to onBeaconSeen, which reads UUID,
 * major, minor and an estimated distance from the advertisement. checkIn then matches these
 * against the current convention's beacon regions and marks matching, not yet visited locations as
 * visited. Starting and stopping go through activateBeaconSearch and deactivateBeaconSearch, which
 * share mSearchActive and mScanner; onStop always stops the scan.
 */
package net.caldetra.mea.view.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.VisitController;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Beacon tab of the scanner: while active it scans for iBeacons over Bluetooth LE. A beacon of a
 * configured region that is within the threshold distance of a location checks the user in there,
 * the same way as scanning the location's QR code, and shows the location's popup text.
 */
public class iBeaconScannerFragment extends MeaFragment {

    private static final String TAG = "iBeaconScannerFragment";
    private static final int APPLE_COMPANY_ID = 0x004C;

    private static String mName;

    private View mLayout;
    private BluetoothLeScanner mScanner;
    private boolean mSearchActive = false;

    /**
     * Scan results may arrive one at a time or batched; both paths feed onBeaconSeen so every
     * result is handled the same way.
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
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.ibeacon_scanner_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ImageView) mLayout.findViewById(R.id.beaconIcon)).setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        // Resets the label to the searching text on each start, replacing any Bluetooth error
        // shown earlier.
        MeaRegularTextView label = mLayout.findViewById(R.id.beaconSearchingLabel);
        label.setTextColor(mColors.getFontColor());
        label.setText(L.get(LKey.SCANNER_LBL_SEARCHING));
        ((MeaRegularTextView) mLayout.findViewById(R.id.beaconLocationText)).setTextColor(mColors.getFontColor());
    }

    @Override
    public void onStop() {
        deactivateBeaconSearch();
        super.onStop();
    }

    public void activateBeaconSearch() {
        // Guards against starting a second scan with the same callback while one is running.
        if (mSearchActive) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The label is null when called before the view exists; the scan still starts, only the
        // text updates are skipped.
        MeaRegularTextView label = mLayout != null ? (MeaRegularTextView) mLayout.findViewById(R.id.beaconSearchingLabel) : null;
        // Without an adapter, with Bluetooth off, or without an LE scanner, only the message is
        // shown and mSearchActive stays false.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            if (label != null) {
                label.setText(R.string.bluetoothNotEnabled);
            }
            return;
        }
        try {
            mScanner = adapter.getBluetoothLeScanner();
            mScanner.startScan(mScanCallback);
            // Set only after startScan returns, so a SecurityException leaves the search inactive
            // and a later call may retry.
            mSearchActive = true;
            if (label != null) {
                label.setText(L.get(LKey.SCANNER_LBL_SEARCHING));
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to scan for beacons");
            if (label != null) {
                label.setText(R.string.bluetoothNotEnabled);
            }
        }
    }

    public void deactivateBeaconSearch() {
        // Stops only a scan that this fragment started; the flag is cleared either way so the next
        // activate can start afresh.
        if (mSearchActive && mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.e(TAG, "beacon scan could not be stopped");
            }
        }
        mSearchActive = false;
    }

    /**
     * iBeacon advertisement (Apple manufacturer data): 0x02 0x15, 16 bytes UUID, 2 bytes major,
     * 2 bytes minor, 1 byte signed transmit power at one metre.
     */
    private void onBeaconSeen(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record != null ? record.getManufacturerSpecificData(APPLE_COMPANY_ID) : null;
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        StringBuilder uuid = new StringBuilder();
        // The 16 UUID bytes become lowercase hex with dashes after the 4th, 6th, 8th and 10th
        // byte, giving the 8-4-4-4-12 form; region UUIDs are compared case-insensitively for this
        // reason.
        for (int i = 2; i < 18; i++) {
            uuid.append(String.format(Locale.US, "%02x", data[i]));
            if (i == 5 || i == 7 || i == 9 || i == 11) {
                uuid.append('-');
            }
        }
        // Big-endian, masked with 0xff so a byte such as 0x80 counts as 128, not -128; bytes 0x01
        // 0x02 give 258.
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        // The signed transmit power minus the received RSSI, over 20, as a power of ten: a power
        // of -59 and an RSSI of -79 give 10^1 = 10 metres.
        double distance = Math.pow(10d, (data[22] - result.getRssi()) / 20d);
        checkIn(uuid.toString(), major, minor, distance);
    }

    private void checkIn(String uuid, int major, int minor, double distance) {
        String conventionId = mGlobalPreferences.getCurrentConventionString();
        List<BeaconRegion> regions = DatabaseController.getDaoSession().getBeaconRegionDao().queryBuilder()
                .where(BeaconRegionDao.Properties.Convention_id.eq(conventionId)).list();
        for (BeaconRegion region : regions) {
            // A region with a null major or minor accepts any value there; a null region UUID
            // never matches.
            boolean matches = region.getUuid() != null && region.getUuid().equalsIgnoreCase(uuid)
                    && (region.getMajor() == null || region.getMajor() == major)
                    && (region.getMinor() == null || region.getMinor() == minor);
            if (!matches) {
                continue;
            }
            LocationsDao locationsDao = DatabaseController.getDaoSession().getLocationsDao();
            // Only locations without a visit timestamp are returned, so once a location is checked
            // in, later sightings of the same beacon leave it alone.
            List<Locations> locations = locationsDao.queryBuilder().where(
                    LocationsDao.Properties.Region_id.eq(String.valueOf(region.getId())),
                    LocationsDao.Properties.Convention_id.eq(conventionId),
                    LocationsDao.Properties.Visited_ts.isNull()).list();
            for (final Locations location : locations) {
                // a threshold of 0 counts every distance at which the beacon is received
                Double threshold = location.getBeacon_threshold();
                if (threshold != null && threshold > 0 && distance > threshold) {
                    continue;
                }
                // Seconds since the epoch; setting it together with needSync and storing it
                // removes the location from the query above.
                location.setVisited_ts(System.currentTimeMillis() / 1000);
                location.setNeedSync(true);
                locationsDao.update(location);
                VisitController.INSTANCE.sendLocationVisit(conventionId, s -> null, code -> null);
                // Posted to the UI thread because showLocation changes views.
                Utils.runInUiThread(() -> showLocation(location));
            }
        }
    }

    private void showLocation(final Locations location) {
        if (mLayout == null) {
            return;
        }
        MeaRegularTextView text = mLayout.findViewById(R.id.beaconLocationText);
        // The popup text is preferred; a location without one shows its name.
        text.setText(Utils.prepareContent(Utils.hasContent(location.getPopup()) ? location.getPopup() : location.getName()));
        text.setVisibility(View.VISIBLE);
        if (Utils.hasContent(location.getLink_target())) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.deepLinkNavigation(location.getLink_target());
                }
            });
        } else {
            // Cleared so a location without a link does not keep the link of one shown before.
            text.setOnClickListener(null);
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
