/*
 * Drives a BLE link to an OBU device: it scans for a peer whose advertised name equals
 * SLVariables.devid, connects over GATT, discovers a fixed service, subscribes to its indicate
 * characteristic, and keeps the write characteristic for outgoing frames. GATT and scan callbacks
 * run on Bluetooth threads. They only post MESSAGE_TYPE codes to mHandler, so connection steps and
 * dialogs run on the thread that built the object. The public request methods build framed
 * packets, and each sends them in writes of at most 20 bytes. Incoming notifications are
 * reassembled into one frame buffer and decoded by command word. The decoded results go into
 * SLVariables fields, and a per-request semaphore is released or an SLVariables.slcallback method
 * is called.
 */
package landetix.etc.obu.showlinxobu;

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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class bleService {

    /**
     * Milliseconds after scanLeDevice(true) at which the posted runnable stops the scan, if it is
     * still running.
     */
    private static final long SCAN_PERIOD = 3000;   //蓝牙最大扫描时间

    /**
     * Stays null when the constructor finds no BLE feature or no adapter, and CloseBle sets it
     * back to null. scanLeDevice does nothing while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set by the MESSAGE_BLE_SEARCHED case and closed and nulled on disconnect or CloseOBU. Every
     * request method returns -1 while it is null.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private static UUID SERVICE_UUID = UUID.fromString("");                 //蓝牙服务UUID
    private static UUID WRITE_CHAR_UUID = UUID.fromString("");              //蓝牙服务写特征UUID
    private static UUID INDICATE_CHAR_UUID = UUID.fromString("");           //蓝牙服务指示特征UUID
    private static BluetoothDevice mDevice = null;                          //蓝牙设备对象
    /**
     * Stays null until the MESSAGE_BLE_DISCOVEROK case fetches it from the service. CloseOBU
     * leaves it set, so the null test in the request methods relies on mBluetoothGatt as well.
     */
    private BluetoothGattCharacteristic characteristic_write;               //蓝牙服务写特征

    /**
     * Created in the constructor with no Looper argument, so it dispatches on the thread that
     * constructed this object.
     */
    private Handler mHandler=null;                                          //蓝牙消息队列对象
    /**
     * True between startLeScan and stopLeScan. It lets the delayed stop runnable skip a scan that
     * was already stopped by scanLeDevice(false).
     */
    private boolean mScanning = false;                                      //是否扫描状态

    /**
     * Reassembly state for notifications: true after a frame header has been stored and the frame
     * is not yet handled.
     */
    private boolean         m_newFrame = false;                             //是否收到数据里新桢
    /**
     * Set when m_frameLength reaches the length in header bytes 2 and 3, which triggers decoding
     * of m_recvBuf.
     */
    private boolean         m_frame_ok = false;                             //蓝牙收到数据
    /**
     * Holds one frame at a time. A header packet longer than 1024 bytes, or a continuation that
     * would overflow it, drops the frame.
     */
    private byte[]          m_recvBuf = new byte[1024];                     //蓝牙收到数据包缓冲区
    /**
     * Number of bytes of the current frame stored in m_recvBuf so far.
     */
    private int             m_frameLength = 0;                              //帧接收字节长度
    private Context         m_context=null;                                 //系统对象
    /**
     * Set by the first matching scan result so that later advertisements from the same or another
     * matching device are ignored. Only scanLeDevice(true) clears it.
     */
    private boolean         m_bleconnecting=false;                          //是否正在连接蓝牙
    /**
     * Guards the MESSAGE_BLE_STATECONNECT case so that service discovery starts at most once per
     * scan cycle. It is reset in scanLeDevice(true).
     */
    private boolean         m_sercerconnecting=false;                       //是否正在连接服务
    /**
     * When true, every dialog branch and every MESSAGE_APP_LOGINFO post is active. It is never
     * changed in this class.
     */
    private boolean         m_AlertDialog_Open=true;                        //是否打开对话框输出

    /**
     * Builds the message handler first, because the GATT and scan callbacks post to it. It then
     * checks for the BLE feature, takes the adapter from BluetoothManager and asks the adapter to
     * turn on if it is off. On a device without BLE the adapter stays null, and scanning and
     * connecting are then no-ops.
     */
    public bleService(Context context){
        m_context = context;
        //新建蓝牙消息队列对象
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each case runs on the handler thread in the order the callbacks post. The
                // connection sequence is SEARCHED, then STATECONNECT, then DISCOVEROK; the
                // OBU-driven REQAUTH and REQINIT cases follow it.
                switch (msg.what) {
                    case MESSAGE_TYPE.MESSAGE_BLE_SEARCHED: //消息1，开始连接蓝牙设备
                        // Any GATT from an earlier attempt is torn down before a new connection,
                        // so only one BluetoothGatt is ever held.
                        if(mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }
                        mDevice = null;
                        // SLVariables.mac was filled by onLeScan just before this message was
                        // posted.
                        mDevice = mBluetoothAdapter.getRemoteDevice(SLVariables.mac);
                        // autoConnect is false, so this is a direct connection attempt. Its result
                        // arrives through mGattCallback.onConnectionStateChange.
                        mBluetoothGatt = mDevice.connectGatt(m_context, false, mGattCallback);     //连接蓝牙设备
                        if (m_AlertDialog_Open) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle("").setMessage("" + String.valueOf(mBluetoothGatt)).setPositiveButton("",null).show();
                        }
                        break;
                    case MESSAGE_TYPE.MESSAGE_BLE_STATECONNECT: //消息2，连接蓝牙设备成功
                        // Connection-state callbacks can repeat. The flag keeps discoverServices
                        // to one call until the next scan resets it.
                        if(!m_sercerconnecting) {
                            m_sercerconnecting = true;
                            if (m_AlertDialog_Open) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                                builder.setTitle("").setMessage("连接OBU蓝牙成功，准备启动服务发现！").setPositiveButton("", null).show();
                            }
                            // discoverServices only runs when the handle exists and connect()
                            // reports true. The result of discovery comes back through
                            // onServicesDiscovered.
                            if (mBluetoothGatt != null && mBluetoothGatt.connect()) {
                                boolean state = mBluetoothGatt.discoverServices();
                                if (m_AlertDialog_Open) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                                    builder.setTitle("").setMessage("连接OBU蓝牙成功，启动服务发现，discoverServices-->" + state).setPositiveButton("", null).show();
                                }
                            }
                        }
                        break;
                    case MESSAGE_TYPE.MESSAGE_BLE_STATEDISCONNECTED: //消息3，蓝牙连接断开
                        if (m_AlertDialog_Open) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle("").setMessage("蓝牙连接断开！").setPositiveButton("",null).show();
                        }
                        // Closing and nulling the handle makes every request method return -1
                        // until a new connection is set up.
                        if(mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }
                        SLVariables.obuconnected = false;
                        // Releasing here wakes any waiter on semWait_connect with obuconnected
                        // false, so that waiter can tell a disconnect from a successful link.
                        if(SLVariables.semWait_connect != null) {   //控制信号量释放一次
                            SLVariables.semWait_connect.release();
                        }

                        if(SLVariables.slcallback != null){
                            // State 1 is the disconnect code. The MESSAGE_OBU_REQINIT case reports
                            // 0 when the link is ready.
                            SLVariables.slcallback.ReturnBleState(1);                           //OBU断开
                        }
                        break;
                    case MESSAGE_TYPE.MESSAGE_BLE_DISCOVEROK: //消息4，连接服务成功
                        if (m_AlertDialog_Open) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle("").setMessage("蓝牙服务已发现，准备订阅！").setPositiveButton("", null).show();
                        }
                        // Both characteristics come from the same service. characteristic_write is
                        // kept for all later sends, and the indicate characteristic is only used
                        // to subscribe.
                        BluetoothGattService service =  mBluetoothGatt.getService(SERVICE_UUID);
                        BluetoothGattCharacteristic characteristic_indication = service.getCharacteristic(INDICATE_CHAR_UUID);
                        characteristic_write = service.getCharacteristic(WRITE_CHAR_UUID);
                        // setCharacteristicNotification only enables local delivery. The peer also
                        // needs its descriptors written with ENABLE_NOTIFICATION_VALUE before
                        // onCharacteristicChanged fires.
                        boolean isEnable = mBluetoothGatt.setCharacteristicNotification(characteristic_indication, true);
                        if (isEnable)
                        {
                            List<BluetoothGattDescriptor> descriptorList = characteristic_indication.getDescriptors();
                            if (descriptorList != null && descriptorList.size() > 0)
                            {
                                for (BluetoothGattDescriptor descriptor : descriptorList)
                                {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    // The descriptors are written one after another with no wait
                                    // between the calls.
                                    mBluetoothGatt.writeDescriptor(descriptor);
                                }
                            }
                        }
                        break;
                    case MESSAGE_TYPE.MESSAGE_BLE_DISCOVERFAILD: //消息5，连接服务失败
                        if (m_AlertDialog_Open) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle("").setMessage("").setPositiveButton("", null).show();
                        }
                        break;
                    // Posted when a reassembled frame carries command word 10001. It answers with
                    // the predefined frame in rfu_apdu.
                    case MESSAGE_TYPE.MESSAGE_OBU_REQAUTH: //消息6，发送绑定APDU指令
                        if (m_AlertDialog_Open) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle("").setMessage("").setPositiveButton("", null).show();
                        }
                        byte[] rfu_apdu = {};
                        characteristic_write.setValue(rfu_apdu);
                        characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        mBluetoothGatt.writeCharacteristic(characteristic_write);
                        break;
                    // Posted for command word 10003. It sends two predefined frames, then marks
                    // the OBU as connected and notifies waiters and the callback.
                    case MESSAGE_TYPE.MESSAGE_OBU_REQINIT: //消息7，发送绑定APDU指令
                        if (m_AlertDialog_Open) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle("").setMessage("").setPositiveButton("", null).show();
                        }
                        byte[] hungup_apdu = {};
                        characteristic_write.setValue(hungup_apdu);
                        characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        mBluetoothGatt.writeCharacteristic(characteristic_write);
                        // writeCharacteristic is asynchronous and shares one characteristic
                        // object. The pause gives the first write time to go out before setValue
                        // replaces the value. It blocks the handler thread for 300 ms.
                        delay(300);

                        byte[] select_apdu = {};
                        characteristic_write.setValue(select_apdu);
                        characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        mBluetoothGatt.writeCharacteristic(characteristic_write);

                        // The link counts as usable only from here on, after both setup frames
                        // have been written, and not at GATT connect time.
                        SLVariables.obuconnected = true;
                        if(SLVariables.semWait_connect != null) { //控制信号量释放一次
                            SLVariables.semWait_connect.release();
                        }
                        //调用广播函数
                        if(SLVariables.slcallback != null){
                            // State 0 is the success code, paired with 1 in the disconnect case.
                            SLVariables.slcallback.ReturnBleState(0);                           //OBU连接成功
                        }
                        break;
                    case MESSAGE_TYPE.MESSAGE_OBU_RETURNACTSTATE: //消息8，收到OBU激活状态变读取通知
                        //调用广播函数
                        if(SLVariables.slcallback != null){
                            // state_act was set to 0 or 1 by the 0xB4 branch of
                            // onCharacteristicChanged just before this message was posted.
                            SLVariables.slcallback.ReturnActState(SLVariables.state_act);       //OBU激活状态
                        }
                        break;
                    // Logging hook used by the send methods and the receive path. msg.obj holds
                    // the hex text or status string to show.
                    case MESSAGE_TYPE.MESSAGE_APP_LOGINFO: //消息100，弹出对话框
                        if (m_AlertDialog_Open) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle("").setMessage("" + msg.obj).setPositiveButton("", null).show();
                        }
                        break;
                }
            }
        };

        // Without the BLE feature mBluetoothAdapter stays null, so CloseBle and scanLeDevice do
        // nothing on such a device.
        if (!m_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (m_AlertDialog_Open) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("").setMessage("系统不支持BLE蓝牙功能！").setPositiveButton("", null).show();
            }
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                if (m_AlertDialog_Open) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    builder.setTitle("").setMessage("蓝牙功能打开失败！").setPositiveButton("", null).show();
                }
            } else {
                // enable() only requests the change. The adapter may not be on yet when
                // scanLeDevice is first called.
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();                         //打开蓝牙功能
                }
            }
        }
    }

    //关闭OBU连接
    public void CloseOBU() {
        // Without a GATT handle only the connected flag is cleared.
        if(mBluetoothGatt != null) {
            // The farewell frame can only be written after discovery has fetched the write
            // characteristic.
            if(characteristic_write != null) {                  //服务发现前没有写特征
                byte[] hungup_apdu = {};
                characteristic_write.setValue(hungup_apdu);
                characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mBluetoothGatt.writeCharacteristic(characteristic_write);
                // Lets the farewell write go out before disconnect() tears the link down.
                delay(300);
            }

            // disconnect is followed by close, which releases the GATT client. A new connection
            // needs the MESSAGE_BLE_SEARCHED path again.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        SLVariables.obuconnected = false;                       //OBU连接标志字
    }

    //关闭蓝牙
    public void CloseBle() {
        // Turns the system Bluetooth radio off, not just this link. It then drops the adapter, so
        // this object cannot scan again.
        if(mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();                        //关闭蓝牙功能
            }
            mBluetoothAdapter = null;
        }
    }

    //LED灯控制
    public int LEDContrl(int ledid, int count)
    {
        // Returns 0 once both writes are queued, or -1 when there is no link or no write
        // characteristic. No reply is awaited.
        int result = 0;

        if(mBluetoothGatt == null || characteristic_write == null) {
            result = -1;
            return result;
        }else{
            byte[] hungup_apdu = {};
            characteristic_write.setValue(hungup_apdu);
            characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic_write);
            delay(300);

            // Nine-byte frame: 2-byte header, length byte 0x03, three payload bytes, a checksum
            // and a 2-byte tail.
            byte[] send_buf = new byte[9];                      //发送数据包缓冲区
            send_buf[0] = 0x05;                                 //发送帧帧头0x050x81
            send_buf[1] = (byte)0x81;
            send_buf[2] = 0x03;                                 //帧长度，2字节
            send_buf[3] = (byte)ledid;                          //LED灯ID
            send_buf[4] = 0x02;                                 //LED闪烁次数，暂时无用
            send_buf[5] = (byte)count;
            // The checksum is the XOR of the LED id, the character 'H' (0x48) and the count;
            // send_buf[4] is left out. For ledid 1 and count 3: 0x01 ^ 0x48 ^ 0x03 = 0x4A.
            send_buf[6] = (byte)(send_buf[3] ^ 'H' ^ send_buf[5]);//校验码
            // Every frame built in this class ends with the bytes 0x18 0x00.
            send_buf[7] = (byte)0x18;                           //0x180x00，帧尾
            send_buf[8] = (byte)0x00;

            // Nine bytes fit in one write, so this frame is not split into 20-byte pieces.
            characteristic_write.setValue(send_buf);
            characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic_write);
        }

        return result;
    }

    //OBU初始化信息读取
    public int GetObuInitInfo(){
        // Sends one predefined request and returns at once. The 0xB0 reply in
        // onCharacteristicChanged fills SLVariables.version, obuid, obunumber and batlevel, and
        // releases semWait_GetInitInfo.
        int result=0;

        if(mBluetoothGatt == null || characteristic_write == null) {
            result = -1;
            return result;
        }else{
            try {
                // A timed tryAcquire takes a leftover permit if one is present, so a permit
                // released later belongs to this request's reply. Its boolean result and any
                // interrupt are ignored.
                SLVariables.semWait_GetInitInfo.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }

            byte[] hungup_apdu = {};
            characteristic_write.setValue(hungup_apdu);
            characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic_write);
        }

        return result;
    }

    //发送APDU
    public int SendAPDU(int type, String APDU){
        // Returns -1 without a link, -2 for an empty APDU, else 0 after all pieces are written.
        // The reply arrives asynchronously as a 0xB2 frame that sets SLVariables.sw and rvapdu.
        int result=0;

        if(mBluetoothGatt == null || characteristic_write == null) {
            result = -1;
            return result;
        }

        // The emptiness test runs before the hex conversion, whose helper returns null for an
        // empty string.
        if(APDU.isEmpty()){
            result = -2;
            return  result;
        }

        try {
            // Drains a stale permit of semWait_SendAPDU so the 0xB2 reply handler's release
            // matches this call.
            SLVariables.semWait_SendAPDU.tryAcquire(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {

        }

        // Two hex digits make one byte, and an odd trailing digit is dropped. For example "00A4"
        // gives {0x00, 0xA4}.
        byte[] api_buf = hexString2Bytes(APDU);     //需要发送的APDU数据源
        int api_len = api_buf.length;
        // 23 header bytes, the APDU, a checksum and a 2-byte tail make api_len + 26 bytes. A
        // 5-byte APDU gives a 31-byte frame.
        byte[] send_buf = new byte[api_len+26];     //发送数据包缓冲区
        send_buf[0] = (byte)0xFE;                   //发送帧帧头0xFE0x01
        send_buf[1] = (byte)0x01;
        send_buf[2] = 0;                            //帧长度，2字节
        // Byte 2 is always 0 and byte 3 holds the total frame length cast to a byte, so only the
        // low 8 bits of api_len + 26 are sent.
        send_buf[3] = (byte)(api_len+26);
        send_buf[4] = (byte)0x75;                   //未知
        send_buf[5] = (byte)0x31;
        send_buf[6] = (byte)0x00;                   //发送信息类型
        send_buf[7] = (byte)0x01;
        send_buf[8] = (byte)0x0A;                   //发送数据类型
        send_buf[9] = (byte)0x00;
        send_buf[10] = (byte)0x12;                  //TLV类型
        // The nested length fields step down by 4, 4 and 2 from here. For api_len 5: byte 11 = 17,
        // byte 14 = 13, byte 17 = 9, byte 20 = 7, byte 22 = 5.
        send_buf[11] = (byte)(api_len+12);          //TLV包长度，2字节
        send_buf[12] = (byte)0x33;                  //TLV多包中间最后一包
        send_buf[13] = (byte)0x80;                  //包顺序号：00表示最后一包
        send_buf[14] = (byte)(api_len+8);           //多包数据总长度
        send_buf[15] = (byte)0xC2;                  //APDU
        send_buf[16] = (byte)(type+1);              //SLE_TYPE    00
        send_buf[17] = (byte)(api_len+4);           //APDU数据长度
        send_buf[18] = (byte)0x00;                  //头和info为普通数据
        send_buf[19] = (byte)0x80;
        send_buf[20] = (byte)(api_len+2);           //TLV包数据长度
        send_buf[21] = (byte)0x01;                  //未知
        send_buf[22] = (byte)api_len;               //APDU数据长度
        // Seeds the checksum with the XOR of header bytes 13 to 22. The loop below folds in each
        // APDU byte, so the checksum at api_len + 23 covers bytes 13 to api_len + 22.
        send_buf[api_len+23] = (byte)(send_buf[13] ^ send_buf[14] ^ send_buf[15] ^ send_buf[16] ^ send_buf[17] ^ send_buf[18] ^ send_buf[19] ^ send_buf[20] ^ send_buf[21] ^ send_buf[22]);//校验码
        // Copies the APDU to offset 23 and XORs each byte into the checksum in the same pass.
        for(int i=0;i<api_len;i++){
            send_buf[i+23] = api_buf[i];
            send_buf[api_len+23] ^= api_buf[i];
        }
        // The tail follows the checksum, filling the last two slots of the api_len + 26 buffer.
        send_buf[api_len+23+1] = (byte)0x18;        //0x180x00，帧尾
        send_buf[api_len+23+2] = (byte)0x00;

        // The whole frame is shown as uppercase hex through MESSAGE_APP_LOGINFO before it is sent.
        if (m_AlertDialog_Open) {
            Message msg = new Message();
            msg.what = MESSAGE_TYPE.MESSAGE_APP_LOGINFO;
            msg.obj = "" + bytes2HexString(send_buf);
            mHandler.sendMessage(msg);
        }

        // The frame is written in pieces of at most 20 bytes, the value size that fits the default
        // BLE ATT MTU. A 31-byte frame goes out as 20 bytes, then 11 bytes.
        int all_number = send_buf.length;
        int send_number = 0;
        while(send_number<all_number){
            // Full 20-byte pieces are written while more than 20 bytes remain. The else branch
            // writes the remainder and ends the loop.
            if((all_number-send_number) > 20){
                byte[] temp = new byte[20];
                System.arraycopy(send_buf, send_number, temp, 0, 20);
                send_number += 20;
                characteristic_write.setValue(temp);
                characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mBluetoothGatt.writeCharacteristic(characteristic_write);
            }
            else{
                byte[] temp = new byte[all_number-send_number];
                System.arraycopy(send_buf, send_number, temp, 0, (all_number-send_number));
                send_number += (all_number-send_number);
                characteristic_write.setValue(temp);
                characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mBluetoothGatt.writeCharacteristic(characteristic_write);
            }
            // Sleeps 300 ms after every piece, including the last, so the calling thread is
            // blocked for about 300 ms per piece.
            this.delay(300);
        }

        return result;
    }

    //OBU激活状态和累积消费信息读取
    public int GetNewActStatus(){
        // Same pattern as GetObuInitInfo. The 0xE0 reply fills obumac and newactstatus and
        // releases semWait_GetNewActStatus.
        int result=0;

        if(mBluetoothGatt == null || characteristic_write == null) {
            result = -1;
            return result;
        }else{
            try {
                // Drains any stale permit so the 0xE0 reply's release pairs with this request.
                SLVariables.semWait_GetNewActStatus.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }

            byte[] hungup_apdu = {};
            characteristic_write.setValue(hungup_apdu);
            characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic_write);
        }

        return result;
    }

    //绑定授权OBU命令
    public int InitAuthObu(String src, int len, String mac){
        // Sends a binding frame of len data bytes plus an 8-byte MAC. It returns -1 without a
        // link, else 0 after writing; the 0xE5 reply sets result_initauthobu.
        int result=0;

        if(mBluetoothGatt == null || characteristic_write == null) {
            result = -1;
            return result;
        }else{
            try {
                SLVariables.semWait_InitAuthObu.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }

            // The loop below reads len bytes from apdu_buf and the MAC copy reads 8 bytes. So src
            // is expected to hold at least 2 × len hex digits and mac at least 16.
            byte[] apdu_buf = hexString2Bytes(src, len);    //需要发送的APDU数据源
            byte[] mac_buf = hexString2Bytes(mac, 8);       //需要发送的AN-MAC8字节源
            // 20 header bytes, len data bytes, 8 MAC bytes, a checksum and a 2-byte tail make len
            // + 31. For len 16 that is a 47-byte frame.
            byte[] send_buf = new byte[len+31];             //发送数据包缓冲区

            send_buf[0] = (byte)0xFE;                       //发送帧帧头0xFE0x01
            send_buf[1] = (byte)0x01;
            send_buf[2] = 0;                                //帧长度，2字节
            // Same one-byte total-length rule as SendAPDU. For len 16, byte 3 = 47, byte 11 = 33
            // and byte 14 = 29.
            send_buf[3] = (byte)(len+31);
            send_buf[4] = (byte)0x75;                       //未知
            send_buf[5] = (byte)0x31;
            send_buf[6] = (byte)0x00;                       //发送信息类型
            send_buf[7] = (byte)0x01;
            send_buf[8] = (byte)0x0A;                       //发送数据类型
            send_buf[9] = (byte)0x00;
            send_buf[10] = (byte)0x12;                      //TLV类型
            send_buf[11] = (byte)(len+17);                  //TLV包长度，2字节
            send_buf[12] = (byte)0x33;                      //TLV多包中间最后一包
            send_buf[13] = (byte)0x80;                      //包顺序号：00表示最后一包
            send_buf[14] = (byte)(len+13);                  //多包数据总长度
            send_buf[15] = (byte)0xD5;	                    //APDU
            // Bytes 16 to 19 hold len as a 4-byte little-endian integer. For len 300 they are 0x2C
            // 0x01 0x00 0x00.
            send_buf[16] = (byte)(len & 0xFF);	            //证据个数
            send_buf[17] = (byte)((len >> 8) & 0xFF);	    //证据个数
            send_buf[18] = (byte)((len >> 16) & 0xFF);	    //证据个数
            send_buf[19] = (byte)((len >> 24) & 0xFF);	    //证据个数

            // The checksum starts as the XOR of bytes 13 to 19. The loop then adds each data byte
            // while copying them to offset 20.
            send_buf[len+28] = (byte)(send_buf[13] ^ send_buf[14] ^ send_buf[15] ^ send_buf[16] ^ send_buf[17] ^ send_buf[18] ^ send_buf[19]);
            for(int i=0;i<len;i++){                          //校验码
                send_buf[i+20] = apdu_buf[i];
                send_buf[len+28] ^= apdu_buf[i];
            }
            // The 8 MAC bytes sit between the data and the checksum, at offsets len + 20 to len +
            // 27.
            send_buf[len+20] = mac_buf[0];                  //AN-MAC8字节
            send_buf[len+21] = mac_buf[1];
            send_buf[len+22] = mac_buf[2];
            send_buf[len+23] = mac_buf[3];
            send_buf[len+24] = mac_buf[4];
            send_buf[len+25] = mac_buf[5];
            send_buf[len+26] = mac_buf[6];
            send_buf[len+27] = mac_buf[7];
            // Folds the MAC bytes into the checksum, so it covers every byte from offset 13 to len
            // + 27.
            send_buf[len+28] ^= (mac_buf[0] ^ mac_buf[1] ^ mac_buf[2] ^ mac_buf[3] ^ mac_buf[4] ^ mac_buf[5] ^ mac_buf[6] ^ mac_buf[7]);
            // The checksum sits at len + 28 and the tail at len + 29 and len + 30, the last two
            // slots of the buffer.
            send_buf[len+29] = (byte)0x18;                  //0x180x00，帧尾
            send_buf[len+30] = (byte)0x00;

            if (m_AlertDialog_Open) {
                Message msg = new Message();
                msg.what = MESSAGE_TYPE.MESSAGE_APP_LOGINFO;
                msg.obj = "" + bytes2HexString(send_buf);
                mHandler.sendMessage(msg);
            }

            // Same 20-byte splitting as SendAPDU. A 47-byte frame goes out as 20, 20 and 7 bytes.
            int all_number = send_buf.length;
            int send_number = 0;
            while(send_number<all_number){
                if((all_number-send_number) > 20){
                    byte[] temp = new byte[20];
                    System.arraycopy(send_buf, send_number, temp, 0, 20);
                    send_number += 20;
                    characteristic_write.setValue(temp);
                    characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    mBluetoothGatt.writeCharacteristic(characteristic_write);
                }
                else{
                    byte[] temp = new byte[all_number-send_number];
                    System.arraycopy(send_buf, send_number, temp, 0, (all_number-send_number));
                    send_number += (all_number-send_number);
                    characteristic_write.setValue(temp);
                    characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    mBluetoothGatt.writeCharacteristic(characteristic_write);
                }
                // Each piece is followed by a 300 ms sleep on the calling thread.
                this.delay(300);
            }
        }

        return result;
    }

    //OBU激活状态读取
    public int GetActState(){
        // Sends one predefined request. The 0xE2 reply stores its status in result_getactstate
        // and, on status 0, copies byte 17 into state_act.
        int result=0;

        if(mBluetoothGatt == null || characteristic_write == null) {
            result = -1;
            return result;
        }else{
            try {
                // Drains a stale permit of semWait_GetActState before the request goes out.
                SLVariables.semWait_GetActState.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }

            byte[] hungup_apdu = {};
            characteristic_write.setValue(hungup_apdu);
            characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic_write);
        }

        return result;
    }

    //更新活动公钥链表成功结果通知
    public int UpNewPipe(int type){
        // Reports the type value to the OBU in a fixed 23-byte frame. The reply is the 0xE4 frame
        // that stores result_upnewpipe.
        int result=0;

        if(mBluetoothGatt == null || characteristic_write == null) {
            result = -1;
            return result;
        }else{
            try {
                SLVariables.semWait_UpNewPipe.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }

            // The frame is built as a 20-byte piece and a 3-byte piece, matching the 20-byte write
            // size, so no splitting loop is needed.
            byte[] send_buf = new byte[20];                 //发送数据包缓冲区
            byte[] send_buf1 = new byte[3];                 //发送数据包缓冲区

            send_buf[0] = (byte)0xFE;                       //发送帧帧头0xFE0x01
            send_buf[1] = (byte)0x01;
            send_buf[2] = 0;                                //帧长度，2字节
            // 0x17 is 23, the combined length of send_buf and send_buf1.
            send_buf[3] = (byte)0x17;
            send_buf[4] = (byte)0x75;                       //未知
            send_buf[5] = (byte)0x31;
            send_buf[6] = (byte)0x00;                       //发送信息类型
            send_buf[7] = (byte)0x01;
            send_buf[8] = (byte)0x0A;                       //发送数据类型
            send_buf[9] = (byte)0x00;
            send_buf[10] = (byte)0x12;                      //TLV类型
            send_buf[11] = (byte)(9);                       //TLV包长度，2字节
            send_buf[12] = (byte)0x33;                      //TLV多包中间最后一包
            send_buf[13] = (byte)0x80;                      //包顺序号：00表示最后一包
            send_buf[14] = (byte)(5);                       //多包数据总长度
            send_buf[15] = (byte)0xD4;	                    //APDU
            // Bytes 16 to 19 carry type as a 4-byte little-endian integer. For type 1 they are 01
            // 00 00 00.
            send_buf[16] = (byte)(type & 0xFF);	        //证据个数
            send_buf[17] = (byte)((type >> 8) & 0xFF);      //证据个数
            send_buf[18] = (byte)((type >> 16) & 0xFF);     //证据个数
            send_buf[19] = (byte)((type >> 24) & 0xFF);     //证据个数
            // The checksum is the XOR of bytes 13 to 19. It opens the second piece and is followed
            // by the 0x18 0x00 tail.
            send_buf1[0] = (byte)(send_buf[13] ^ send_buf[14] ^ send_buf[15] ^ send_buf[16] ^ send_buf[17] ^ send_buf[18] ^ send_buf[19]);
            send_buf1[1] = (byte)0x18;                      //0x180x00，帧尾
            send_buf1[2] = (byte)0x00;

            if (m_AlertDialog_Open) {
                Message msg = new Message();
                msg.what = MESSAGE_TYPE.MESSAGE_APP_LOGINFO;
                msg.obj = "" + bytes2HexString(send_buf)+bytes2HexString(send_buf1);
                mHandler.sendMessage(msg);
            }

            // The two pieces are written 300 ms apart, so the second setValue does not replace the
            // first value before it is sent.
            characteristic_write.setValue(send_buf);
            characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic_write);
            this.delay(300);
            characteristic_write.setValue(send_buf1);
            characteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic_write);
        }

        return result;
    }

    //本地蓝牙扫描
    public void scanLeDevice(final boolean enable){

        // With a null adapter, either after CloseBle or on a device without BLE, both starting and
        // stopping do nothing.
        if(mBluetoothAdapter != null) {
            if (enable) {
                // Stops scanning after a pre-defined scan period.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the scan only if it is still running after SCAN_PERIOD, so a scan
                        // stopped earlier is not stopped twice.
                        if (mScanning) {
                            mScanning = false;
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        }
                    }
                }, SCAN_PERIOD);

                //丢弃可用信号量
                try {
                    // Takes a leftover connect permit, if any, so the next release from the
                    // REQINIT or disconnect case reflects this new attempt.
                    SLVariables.semWait_connect.tryAcquire(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                }

                // Clearing both flags lets onLeScan accept a device again and lets the
                // STATECONNECT case start discovery again.
                m_bleconnecting = false;
                m_sercerconnecting =false;
                SLVariables.obuconnected = false;

                // The flag is set before startLeScan so the delayed stop runnable sees a running
                // scan.
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                // Stops a scan at once, and the delayed runnable then finds mScanning false and
                // does nothing.
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    // 打印返回数据成十六进制字符串
    private static String bytes2HexString(byte[] b) {
        // Each byte becomes two uppercase hex digits, with a leading zero if needed. For example
        // {0x0A, 0xFF} gives "0AFF". It is used for the dialog log of outgoing frames.
        String ret = "";

        for (byte aB : b) {
            String hex = Integer.toHexString(aB & 0xFF);
            // Integer.toHexString of 0x0A gives "a", so the zero keeps each byte at two digits.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret = ret + hex.toUpperCase(Locale.CHINA);
        }

        return ret;
    }

    /**
     * Lowercase hex of the first srclen bytes, zero-padded to two digits per byte. It returns null
     * for a null or zero-length array, whatever srclen is.
     */
    private static String bytesToHexString(byte[] src, int srclen){
        StringBuilder stringBuilder = new StringBuilder("");
        // The guard checks the array only. The loop trusts srclen to stay within src.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < srclen; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

    /**
     * Like bytesToHexString but without zero padding, so {0x0A, 0x01} gives "a1". The text cannot
     * be split back into bytes.
     */
    private static String bytesToHexString2(byte[] src, int srclen){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < srclen; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

    /**
     * Reads srclen bytes from offset start and writes two lowercase digits per byte. The receive
     * path uses it to cut fields out of m_recvBuf, such as 8 bytes from offset 20 for obuid.
     */
    private static String bytesToHexString(byte[] src, int start, int srclen){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < srclen; i++) {
            // Indexes src[i + start]. Callers pass start and srclen that lie within the received
            // frame.
            int v = src[i+start] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

    //字符串转BCD码
    private static byte[] hexString2Bytes(String hexString) {
        // A null or empty string gives null, not an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Two characters per byte, using integer division, so an odd last character is ignored.
        // "ABC" gives one byte, 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // charToByte gives each digit's index in "0123456789ABCDEF". The high digit is shifted
            // left four bits and ORed with the low one, so "3F" gives 0x3F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return d;
    }

    //字符限制长度转BCD码
    private static byte[] hexString2Bytes(String hexString, int len) {
        // Same conversion as hexString2Bytes(String), but the output is capped at len bytes.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        // The result can be shorter than len when the string has fewer than 2 × len hex digits.
        if(length>len){
            length = len;
        }
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return d;
    }

    /**
     * Expects an uppercase hex digit, which is why both converters uppercase first. indexOf
     * returns -1 for any other character.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Decimal counterpart of charToByte: indexOf gives 0 to 9 for a digit and -1 for any other
     * character.
     */
    private static byte charToNumberByte(char c) {
        return (byte) "0123456789".indexOf(c);
    }

    // 扫描回调函数
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
        new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                // Only the first advertisement whose name matches is acted on. m_bleconnecting
                // stays true until the next scanLeDevice(true).
                if (!m_bleconnecting) {
                    String addr = device.getAddress();
                    String name = device.getName();

                    if(name != null){
                        // Matching is by exact device name against SLVariables.devid. Devices that
                        // advertise no name are skipped.
                        if (name.equals(SLVariables.devid)) {
                            // The flag is set before the message is posted, so repeated
                            // advertisements cannot queue a second connect.
                            m_bleconnecting = true;
                            SLVariables.mac = addr;
                            SLVariables.bleid = addr;
                            SLVariables.blename = name;

                            // The connect itself runs in the handler's MESSAGE_BLE_SEARCHED case,
                            // off the scan callback thread.
                            Message msg = new Message();
                            msg.what = MESSAGE_TYPE.MESSAGE_BLE_SEARCHED;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        };

    //蓝牙回调函数
    private BluetoothGattCallback mGattCallback =
        new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                // Only the connected and disconnected states are forwarded. Other states post
                // nothing.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Message msg = new Message();
                    msg.what = MESSAGE_TYPE.MESSAGE_BLE_STATECONNECT;
                    mHandler.sendMessage(msg);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Message msg = new Message();
                    msg.what = MESSAGE_TYPE.MESSAGE_BLE_STATEDISCONNECTED;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                // Success and failure post different messages. Only success leads to fetching the
                // characteristics and subscribing.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Message msg = new Message();
                    msg.what = MESSAGE_TYPE.MESSAGE_BLE_DISCOVEROK;
                    mHandler.sendMessage(msg);
                }
                else {
                    Message msg = new Message();
                    msg.what = MESSAGE_TYPE.MESSAGE_BLE_DISCOVERFAILD;
                    mHandler.sendMessage(msg);
                }
            }

            // Reads are never requested in this class, so this callback has no work to do.
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic,
                                             int status) {
            }

            // Write completion is not tracked. Pacing between writes relies on the fixed 300 ms
            // sleeps instead.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                // Each notification is one packet. A frame longer than one packet arrives as a
                // header packet followed by continuation packets.
                byte[] recvbuf = characteristic.getValue();
                if(recvbuf == null || recvbuf.length == 0){
                    return;
                }
                int all_length = 0;
                //收到新的一帧数据头
                if((recvbuf.length >= 4) && (recvbuf[0] == (byte)0xFE) && (recvbuf[1] == (byte)0x01)){
                    // A packet starting with 0xFE 0x01 and at least 4 bytes long begins a new
                    // frame. One that does not fit the 1024-byte buffer discards the frame.
                    if(recvbuf.length > m_recvBuf.length){
                        m_newFrame = false;
                        m_frame_ok = false;
                        return;
                    }
                    // A new header always restarts assembly, dropping any half-built frame.
                    m_newFrame = true;
                    m_frame_ok = false;
                    System.arraycopy(recvbuf, 0, m_recvBuf, 0, recvbuf.length);
                    m_frameLength = recvbuf.length;
                    // Total frame length, big-endian in bytes 2 and 3. Bytes 0x00 0x1F mean 31
                    // bytes, so a 20-byte header packet is stored and the frame waits for 11 more
                    // bytes.
                    all_length = ((recvbuf[2] & 0xFF) * 256) + (recvbuf[3] & 0xFF);
                    //如果已经收齐数据
                    if(all_length == m_frameLength){
                        // A frame that fits in one packet is complete here and is decoded at once.
                        m_frame_ok = true;
                    }
                }
                //否则为分发临时数据
                else if(m_newFrame && !m_frame_ok) {
                    // Continuation packets are appended only while a frame is open and incomplete.
                    // The expected length is read back from the stored header.
                    all_length = ((m_recvBuf[2] & 0xFF) * 256) + (m_recvBuf[3] & 0xFF);
                    // Appending only while fewer bytes are stored than the header promises.
                    // Continuing the 31-byte example, the 11-byte packet brings m_frameLength from
                    // 20 to 31.
                    if(all_length > m_frameLength){
                        // A packet that would run past 1024 bytes closes the frame without
                        // decoding it.
                        if(m_frameLength + recvbuf.length > m_recvBuf.length){
                            m_newFrame = false;
                            return;
                        }
                        // The new packet is appended right after the bytes already stored.
                        System.arraycopy(recvbuf, 0, m_recvBuf, m_frameLength, recvbuf.length);
                        m_frameLength += recvbuf.length;
                        // Completion needs an exact match. Overshooting the header length leaves
                        // the frame incomplete.
                        if(m_frameLength == all_length){
                            m_frame_ok = true;
                        }
                    }
                }
                //第二步，根据数据类型做出相应的处理
                if(m_frame_ok){
                    // Clearing m_newFrame stops later continuation packets from being appended to
                    // the decoded frame.
                    m_newFrame = false;
                    // The command word is built from bytes 4 and 5 as byte 4 × 256 + byte 5, using
                    // their signed byte values.
                    int cmd = (m_recvBuf[4] * 256) + m_recvBuf[5];
                    //收到通知下发帧
                    if(cmd == 10001){
                        // Command 10001 is answered on the handler thread in the
                        // MESSAGE_OBU_REQAUTH case.
                        Message msg = new Message();
                        msg.what = MESSAGE_TYPE.MESSAGE_OBU_REQAUTH;
                        mHandler.sendMessage(msg);
                    }
                    //收到数据下发帧
                    else if(cmd == 10002){

                        // Every 10002 frame is logged in lowercase hex before it is decoded. This
                        // post does not check m_AlertDialog_Open.
                        Message msg1 = new Message();
                        msg1.what = MESSAGE_TYPE.MESSAGE_APP_LOGINFO;
                        msg1.obj = bytesToHexString(m_recvBuf, m_frameLength);
                        mHandler.sendMessage(msg1);

                        // Decoding reads bytes 15 to 17 at least, so shorter frames are only
                        // logged.
                        if(m_frameLength < 18){
                            return;
                        }
                        // Byte 15 picks the reply type and byte 16 is the status byte in every
                        // branch below.
                        byte result_cmd = m_recvBuf[15];

                        //初始化信息读取返回数据
                        if(result_cmd == (byte)0xB0) {
                            // Status 0x00 copies the fields: version from 43 bytes at offset 47,
                            // obuid from 8 bytes at 20, obunumber from 8 bytes at 30.
                            if(m_recvBuf[16] == (byte)0x00) {
                                SLVariables.version = bytesToHexString(m_recvBuf, 47, 43);
                                SLVariables.obuid = bytesToHexString(m_recvBuf, 20, 8);
                                SLVariables.obunumber = bytesToHexString(m_recvBuf, 30, 8);

                                // Only bit 0 of byte 18 is tested to pick the batlevel text.
                                byte bat = m_recvBuf[18];
                                bat = (byte)(bat & 0x01);
                                if(bat == (byte)0x00) {
                                    SLVariables.batlevel = "";
                                }else{
                                    SLVariables.batlevel = "";
                                }
                            }else{
                                SLVariables.version = "";
                                SLVariables.batlevel = "";
                                SLVariables.obuid = "";
                                SLVariables.obunumber = "";
                                // A failure status clears the fields. Status 0x01 then sets
                                // batlevel again.
                                if(m_recvBuf[16] == (byte)0x01) {
                                    SLVariables.batlevel = "";
                                }
                            }
                            // The status byte, the done flag and the semaphore are set for success
                            // and failure alike, so a waiter is woken either way.
                            SLVariables.state_obu = m_recvBuf[16];
                            SLVariables.state_getinitinfo = true;
                            // Release comes last, so a woken waiter already sees the updated
                            // SLVariables fields.
                            if(SLVariables.semWait_GetInitInfo != null){
                                SLVariables.semWait_GetInitInfo.release();
                            }
                        }
                        //线圈状态变读取
                        else if(result_cmd == (byte)0xB4){
                            // Only status bytes 0x04 and 0x05 map to state_act 0 and 1 and reach
                            // the callback. Other values are ignored.
                            if(m_recvBuf[16] == (byte)0x04){
                                SLVariables.state_act = 0;
                                Message msg = new Message();
                                msg.what = MESSAGE_TYPE.MESSAGE_OBU_RETURNACTSTATE;
                                mHandler.sendMessage(msg);
                            }
                            else if(m_recvBuf[16] == (byte)0x05){
                                SLVariables.state_act = 1;
                                Message msg = new Message();
                                msg.what = MESSAGE_TYPE.MESSAGE_OBU_RETURNACTSTATE;
                                mHandler.sendMessage(msg);
                            }
                        }
                        //APDU回复
                        else if((result_cmd == (byte)0xB2)) {
                            // With status 0 the reply is taken only when byte 17 is 0x01 or 0x02.
                            // Any other byte 17 leaves the sender's semaphore unreleased.
                            if(m_recvBuf[16] == (byte)0x00) {
                                if((m_recvBuf[17] == (byte) 0x01) ||(m_recvBuf[17] == (byte) 0x02)) {
                                    SLVariables.sw = Integer.toHexString(m_recvBuf[16]&0xFF);
                                    // The response length is byte 23, capped by the bytes present
                                    // after offset 24. With byte 23 = 10 in a 30-byte frame,
                                    // min(10, 30 − 24) gives 6 bytes.
                                    SLVariables.rvapdu = bytesToHexString(m_recvBuf, 24, Math.min(m_recvBuf[23]&0xFF, m_frameLength - 24));

                                    if (m_AlertDialog_Open) {
                                        Message msg = new Message();
                                        msg.what = MESSAGE_TYPE.MESSAGE_APP_LOGINFO;
                                        msg.obj = "" + SLVariables.sw + "-" + SLVariables.rvapdu;
                                        mHandler.sendMessage(msg);
                                    }
                                    //返回结果
                                    SLVariables.state_recvapdu = true;
                                    if(SLVariables.semWait_SendAPDU != null){
                                        SLVariables.semWait_SendAPDU.release();
                                    }
                                }
                            }else{
                                // On a nonzero status sw holds that status in hex, rvapdu is
                                // cleared, and the waiter is still released.
                                SLVariables.sw = Integer.toHexString(m_recvBuf[16]&0xFF);
                                SLVariables.rvapdu = "";
                                //返回结果
                                SLVariables.state_recvapdu = true;
                                if(SLVariables.semWait_SendAPDU != null){
                                    SLVariables.semWait_SendAPDU.release();
                                }
                            }
                        }
                        //OBU激活状态和累积消费信息读取回复
                        else if((result_cmd == (byte)0xE0)) {
                            // On status 0, obumac is 4 bytes from offset 17 and newactstatus is
                            // bytes 21 to 24 read little-endian. Bytes 01 02 00 00 give 1 + 2 ×
                            // 256 = 513.
                            SLVariables.result_getnewactstatus = m_recvBuf[16];
                            if(SLVariables.result_getnewactstatus == (byte)0x00) {
                                SLVariables.obumac = bytesToHexString(m_recvBuf, 17, 4);
                                // Each byte is masked with 0xFF before scaling, so high bytes are
                                // not sign-extended.
                                SLVariables.newactstatus = ((m_recvBuf[21]&0xFF) + (m_recvBuf[22]&0xFF)*256 + (m_recvBuf[23]&0xFF)*65536 + (m_recvBuf[24]&0xFF)*16777216);
                            }else{
                                SLVariables.obumac = "";
                                SLVariables.newactstatus = 0;
                            }
                            //返回结果
                            SLVariables.state_getnewactstatus = true;
                            if(SLVariables.semWait_GetNewActStatus != null){
                                SLVariables.semWait_GetNewActStatus.release();
                            }
                        }
                        //锁定OBU指令回复
                        else if((result_cmd == (byte)0xE1)) {

                        }
                        //OBU激活状态读取回复
                        else if((result_cmd == (byte)0xE2)) {
                            // state_act changes only on status 0. The result code and done flag
                            // are set in every case.
                            SLVariables.result_getactstate = m_recvBuf[16];
                            if(SLVariables.result_getactstate == (byte)0x00) {
                                SLVariables.state_act = m_recvBuf[17];
                            }
                            //返回结果
                            SLVariables.state_getactstate = true;
                            if(SLVariables.semWait_GetActState != null){
                                SLVariables.semWait_GetActState.release();
                            }
                        }
                        //更新活动公钥链表成功结果通知
                        else if((result_cmd == (byte)0xE4)) {
                            // The 0xE4 reply stores only its status byte, then wakes any UpNewPipe
                            // waiter.
                            SLVariables.result_upnewpipe = m_recvBuf[16];
                            //返回结果
                            SLVariables.state_upnewpipe = true;
                            if(SLVariables.semWait_UpNewPipe != null){
                                SLVariables.semWait_UpNewPipe.release();
                            }
                        }
                        //绑定授权OBU命令回复
                        else if((result_cmd == (byte)0xE5)) {
                            // The done flag is set before the result byte, and both are set before
                            // the semaphore is released.
                            SLVariables.state_initauthobu = true;
                            SLVariables.result_initauthobu = m_recvBuf[16];
                            //返回结果
                            if(SLVariables.semWait_InitAuthObu != null){
                                SLVariables.semWait_InitAuthObu.release();
                            }
                        }
                    }
                    //收到读取通知指令下发帧
                    else if(cmd == 10003){
                        // Command 10003 triggers the two setup writes and the connected signal in
                        // the MESSAGE_OBU_REQINIT case.
                        Message msg = new Message();
                        msg.what = MESSAGE_TYPE.MESSAGE_OBU_REQINIT;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        };

    /**
     * Blocks whichever thread calls it, which may be the handler thread or a caller of the send
     * methods. On interrupt it prints the stack trace and returns early.
     */
    private void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
