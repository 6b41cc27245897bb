/*
 * Shows a yes/no modal about beacon positioning. "No" closes it at once. "Yes" either asks the
 * activity to switch Bluetooth on, registering this fragment for the answer in
 * bluetoothPermission, or goes straight to bluetoothPermission. A granted answer there turns on
 * the beacon preference and the beacon controller, and the modal closes either way. onDismiss
 * unregisters the fragment from the activity and tells the listener given to the constructor.
 */
package net.caldetra.mea.view.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BluetoothNotifier;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Modal that offers beacon positioning. Agreeing switches Bluetooth on where needed (through the
 * activity's Bluetooth dialog) and starts the beacon controller; either way the modal closes and
 * the given dismiss listener is told.
 */
public class PositioningFragment extends MeaFragment implements BluetoothNotifier {

    /**
     * Told after the modal closes; null when the empty constructor was used, as on recreation by
     * the system.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    public PositioningFragment() {
    }

    public PositioningFragment(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.positioning_fragment, container, false);
        layout.setBackgroundColor(mColors.getLighterBackgroundColor());

        MeaRegularTextView title = layout.findViewById(R.id.positioningTitle);
        title.setText(L.get(LKey.SETTINGS_LBL_IBEACON));
        title.setTextColor(mColors.getFontColor());

        MeaRegularTextView description = layout.findViewById(R.id.positioningDesc);
        description.setText(L.get(LKey.SETTINGS_LBL_IBEACON_DESC));
        description.setTextColor(mColors.getFontColor());

        MeaRegularTextView cancel = layout.findViewById(R.id.positioningCancelButton);
        cancel.setText(L.get(LKey.GENERAL_LBL_NO));
        cancel.setTextColor(mColors.getCorporateLinkColor());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        MeaRegularTextView enable = layout.findViewById(R.id.positioningEnableButton);
        enable.setText(L.get(LKey.GENERAL_LBL_YES));
        enable.setBackgroundColor(mColors.getCorporateLinkColor());
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: no adapter (the device has no Bluetooth) counts as refused, an
                // enabled adapter counts as granted, and a disabled one makes the activity ask the
                // user.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && !adapter.isEnabled()) {
                    // The activity asks to switch Bluetooth on and answers in bluetoothPermission.
                    mActivity.setBluetoothNotifier(PositioningFragment.this);
                    mActivity.showBluetoothPopup();
                } else {
                    bluetoothPermission(adapter != null);
                }
            }
        });

        return layout;
    }

    @Override
    public void bluetoothPermission(boolean granted) {
        // The preference is saved before the application's beacon controller is initialised.
        if (granted) {
            mGlobalPreferences.setBluetoothNotification(true);
            ((Main) mController.getCurrentApplication()).initBeaconController();
        }
        // The answer from the activity may come when the fragment is no longer added; dismissing
        // is then skipped.
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Cleared on every dismiss, whatever closed the modal, so the activity no longer reports
        // to it.
        mActivity.setBluetoothNotifier(null);
        super.onDismiss(dialogInterface);
        if (mOnDismissListener != null) {
            // Called after the base dismissal has run.
            mOnDismissListener.onDismiss(dialogInterface);
        }
    }
}
