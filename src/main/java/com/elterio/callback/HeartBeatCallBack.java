/*
 * Event hooks a Bluetooth GATT layer calls for sleep, disconnect, connect, indication, received
 * data and service discovery.
 */
package com.elterio.callback;

import android.bluetooth.BluetoothGatt;

public interface HeartBeatCallBack {
	void sleep();

	void disConnect();

	void sendSeccess();

	void connectSuccess(BluetoothGatt mBluetoothGatt);

	void indicateSuccess();

	void receiveSuccess(String data);

	void servicesDiscoverd(BluetoothGatt gatt);
}
