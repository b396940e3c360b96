/*
 * Moves every registered state machine to match the system Bluetooth adapter's on/off broadcasts.
 * When the adapter turns on, each machine goes to the disconnected state. When it turns off, each
 * goes to the closed state.
 */
package com.dratetia.bleapi.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dratetia.bleapi.state.BleStateMachine;
import com.dratetia.bleapi.state.IBleState;

import java.util.List;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "收到广播";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched by suffix. Only adapter state-change broadcasts get past this
        // check.
        if (intent.getAction().endsWith(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // -1 is the fallback when the extra is absent. It matches no case below, so nothing
            // changes; the same is true of the turning-on and turning-off values.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Log.i(TAG, "系统蓝牙开关状态改变 state="+state);
            List<BleStateMachine> machines = StateMachineList.getInstance().getMachines();
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    Log.i(TAG, "系统蓝牙已打开");

                    // 1: 蓝牙未连接
                    for (BleStateMachine temp : machines) {
                        temp.switchState(IBleState.BLE_STATE_TYPE_DISCONN);
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.i(TAG, "系统蓝牙已关闭");

                    // 0: 系统蓝牙未打开
                    for (BleStateMachine temp : machines) {
                        temp.switchState(IBleState.BLE_STATE_TYPE_CLOSED);
                    }
                    break;
            }
        }
    }


}
