/*
 * Wraps the default BluetoothAdapter to turn it on and to start and stop the older callback-based
 * LE scan.
 */
package com.elterio.util;

import android.bluetooth.BluetoothAdapter;

/**
 * The default Bluetooth adapter: switching it on and legacy LE scans.
 */
public class BluetoothHelper {

    /**
     * Turns the adapter on when it is off.
     */
    public static void enable() {
        // getDefaultAdapter returns null on a device without Bluetooth, so this throws there.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            // enable() only starts switching the adapter on; it may not be on yet when this
            // returns.
            adapter.enable();
        }
    }

    public static void startLeScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter.getDefaultAdapter().startLeScan(callback);
    }

    /**
     * Stops the scan started with the same callback.
     */
    public static void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(callback);
    }
}
