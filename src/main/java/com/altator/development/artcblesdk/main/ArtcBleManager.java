/*
 * Drives one BLE link to an on-board unit whose name starts with "A". It prepares the adapter and
 * location permission, scans, connects, finds a fixed GATT service with a write and a notify
 * characteristic, and then exchanges command frames built by ArtcSendData. All state is static and
 * shared through the lazily created singleton, so there is one connection, one pending write
 * callback and one listener of each passive kind per process. Commands go out through
 * writeDataToDevice, and finished responses go to the pending callback or, when none is set, are
 * parsed as unsolicited events. Call initialization with an Activity, then connect, then issue
 * commands one at a time, chaining each from the previous callback.
 */
package com.altator.development.artcblesdk.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

import com.altator.development.artcblesdk.callBack.ArtcActStateChangeCallBack;
import com.altator.development.artcblesdk.callBack.ArtcCardStateChangeCallBack;
import com.altator.development.artcblesdk.callBack.ArtcConnectCallBack;
import com.altator.development.artcblesdk.callBack.ArtcGetActStateCallBack;
import com.altator.development.artcblesdk.callBack.ArtcGetCardStateCallBack;
import com.altator.development.artcblesdk.callBack.ArtcGetNewPipeCallBack;
import com.altator.development.artcblesdk.callBack.ArtcIntAuthObuCallBack;
import com.altator.development.artcblesdk.callBack.ArtcLightActCallBack;
import com.altator.development.artcblesdk.callBack.ArtcReadObuInfoCallBack;
import com.altator.development.artcblesdk.callBack.ArtcScanCallBack;
import com.altator.development.artcblesdk.callBack.ArtcSendApduCallBack;
import com.altator.development.artcblesdk.callBack.ArtcUpNewPipeCallBack;
import com.altator.development.artcblesdk.callBack.ArtcValueManagerCallBack;
import com.altator.development.artcblesdk.callBack.ArtcWriteCallBack;
import com.altator.development.artcblesdk.helper.ArtcDataHelper;
import com.altator.development.artcblesdk.helper.ArtcHighLeScanner;
import com.altator.development.artcblesdk.helper.ArtcLog;
import com.altator.development.artcblesdk.helper.ArtcLowLeScanner;
import com.altator.development.artcblesdk.helper.ArtcSendData;
import com.altator.development.artcblesdk.helper.ArtcValueManager;
import com.altator.development.artcblesdk.helper.ArtcWriteValueManager;
import com.altator.development.artcblesdk.model.ArtcBleDevice;
import com.altator.development.artcblesdk.model.ArtcObuInfo;

import java.util.ArrayList;
import java.util.UUID;

public class ArtcBleManager {

    /**
     * Private, so the only instance is the one held by ArtcBleManagerHandler.
     */
    private ArtcBleManager(){}

    /**
     * The JVM initialises this holder only on the first shareManager call, so the single instance
     * is created lazily and exactly once, even with concurrent callers.
     */
    private static class ArtcBleManagerHandler{
        static final ArtcBleManager artcBleManager = new ArtcBleManager();
    }

    /**
     * Returns that instance; since every field is static, all calls reach the same shared state.
     */
    public static ArtcBleManager shareManager(){
        return ArtcBleManagerHandler.artcBleManager;
    }

    /**
     * connectDevice refuses any device whose name does not begin with this prefix, reporting
     * CONNECT_TARGET_WRONG; the test is case-sensitive, so "a12" fails.
     */
    private static final String ARTC_DEVICE_PRAXNAME = "A";
    /**
     * Milliseconds, i.e. 12 seconds, before connectDevice reports CONNECT_TIMEOUT unless a GATT
     * callback or disConnectBle removes the pending runnable first.
     */
    private static final int ARTC_CONNECT_TIMEOUT = 12000;
    /**
     * Request code sent with the coarse location request; onRequestPermissionsResult only matches
     * this value.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Must be an Activity: results are posted through ((Activity)mContext).runOnUiThread, and with
     * a plain Context that cast throws and the result never reaches the caller.
     */
    private static Context mContext = null;
    private static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set by connectDevice and null until then; close() on failure or disconnect does not reset
     * it, so later calls still see the closed object.
     */
    private static BluetoothGatt mBluetoothGatt = null;
    /**
     * Created in connectDevice and shared with connectRunnable so that the GATT callbacks and
     * disConnectBle can cancel the pending timeout.
     */
    private static Handler connectHandler = null;
    private static Runnable connectRunnable = null;
    /**
     * Replaced on every connectDevice call; GATT events report only to the most recent caller.
     */
    private static ArtcConnectCallBack mConnectCallBack = null;
    private static ArtcBleDevice mArtcBleDevice = null;
    /**
     * These three are filled in onServicesDiscovered; writeDataToDevice uses the write
     * characteristic, so they must be set before any command is sent.
     */
    private static BluetoothGattService wechatGattService = null;
    private static BluetoothGattCharacteristic wechatGattWriteCharacteristic = null;
    private static BluetoothGattCharacteristic wechatGattReadCharacteristic = null;

