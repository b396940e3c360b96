/*
 * Keeps a Bluetooth LE link alive by writing a fixed heartbeat command to the ff01 characteristic
 * on a timer, and tells a status listener when replies stop coming. The GATT layer drives it
 * through hbCallback. connectSuccess stores the gatt, and servicesDiscoverd enables indications
 * and picks the write characteristic. indicateSuccess, and each non-empty received reply, restart
 * the send timer. The timer task writes on each tick until three writes have gone unanswered, then
 * reports a stop and cancels itself. sendData uses the gatt from connectSuccess and the
 * characteristic from setServices, so both must have run before the send timer first fires.
 */
package com.elterio.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.elterio.callback.HeartBeatCallBack;
import com.elterio.callback.HeartBeatStatusCallBack;
import com.elterio.util.EncodingUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class HeartBeat {

	private BluetoothGatt mBluetoothGatt;
	/**
	 * Static, so it is shared by every HeartBeat instance; setServices sets it and sendData reads
	 * it.
	 */
	private static BluetoothGattCharacteristic writeCaracteristic;
	public final static String UUIDWRITE = "0000ff01-0000-1000-8000-00805f9b34fb";
	public final static String UUIDINDICATE = "0000ff02-0000-1000-8000-00805f9b34fb";
	private final static String UUIDSERVICES = "0000ff00-0000-1000-8000-00805f9b34fb";
	private final static String UUIDCHARACTER = "00002902-0000-1000-8000-00805f9b34fb";
	private static String tag = "HeartBeat";
	private HeartBeatStatusCallBack statusCallBack;
	private Timer readTimer;
	private TimerTask sendDataTask;
	private static final int MAX_SEND_CCOUNT = 3; // 最大发送次数
	/**
	 * Writes sent since the last non-empty reply; it is reset by receiveSuccess and when a stop is
	 * reported.
	 */
	private int sendCount = 0; // 发送次数
	private static final int TIMER_SEND = 0;
	private static final int TIMER_RECEIVE = 1;
	/**
	 * Counts send ticks while the sleep flag is set.
	 */
	private int timeCount = 0; // 设备响应时间
	private String reciveData = "";
	/**
	 * Set to 1 by sleep(); cleared after eight ticks, on a stop, or on disconnect.
	 */
	private int flagsleep = 0;

	public void setCallBack(HeartBeatStatusCallBack callBack) {
		this.statusCallBack = callBack;
	}

	/** 发送数据定时器 */
	private class SendDataTask extends TimerTask {
		int type = 0;
		public SendDataTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Only a TIMER_SEND task does any work; a TIMER_RECEIVE task runs on its schedule but
			// does nothing.
			if (type == TIMER_SEND) {
				if (flagsleep == 1) {
					timeCount++;
					// With ticks every 500 ms, the eighth tick takes timeCount to 8, which exceeds
					// 7, so the sleep flag clears about 4 s after it was set.
					if (timeCount > 7*1) {
						timeCount = 0;
						flagsleep = 0;
					}
				}
				// Trace with no replies: ticks at 1000, 1500 and 2000 ms raise sendCount to 1, 2
				// and 3 and each writes once; the tick at 2500 ms finds 3 and reports the stop.
				if (sendCount >= MAX_SEND_CCOUNT) {
					if (flagsleep == 1) {
						// Reports type 1 while sleep is flagged and 2 otherwise; setCallBack must
						// have been called before this point.
						statusCallBack
								.heartBeatStop(1);
					} else {
						statusCallBack
								.heartBeatStop(2);
					}
					timeCount = 0;
					flagsleep = 0;
					sendCount = 0;
					// Cancels this task and its own timer from inside run, so no further ticks
					// follow.
					EndTime();
				} else {
					sendCount++;
					sendData();
				}
			} 
		}
	}

	/**
	 * Creates a new Timer on each call, so callers run EndTime first to stop the old one. For
	 * TIMER_SEND the timeOut argument is ignored, and the task runs after 1 s and then every 500
	 * ms.
	 */
	public void startTime(int timeOut, int timerType) {
		this.sendDataTask = new SendDataTask(timerType);
		this.readTimer = new Timer();
		if (timerType == TIMER_SEND) {
			this.readTimer.schedule(this.sendDataTask, 1000, 500);
		} else if (timerType == TIMER_RECEIVE) {
			this.readTimer.schedule(this.sendDataTask, timeOut, timeOut);
		}
	}

	/**
	 * Clears both references, so a second call does nothing.
	 */
	private void EndTime() {
		if (this.sendDataTask != null) {

			this.sendDataTask.cancel();
		}
		this.sendDataTask = null;
		if (this.readTimer != null) {
			this.readTimer.cancel();
			this.readTimer.purge();
		}
		this.readTimer = null;
	}

	public HeartBeatCallBack hbCallback = new HeartBeatCallBack() {

		@Override
		public void servicesDiscoverd(BluetoothGatt gatt) {
			setServices(gatt);
		}

		@Override
		public void sendSeccess() {

		}

		@Override
		public void receiveSuccess(String data) {
			// An empty reply leaves the count and timer as they are. A non-empty reply resets the
			// count, so the next write comes 1 s later.
			if (!data.isEmpty()) {
				EndTime();
				sendCount = 0;
				startTime(0, TIMER_SEND);
			}
		}

		@Override
		public void indicateSuccess() {
			Log.e(tag, "INDICATE_SUCCESS ");
			// Restarts the send timer without resetting sendCount.
			EndTime();
			startTime(0, TIMER_SEND);
		}

		@Override
		public void connectSuccess(BluetoothGatt gatt) {
			mBluetoothGatt = gatt;
		}

		@Override
		public void disConnect() {
			timeCount = 0;
			flagsleep = 0;
			// Always reports type 1 here, whatever the sleep flag holds.
			statusCallBack.heartBeatStop(1);
			EndTime();
		}

		@Override
		public void sleep() {
			flagsleep = 1;
		}
	};

	/**
	 * Looks up the service ff00 on the given gatt, but does all its writes through mBluetoothGatt,
	 * which connectSuccess must already have stored.
	 */
	private void setServices(BluetoothGatt gatt) {
		BluetoothGattService bleService = gatt.getService(UUID
				.fromString(UUIDSERVICES));

		List<BluetoothGattCharacteristic> gattCharacteristics = bleService
				.getCharacteristics();
		for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
			int charaProp = gattCharacteristic.getProperties();
			// For each indicating characteristic, turns on local notification and writes
			// ENABLE_INDICATION_VALUE to its 0x2902 descriptor.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
				Log.e(tag, "PROPERTY_NOTIFY" + gattCharacteristic.getUuid());
				mBluetoothGatt.setCharacteristicNotification(
						gattCharacteristic, true);
				BluetoothGattDescriptor descriptor = gattCharacteristic
						.getDescriptor(UUID.fromString(UUIDCHARACTER));
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
				Log.e(tag, "PROPERTY_WRITE" + gattCharacteristic.getUuid());
				String strWriteUuid = gattCharacteristic.getUuid() + "";
				// For a UUID string such as 0000ff01-..., characters 4 to 8 give "ff01", so only
				// that writable characteristic is kept.
				strWriteUuid = strWriteUuid.substring(4, 8);
				if (strWriteUuid.equals("ff01")) {
					writeCaracteristic = gattCharacteristic;
				}
			}
		}
	}

	/**
	 * Writes the same fixed hex command on every tick, converted to bytes.
	 */
	private void sendData() {
		String sendMessage = "FE0155AA332401C2D4";
		byte[] sendBytes = EncodingUtil.hex2byte2(sendMessage);
		writeCaracteristic.setValue(sendBytes);
		mBluetoothGatt.writeCharacteristic(writeCaracteristic);
	}

}
