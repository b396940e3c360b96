/*
 * Extends the plain device bean with the scanned BluetoothDevice and an ordering by signal
 * strength.
 */
package etc.obu.service;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by OBUManager's scan: the scanned BluetoothDevice with its name, address and
 * signal strength. Lists sort strongest signal first.
 */
public class Device extends etc.obu.data.Device implements Comparable<Device> {
    private BluetoothDevice device;

    public Device(BluetoothDevice device, String deviceName, String address, int rssi) {
        this.device = device;
        setDeviceName(deviceName);
        setAddress(address);
        setRssi(rssi);
    }

    /**
     * Whether other is the device this entry stands for, compared by address.
     */
    public boolean equals(BluetoothDevice other) {
        // This is an overload, not Object.equals, so collection lookups don't use it; device must
        // be non-null.
        return other != null && device.getAddress().equals(other.getAddress());
    }

    public void updateRssi(int rssi) {
        setRssi(rssi);
    }

    @Override
    public int compareTo(Device other) {
        // The arguments are swapped to sort in descending order, so rssi -40 sorts before -70.
        return Integer.compare(other.getRssi(), getRssi());
    }
}