    //================================================================
    /*
        1、连接SDK准备
     */
    public void initialization(Context context){
        // Any failure below is swallowed, including a missing Bluetooth service or a non-Activity
        // context on API 23+; checkBleEnable later reports a missing adapter.
        mContext = context;
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // The enable request is only launched and not awaited, so the adapter may still be off
            // when scanning is first tried.
            if (!mBluetoothAdapter.isEnabled()) {
                //如果蓝牙没开启，弹出提示开启蓝牙
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                context.startActivity(enableBluetoothIntent);
            }

            // Scanning on API 23 and later needs coarse location; the request is asynchronous and
            // its answer comes back through the Activity with request code
            // PERMISSION_REQUEST_COARSE_LOCATION.
            if (Build.VERSION.SDK_INT >= 23) {
                //android扫描需要地理位置权限
                if (mContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    ((Activity)context).requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSION_REQUEST_COARSE_LOCATION);

                    if (ActivityCompat.shouldShowRequestPermissionRationale( (Activity)context, Manifest.permission.READ_CONTACTS)) {
                    }
                }
            }
        }catch (Exception e){}
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }
    /**
     * Returns null when BLE is usable and a message otherwise; callers only test for null and turn
     * any message into BLE_UNAVAIABLE, so the text is never passed on.
     */
    private String checkBleEnable(){
        String result = null;
        if (Build.VERSION.SDK_INT < 18) {
            result = "系统版本小于android 4.3，无法使用蓝牙4.0";
        } else {
            if (mBluetoothAdapter == null) {
                result = "蓝牙模块服务初始化失败";
            } else {
                // enable() only starts switching the adapter on, so this call still fails; a later
                // call can pass once the adapter is up.
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    result = "蓝牙未开启或不可用";
                }
            }
        }
        return result;
    }

    //================================================================
    /*
        2、连接蓝牙
     */
    //扫描蓝牙设备
    public void scanBleDevice(ArtcScanCallBack scanCallBack){
        String check = checkBleEnable();
        if (check != null){
            // No scan starts on this path; the only result is the failure callback.
            scanCallBack.onScannedFailed(ArtcStatusCode.BLE_UNAVAIABLE);
        }else {
            try {
                // A live connection is dropped before scanning, through disConnectBle, which sends
                // the disconnect frame and only disconnects once its reply arrives. On the first
                // scan mBluetoothGatt is null; the exception is caught and scanning goes ahead.
                if (mBluetoothGatt.connect()){
                    disConnectBle();
                }
            }catch (Exception e){}

            // The scanner is chosen by API level: 21 and later use ArtcHighLeScanner, older ones
            // ArtcLowLeScanner; connectDevice stops scanning with the same test.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ArtcHighLeScanner.scanBleDevice(mBluetoothAdapter,mContext,scanCallBack);
            }else {
                ArtcLowLeScanner.scanBleDevice(mBluetoothAdapter,mContext,scanCallBack);
            }
        }
    }
    //连接设备
    public void connectDevice(ArtcBleDevice artcBleDevice,ArtcConnectCallBack connectCallBack){
        // Saved before any check, so GATT events from this attempt report to this callback.
        mConnectCallBack = connectCallBack;
        mArtcBleDevice = artcBleDevice;

        // Scanning stops before connecting; a failure to stop is ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ArtcHighLeScanner.stopScan();
            }
            else {
                ArtcLowLeScanner.stopScan();
            }
        }catch (Exception e){}

        // Example: a device named "A1234" goes on to the availability check, while "B1234" gets
        // CONNECT_TARGET_WRONG with no connection attempt.
        String artcCheck = artcBleDevice.getDevice().getName();
        if (!artcCheck.startsWith(ARTC_DEVICE_PRAXNAME)){
            try {
                connectCallBack.onConnected(ArtcStatusCode.CONNECT_TARGET_WRONG);
            }catch (Exception e){}
        }else {
            String check = checkBleEnable();
            if (check != null){
                try {
                    connectCallBack.onConnected(ArtcStatusCode.BLE_UNAVAIABLE);
                }catch (Exception e){}
            }else {
                // autoConnect is false, so Android makes a direct connection attempt; progress
                // arrives in mBluetoothGattCallback on a Bluetooth thread, which is why that
                // callback posts its results to the UI thread.
                mBluetoothGatt = artcBleDevice.getDevice().connectGatt(mContext,false,mBluetoothGattCallback);
                // A Handler built this way binds to the calling thread's Looper, so connectDevice
                // must run on a thread that has one or it throws here.
                connectHandler = new Handler();
                connectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The timeout goes straight to the caller's connectCallBack and runs
                            // on the handler's thread.
                            connectCallBack.onConnected(ArtcStatusCode.CONNECT_TIMEOUT);
                        }catch (Exception e){}
                    }
                };
                connectHandler.removeCallbacks(connectRunnable);
                // If no GATT callback cancels it within ARTC_CONNECT_TIMEOUT, the caller gets
                // CONNECT_TIMEOUT; the GATT object itself is left untouched.
                connectHandler.postDelayed(connectRunnable,ARTC_CONNECT_TIMEOUT);
            }
        }
    }

    //BLE未配对，激活BLE
    private static boolean activeBle(BluetoothGattCharacteristic charact){
        // Writes the standard Client Characteristic Configuration descriptor (0x2902) with the
        // indication value, so the device starts pushing values on the read characteristic. A null
        // characteristic or a missing descriptor throws inside the try and yields false.
        boolean result = false;
        try {
            BluetoothGattDescriptor descriptor = charact.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            // True means the stack queued the write, not that the device accepted it; the result
            // comes later in onDescriptorWrite, which only logs it.
            result = mBluetoothGatt.writeDescriptor(descriptor);
        }catch (Exception e){}
        return result;
    }
    //蓝牙连接回调
    private static BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status counts as a lost link whatever newState is: the object is
            // closed, the timeout cancelled and onConnectLost posted to the UI thread. So a failed
            // connection attempt reports onConnectLost, not CONNECT_TIMEOUT.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                try {
                    ArtcLog.logS("newState"+Integer.toString(newState));
                    // An exception in any of these steps skips the steps after it, including the
                    // onConnectLost report.
                    mBluetoothGatt.close();
                    //清理handler
                    connectHandler.removeCallbacks(connectRunnable);
                    mBluetoothGatt.disconnect();
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectCallBack.onConnectLost();
                        }
                    });
                }catch (Exception e){}
            }else {
                // Discovery starts only after a successful connect; the connect timeout stays
                // armed until onServicesDiscovered.
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    //连接
                    mBluetoothGatt.discoverServices();
                }
                else if(newState == BluetoothGatt.STATE_DISCONNECTED){
                    //断开连接
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the path a disConnectBle-triggered disconnect ends on, so
                            // the caller hears onConnectLost for a requested disconnect too.
                            mConnectCallBack.onConnectLost();
                        }
                    });
                    // close() releases the GATT object after the lost-link report has been queued.
                    mBluetoothGatt.close();
                }
            super.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ArtcLog.logS("==========onServicesDiscovered"+Integer.toString(status));

            // A failed discovery cancels the timeout and reports CONNECT_NOT_DISCOVER_SERVICE
            // through onConnected; the link itself is not closed here.
            if (status != BluetoothGatt.GATT_SUCCESS){
                try {
                    //清理handler
                    connectHandler.removeCallbacks(connectRunnable);

                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectCallBack.onConnected(ArtcStatusCode.CONNECT_NOT_DISCOVER_SERVICE);
                        }
                    });
                }catch (Exception e){}
            }
            else {
                try {
                    // The service and both characteristics are looked up by fixed UUIDs. On a
                    // device without the service, getService returns null, the next line throws
                    // and the catch hides it; the timeout is still armed, so the caller later gets
                    // CONNECT_TIMEOUT.
                    wechatGattService = gatt.getService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"));
                    wechatGattWriteCharacteristic = wechatGattService.getCharacteristic(UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb"));
                    wechatGattReadCharacteristic = wechatGattService.getCharacteristic(UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"));
                    // This only tells Android to forward changes; the device also needs the 0x2902
                    // descriptor write that activeBle makes.
                    mBluetoothGatt.setCharacteristicNotification(wechatGattReadCharacteristic,true);

                    boolean result = activeBle(wechatGattReadCharacteristic);
                    //清理handler
                    connectHandler.removeCallbacks(connectRunnable);

                    // Success is reported as soon as activeBle's descriptor write is queued;
                    // ERROR_2902_REQUEST_FAILED means the stack refused it or the descriptor was
                    // not found.
                    if (result){
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mConnectCallBack.onConnected(ArtcStatusCode.STATUS_SUCCESS);
                            }
                        });
                    }
                    else {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mConnectCallBack.onConnected(ArtcStatusCode.ERROR_2902_REQUEST_FAILED);
                            }
                        });
                    }
                }catch (Exception e){}
                super.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ArtcLog.logS("onCharacteristicRead");
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ArtcLog.logS("onCharacteristicWrite");
            // Every write completion, successful or not, calls writeNext, so ArtcWriteValueManager
            // hears about each finished write in order.
            ArtcWriteValueManager.shareManager().writeNext();
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            ArtcLog.logS("onCharacteristicChanged:"+ArtcDataHelper.bytesToHexString(characteristic.getValue()));
            // Each notification goes to the shared value manager, and its onFinishHandle result
            // decides where it goes next; with responseStatus false nothing happens, so such
            // responses reach neither the write callback nor the passive listeners.
            ArtcValueManager.shareValueManager().handleValue(characteristic.getValue(), new ArtcValueManagerCallBack() {
                @Override
                public void onFinishHandle(final boolean responseStatus, final byte[] responseData, final int errorCode) {
                    if (responseStatus){
                        // A pending command callback takes priority: while mWriteCallBack is set,
                        // every finished response goes to it. That is why each command handler
                        // clears it first, so that later frames reach the passive listeners.
                        if (mWriteCallBack != null){
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //单次发送消息
                                    mWriteCallBack.onFinishWrite(responseStatus,responseData,errorCode);
                                }
                            });
                        }
                        else{
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //未订阅被动
                                    try {
                                        int headerCommtype = ArtcDataHelper.bytesLowToInt(responseData, 0, 1);
                                        // A frame counts as an unsolicited event only when its
                                        // first byte reads as 180; the second byte then selects
                                        // the event. Example: first byte 180 with second byte 5
                                        // calls actStateChange(1). Any other value is ignored.
                                        if (headerCommtype == 180) {
                                            int comdata = ArtcDataHelper.bytesLowToInt(responseData, 1, 1);
                                            switch (comdata) {
                                                // Codes 4 and 5 give act state 0 and 1, the mapping
                                                // getActState uses; codes 3 and 2 give card state 0
                                                // and 1, as in getCardState.
                                                case 4:
                                                    if (mActStateChangeCallBack != null) {
                                                        mActStateChangeCallBack.actStateChange(0);
                                                    }
                                                    break;
                                                case 5:
                                                    if (mActStateChangeCallBack != null) {
                                                        mActStateChangeCallBack.actStateChange(1);
                                                    }
                                                    break;
                                                case 3:
                                                    if (mCardStateChangeCallBack != null) {
                                                        mCardStateChangeCallBack.cardStateChange(0);
                                                    }
                                                    break;
                                                case 2:
                                                    if (mCardStateChangeCallBack != null) {
                                                        mCardStateChangeCallBack.cardStateChange(1);
                                                    }
                                                    break;
                                            }
                                        }
                                    }catch (Exception e){}
                                }
                            });
                        }
                    }
                }
            });
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ArtcLog.logS("onDescriptorWrite");
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ArtcLog.logS("onDescriptorRead");
            super.onDescriptorRead(gatt, descriptor, status);
        }
    };

    //================================================================
    /*
        6、通过指定蓝牙名称连接蓝牙
     */
    public void connectBle(final String deviceName, final ArtcConnectCallBack callBack){
        // Any scanned device whose name equals deviceName exactly goes to connectDevice, which
        // stops the scan. Connection results are passed to the caller unchanged.
        shareManager().scanBleDevice(new ArtcScanCallBack() {
            @Override
            public void onScannedWithDevice(ArtcBleDevice scannedDevice) {
                //发现设备
                if (scannedDevice.getBleName().equals(deviceName)){
                    shareManager().connectDevice(scannedDevice, new ArtcConnectCallBack() {
                        @Override
                        public void onConnected(int statusCode) {
                            callBack.onConnected(statusCode);
                        }

                        @Override
                        public void onConnectLost() {
                            callBack.onConnectLost();
                        }
                    });
                }
            }

            @Override
            public void onScannedFinish(ArrayList<ArtcBleDevice> scannedDevices) {
                // Scan completion and scan failure both become NO_TARGET_DEVICE through
                // onConnected, so the caller cannot tell them apart.
                callBack.onConnected(ArtcStatusCode.NO_TARGET_DEVICE);
            }

            @Override
            public void onScannedFailed(int statusCode) {
                callBack.onConnected(ArtcStatusCode.NO_TARGET_DEVICE);
            }
        });
    }

    //================================================================
    /*
        7、OBU信息，一次性整合为 ArtcObuInfo对象
     */
    public void getObuInfo(final ArtcReadObuInfoCallBack readObuInfoCallBack){
        // Six slots are filled with empty strings first, so the get(0) to get(5) calls at the end
        // never run past the list, even when every step fails.
        final ArrayList<String> obuInfo = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            obuInfo.add("");
        }
        //读OBU版本
        String cmd1 = "07";
        // The six reads run strictly one after another, each sent from the previous step's
        // callback, because writeDataToDevice holds only one pending callback. A failed or
        // malformed step is skipped and the chain goes on.
        String manufactuerTLV = ArtcSendData.getManufactuerTLV(cmd1);
        byte[] data = ArtcSendData.C5SendData(manufactuerTLV);
        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
            @Override
            public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                mWriteCallBack = null;
                if (status) {
                    try {
                        // Only a zero result byte at index 1 leads to parsing; a reply too short
                        // to index throws into the catch and the step is skipped.
                        int resutl_code = responseData[1];
                        if (resutl_code == 0) {
                            byte[] verByte = new byte[2];
                            // The version is the last two bytes as hex, e.g. a reply ending in
                            // bytes 01 02 gives "0102".
                            System.arraycopy(responseData, responseData.length - 2, verByte, 0, 2);
                            String verHex = ArtcDataHelper.bytesToHexString(verByte);
                            obuInfo.add(0,verHex);
                        }
                    }catch (Exception e){}
                }

                //读OBU电量
                String cmd2 = "03";
                String manufactuerTLV = ArtcSendData.getManufactuerTLV(cmd2);
                byte[] data = ArtcSendData.C5SendData(manufactuerTLV);
                shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
                    @Override
                    public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                        mWriteCallBack = null;
                        if (status) {
                            try {
                                int resutl_code = responseData[1];
                                if (resutl_code == 0) {
                                    int batteryLevel = ArtcDataHelper.bytesLowToInt(responseData, responseData.length - 1, 1);
                                    // Values above 128 lose 128: a last byte read as 228 becomes
                                    // 100, while 60 or 128 stay as they are.
                                    if (batteryLevel > 128) {
                                        batteryLevel = batteryLevel - 128;
                                    }
                                    obuInfo.add(1,Integer.toString(batteryLevel));
                                }
                            }catch (Exception e){}
                        }

                        //读OBU编号
                        String cmd3 = "02";
                        String manufactuerTLV = ArtcSendData.getManufactuerTLV(cmd3);
                        byte[] data = ArtcSendData.C5SendData(manufactuerTLV);
                        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
                            @Override
                            public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                                mWriteCallBack = null;
                                if (status) {
                                    try {
                                        int resutl_code = responseData[1];
                                        if (resutl_code == 0) {
                                            byte[] obuNumByte = new byte[16];
                                            // The number is the last 16 bytes, each taken as an
                                            // ASCII digit: subtracting 48 turns '7' (55) into 7,
                                            // so the bytes "0000000000001234" give that same
                                            // 16-digit string.
                                            System.arraycopy(responseData, responseData.length - 16, obuNumByte, 0, 16);
                                            String obuNumber = "";
                                            for (int i = 0; i < obuNumByte.length; i++) {
                                                int digit = obuNumByte[i] - 48;
                                                obuNumber += Integer.toString(digit);
                                            }
                                            obuInfo.add(2,obuNumber);
                                        }
                                    }catch (Exception e){}
                                }

                                //读OBU地址
                                String cmd4 = "08";
                                String manufactuerTLV = ArtcSendData.getManufactuerTLV(cmd4);
                                byte[] data = ArtcSendData.C5SendData(manufactuerTLV);
                                shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
                                    @Override
                                    public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                                        mWriteCallBack = null;
                                        if (status) {
                                            try {
                                                int resutl_code = responseData[1];
                                                if (resutl_code == 0) {
                                                    byte[] macByte = new byte[6];
                                                    // The address is the last six bytes as hex,
                                                    // upper-cased and joined with colons: a1b2c3d4e5f6
                                                    // becomes A1:B2:C3:D4:E5:F6.
                                                    System.arraycopy(responseData, responseData.length - 6, macByte, 0, 6);
                                                    String mac = ArtcDataHelper.bytesToHexString(macByte);
                                                    mac = mac.toUpperCase();
                                                    String macInfo = "";
                                                    for (int i = 0; i < 6; i++) {
                                                        if (i == 5) {
                                                            String macItem = mac.substring(i * 2, (i + 1) * 2);
                                                            macInfo = macInfo + macItem;
                                                        } else {
                                                            String macItem = mac.substring(i * 2, (i + 1) * 2);
                                                            macInfo = macInfo + macItem + ":";
                                                        }
                                                    }
                                                    obuInfo.add(3,macInfo);
                                                }
                                            }catch (Exception e){}
                                        }

                                        //读SAM卡序号
                                        String cmd5 = "09";
                                        String manufactuerTLV = ArtcSendData.getManufactuerTLV(cmd5);
                                        byte[] data = ArtcSendData.C5SendData(manufactuerTLV);
                                        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
                                            @Override
                                            public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                                                mWriteCallBack = null;
                                                if (status) {
                                                    try {
                                                        int resutl_code = responseData[1];
                                                        if (resutl_code == 0) {
                                                            byte[] samSerialByte = new byte[8];
                                                            // The SAM serial is the last eight bytes as a
                                                            // 16-character hex string.
                                                            System.arraycopy(responseData, responseData.length - 8, samSerialByte, 0, 8);
                                                            String samSerial = ArtcDataHelper.bytesToHexString(samSerialByte);
                                                            obuInfo.add(4,samSerial);
                                                        }
                                                    }catch (Exception e){}
                                                }

                                                //读当前通道
                                                shareManager().getNewPipe(new ArtcGetNewPipeCallBack() {
                                                    @Override
                                                    public void getNewPipe(int status, int channel) {
                                                        // This is the final step, so the result object is
                                                        // built and delivered here whether or not the
                                                        // channel read succeeded.
                                                        if (status == 0) {
                                                            obuInfo.add(5,Integer.toString(channel));
                                                        }

                                                        ArtcObuInfo artcObuInfo = new ArtcObuInfo(
                                                                obuInfo.get(0),
                                                                obuInfo.get(1),
                                                                obuInfo.get(2),
                                                                obuInfo.get(3),
                                                                obuInfo.get(4),
                                                                obuInfo.get(5)
                                                        );
                                                        // With a null callback every read is still sent, but
                                                        // nothing is reported.
                                                        if (readObuInfoCallBack != null) {
                                                            readObuInfoCallBack.onReadObuInfoFinish(artcObuInfo);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });

            }
        });
    }

    //================================================================
    /*
        8、OBU内部鉴权
     */
    public void intAuthObu(String src,String random,String mac,final ArtcIntAuthObuCallBack callBack){
        // src and random must have lengths that are multiples of 16 characters, and mac must be
        // exactly 8; an empty src or random passes. Any mismatch reports PARAMERTER_WRONG and
        // nothing is sent.
        if ((src.length() % 16 != 0)){
            callBack.onAuthObuFinish(ArtcStatusCode.PARAMERTER_WRONG);
        }
        else {
            if ((random.length() % 16 != 0)){
                callBack.onAuthObuFinish(ArtcStatusCode.PARAMERTER_WRONG);
            }else {
                if (!(mac.length() == 8)){
                    callBack.onAuthObuFinish(ArtcStatusCode.PARAMERTER_WRONG);
                }else {
                    // The three strings are joined in this order into the CF frame; 16, 16 and 8
                    // characters give a 40-character payload.
                    String cmd = src + random + mac;
                    byte[] data = ArtcSendData.CFSendData(cmd);
                    shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
                        @Override
                        public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                            mWriteCallBack = null;
                            if (status) {
                                try {
                                    //正确状态，获Result得认证结果
                                    if (responseData[1] == 0) {
                                        if (responseData[4] == 0) {
                                            callBack.onAuthObuFinish(ArtcStatusCode.STATUS_SUCCESS);
                                        } else {
                                            callBack.onAuthObuFinish(ArtcStatusCode.AUTH_FAILED);
                                        }
                                    }
                                    //错误返回
                                    else {
                                        int error_code = ArtcDataHelper.bytesLowToInt(responseData, 1, 1);
                                        // A non-zero result byte read as 226 is also reported as
                                        // STATUS_SUCCESS; every other value becomes
                                        // INSTRUCTIONS_EXECUTION_FAILED.
                                        if (error_code == 226) {
                                            callBack.onAuthObuFinish(ArtcStatusCode.STATUS_SUCCESS);
                                        } else {
                                            callBack.onAuthObuFinish(ArtcStatusCode.INSTRUCTIONS_EXECUTION_FAILED);
                                        }
                                    }
                                }catch (Exception e){
                                    // A reply too short for index 4 throws and is reported as
                                    // ERROR_DATA_FORMAT_WRONG.
                                    if (callBack != null){
                                        callBack.onAuthObuFinish(ArtcStatusCode.ERROR_DATA_FORMAT_WRONG);
                                    }
                                }
                            }
                            else {
                                // A failed exchange passes the write layer's own error code
                                // through unchanged.
                                if (callBack != null){
                                    callBack.onAuthObuFinish(errorCode);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    //================================================================
    /*
        9、通过OBU发送APDU
     */
    public void sendApdu(int type,String apdu,final ArtcSendApduCallBack callBack){
        // Type 0 selects code 1 and type 1 code 2; any other type leaves 0, which is still sent.
        int sendApduCode = 0;
        if (type == 0){
            //奇通道
            sendApduCode = 1;
        }
        else if (type == 1){
            //偶通道
            sendApduCode = 2;
        }

        ArrayList<String> apduList = new ArrayList<>();
        apduList.add(apdu);
        // The single APDU is wrapped as a TLV list of one element before framing.
        String tlvData = ArtcSendData.getTLVcmd(apduList);
        byte[] data = ArtcSendData.C2SendData(sendApduCode, tlvData);
        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
            @Override
            public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                mWriteCallBack = null;
                if (status){
                    try {
                        byte[] statusByte = new byte[2];
                        // The reply is cut in steps: drop the first 5 bytes, then drop 4 from the
                        // front and 2 from the end of what is left; the status is the last 2
                        // bytes. For a 15-byte reply the data is bytes 9 to 12 and the status
                        // bytes 13 and 14. A reply under 11 bytes gives a negative array size and
                        // ends in the catch.
                        byte[] revApduByte = new byte[responseData.length - 5];
                        byte[] getDataByte = new byte[revApduByte.length - 6];

                        System.arraycopy(responseData, responseData.length - 2, statusByte, 0, 2);
                        System.arraycopy(responseData, 5, revApduByte, 0, responseData.length - 5);
                        System.arraycopy(revApduByte, 4, getDataByte, 0, revApduByte.length - 6);

                        String rev_data = ArtcDataHelper.bytesToHexString(getDataByte);
                        String rev_status = ArtcDataHelper.bytesToHexString(statusByte);

                        callBack.onSendApduFinsh(rev_data, rev_status);
                    }catch (Exception e){
                        // On a parse failure the status slot carries ArtcStatusCode.Failed as a
                        // decimal string instead of a hex status word, with null data.
                        if (callBack != null){
                            callBack.onSendApduFinsh(null, Integer.toString(ArtcStatusCode.Failed));
                        }
                    }
                }else {
                    if (callBack != null){
                        callBack.onSendApduFinsh(null, Integer.toString(errorCode));
                    }
                }
            }
        });
    }

    //================================================================
    /*
        10、OBU灯光提示
     */
    public void lightAct(int type,int lightNum,final ArtcLightActCallBack callBack){
        // Both values become lower-case hex, zero-padded only when they have one digit, so 0 to
        // 255 always give two characters: type 1 and lightNum 10 build "810301020a".
        String typeHex = Integer.toHexString(type);
        String lightNumHex = Integer.toHexString(lightNum);
        if (typeHex.length() == 1){
            typeHex = "0"+typeHex;
        }
        if (lightNumHex.length() == 1){
            lightNumHex = "0"+lightNumHex;
        }
        String lightAct = "8103"+typeHex+"02"+lightNumHex;

        String data = ArtcSendData.getDisplayOrBeeperTLV(lightAct);
        // Framed as a C2 command with code 3; sendApdu uses the same frame with codes 1 and 2.
        byte[] sendData = ArtcSendData.C2SendData(3, data);

        shareManager().writeDataToDevice(sendData, new ArtcWriteCallBack() {
            @Override
            public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                mWriteCallBack = null;
                if (status) {
                    try {
                        // Only the result byte is checked: 0 is success, and any other value is
                        // INSTRUCTIONS_EXECUTION_FAILED.
                        if (responseData[1] == 0) {
                            callBack.onLightActFinish(ArtcStatusCode.STATUS_SUCCESS);
                        } else {
                            callBack.onLightActFinish(ArtcStatusCode.INSTRUCTIONS_EXECUTION_FAILED);
                        }
                    }catch (Exception e){
                        if (callBack != null){
                            callBack.onLightActFinish(ArtcStatusCode.ERROR_DATA_FORMAT_WRONG);
                        }
                    }
                }
                else {
                    if (callBack != null){
                        callBack.onLightActFinish(errorCode);
                    }
                }
            }
        });
    }

    //================================================================
    /*
        11、OBU获取车牌状态
     */
    public void getActState(final ArtcGetActStateCallBack callBack){
        // Code 2 of the C4 frame asks for the act state; byte 1 of the reply is 4 for state 0 and
        // 5 for state 1, the same codes the unsolicited events use.
        byte[] data = ArtcSendData.C4SendData(2);
        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
            @Override
            public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                mWriteCallBack = null;
                if (status){
                    try {
                        if (responseData[1] == 4) {
                            callBack.onGetActStateFinish(ArtcStatusCode.STATUS_SUCCESS,0);
                        }
                        else if (responseData[1] == 5) {
                            callBack.onGetActStateFinish(ArtcStatusCode.STATUS_SUCCESS,1);
                        }
                        else{
                            // Any other byte value gives INSTRUCTIONS_EXECUTION_FAILED with state
                            // -1.
                            callBack.onGetActStateFinish(ArtcStatusCode.INSTRUCTIONS_EXECUTION_FAILED,-1);
                        }
                    }catch (Exception e){
                        if (callBack != null){
                            callBack.onGetActStateFinish(ArtcStatusCode.ERROR_DATA_FORMAT_WRONG,-1);
                        }
                    }
                }else {
                    if (callBack != null){
                        callBack.onGetActStateFinish(errorCode,-1);
                    }
                }
            }
        });
    }

    //================================================================
    /*
        12、OBU获取卡片状态
     */
    public void getCardState(final ArtcGetCardStateCallBack callBack){
        // Code 1 asks for the card state; byte 1 of the reply is 2 for state 1 and 3 for state 0,
        // matching the passive card events.
        byte[] data = ArtcSendData.C4SendData(1);
        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
            @Override
            public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                mWriteCallBack = null;

                if (status){
                    try {
                        // Note the order: 2 maps to 1 and 3 maps to 0, the reverse of a plain
                        // subtraction.
                        if (responseData[1] == 2) {
                            callBack.getCardSateCallBack(ArtcStatusCode.STATUS_SUCCESS,1);
                        }
                        else if (responseData[1] == 3) {
                            callBack.getCardSateCallBack(ArtcStatusCode.STATUS_SUCCESS,0);
                        }
                        else {
                            callBack.getCardSateCallBack(ArtcStatusCode.INSTRUCTIONS_EXECUTION_FAILED,-1);
                        }
                    }catch (Exception e){
                        if (callBack != null){
                            callBack.getCardSateCallBack(ArtcStatusCode.ERROR_DATA_FORMAT_WRONG,-1);
                        }
                    }
                }else {
                    if (callBack != null){
                        callBack.getCardSateCallBack(errorCode,-1);
                    }
                }
            }
        });
    }

    //================================================================
    /*
        13、OBU监听挂牌/脱牌
     */
    private static ArtcActStateChangeCallBack mActStateChangeCallBack = null;
    /**
     * One listener per event kind: registering replaces the previous one, and null stops delivery
     * because the dispatch checks for null.
     */
    private static ArtcCardStateChangeCallBack mCardStateChangeCallBack = null;
    /**
     * Listeners only fire for frames that arrive while no command is pending, since a set
     * mWriteCallBack takes every finished response first.
     */
    public void monitorActStateChange(ArtcActStateChangeCallBack callBack){
        mActStateChangeCallBack = callBack;
    }
    public void monitorCardStateChange(ArtcCardStateChangeCallBack callBack){
        mCardStateChangeCallBack = callBack;
    }

    //================================================================
    /*
        14、OBU切换通道
     */
    public void upNewPipe(int state,final ArtcUpNewPipeCallBack callBack){
        // The state is encoded as one byte in hex and appended to "0A01"; a state that encodes as
        // 03 sends "0A0103".
        String channelhex = ArtcDataHelper.bytesToHexString(ArtcDataHelper.intToLowBytes(state,1));
        String cmd = "0A01"+channelhex;
        String manufactuerTLV = ArtcSendData.getManufactuerTLV(cmd);
        byte[] data = ArtcSendData.C5SendData(manufactuerTLV);

        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
            @Override
            public void onFinishWrite(final boolean status, final byte[] responseData, final int errorCode) {
                mWriteCallBack = null;
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread; STATUS_SUCCESS comes only with a zero result
                        // byte, and a non-zero byte or a short reply both become Failed.
                        if (callBack != null){
                            if (status){
                                try {
                                    if (responseData[1] == 0) {
                                        callBack.upNewPipe(ArtcStatusCode.STATUS_SUCCESS);
                                    }
                                    else {
                                        callBack.upNewPipe(ArtcStatusCode.Failed);
                                    }
                                }
                                catch (Exception e){
                                    callBack.upNewPipe(ArtcStatusCode.Failed);
                                }
                            }
                            else {
                                callBack.upNewPipe(errorCode);
                            }
                        }
                    }
                });
            }
        });
    }

    //================================================================
    /*
        15、OBU通道状态
     */
    public void getNewPipe(final ArtcGetNewPipeCallBack callBack){
        // The "0B" query takes no parameter; with a zero result byte the channel is read from byte
        // 8, and every failure reports -1 as the channel.
        String cmd = "0B";
        String manufactuerTLV = ArtcSendData.getManufactuerTLV(cmd);
        byte[] data = ArtcSendData.C5SendData(manufactuerTLV);
        shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
            @Override
            public void onFinishWrite(final boolean status, final byte[] responseData, final int errorCode) {
                mWriteCallBack = null;
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null){
                            if (status){
                                try {
                                    if (responseData[1] == 0) {
                                        // A reply of 8 bytes or fewer throws here and is reported
                                        // as Failed with channel -1.
                                        int channel_now = ArtcDataHelper.bytesHighToInt(responseData, 8, 1);
                                        callBack.getNewPipe(ArtcStatusCode.STATUS_SUCCESS,channel_now);
                                    }
                                    else {
                                        callBack.getNewPipe(ArtcStatusCode.Failed,-1);
                                    }
                                }
                                catch (Exception e){
                                    callBack.getNewPipe(ArtcStatusCode.Failed,-1);
                                }
                            }
                            else {
                                callBack.getNewPipe(errorCode,-1);
                            }
                        }
                    }
                });
            }
        });
    }

    //================================================================
    /*
        19、断开蓝牙
     */
    public void disConnectBle(){
        // Sends the disconnect frame and waits for its reply before calling disconnect(); the link
        // closes in onConnectionStateChange, which reports onConnectLost and closes the object.
        try {
            byte[] data = ArtcSendData.CDSendData();
            shareManager().writeDataToDevice(data, new ArtcWriteCallBack() {
                @Override
                public void onFinishWrite(boolean status, byte[] responseData, int errorCode) {
                    mWriteCallBack = null;
                    // The reply's status is ignored: success and failure both drop the link.
                    if (mBluetoothGatt != null) {
                        //清理handler
                        connectHandler.removeCallbacks(connectRunnable);
                        mBluetoothGatt.disconnect();
                    }
                }
            });
        }catch (Exception e){}
    }

    //================================================================
    /*
        20、写数据
     */
    private static ArtcWriteCallBack mWriteCallBack = null;
    /**
     * Resets the shared value manager, then makes callBack the single pending receiver. A second
     * call before the first reply replaces it, and the earlier caller never hears back.
     */
    public void writeDataToDevice(byte[] data, ArtcWriteCallBack callBack) {
        ArtcValueManager.shareValueManager().reloadManager();
        mWriteCallBack = callBack;
        // Uses the GATT object and write characteristic from the most recent connection and
        // service discovery.
        ArtcWriteValueManager.shareManager().writeValueToCharacteristic(data, mBluetoothGatt, wechatGattWriteCharacteristic);
    }
}
