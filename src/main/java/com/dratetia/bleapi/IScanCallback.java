/*
 * Scan callback: onScan reports a found device with its RSSI, onEnd marks the scan's end, and
 * message is a subclass-set value.
 */
package com.dratetia.bleapi;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索回调
 */

public abstract class IScanCallback<T>{
    protected T message;
    /**
     * 搜索结束
     * 不一定要返回结果，有时是手动调用关闭扫描
     */
    public abstract void onEnd();

    public abstract void onScan(BluetoothDevice device, int rssi);

    public T getMessage(){
        return  message;
    }
}
