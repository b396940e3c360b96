/*
 * Wraps one GATT connection to a device that exposes either the ffe0 service or the fee7 service.
 * connect stores the gatt returned by the platform, and all connection events go to the callback
 * given to the constructor. After services are discovered, enableTXNotification picks the service,
 * turns on local notification for ffe4 (or fec8) and stores the write characteristic that send and
 * sendWidthNoResponse use. Calls therefore run connect, then service discovery, then
 * enableTXNotification, then the send methods, and end with disconnect and close.
 */
package com.dratetia.bleapi.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.ErrorCodeConstant;
import com.dratetia.bleapi.IConnCallback;

import java.util.UUID;

public class BLEConnHelper {

    /**
     * The plain service and its characteristics; the _WX constants are the fee7 set, used only
     * when ffe0 is absent.
     */
    private static final UUID UUID_RX_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_RX_SERVICE_WX = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_RX_CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_TX_CHAR = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_RX_CHAR_WX = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_TX_CHAR_WX = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    /**
     * Write characteristic shared by every send. It is null until enableTXNotification succeeds,
     * and while it is null each send method fails through the callback.
     */
    private BluetoothGattCharacteristic characteristic;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic indicationCharcteristic;
    private BluetoothGattCallback bluetoothGattCallback;

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * Only stores the callback and the default adapter; nothing connects until connect is called.
     */
    public BLEConnHelper(BluetoothGattCallback callback) {
        bluetoothGattCallback = callback;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void connect(BluetoothDevice device) {
        // autoConnect is false, so the platform tries a direct connection rather than waiting for
        // the device to come into range. The returned gatt replaces the stored one that the
        // two-argument send methods and close use.
        mBluetoothGatt = device.connectGatt(null, false, bluetoothGattCallback);
    }

    /**
     * Returns the platform's result of queuing the write, not of its delivery; the outcome arrives
     * later in the gatt callback's onCharacteristicWrite. The send callback is called only in the
     * null-characteristic case.
     */
    public boolean send(byte[] data,
                        BluetoothGatt mBluetoothGatt,
                        BleSendCallback BleSendCallback) {
        boolean ret = false;
        if (characteristic == null) {
            Log.w("send", "发送数据失败:特征值为null");
            if (BleSendCallback != null) {
                BleSendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_SYSTEM_ERROR, "发送数据失败:特征值为null");
            }
            ret = false;
        } else {
            characteristic.setValue(data);
            ret = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return ret;
    }

    public boolean send(byte[] data, BleSendCallback BleSendCallback) {
        // Uses the gatt from connect. After close, that field is null.
        return send(data, mBluetoothGatt, BleSendCallback);
    }

    public boolean sendWidthNoResponse(byte[] data,
                                       BluetoothGatt mBluetoothGatt,
                                       BleSendCallback BleSendCallback) {
        boolean ret = false;
        if (characteristic == null) {
            Log.w("send", "发送数据失败:特征值为null");
            if (BleSendCallback != null) {
                BleSendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_SYSTEM_ERROR, "发送数据失败:特征值为null");
            }
            ret = false;
        } else {
            characteristic.setValue(data);
            // The write type stays on the shared characteristic object, so later calls to send
            // also write without response.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            ret = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return ret;
    }

    public boolean sendWidthNoResponse(byte[] data, BleSendCallback BleSendCallback) {
        return sendWidthNoResponse(data, mBluetoothGatt, BleSendCallback);
    }

    /**
     * Looks up the service (ffe0 first, then the fallback) and turns on local notification for
     * ffe4 (fec8 on the fallback). Only after that succeeds is ffe1 (fec7) chosen as the write
     * characteristic.
     */
    public boolean enableTXNotification(BluetoothGatt mBluetoothGatt, IConnCallback connCallback) {
        boolean ret = false;
        if (mBluetoothGatt == null) {
            if (connCallback != null) {
                connCallback.onFailed("打开接收回调失败，gatt为null");
            }
            ret = false;
        } else {
            BluetoothGattService RxService;
            // getService returns null until service discovery has finished on this gatt, so
            // calling this earlier ends in the no-service failure.
            if (mBluetoothGatt.getService(UUID_RX_SERVICE) == null) {
                RxService = mBluetoothGatt.getService(UUID_RX_SERVICE_WX);
            } else {
                RxService = mBluetoothGatt.getService(UUID_RX_SERVICE);
            }

            if (RxService == null) {
                if (connCallback != null) {
                    connCallback.onFailed("打开接收回调失败，没有匹配UUID的Service");
                }
                ret = false;
            } else {
                BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UUID_RX_SERVICE.equals(RxService.getUuid()) ? UUID_TX_CHAR : UUID_TX_CHAR_WX);
                // setCharacteristicNotification only enables delivery to the local callback; it
                // does not write the remote descriptor.
                if (mBluetoothGatt.setCharacteristicNotification(TxChar, true) == false) {
                    if (connCallback != null) {
                        connCallback.onFailed("打开接收回调失败，执行nofitication失败");
                    }
                    ret = false;
                } else {
                    // This can be null if the service has no ffe1 (fec7). Later sends then fail with -3.
                    characteristic = RxService.getCharacteristic(UUID_RX_SERVICE.equals(RxService.getUuid()) ? UUID_RX_CHAR : UUID_RX_CHAR_WX);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Does the same lookup as enableTXNotification and also rejects a missing ffe4 (fec8). It never sets
     * the write characteristic, so sending still requires enableTXNotification.
     */
    public boolean enableTXIndication(BluetoothGatt mBluetoothGatt, IConnCallback connCallback) {
        boolean ret = false;
        if (mBluetoothGatt == null) {
            if (connCallback != null) {
                connCallback.onFailed("打开接收回调失败，gatt为null");
            }
            ret = false;
        } else {
            BluetoothGattService RxService;
            if (mBluetoothGatt.getService(UUID_RX_SERVICE) == null) {
                RxService = mBluetoothGatt.getService(UUID_RX_SERVICE_WX);
            } else {
                RxService = mBluetoothGatt.getService(UUID_RX_SERVICE);
            }
            if (RxService == null) {
                if (connCallback != null) {
                    connCallback.onFailed("打开接收回调失败，没有匹配UUID的Service");
                }
                ret = false;
            } else {
                BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UUID_RX_SERVICE.equals(RxService.getUuid()) ? UUID_TX_CHAR : UUID_TX_CHAR_WX);
                if (TxChar == null) {
                    if (connCallback != null) {
                        connCallback.onFailed("打开接收回调失败，没有匹配UUID的特征值");
                    }
                    ret = false;
                } else {
                    if (mBluetoothGatt.setCharacteristicNotification(TxChar, true) == false) {
                        if (connCallback != null) {
                            connCallback.onFailed("打开接收回调失败，执行nofitication失败");
                        }
                        ret = false;
                    } else {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothOpen() {
        // Reads the adapter's state on every call, so it reflects the user switching Bluetooth off
        // after construction.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * The field is kept, so a later close() closes this gatt.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Releases the gatt's resources; a second call finds the field null and does nothing.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Maps a characteristic by UUID: fec8 gives BLE_CHARACTERISTIC_TYPE_WECHAT (3), while ffe4 and
     * every other UUID give BLE_CHARACTERISTIC_TYPE_NOTIFY (1). The indication type is therefore
     * never returned here.
     */
    public int getCharacterType(BluetoothGattCharacteristic characteristic) {
        int flag = BLEConstant.BLE_CHARACTERISTIC_TYPE_NOTIFY;
        if (!characteristic.getUuid().equals(UUID_TX_CHAR)) {
            if (characteristic.getUuid().equals(UUID_TX_CHAR_WX)) {
                flag = BLEConstant.BLE_CHARACTERISTIC_TYPE_WECHAT;
            }
        }
        return flag;
    }

}
