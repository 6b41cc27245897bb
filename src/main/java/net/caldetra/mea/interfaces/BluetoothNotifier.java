package net.caldetra.mea.interfaces;

/**
 * Told whether the user agreed to switch Bluetooth on.
 */
public interface BluetoothNotifier {

    void bluetoothPermission(boolean granted);
}
