/*
 * Adapts the platform scan callback to IScanCallback, forwarding each result whose device has a
 * name, together with its RSSI. Batch results and scan failures are only logged.
 */
package com.dratetia.bleapi.utils;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.dratetia.bleapi.IScanCallback;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LeScanCallbackNewImpl extends ScanCallback {
    private IScanCallback scanCallback;

    public LeScanCallbackNewImpl(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        Log.i("scan", "批量扫描回调");
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (scanCallback != null) {
            if (result.getDevice() != null) {
                if (result.getDevice().getName() != null) {
                    scanCallback.onScan(result.getDevice(), result.getRssi());
                }
            }
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // The caller is not told of the failure, so under BLEScanHelper it only learns that the
        // scan is over from the timeout's onEnd.
        Log.e("scan", "蓝牙扫描失败   errcode = " + errorCode);
    }
}
