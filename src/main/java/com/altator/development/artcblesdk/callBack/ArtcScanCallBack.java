package com.altator.development.artcblesdk.callBack;

import com.altator.development.artcblesdk.model.ArtcBleDevice;

import java.util.ArrayList;

/**
 * Search for callbacks
 */
public interface ArtcScanCallBack {

    /**
     * When a device is found, the device information is called back
     * @param bleDevice found device
     */
    void onScannedWithDevice(ArtcBleDevice bleDevice);


    /**
     * After the scan has finished, a collection containing the device information is called back
     * @param bleDevices  return collection
     */
    void onScannedFinish(ArrayList<ArtcBleDevice> bleDevices);


    /**
     * The search fails and a callback fails code
     * @param errCode error code
     */
    void onScannedFailed(int errCode);
}
