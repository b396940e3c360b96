/*
 * An Android Service that finds one target BLE device, connects to it over GATT, sends data in
 * 20-byte frames and rebuilds incoming framed packets into WJVariables.RxBuffer. Connection state
 * is held in the static bleCommonVariable and WJVariables holders. Scan results go through
 * addDevice, which stores the matching device and releases WJVariables.semWait so a waiting caller
 * can call connect(). The GATT callback then discovers services and calls enableTXNotification
 * through WJVariables.mService. Incoming notifications pass through broadcastUpdate, Ble_recv and
 * DecodeBleData, which signal readers through PlungerSem or gBleRecFlag.
 */
package aldaria.etc.obu.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class bleService extends Service{
    /**
     * 全特殊变量定义区
     */
    private final IBinder  mBinder = new LocalBinder();            //绑定蓝牙服务使用

    /**
     * The standard Client Characteristic Configuration descriptor (0x2902); enableTXNotification
     * writes to it so that the peripheral starts sending notifications or indications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Matches the 20-byte payload that fits a write under the default ATT MTU of 23 (3 bytes go to
     * the ATT header); writeRXCharacteristic splits its data into frames of this size.
     */
    public static final int BLESENDLENGTH_MAX = 20;

    /**
     * Set only by connectDevice; the other methods use the adapter in bleCommonVariable, which
     * initialize() fills.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**特殊UUID值**/
    public static UUID RX_SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /**
     * The three UUIDs start with the same value and are overwritten by position once services are
     * discovered, so broadcastUpdate's TX filter depends on enableTXNotification having run first.
     */
    public static UUID RX_CHAR_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static UUID TX_CHAR_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

    @Override
    public void onDestroy(){
        Log.v("wjjar.log","onDestroy");
        super.onDestroy();
    }

    /**
     * Each address is examined only on its first sighting; deviceFound is true when the address is
     * not yet in BleListDevice. A device first seen with a null name is still listed, so it is
     * never matched later even if its name appears in a later scan.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = true;
        String strDeviceRead;
        for(BluetoothDevice listDev : WJVariables.BleListDevice) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = false;
                break;
            }
        }
        if(deviceFound){
            WJVariables.BleListDevice.add(device);
            Log.v("wjjar.log","device.getAddress() : " + device.getAddress());
            Log.v("wjjar.log","device.getName() : " + device.getName());
            Log.v("wjjar.log","device.rssi : " + rssi);
            strDeviceRead = device.getName();
            if(strDeviceRead != null) {
                // With connectType 0 the advertised name is ignored and the fixed text "NO INPUT"
                // is compared with devid instead.
                if(WJVariables.connectType == 0){
                    strDeviceRead = "NO INPUT";
                }
                if(strDeviceRead.equals(WJVariables.devid)){
                    WJVariables.mac = device.getAddress();
                    WJVariables.blename = device.getName();
                    WJVariables.bleid = device.getAddress();
                    Log.v("wjjar.log","bluetooth match wjOBU");
                    Log.v("wjjar.log","device.getAddress() : " + device.getAddress());
                    Log.v("wjjar.log","device.getName() : " + device.getName());
                    // The device is handed over and the waiter released only while a service
                    // instance is registered; close() clears mService, so after a close a match
                    // only records mac, blename and bleid.
                    if(WJVariables.mService != null){
                        bleCommonVariable.mDevice = device;
                        WJVariables.semWait.release();
                    }
                }
            }
        }
    }

    /**
     * 服务回调函数区
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Runs for every advertisement, possibly many times per device; addDevice drops
                // repeats by address.
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    addDevice(device, rssi);
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returned from onBind so a client in the same process can call this service's methods
     * directly.
     */
    public class LocalBinder extends Binder {   //内部类
        public bleService getService() {
            return bleService.this;
        }
    }

    /**
     * Connecting, service discovery and incoming data all continue here asynchronously after
     * connect(), discoverServices() or writeDescriptor() return.
     */
    private final BluetoothGattCallback mGattCallback =    //是一个回调类
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    Log.v("wjjar.log","onConnectionStateChange");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.v("wjjar.log","state = 2");
                        // Attempts to discover services after successful connection.
                        WJVariables.mState = WJVariables.UART_PROFILE_CONNECTED;
                        // Discovery is started on the shared GATT handle rather than the gatt
                        // parameter; the two are expected to be the same object, because connect
                        // stores the handle returned by connectGatt.
                        bleCommonVariable.mBluetoothGatt.discoverServices();
                        Log.v("wjjar.log","discoverServices");
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // If close() has already cleared mService, the state is left unchanged and
                        // nothing is closed a second time.
                        if(WJVariables.mService == null){
                            return;
                        }
                        Log.v("wjjar.log","state = 0 WJVariables.mService == null");
                        WJVariables.mState = WJVariables.UART_PROFILE_DISCONNECTED;
                        WJVariables.mService.close();
                        Log.v("wjjar.log","onConnectionStateChange close ok");
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    Log.v("wjjar","onServicesDiscovered");
                    // Notifications are enabled whatever the discovery status is, and mService
                    // must still be set here; the status check below only writes a log entry.
                    WJVariables.mService.enableTXNotification();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.v("wjjar","onServicesDiscovered state = 0");
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    Log.v("onCharacteristicRead","ok");
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastUpdate("wj.ble.obuissue.ACTION_DATA_AVAILABLE", characteristic);
                    }
                }

                // Notifications from the TX characteristic arrive here and feed the receive path
                // in broadcastUpdate.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    broadcastUpdate("wj.ble.obuissue.ACTION_DATA_AVAILABLE", characteristic);
                    Log.v("onCharacteristicRead","ok");
                }
            };

    /**
     * The Intent only carries the value and is not broadcast. Only values from the characteristic
     * whose UUID equals TX_CHAR_UUID are put into it, so data from any other characteristic reads
     * back as null and is dropped.
     */
    private void broadcastUpdate(String ActionBaordcast, BluetoothGattCharacteristic characteristic){
        Log.v("bluetooth recv data", "bluetooth recv data");
        final Intent intent = new Intent(ActionBaordcast);
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {   //判断UUID是否相同
            intent.putExtra("wj.ble.obuissue.EXTRA_DATA", characteristic.getValue());
        }
        byte ble_recv[] = intent.getByteArrayExtra("wj.ble.obuissue.EXTRA_DATA");
        if (ble_recv == null) {
            return;
        }
        int len = ble_recv.length;
        String newStr = MyParse.Frame2String(ble_recv);
        Log.v("wjjar.log", "recv data" + newStr);
        Ble_recv(ble_recv, len);
    }

    /**
     * Closing on unbind releases the GATT handle and clears mService, so the next client must
     * connect again.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Writes to the second characteristic of the third discovered service. Returns 0 once every
     * frame is queued, -1 when there is no GATT handle, -2 or -3 when the service or
     * characteristic is missing, and -4 after three consecutive failed writes.
     */
    public int writeRXCharacteristic(byte[] value) {
        int nStepNum,i;
        int len;
        byte[] byTmp;
        int nCurFramLen;
        int nReSendTime = 3;
        Log.v("wjjar.log", "writeRXCharacteristic begin");
        String newStr = MyParse.Frame2String(value);
        Log.v("wjjar.log", "writeRXCharacteristic send data" + newStr);
        if(newStr == ""){
            Log.v("wjjar.log", "writeRXCharacteristic send data = null");
            return -1;
        }
        if(bleCommonVariable.mBluetoothGatt == null){
            Log.v("wjjar.log", "writeRXCharacteristic stop:bleCommonVariable.mBluetoothGatt = null");
            return -1;
        }
        // Services are chosen by position rather than UUID, so the device's service order must
        // keep the wanted service at index 2.
        List<BluetoothGattService> lstRxServices = bleCommonVariable.mBluetoothGatt.getServices();
        BluetoothGattService RxService;
        if (lstRxServices.size() < 3) {
            RxService = null;
        }
        else {
            RxService = lstRxServices.get(2);
            RX_SERVICE_UUID = RxService.getUuid();
        }

        if (RxService == null)
        {
            return -2;
        }
        List<BluetoothGattCharacteristic> lstRxChars = RxService.getCharacteristics();
        BluetoothGattCharacteristic RxChar;
        if (lstRxChars.size() < 2) {
            RxChar = null;
        }
        else {
            RxChar = lstRxChars.get(1);
            RX_CHAR_UUID = RxChar.getUuid();
        }
        if (RxChar == null)
        {
            return -3;
        }
        len = value.length;
        nStepNum = 0;
        nCurFramLen = 0;
        boolean status = false;

        // Send the data in frames of at most BLESENDLENGTH_MAX bytes, retrying a failed frame
        while (true) {
            // The frame size is whatever remains, capped at 20. For len = 45 the frames are 20, 20
            // and 5 bytes; on the fourth pass the remainder is -15 and the loop returns 0. For len
            // = 40 the third pass gives 0 and also ends.
            if (len - (nStepNum )*BLESENDLENGTH_MAX> BLESENDLENGTH_MAX) {
                nCurFramLen = BLESENDLENGTH_MAX;
            }
            else {
                nCurFramLen = len - (nStepNum )*BLESENDLENGTH_MAX;
            }


            Log.v("nStepNum", nStepNum + "");

            if (nCurFramLen <= 0) {
                Log.v("wjjar.log", "writeRXCharacteristic success");
                return 0;
            }

            byTmp = new byte[nCurFramLen];
            for (i = 0; i < nCurFramLen; i++) {
                byTmp[i] = value[nStepNum*BLESENDLENGTH_MAX + i];
            }

            nStepNum = nStepNum + 1;


            // writeCharacteristic only queues the write, and a new write is refused while one is
            // pending; the 100 ms pause gives each frame time to finish before the next is
            // offered.
            RxChar.setValue(byTmp);
            status = bleCommonVariable.mBluetoothGatt.writeCharacteristic(RxChar);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

                Log.v("status", status + "");
                // On failure the step counter is moved back so that the same frame is resent.
                // nReSendTime counts consecutive failures only, because each success resets it to
                // 3.
                if (status == false ) {
                    nStepNum--;
                    nReSendTime--;
                    Log.v("wjjar.log", "writeRXCharacteristic stop:nReSendTime = " + nReSendTime );
                    if (nReSendTime <= 0) {
                        Log.v("wjjar.log", "writeRXCharacteristic stop:nReSendTime < 0");
                        return -4;
                    }

                } else {
                    nReSendTime = 3;
                }
        }
    }

    /**
     * Only a completed packet (DecodeBleData returning 0) is acted on. Packets that begin with the
     * six fixed bytes below release PlungerSem; any other packet sets gBleRecFlag. Partial (1) and
     * rejected (-1) frames are ignored here.
     */
    public void Ble_recv(byte inputbuf[],int inputlen){
        int ReadLen;
        ReadLen = DecodeBleData(inputbuf, inputlen);
        if(ReadLen == 0){
            if(WJVariables.RxBuffer[0] == -111 && WJVariables.RxBuffer[1] == 0 && WJVariables.RxBuffer[2] == 2 && WJVariables.RxBuffer[3] == 0 && WJVariables.RxBuffer[4] == -58 && WJVariables.RxBuffer[5] == 2) {
                WJVariables.PlungerSem.release();
            }else{
                WJVariables.gBleRecFlag = true;
            }
        }
    }

    /**
     * Each frame is laid out as header byte 80, a 15-bit field in bytes 1 and 2, a data length in
     * byte 3, data from byte 4, and an XOR check byte at the end. Returns -1 for a rejected frame,
     * 1 while a packet is still incomplete and 0 when the whole packet has been copied to
     * RxBuffer.
     */
    public int DecodeBleData(byte[] inputbuf, int inputlen) {
        int iLen = -1;  //初始设置为-1表示接收到数据无效返回值是-1
        int index;
        byte bcc = 0;
        int n;
        byte[] tempbuf = new byte[512];
        if (inputbuf == null || inputlen <= 0 || inputlen > inputbuf.length || inputlen > tempbuf.length) {
            return iLen;
        }
        System.arraycopy(inputbuf, 0, tempbuf, 0, inputlen);

        // The check byte is the XOR of every byte before it; for the bytes 80, 0x81, 0x02 it is
        // 0x50 ^ 0x81 ^ 0x02 = 0xD3.
        for (n = 0; n < inputlen - 1; n++) {
            bcc = (byte)(tempbuf[n] ^ bcc);
        }
        if (bcc == tempbuf[inputlen - 1] && tempbuf[0] == 80) {
            // A set high bit in byte 1 marks the first frame of a packet, whose 15-bit field gives
            // the total frame count; for bytes 0x80 and 0x03 the count is 3. A first frame
            // restarts the assembly, because it sets RxCount to 1 and overwrites slot 0.
            if ((tempbuf[1] & 0x80) == 0x80) {//type F
                int count = (tempbuf[1] & 0x7F) << 8;
                count += tempbuf[2];
                if (count > WJVariables.TempLenData.length || !fitsBleSlot(0, tempbuf[3])) {
                    return iLen;
                }
                WJVariables.BleCount = count;
                WJVariables.TempLenData[0][1] = tempbuf[3];
                for (n = 0; n < tempbuf[3]; n++) {
                    WJVariables.TempLenData[0][n + 2] = tempbuf[n + 4];
                }
                WJVariables.RxCount = 1;
            }
            else                                //type C
            {
                // A continuation frame carries a 1-based frame number, so frame number 2 (bytes
                // 0x00 and 0x02) is stored in slot 1.
                index = (tempbuf[1] & 0x7F) << 8;
                index += tempbuf[2];
                index--;
                if (!fitsBleSlot(index, tempbuf[3])) {
                    return iLen;
                }
                WJVariables.TempLenData[index][1] = tempbuf[3];
                for (n = 0; n < tempbuf[3]; n++) {
                    WJVariables.TempLenData[index][n + 2] = tempbuf[n + 4];
                }
                // Completion is detected by counting frames, not by checking which slots have been
                // filled.
                WJVariables.RxCount++;
            }
            // BleCount is 0 until a first frame arrives, so continuation frames that come before
            // it never complete a packet.
            if (WJVariables.RxCount == WJVariables.BleCount && WJVariables.BleCount != 0) {
                WJVariables.RxLen = 0x00;
                for (n = 0; n < WJVariables.RxCount; n++) {
                    WJVariables.RxLen += WJVariables.TempLenData[n][1];
                    for (byte j = 0; j < WJVariables.TempLenData[n][1]; j++) {
                        // Each slot's data goes to offset BleDataLen * n, so data lands in the
                        // right place only when every frame except the last is exactly BleDataLen
                        // bytes long; RxLen holds the sum of the real lengths.
                        WJVariables.RxBuffer[WJVariables.BleDataLen * n + j] = WJVariables.TempLenData[n][j + 2];
                    }
                }
                WJVariables.BleCount = 0;
                WJVariables.RxCount = 0;
                // Clears the first 20 slots across BleDataLen + 2 bytes each, so stale data and
                // lengths cannot leak into the next packet.
                for (n = 0; n < 20; n++) {//queue clear
                    for (byte j = 0; j < WJVariables.BleDataLen + 2; j++) {
                        WJVariables.TempLenData[n][j] = 0x00;
                    }
                }
                iLen = 0;
            } else {
                // Valid frame, but the packet is not complete yet
                iLen = 1;
            }

        }


        return iLen;
    }

    /**
     * A slot keeps the data length at index 1 and the data from index 2. Because the length comes
     * from a signed byte, values above 127 arrive negative and fail the dataLen >= 0 test. The
     * last condition keeps the copy into RxBuffer at BleDataLen * index within bounds.
     */
    private boolean fitsBleSlot(int index, int dataLen) {
        return index >= 0 && index < WJVariables.TempLenData.length
                && dataLen >= 0 && dataLen + 2 <= WJVariables.TempLenData[index].length
                && WJVariables.BleDataLen * index + dataLen <= WJVariables.RxBuffer.length;
    }

    /**
     * Uses the first characteristic of the third service as the notification source and records
     * its UUID as TX_CHAR_UUID for broadcastUpdate. It needs a non-null GATT handle whose services
     * have already been discovered, and returns -1 or -2 when the service or characteristic is
     * missing.
     */
    public int enableTXNotification() {
        int nRet = 0;

        List<BluetoothGattService> lstRxServices = bleCommonVariable.mBluetoothGatt.getServices();
        BluetoothGattService RxService;
        if (lstRxServices.size() < 3) {
            RxService = null;
        }
        else {
            RxService = lstRxServices.get(2);
            RX_SERVICE_UUID = RxService.getUuid();
        }
        if (RxService == null) {
            return -1;
        }

        List<BluetoothGattCharacteristic> lstTxChars = RxService.getCharacteristics();
        BluetoothGattCharacteristic TxChar;
        if (lstTxChars.size() < 1) {
            TxChar = null;
        }
        else {
            TxChar = lstTxChars.get(0);
            TX_CHAR_UUID = TxChar.getUuid();
        }
        if (TxChar == null)
        {
            return -2;
        }

        // Enabling notifications locally only routes them to the callback; the peripheral starts
        // sending only after the CCCD descriptor write below.
        bleCommonVariable.mBluetoothGatt.setCharacteristicNotification(TxChar, true);
        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        byte [] Descriptortype = new  byte[2];
        // Shifting the property bits right by 4 turns NOTIFY (0x10) into 0x01 and INDICATE (0x20)
        // into 0x02, which are the CCCD values that enable notifications and indications. A
        // characteristic with properties 0x18 (NOTIFY and WRITE) gives 0x01.
        Descriptortype[0] = (byte)(TxChar.getProperties() >> 4);
        descriptor.setValue(Descriptortype);
        // The write completes asynchronously, and its result is not part of the 0 returned here.
        bleCommonVariable.mBluetoothGatt.writeDescriptor(descriptor);

        return nRet;

    }

    /**
     * Must succeed before scanLeDevice or either connect method, since all of them use the adapter
     * stored here. Returns -1 when no BluetoothManager is available, -2 when it has no adapter,
     * and 0 otherwise.
     */
    public int initialize()
    {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        Log.e("ble initialize", "step 1");
        if (bleCommonVariable.mBluetoothManager == null) {
            Log.e("ble initialize", "step 2.1");
            bleCommonVariable.mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            Log.e("ble initialize", "step 2.2");
            if (bleCommonVariable.mBluetoothManager == null) {
                Log.e("ble initialize", "failed Unable to initialize Bluetooth");
                return -1;
            }
        }
        Log.e("ble initialize", "step 3");
        bleCommonVariable.mBluetoothAdapter = bleCommonVariable.mBluetoothManager.getAdapter();
        Log.e("ble initialize", "step 4");
        if (bleCommonVariable.mBluetoothAdapter == null) {
            Log.e("ble initialize", "failed Unable to initialize Bluetooth");
            return -2;
        }
        Log.e("ble initialize", "success");
        return 0;
    }

    /**
     * Only checks that an adapter exists and is enabled and fills the failure fields if it is not;
     * no connection is opened. On success the ServiceStatus is returned with its default values.
     */
    public ServiceStatus connectDevice(){
        ServiceStatus l_sRet = new ServiceStatus();
        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            l_sRet.ServiceCode = -1;
            l_sRet.ServiceInfo = "无法打开蓝牙";
            l_sRet.ObuCode = -1;
            l_sRet.ObuInfo = "操作失败";
            return l_sRet;
        }
        return l_sRet;
    }

    /**
     * Connects to bleCommonVariable.mDevice, which addDevice sets on a name match, so a matching
     * scan must come first. The return of 0 means only that connectGatt was called; the outcome
     * arrives in onConnectionStateChange.
     */
    public int connect()
    {
        int nRet = 0;
        if (bleCommonVariable.mBluetoothAdapter == null){
            nRet = -1;
            return nRet;
        }
        try {
            // 休眠500毫秒
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // autoConnect is false, so this is a direct connection attempt; the pauses before and
        // after give the stack time to settle.
        bleCommonVariable.mBluetoothGatt = bleCommonVariable.mDevice.connectGatt(this, false, mGattCallback);
        try {
            // 休眠500毫秒
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * Returns -1 without an adapter or address, -2 when reconnecting through the existing handle
     * fails, -3 when no device object is returned, and 0 after a connection attempt has been
     * started.
     */
    public int connect(final String address) {
        int nRet = 0;
        if (bleCommonVariable.mBluetoothAdapter == null || address == null) {

            nRet = -1;
            return nRet;
        }

        // Previously connected device.  Try to reconnect.
        if (bleCommonVariable.mBluetoothDeviceAddress != null && address.equals(bleCommonVariable.mBluetoothDeviceAddress)
                && bleCommonVariable.mBluetoothGatt != null) {

            // When the address matches the stored one, the existing GATT handle is reused instead
            // of opening a second one.
            if (bleCommonVariable.mBluetoothGatt.connect()) {

                nRet = 0;
                return nRet;
            } else {
                nRet = -2;
                return nRet;
            }
        }

        final android.bluetooth.BluetoothDevice device = bleCommonVariable.mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            nRet = -3;
            return nRet;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        bleCommonVariable.mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // Storing the address lets a later call with the same address take the reconnect path
        // above.
        bleCommonVariable.mBluetoothDeviceAddress = address;

        return nRet;
    }


    /**
     * Only requests the disconnect; the resulting STATE_DISCONNECTED callback calls close() while
     * mService is still set.
     */
    public void disconnect() {
        Log.v("wjjar.log","disconnect fun");
        if (bleCommonVariable.mBluetoothAdapter == null || bleCommonVariable.mBluetoothGatt == null) {
            Log.v("wjjar.log","disconnect fun return");
            return;
        }
        try {
            // 休眠500毫秒
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bleCommonVariable.mBluetoothGatt.disconnect();
        try {
            // 休眠500毫秒
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no GATT handle exists, so repeated calls do no harm. Clearing
     * WJVariables.mService also makes the disconnect callback skip its own close and stops
     * addDevice from handing over devices.
     */
    public void close() {
        Log.v("wjjar.log","close");
        if (bleCommonVariable.mBluetoothGatt == null) {
            Log.v("wjjar.log","close return");
            return;
        }
        bleCommonVariable.mBluetoothDeviceAddress = null;
        bleCommonVariable.mBluetoothGatt.close();
        bleCommonVariable.mBluetoothGatt = null;
        bleCommonVariable.mDevice = null;
        WJVariables.mService = null;

    }
    /**
     * The value read arrives in onCharacteristicRead and goes through the same receive path as
     * notifications.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (WJVariables.mBluetoothAdapter == null || WJVariables.mBluetoothGatt == null) {
            return;
        }
        bleCommonVariable.mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * The same callback object must be passed to stop the scan. Both branches use the adapter
     * cached by initialize(), and results go to addDevice.
     */
    public void scanLeDevice(final boolean enable) {
        if (enable) {
            Log.v("scanLeDevice", "scan ble");
            bleCommonVariable.mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            Log.v("scanLeDevice", "stop scan");
            bleCommonVariable.mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
