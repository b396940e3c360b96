/*
 * Keeps one instance of every state in an array indexed by the state-type constants, all built
 * around one shared BLEConnHelper whose GATT callback is given this machine, and tracks which
 * index is current. switchState logs the move, makes the target current and then calls its run()
 * with the supplied data, while setState only changes the index. The initial state is DISCONN or
 * CLOSED, depending on whether Bluetooth is open. The machine also holds the connection listener
 * and the global receiver that the states read back through it.
 */
package com.dratetia.bleapi.state;

import android.util.Log;

import com.dratetia.bleapi.IConnListener;
import com.dratetia.bleapi.IReceiver;
import com.dratetia.bleapi.service.BluetoothGattCallbackImpl;
import com.dratetia.bleapi.utils.BLEConnHelper;

/**
 * 5种状态：
 * 1. 蓝牙未打开的状态（bluetooth adapter close）
 * 2. 未连接设备状态（bluetooth adapter open，但未连接设备）
 * 3. 设备空闲状态（已经连接设备，等待新的发送请求）
 * 4. 数据发送状态（已经开始发送）
 * 5. 版本检测状态（已经开始检测版本）
 *
 *
 * 蓝牙未打开状态 -- 用户打开手机蓝牙, ok ---> 未连接设备状态 -- 用户自动或者手动连接设备，ok ---> 设备空闲状态 -- 添加数据发送请求，ok ---> 数据发送状态-- 点击获取版本, ok ---> 版本检测状态
 * 蓝牙未打开状态 <--> 用户关闭手机蓝牙
 */

public class BleStateMachine implements IBleStateMachine {
    /**
     * Slots are indexed by state constant and sized by BLE_STATE_TYPE_LAST; any slot the
     * constructor does not fill stays null.
     */
    private IBleState[] arrBleState = new IBleState[IBleState.BLE_STATE_TYPE_LAST];
    private int mCurrentState = IBleState.BLE_STATE_TYPE_CLOSED;
    private IConnListener connListener = null;
    private BLEConnHelper bleConnHelper;
    private IReceiver gloableReceiver;


    public BleStateMachine() {
        bleConnHelper = new BLEConnHelper(new BluetoothGattCallbackImpl(this));
        arrBleState[IBleState.BLE_STATE_TYPE_CLOSED] = new BleStateClosed(this, bleConnHelper);
        arrBleState[IBleState.BLE_STATE_TYPE_DISCONN] = new BleStateDisconn(this, bleConnHelper);
        arrBleState[IBleState.BLE_STATE_TYPE_READY] = new BleStateReady(this, bleConnHelper);
        arrBleState[IBleState.BLE_STATE_TYPE_OLD_NO_REPLY_SEND] = new BleStateNoReplySend(this, bleConnHelper);
        arrBleState[IBleState.BLE_STATE_TYPE_OLD_HAS_REPLY_SEND] = new BleStateHasReplySend(this, bleConnHelper);
        arrBleState[IBleState.BLE_STATE_TYPE_INDICATION_SEND] = new BleStateIndicationSend(this, bleConnHelper);
        arrBleState[IBleState.BLE_STATE_TYPE_NOTIFICATION_SEND] = new BleStateNotificationSend(this, bleConnHelper);
        arrBleState[IBleState.BLE_STATE_TYPE_CHECK_VERSION_SEND] = new BleStateCheckVersion(this, bleConnHelper);
        // Only the index is set here; no state's run() is called during construction.
        if (bleConnHelper.isBluetoothOpen()) {
            mCurrentState = IBleState.BLE_STATE_TYPE_DISCONN;
        } else {
            mCurrentState = IBleState.BLE_STATE_TYPE_CLOSED;
        }
    }

    @Override
    public void switchState(int state, Object data) {
        // The old state's name is read before mCurrentState is overwritten.
        Log.i("statemachine", "状态切换: " + arrBleState[mCurrentState].stateName() + " --> " + arrBleState[state].stateName());
        mCurrentState = state;
        // Because the index changes before run(), curState() already returns the new state while
        // run() executes, and a switchState made from inside run() leaves its own target current.
        arrBleState[mCurrentState].run(data);
    }

    @Override
    public void switchState(int state) {
        switchState(state, null);
    }

    @Override
    public void setState(int state) {
        // Unlike switchState, this neither logs nor runs the state.
        this.mCurrentState = state;
    }

    @Override
    public IBleState curState() {
        return arrBleState[mCurrentState];
    }

    @Override
    public int getmCurrentState() {
        return mCurrentState;
    }

    @Override
    public void setConnListener(IConnListener connListener) {
        this.connListener = connListener;
    }

    @Override
    public IConnListener getConnListener() {
        return this.connListener;
    }

    @Override
    public IReceiver getGloableReceiver() {
        return this.gloableReceiver;
    }

    @Override
    public void setGloableReceiver(IReceiver gloableReceiver) {
        this.gloableReceiver = gloableReceiver;
    }

    @Override
    public boolean isBluetoothOpen() {
        return this.bleConnHelper.isBluetoothOpen();
    }
}
