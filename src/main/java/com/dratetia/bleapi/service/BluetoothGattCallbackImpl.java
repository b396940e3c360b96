/*
 * Relays every GATT callback to the state the machine currently holds, so the active state object
 * handles connection events and incoming data. curState() is read again on each callback, so a
 * switch to another state changes which object gets the next event. Each cast requires that every
 * state also extends BluetoothGattCallback, as BleAstractState does. The machine given to the
 * constructor is the only shared state.
 */
package com.dratetia.bleapi.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.dratetia.bleapi.state.BleStateMachine;

public class BluetoothGattCallbackImpl extends BluetoothGattCallback {
    /**
     * Consulted on every callback to find the current receiver of GATT events.
     */
    private BleStateMachine bleStateMachine;

    public BluetoothGattCallbackImpl(BleStateMachine bleStateMachine) {
        this.bleStateMachine = bleStateMachine;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onServicesDiscovered(gatt, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        bleStateMachine.curState().stateName();
        ((BluetoothGattCallback)bleStateMachine.curState()).onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Logs the descriptor UUID before forwarding the write result.
        Log.i("descript", descriptor.getUuid().toString());
        ((BluetoothGattCallback)bleStateMachine.curState()).onDescriptorWrite(gatt, descriptor, status);
    }

    /**
     * The platform defines onMtuChanged from API 21 onward.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback)bleStateMachine.curState()).onReliableWriteCompleted(gatt, status);
    }


    public void showCharact(BluetoothGattCharacteristic charact) {
    }
}
