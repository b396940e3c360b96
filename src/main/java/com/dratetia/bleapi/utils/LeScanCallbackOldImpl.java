/*
 * Receives each legacy LE scan result and passes named devices with their signal strength to an
 * IScanCallback, dropping the scan record.
 */
package com.dratetia.bleapi.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dratetia.bleapi.IScanCallback;

/**
 * Adapts the pre-API 21 BluetoothAdapter.LeScanCallback to IScanCallback for BLEScanHelper.
 */
public class LeScanCallbackOldImpl implements BluetoothAdapter.LeScanCallback {
    private IScanCallback scanCallback;

    /**
     * A null callback is accepted; results are then dropped.
     */
    public LeScanCallbackOldImpl(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // As in LeScanCallbackNewImpl, devices without a name never reach onScan.
        if (scanCallback != null && device != null && device.getName() != null) {
            scanCallback.onScan(device, rssi);
        }
    }
}
