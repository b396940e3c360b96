/*
 * Runs a BLE scan through the older BluetoothAdapter.startLeScan API for a fixed 12 seconds and
 * reports results to an ArtcScanCallBack on the UI thread of the Activity passed in. State is
 * static, so one scan runs at a time, and each scanBleDevice call replaces the previous callback,
 * context, adapter and device list. Each new device address is reported once. At the timeout the
 * scan stops and the caller gets the full list or SCAN_FAILED_NOT_FIND_DEVICE, which is the only
 * failure this path reports.
 */
package com.altator.development.artcblesdk.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.altator.development.artcblesdk.callBack.ArtcScanCallBack;
import com.altator.development.artcblesdk.main.ArtcStatusCode;
import com.altator.development.artcblesdk.model.ArtcBleDevice;

import java.util.ArrayList;

/**
 * This class is used to scan the BLE of old API.
 */
public class ArtcLowLeScanner {

    // scan time is 12 seconds
    private static final int SCAN_TIMEOUT = 1000 * 12;

    private static Context mContext = null;
    private static ArrayList<ArtcBleDevice> bleDevices = null;
    private static ArtcScanCallBack mScanCallBack = null;
    private static BluetoothAdapter nBluetoothAdapter = null;
    private static Handler handler = null;
    private static Runnable runnable = null;

    /**
     * The scan record is ignored; only the device and its RSSI are kept.
     */
    private static BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                ArtcBleDevice artcBleDevice = new ArtcBleDevice(device, rssi);
                // Matching is by address, so repeat sightings are dropped and the first RSSI is
                // kept.
                boolean isExistence = false;
                for (int i = 0; i < bleDevices.size(); i++) {
                    if (artcBleDevice.getDevice().getAddress().equals(bleDevices.get(i).getDevice().getAddress())) {
                        isExistence = true;
                    }
                }
                if (isExistence == false) {
                    bleDevices.add(artcBleDevice);
                    uiCallBackScanDevice(artcBleDevice);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Start a BLE scan
     *
     * @param mBluetoothAdapter Bluetooth adapter
     * @param context           Context of the page at which the scan is currently operated
     * @param scanCallBack      Scan callback
     */
    @SuppressWarnings("deprecation")
    public static void scanBleDevice(final BluetoothAdapter mBluetoothAdapter, Context context, ArtcScanCallBack scanCallBack) {
        mScanCallBack = scanCallBack;
        mContext = context;
        nBluetoothAdapter = mBluetoothAdapter;
        bleDevices = new ArrayList<>();
        try {
            // This still uses the previous call's handler and runnable, so an earlier scan's
            // pending timeout is cancelled before the new scan starts.
            stopScan();
            // If starting throws, the exception is dropped and the timeout is still posted, so
            // after 12 seconds the caller receives SCAN_FAILED_NOT_FIND_DEVICE with an empty list.
            mBluetoothAdapter.startLeScan(leScanCallback);
        } catch (Exception e) {

        }

        // The handler is bound to the calling thread's Looper, and the timeout runnable runs on
        // that thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops through the adapter captured from this call rather than through
                    // stopScan.
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                    if (bleDevices.size() == 0) {
                        uiCallBackOnFailed(ArtcStatusCode.SCAN_FAILED_NOT_FIND_DEVICE);
                    } else {
                        uiCallBackFinish(bleDevices);
                    }
                } catch (Exception e) {

                }
            }
        };

        handler.removeCallbacks(runnable);

        //stop scanning once the scan time is over
        handler.postDelayed(runnable, SCAN_TIMEOUT);
    }

    /**
     * Stop BLE scanning
     */
    @SuppressWarnings("deprecation")
    public static void stopScan() {
        try {
            if (nBluetoothAdapter != null) {
                handler.removeCallbacks(runnable);
                nBluetoothAdapter.stopLeScan(leScanCallback);
            }
        } catch (Exception e) {

        }

    }


    /**
     * The context must be an Activity, since every UI callback casts it.
     */
    private static void uiCallBackOnFailed(final int errorCode) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScanCallBack.onScannedFailed(errorCode);
            }
        });
    }

    private static void uiCallBackFinish(final ArrayList<ArtcBleDevice> devices) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScanCallBack.onScannedFinish(devices);
            }
        });
    }

    private static void uiCallBackScanDevice(final ArtcBleDevice device) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScanCallBack.onScannedWithDevice(device);
            }
        });
    }
}
