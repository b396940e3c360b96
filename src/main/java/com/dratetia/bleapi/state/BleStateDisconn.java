/*
 * Handles connecting from the disconnected state. connect stores the caller's callback and starts
 * a GATT connection. STATE_CONNECTED triggers service discovery, and a successful discovery
 * enables the TX notification and switches to version checking with the same callback. Every
 * failure along the way is reported through that callback. The callback is kept in a field between
 * these asynchronous steps.
 */
package com.dratetia.bleapi.state;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.dratetia.bleapi.IConnCallback;
import com.dratetia.bleapi.utils.BLEConnHelper;

public class BleStateDisconn extends BleAstractState {

    /**
     * Blocks a second connect while one is pending. It is cleared on entry, on any non-connected
     * state change (which fails the pending connect) and when service discovery finishes.
     */
    private boolean isConnecting = false;
    /**
     * The callback of the latest connect. It is reused for discovery and notification failures and
     * passed to the version-check state as its run argument.
     */
    private IConnCallback connCallback;

    public BleStateDisconn(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    @Override
    public String stateName() {
        return "蓝牙未连接";
    }

    @Override
    public void run(Object object) {
        isConnecting = false;
    }


    @Override
    public boolean connect(BluetoothDevice device, IConnCallback connCallback) {
        boolean isSuccess = false;
        if (isConnecting) {
            connCallback.onFailed("连接蓝牙设备失败：正在连接中");
        } else {
            // Clears this instance's closing flag at the start of each new connect attempt.
            mIsClosing = false;
            Log.i("connect", "连接蓝牙:"+device.getName());
            this.connCallback = connCallback;
            // The result of the connect arrives asynchronously in onConnectionStateChange.
            bleConnHelper.connect(device);
            isConnecting = true;
            isSuccess = true;
        }

        return isSuccess;
    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("connect", "蓝牙连接成功");
            // The discovery result arrives in onServicesDiscovered. isConnecting stays set until
            // then.
            gatt.discoverServices();

        } else if (isConnecting) {
            // The connect failed, or the link dropped before the services were discovered.
            isConnecting = false;
            if (connCallback != null) {
                connCallback.onFailed("连接蓝牙设备失败：status=" + status);
            }
        }

    }


    /**
     * 发现新的服务后调用
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Service discovery is useless without the TX notification, so a failure to enable it
            // ends the attempt.
            boolean isNotifyTure = bleConnHelper.enableTXNotification(gatt,connCallback);
            if (isNotifyTure) {
                // The connect callback becomes the version-check state's run argument, which that
                // state later hands to the ready state.
                this.bleStateMachine.switchState(BLE_STATE_TYPE_CHECK_VERSION_SEND, connCallback);
                isConnecting = false;
            } else {
                isConnecting = false;
                // Drops the half-open link and re-enters the disconnected state before reporting
                // the failure.
                bleConnHelper.disconnect();
                this.bleStateMachine.switchState(BLE_STATE_TYPE_DISCONN);
                if (connCallback != null) {
                    connCallback.onFailed("打开接收特征值失败");
                }
            }
        } else {
            // A failed discovery is reported but the link is not torn down here.
            isConnecting = false;
            if(connCallback!=null) {
                connCallback.onFailed("discoverServices返回信息错误: status="+status);
            }
        }
    }

}
