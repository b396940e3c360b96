/*
 * Wraps a scanned BluetoothDevice with its RSSI and derives a name, an address, a short id and an
 * estimated distance from them.
 */
package com.altator.development.artcblesdk.model;

import android.bluetooth.BluetoothDevice;

public class ArtcBleDevice {
    private BluetoothDevice bluetoothDevice = null;
    private int RSSI = 0;
    private float distance = 0;
    private static final double A_Value = 70.0;
    private static final double n_Value = 2.5;

    public ArtcBleDevice(BluetoothDevice device, int rssi) {
        bluetoothDevice = device;
        RSSI = rssi;
    }

    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }
    public int getRSSI() {
        return RSSI;
    }
    /**
     * Log-distance estimate 10^((|RSSI| - 70) / 25): an RSSI of -70 gives 1 and -95 gives 10.
     */
    public double getDistance() {
        int iRssi = Math.abs(RSSI);
        double power = (iRssi - A_Value) / (10 * n_Value);
        return Math.pow(10, power);
    }
    public String getBleName() {
        return bluetoothDevice.getName();
    }
    public String getBleMac() {
        return bluetoothDevice.getAddress();
    }
    public String getBleId() {
        // Last four characters of the device name; throws if the name is null or shorter than four
        // characters.
        return bluetoothDevice.getName().substring(bluetoothDevice.getName().length()-4);
    }
}
