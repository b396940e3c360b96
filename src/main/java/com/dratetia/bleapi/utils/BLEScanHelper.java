/*
 * Runs one BLE scan at a time for the whole process, with a timeout. start checks the adapter,
 * arms a Timer task and begins scanning with either the pre-Lollipop LeScanCallback API or the
 * BluetoothLeScanner API. Results go straight from those callbacks to the caller's IScanCallback.
 * The scan ends either through stop, which cancels the timeout without calling onEnd, or when the
 * timeout task fires, which calls stop and then onEnd.
 */
package com.dratetia.bleapi.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.dratetia.bleapi.IScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Singleton
 */
public class BLEScanHelper {

    private static final BLEScanHelper ourInstance = new BLEScanHelper();
    private BluetoothLeScanner mLeScanner;
    private BluetoothAdapter bluetoothAdapter;
    private IScanCallback mScanCallback;
    private boolean isScaning = false;
    /**
     * One background thread serves the whole singleton; ScanTimerTask runs on it, not on the
     * caller's thread.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private BluetoothAdapter.LeScanCallback mOldScanCallback;
    private ScanCallback mNewScanCallback;

    public static BLEScanHelper getInstance() {
        return ourInstance;
    }

    private BLEScanHelper() {

    }

    public void start(int second, UUID[] serviceUuids, IScanCallback scanCallback) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the caller gets onEnd at once and no scan state changes.
        if (!bluetoothAdapter.isEnabled()) {
            Log.w("scan", "系统蓝牙未打开");
            if (scanCallback != null) {
                scanCallback.onEnd();
            }
        } else {
            mScanCallback = scanCallback;

            // Rescheduling here means a second start during a scan only moves the deadline. For
            // example, start(10) and then start(5) three seconds later ends the scan at 8 seconds.
            // The running scan keeps its first callback for results, but onEnd goes to the newest
            // one.
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new ScanTimerTask();
            // The delay is in milliseconds. A value of 0 ends the scan almost at once, and a
            // negative value makes schedule throw.
            timer.schedule(timerTask, second * 1000);

            if (isScaning) {
                Log.i("tag", "重置超时时间");
            } else {
                isScaning = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mOldScanCallback = new LeScanCallbackOldImpl(scanCallback);
                    if (serviceUuids != null) {
                        bluetoothAdapter.startLeScan(serviceUuids, mOldScanCallback);
                    } else {
                        bluetoothAdapter.startLeScan(mOldScanCallback);
                    }
                } else {
                    mLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                    mNewScanCallback = new LeScanCallbackNewImpl(scanCallback);
                    if (serviceUuids != null) {
                        // One filter per UUID; the scanner reports a device that matches any of
                        // them.
                        List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
                        for (UUID uuid : serviceUuids
                                ) {
                            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build();
                            scanFilters.add(scanFilter);
                        }
                        mLeScanner.startScan(scanFilters, null, mNewScanCallback);
                    } else {
                        mLeScanner.startScan(mNewScanCallback);
                    }

                }
            }
        }
    }

    /**
     * synchronized so that the timer thread and a caller cannot both pass the isScaning check and
     * stop the scan twice.
     */
    public synchronized void stop() {
        if (isScaning) {
            Log.i("scan", "停止扫描");
            isScaning = false;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.stopLeScan(mOldScanCallback);
            } else {
                mLeScanner.stopScan(mNewScanCallback);
            }
        }
    }

    private class ScanTimerTask extends TimerTask {
        @Override
        public void run() {
            stop();
            if (mScanCallback != null) {
                mScanCallback.onEnd();
            }
        }
    }


}
