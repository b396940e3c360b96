/*
 * Keeps a second, separate set of static Bluetooth handles, all null until other code assigns
 * them.
 */
package aldaria.etc.obu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;

public class bleCommonVariable {
    public static BluetoothGatt mBluetoothGatt = null;
    public static BluetoothManager mBluetoothManager = null;
    public static BluetoothAdapter mBluetoothAdapter = null;
    public static  String mBluetoothDeviceAddress = null;
    public static BluetoothDevice mDevice=null;

    /**
     * This field is separate from mBluetoothAdapter, so assigning one does not set the other.
     */
    public static BluetoothAdapter mBtAdapter = null;
}
