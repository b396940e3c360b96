// Small replacement for the Lannovio OBU SDK class com.android.recharge.ServiceControl, which is
// not to be had. Only the members the app calls. It finds the OBU with an LE scan
// (BluetoothLeScanner, names filtered by the SDK's own BleScanResult), connects it when it is a
// registered stand-in (com.pelrimex.stub.device.StandInObus) and carries the OBU's part
// in-process: APDUs to its ESAM, the light, the plunger and the anti-removal flag.
package com.android.recharge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import com.lannovio.bluetooth.manage.BleApi;
import com.lannovio.bluetooth.manage.BleScanResult;
import com.lannovio.bluetooth.manage.OnObuActionListener;
import com.lannovio.bluetooth.manage.OnObuFlashLedListener;
import com.pelrimex.stub.device.StandInObus;

import etc.obu.data.Device;
import etc.obu.data.FunctionStatus;
import etc.obu.util.XDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceControl {
    private static final String TAG = "ServiceControl";
    private static final int STATUS_FAIL = 0x00010000;
    private static final int STATUS_NO_DEVICE = 0x00010001;
    private static final long SCAN_MS = 5000;
    private static final byte MASK_ESAM = 2;

    private Context mContext = null;
    /**
     * Uptime at which the light the OBU is flashing goes off.
     */
    private long mFlashEnd = 0;

    public boolean openService(Context context) {
        mContext = context;
        BleApi.gRetStatus.setStatus(0, 0);
        return true;
    }

    /**
     * Connects the first OBU found.
     */
    public FunctionStatus connectDeviceWithMap(Map<String, Object> bleinfo) {
        return connect(null);
    }

    /**
     * Connects the OBU whose Bluetooth name starts with bleName.
     */
    public FunctionStatus connectDeviceSD(String bleName, Map<String, Object> map) {
        return connect(bleName);
    }

    private FunctionStatus connect(String bleName) {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            BleApi.gRetStatus.setStatus(STATUS_FAIL, 0);
            return FunctionStatus.BLE_INVALID;
        }
        BleScanResult scanResult = new BleScanResult();
        if (bleName != null) {
            scanResult.setScanDevice(bleName);
        }
        List<Device> devices = scan(scanner, scanResult);
        StandInObus.Obu obu = devices.isEmpty() ? null : StandInObus.find(devices.get(0).getAddress());
        if (obu == null) {
            XDebug.log_e(TAG, "no OBU found: " + bleName);
            BleApi.gRetStatus.setStatus(STATUS_NO_DEVICE, 0);
            return FunctionStatus.NO_FIND_DEVICE;
        }
        XDebug.log_i(TAG, "connected " + obu.name + " " + obu.address);
        BleApi.setLinkedObu(obu);
        BleApi.gRetStatus.setStatus(0, 0);
        return FunctionStatus.SUCCESS;
    }

    /**
     * Scans until a device passing scanResult's name filter shows up or SCAN_MS pass; returns the
     * matching devices, strongest first.
     */
    private List<Device> scan(BluetoothLeScanner scanner, final BleScanResult scanResult) {
        final CountDownLatch found = new CountDownLatch(1);
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                synchronized (scanResult) {
                    scanResult.addDevice(result.getDevice(), result.getRssi());
                }
                if (scanResult.isJYJLDevice(result.getDevice())) {
                    found.countDown();
                }
            }
        };
        scanner.startScan(callback);
        try {
            found.await(SCAN_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        scanner.stopScan(callback);
        List<Device> devices = new ArrayList<>();
        synchronized (scanResult) {
            scanResult.getJYJLDeviceList(devices);
        }
        return devices;
    }

    public void disconnectDevice() {
        StandInObus.Obu obu = BleApi.linked();
        if (obu != null) {
            obu.setPlungerListener(null);
        }
        BleApi.setLinkedObu(null);
        BleApi.gRetStatus.setStatus(0, 0);
    }

    /**
     * Sends an APDU (hex) to the chip chosen by mask (2 the ESAM) and returns its reply data + SW
     * in hex, or null.
     */
    public String cosCommand(byte mask, String apdu) {
        StandInObus.Obu obu = BleApi.linked();
        if (obu == null) {
            return null;
        }
        if (mask != MASK_ESAM) {
            BleApi.gRetStatus.setStatus(STATUS_FAIL, 0);
            return null;
        }
        return obu.esam.apdu(apdu);
    }

    /**
     * Flashes the light times times, one flash every interval ms.
     */
    public boolean flashLight(byte flag, byte times, int interval) {
        if (BleApi.linked() == null) {
            return false;
        }
        mFlashEnd = SystemClock.uptimeMillis() + (long) times * interval;
        return true;
    }

    /**
     * No file transfer to this OBU: returns the length received into retDatas, here always -1.
     */
    public int transCommand(boolean isDnld, byte fileType, byte[] input, int length, byte[] retDatas) {
        return -1;
    }

    /**
     * 0 installed, 1 plunger up, negative on failure.
     */
    public int QryObuState() {
        StandInObus.Obu obu = BleApi.linked();
        if (obu == null) {
            return -1;
        }
        return obu.isPlungerUp() ? 1 : 0;
    }

    /**
     * Starts (on) or stops watching the tamper plunger: listener hears 1 when it goes up, 0 down.
     */
    public boolean checkTamper(boolean on, final OnObuActionListener listener) {
        StandInObus.Obu obu = BleApi.linked();
        if (obu == null) {
            return !on;
        }
        obu.setPlungerListener(!on ? null : new StandInObus.PlungerListener() {
            @Override
            public void onPlungerChanged(boolean up) {
                listener.onStatusChange(up ? 1 : 0);
            }
        });
        return true;
    }

    /**
     * listener hears when the light flashing now has gone off.
     */
    public boolean checkFlash(final OnObuFlashLedListener listener, int type) {
        final StandInObus.Obu obu = BleApi.linked();
        if (obu == null) {
            return false;
        }
        StandInObus.later(new Runnable() {
            @Override
            public void run() {
                if (BleApi.linked() == obu) {
                    listener.onStatusChange();
                }
            }
        }, Math.max(0, mFlashEnd - SystemClock.uptimeMillis()));
        return true;
    }

    /**
     * Sets the anti-removal flag; 1 on success.
     */
    public int updateNewActState() {
        StandInObus.Obu obu = BleApi.linked();
        if (obu == null) {
            return -1;
        }
        obu.setActState(true);
        return 1;
    }

    public int getNewActState() {
        return BleApi.getNewActState();
    }
}
