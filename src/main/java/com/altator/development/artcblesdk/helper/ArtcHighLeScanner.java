/*
 * Runs a BLE scan through the newer BluetoothLeScanner API for a fixed 12 seconds and reports
 * results to an ArtcScanCallBack on the UI thread of the Activity passed in. All state is static,
 * so one scan runs at a time, and each scanBleDevice call replaces the callback, context and
 * device list of the call before it. Each new device address is reported once, as soon as it is
 * seen. When the timeout fires, the scan stops and the caller gets either the whole list or
 * SCAN_FAILED_NOT_FIND_DEVICE. A platform scan failure stops the scan and forwards the platform's
 * error code instead.
 */
package com.altator.development.artcblesdk.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.altator.development.artcblesdk.callBack.ArtcScanCallBack;
import com.altator.development.artcblesdk.main.ArtcStatusCode;
import com.altator.development.artcblesdk.model.ArtcBleDevice;

import java.util.ArrayList;

/**
 * This class is used to scan the BLE of new API.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ArtcHighLeScanner {

    // scan time is 12 seconds
    private static final int SCAN_TIMEOUT = 1000 * 12;


    private static Context mContext = null;
    private static ArrayList<ArtcBleDevice> bleDevices = null;
    private static BluetoothLeScanner mBluetoothLeScanner = null;
    private static ArtcScanCallBack mScanCallBack = null;
    private static Handler handler = null;
    private static Runnable runnable = null;

    /**
     * One shared platform callback; stopScan passes this same instance so the platform can match
     * and end the scan it started.
     */
    private static ScanCallback nScanCallBack = new ScanCallback() {


        @Override
        public void onScanResult(int callbackType, ScanResult result) {


            try {
                ArtcBleDevice artcBleDevice = new ArtcBleDevice(result.getDevice(), result.getRssi());

                // Devices are keyed by address, so later sightings of a known device are dropped
                // and the list keeps the RSSI from the first sighting.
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

            super.onScanResult(callbackType, result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Stopping first also cancels the pending timeout, so the caller gets only this
            // failure and not a later finish or not-found result as well.
            stopScan();
            uiCallBackOnFailed(errorCode);
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Start a BLE scan
     *
     * @param mBluetoothAdapter Bluetooth adapter
     * @param context           Context of the page at which the scan is currently operated
     * @param scanCallBack      Scan callback
     */
    public static void scanBleDevice(BluetoothAdapter mBluetoothAdapter, Context context, ArtcScanCallBack scanCallBack) {
        mScanCallBack = scanCallBack;
        mContext = context;
        bleDevices = new ArrayList<>();

        try {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // handler and runnable still hold the previous call's values here, so this ends any
            // earlier scan on the shared callback and cancels its pending timeout before the new
            // scan starts.
            stopScan();
            mBluetoothLeScanner.startScan(nScanCallBack);

        } catch (Exception e) {
             // Reached when the adapter has no LE scanner or startScan throws; no timeout is
             // posted in this case, so this failure is the only result.
             uiCallBackOnFailed(ArtcStatusCode.SCAN_FAILED_BLE_NOT_INIT);
            return;
        }

        // The handler is bound to the calling thread, which must have a Looper; the timeout
        // runnable later runs on that thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    stopScan();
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
    public static void stopScan() {
        try {
            if (mBluetoothLeScanner != null) {
                handler.removeCallbacks(runnable);
                mBluetoothLeScanner.stopScan(nScanCallBack);
            }
        } catch (Exception e) {

        }

    }


    /**
     * The context must be an Activity, since every UI callback casts it in order to post onto that
     * Activity's UI thread.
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
