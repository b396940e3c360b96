/*
 * Wraps a lower-level BLE handler into a blocking command API for an OBU (on-board unit) device,
 * covering scanning, connecting, querying device info, tamper state and version, sending APDUs,
 * writing a key and changing device modes. Each command method builds a request, sends it through
 * BleHandler with two callbacks, and then parks the calling thread in lock() until one callback
 * calls unlock() on the same key object. A send failure fills the send callback's message, and a
 * reply fills the receiver's message. After the wait, the failure message is returned first if
 * present. Pushed tamper events bypass this path and reach the listener registered through
 * setLightActListener.
 */
package com.dratetia.blesdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dratetia.bleapi.BleHandler;
import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.IConnCallback;
import com.dratetia.bleapi.IConnListener;
import com.dratetia.bleapi.IReceiver;
import com.dratetia.bleapi.IScanCallback;
import com.dratetia.bleapi.utils.Utils;
import com.dratetia.blesdk.bean.ActSafeState;
import com.dratetia.blesdk.bean.ActState;
import com.dratetia.blesdk.bean.ApduCmdResult;
import com.dratetia.blesdk.bean.LigthActResult;
import com.dratetia.blesdk.bean.ObuCmdResponse;
import com.dratetia.blesdk.bean.ObuInfo;
import com.dratetia.blesdk.bean.ObuInfoResult;
import com.dratetia.blesdk.bean.ObuSleepSetResult;
import com.dratetia.blesdk.bean.UpNewPipeResult;
import com.dratetia.blesdk.callback.ILightActListener;
import com.dratetia.blesdk.cmd.CmdActStateRequest;
import com.dratetia.blesdk.cmd.CmdCurrentActState;
import com.dratetia.blesdk.cmd.CmdEsamRequest;
import com.dratetia.blesdk.cmd.CmdGetVersionRequest;
import com.dratetia.blesdk.cmd.CmdHightModeRequest;
import com.dratetia.blesdk.cmd.CmdIccRequest;
import com.dratetia.blesdk.cmd.CmdInitAuthObuRequest;
import com.dratetia.blesdk.cmd.CmdLightActRequest;
import com.dratetia.blesdk.cmd.CmdNoSleep;
import com.dratetia.blesdk.cmd.CmdUpNewPipe;
import com.dratetia.blesdk.cmd.CmdWritePasswd;
import com.dratetia.blesdk.cmd.ICmdRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class ObuBleHandler {
    /**
     * Lazily created single instance shared by all callers of getInstance().
     */
    private static ObuBleHandler instance;
    /**
     * Listener that receives tamper state changes pushed by the device outside any
     * request/response exchange.
     */
    private ILightActListener mLightActListener;

    /**
     * The first call creates the instance and also runs BleHandler's init, so later calls skip
     * init and reuse both.
     */
    public static ObuBleHandler getInstance(){
        if(instance == null) {
            instance = new ObuBleHandler();
            BleHandler.getInstance().init();
        }
        return instance;
    }

    /**
     * Stores the listener and installs a global receiver on BleHandler that inspects every
     * incoming packet. Only packets tagged 0xC0 become ActState events. Every packet, handled or
     * not, is logged as hex.
     */
    public void setLightActListener(ILightActListener lightActListener) {
        mLightActListener = lightActListener;
        BleHandler.getInstance().setGloableReceiver(new IReceiver() {
            @Override
            public void onRecv(byte[] data)
            {
                // A 0xC0 packet carries the pushed tamper state in byte 1, so the packet must be
                // at least two bytes long.
                if(data[0] == (byte) 0xC0){
                    ActState state = new ActState();
                    state.setResCode(0);
                    state.setSuccess(true);
                    // Byte value 0x00 maps to state 1 (pressed) and 0x01 maps to state 0
                    // (released). Any other byte 1 value still sends the event with success true,
                    // but leaves the state and message unset.
                    if(data[1] == 0x00){
                        state.setState(1);
                        state.setMessage("防拆状态：按下");
                    }else if(data[1] == 0x01){
                        state.setState(0);
                        state.setMessage("防拆状态：松开");
                    }
                    // The listener is called on whatever thread BleHandler delivers data on.
                    mLightActListener.onStateChange(state);
                }
                Log.i("recv", "全局数据：" + Utils.bytesToHexString(data));
            }
        });
    }

    /**
     * Same as FindBle(15, scanCallback): a scan with a fixed duration of 15.
     */
    public void FindBle(IScanCallback scanCallback){
        BleHandler.getInstance().startScan(15, scanCallback);
    }

    public void FindBle(int second, IScanCallback scanCallback){
        BleHandler.getInstance().startScan(second, scanCallback);
    }

    /**
     * Connects directly to an already known device, with no scan and no name check.
     */
    public void ContBle(BluetoothDevice bleInfo, IConnCallback connCallback, IConnListener connListener){
        BleHandler.getInstance().connect(bleInfo, connCallback, connListener);
    }

    /**
     * Scans for up to `second` and connects to any found device whose name ends with bleName. If
     * the name fails the pattern check, connCallback.onFailed is called at once and no scan
     * starts. Both callbacks may be null; only connCallback is null-checked here.
     */
    public void ConnBle(final String bleName, int second, final IConnCallback connCallback, final IConnListener connListener){
        // Accepts 4 to 12 ASCII letters or digits. For example, "A1B2" passes, but "A1-B2" and
        // "ABC" fail.
        if(!Pattern.matches("[0-9a-zA-Z]{4,12}", bleName)) {
            Log.w("connect", "连接失败，蓝牙名称不符合规则   bleName:" + bleName);
            if(connCallback != null)
                connCallback.onFailed("蓝牙名称不符合规则");
        }else {
            IScanCallback scanCallback = new IScanCallback() {
                @Override
                public void onScan(BluetoothDevice device, int rssi) {
                    // Suffix match on the advertised name: bleName "A1B2" matches a device named
                    // "OBU_A1B2". Devices with no name are skipped.
                    if (device.getName() != null && (device.getName()).endsWith(bleName))
                        BleHandler.getInstance().connect(device, connCallback, connListener);
                }

                // Called when the scan window ends, and it reports failure to connCallback
                // unconditionally in the code shown here.
                @Override
                public void onEnd() {
                    Log.w("connect", "扫描结束，未扫描到指定蓝牙");
                    if (connCallback != null) {
                        connCallback.onFailed("扫描结束，未扫描到指定蓝牙");
                    }
                }
            };
            BleHandler.getInstance().startScan(second, scanCallback);
        }
    }

    /**
     * Replaces the connection listener on BleHandler without reconnecting.
     */
    public void resetListener(IConnListener connListener){
        BleHandler.getInstance().setConnListener(connListener);
    }

    /**
     * Delegates the disconnect to BleHandler; no local state is reset here.
     */
    public void closeDev(){
        BleHandler.getInstance().disconnect();
    }


    /**
     * Sends the one-byte request 0xD6 and blocks until either the send fails or a reply tagged
     * 0xC6 arrives. It returns whichever result was produced, or null if the wait is interrupted
     * before either callback fires.
     */
    public ObuInfoResult GetObuInfo() {

        // Fresh key object for this call only, so this call's unlock can only release this call's
        // lock.
        final Object object = new Object();

        // The failure result leaves success at its default and records BleHandler's error code and
        // text.
        BleSendCallback<ObuInfoResult> sendCallback = new BleSendCallback<ObuInfoResult>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ObuInfoResult();
                message.setMessage("获取OBU信息失败:" + err);
                message.setResCode(errCode);
                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ObuInfoResult> receiver = new IReceiver<ObuInfoResult>() {
            @Override
            public void onRecv(byte[] data) {
                // Replies with any other first byte are ignored and do not call unlock, so the
                // wait continues until a 0xC6 packet or a send failure arrives.
                if(data[0] == (byte) 0xC6){
                    message = new ObuInfoResult();
                    ObuInfo obuInfo = new ObuInfo();

                    // Reply layout: byte 0 is the tag 0xC6, bytes 1–2 are the version, byte 3 is
                    // the battery level, bytes 4–11 are the OBU id, bytes 12–15 are the serial,
                    // and byte 16 is the new tamper state. The reply therefore needs at least 17
                    // bytes. The version is hex, so bytes 0x01 0x02 give "0102".
                    byte[] ver = new byte[2];
                    System.arraycopy(data, 1, ver, 0, 2);
                    obuInfo.setVer(Utils.bytesToHexString(ver));

                    // The byte is signed, so 0x64 gives "100%", while any value of 0x80 or above
                    // would print as negative.
                    obuInfo.setBatlev(data[3] + "%");

                    byte[] obuid = new byte[8];
                    System.arraycopy(data, 4, obuid, 0, 8);
                    obuInfo.setObuId(Utils.bytesToHexString(obuid));

                    // These four bytes are stored through setObuSn even though the local array is
                    // named obumac.
                    byte[] obumac = new byte[4];
                    System.arraycopy(data, 12, obumac, 0, 4);
                    obuInfo.setObuSn(Utils.bytesToHexString(obumac));

                    // Stored as the signed decimal text of byte 16, for example 0x01 gives "1".
                    obuInfo.setNewActState(data[16] + "");

                    message.setObuInfo(obuInfo);

                    message.setResCode(0);
                    message.setMessage("获取OBU信息成功");
                    message.setSuccess(true);

                    Log.i("obuinfo", Utils.bytesToHexString(data));

                    ObuBleHandler.this.unlock(object);
                }
            }
        };

        // This call uses the five-argument send overload with 0 and 15. The other commands in this
        // class use the three-argument form.
        BleHandler.getInstance().send(new byte[]{(byte) 0xD6},0, 15, sendCallback, receiver);

        // Blocks until unlock(object) runs. Because unlock records the key in mUnlocked, a reply
        // that arrives before this line is not lost.
        lock(object);

        // A send failure takes priority over any reply that was also recorded.
        return sendCallback.getMessage() != null ?
                sendCallback.getMessage() :
                receiver.getMessage();
    }

    //闪灯
    public LigthActResult LightAct(final Integer type, final Integer lightnum) {

        // This method uses the boxed type argument itself as the lock/unlock key instead of a
        // fresh Object. The failure result echoes back both the type and the lightnum values.
        BleSendCallback<LigthActResult> sendCallback = new BleSendCallback<LigthActResult>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new LigthActResult();
                message.setMessage("闪灯失败:" + err);
                message.setResCode(errCode);
                message.setNum(lightnum);
                message.setType(type);
                ObuBleHandler.this.unlock(type);
            }
        };
        // Any reply counts as an answer, whatever its bytes. The result carries resCode 0 and the
        // echoed arguments, but success is never set.
        IReceiver<LigthActResult> receiver = new IReceiver<LigthActResult>() {
            @Override
            public void onRecv(byte[] data) {
                message = new LigthActResult();
                message.setResCode(0);
                message.setMessage("闪灯指令返回");
                message.setNum(lightnum);
                message.setType(type);

                ObuBleHandler.this.unlock(type);
            }
        };
        BleHandler.getInstance()
                .send(new CmdLightActRequest(type, lightnum).GetBytes(), 0, 15, sendCallback, receiver);

        lock(type);

        return sendCallback.getMessage() != null ?
                sendCallback.getMessage() :
                receiver.getMessage();
    }



    /**
     * Converts both hex strings to bytes with no format check, then runs the byte-array overload.
     */
    public ObuCmdResponse<Boolean> InitAuthObu(String src, String mac){

        byte[] arrSrc = Utils.hexStringTobytes(src);
        byte[] arrMac = Utils.hexStringTobytes(mac);

        return InitAuthObu(arrSrc, arrMac);
    }


    /**
     * Sends the src and mac values in a CmdInitAuthObuRequest and blocks for the verdict. Data is
     * true only when the reply is tagged 0xC8 and byte 1 is 0x01.
     */
    public ObuCmdResponse<Boolean> InitAuthObu(final byte[] src, final byte[] mac){

        final Object object = new Object();

        BleSendCallback<ObuCmdResponse<Boolean>> bleSendCallback = new BleSendCallback<ObuCmdResponse<Boolean>>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ObuCmdResponse<>();
                message.setSuccess(false);
                message.setMessage("认证失败:" + err);
                message.setResCode(errCode);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ObuCmdResponse<Boolean>> receiver = new IReceiver<ObuCmdResponse<Boolean>>() {
            @Override
            public void onRecv(byte[] data) {
                message = new ObuCmdResponse<>();
                // On a 0xC8 reply, resCode is 0 whether authentication passed or not; only success
                // and data tell the two cases apart.
                if(data[0] == (byte) 0xC8){
                    if(data[1] == 0x01){
                        message.setData(true);
                        message.setSuccess(true);
                        message.setMessage("认证成功");

                    }else {
                        message.setData(false);
                        message.setSuccess(false);
                        message.setMessage("认证失败");
                    }
                    message.setResCode(0);
                }else {
                    // A reply with any other tag is reported with the wrong-message-type error
                    // code and the raw reply in hex.
                    message.setSuccess(false);
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("认证失败：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(object);
            }
        };

        // The reply is parsed by the receiver above, which always calls unlock, whatever tag it
        // sees.
        BleHandler.getInstance().send(new CmdInitAuthObuRequest(src, mac).GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();
    }


    /**
     * Checks the text before converting it: it must be non-null, hex digits only, and of even
     * length. For example, "00A4" passes, while "0A4" and "0G" are rejected with resCode -1. An
     * empty string passes and goes on as a zero-length array.
     */
    public ApduCmdResult SendApdu(Integer type, String apdu) {

        // The null check comes first, so Pattern.matches is never given null.
        if(apdu == null || !Pattern.matches("[0-9a-fA-F]*", apdu) || apdu.length()%2 != 0){
            ApduCmdResult result = new ApduCmdResult();
            result.setType(type);
            result.setSuccess(false);
            result.setResCode(-1);
            result.setMessage("操作失败，指令格式不符合规则");

            return result;
        }else {
            byte[] sendData = Utils.hexStringTobytes(apdu);
            return SendApdu(type, sendData);
        }
    }

    /**
     * Wraps the raw APDU for the card (ICC) or the secure module (ESAM), depending on type. It
     * then blocks for the device reply and returns the response payload.
     */
    public ApduCmdResult SendApdu(final Integer type, byte[] apdu) {

        final Object obj = new Object();

        ICmdRequest cmd;
        // Types are compared with equals against the ApduCmdResult constants. Any other value
        // returns resCode -1 without sending anything.
        if(type.equals(ApduCmdResult.APDU_CMD_TYPE_ICC)){
            cmd = new CmdIccRequest(apdu);
        }else if(type.equals(ApduCmdResult.APDU_CMD_TYPE_ESAM)){
            cmd = new CmdEsamRequest(apdu);
        }else {
            ApduCmdResult result = new ApduCmdResult();
            result.setType(type);
            result.setSuccess(false);
            result.setResCode(-1);
            result.setMessage("操作失败，未识别的指令类型");

            return result;
        }

        // Send failures always report resCode -1 here instead of BleHandler's errCode, which is
        // only reflected in the message text.
        BleSendCallback<ApduCmdResult> sendCallback = new BleSendCallback<ApduCmdResult>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ApduCmdResult();
                message.setType(type);
                message.setSuccess(false);
                message.setResCode(-1);
                message.setMessage("操作失败：" + err);

                ObuBleHandler.this.unlock(obj);

            }
        };

        IReceiver<ApduCmdResult> receiver = new IReceiver<ApduCmdResult>() {
            @Override
            public void onRecv(byte[] data) {
                // Tags 0xB4 and 0xB3 are handled the same way: the first four bytes are dropped
                // and the rest is returned. For example, a six-byte reply B4 xx xx xx 90 00 gives
                // hexData "9000" and a two-byte arrData.
                if(data[0] == (byte) 0xB4){

                    // The reply must be at least 4 bytes long, otherwise the array size here would
                    // be negative.
                    byte[] res = new byte[data.length - 4];
                    System.arraycopy(data, 4, res, 0, res.length);

                    message = new ApduCmdResult();
                    message.setType(type);
                    message.setSuccess(true);
                    message.setResCode(0);
                    message.setMessage("执行APDU指令成功");
                    message.setHexData(Utils.bytesToHexString(res));
                    message.setArrData(res);

                }else if(data[0] == (byte) 0xB3){

                    byte[] res = new byte[data.length - 4];
                    System.arraycopy(data, 4, res, 0, res.length);

                    message = new ApduCmdResult();
                    message.setType(type);
                    message.setSuccess(true);
                    message.setResCode(0);
                    message.setMessage("执行APDU指令成功");
                    message.setHexData(Utils.bytesToHexString(res));
                    message.setArrData(res);

                }else {
                    message = new ApduCmdResult();
                    message.setType(type);
                    message.setSuccess(false);
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("认证失败：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(obj);
            }
        };

        BleHandler.getInstance().send(cmd.GetBytes(), sendCallback, receiver);

        lock(obj);

        return sendCallback.getMessage() != null ?
                sendCallback.getMessage() :
                receiver.getMessage();
    }

    /**
     * Queries the current tamper switch position and blocks for the answer tagged 0xC2 with
     * sub-type 0x02.
     */
    public ActState GetActState(){

        final Object object = new Object();

        BleSendCallback<ActState> bleSendCallback = new BleSendCallback<ActState>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ActState();
                message.setSuccess(false);
                message.setResCode(errCode);
                message.setMessage("获取防拆状态失败：" + err);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ActState> receiver = new IReceiver<ActState>() {
            @Override
            public void onRecv(byte[] data) {
                message = new ActState();
                // Both the tag and the sub-type byte must match. Other 0xC2 replies, such as
                // sub-type 0x00 or 0x04 used by the methods below, are reported as a wrong message
                // type.
                if(data[0] == (byte) 0xC2 && data[1] == 0x02){
                    message.setSuccess(true);
                    message.setResCode(0);
                    // Here byte 2 equal to 0 means not pressed (state 0) and any other value means
                    // pressed (state 1). This differs from the byte encoding of the pushed 0xC0
                    // event, although state 1 means pressed in both.
                    if(data[2] == 0){
                        message.setMessage("获取防拆状态成功:未按下");
                        message.setState(0);
                    }else {
                        message.setMessage("获取防拆状态成功:已按下");
                        message.setState(1);
                    }
                }else {
                    message.setSuccess(false);
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("获取防拆状态失败：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(object);
            }
        };

        BleHandler.getInstance().send(new CmdCurrentActState().GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();

    }

    /**
     * Queries the tamper safety flag. The answer is tagged 0xC2 with sub-type 0x00.
     */
    public ActSafeState GetActSafeState() {

        final Object object = new Object();

        BleSendCallback<ActSafeState> bleSendCallback = new BleSendCallback<ActSafeState>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ActSafeState();
                message.setSuccess(false);
                message.setResCode(errCode);
                message.setMessage("获取防拆安全状态失败：" + err);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ActSafeState> receiver = new IReceiver<ActSafeState>() {
            @Override
            public void onRecv(byte[] data) {
                message = new ActSafeState();
                // On this path resCode is left at its default; only success and state are set.
                if(data[0] == (byte) 0xC2 && data[1] == 0x00){
                    message.setSuccess(true);
                    // Byte 2 equal to 0 maps to state 1 (safe) and any other value to state 0
                    // (unsafe), which is the inverse of the numbering used by GetActState.
                    if(data[2] == 0){
                        message.setMessage("获取防拆安全状态成功:安全");
                        message.setState(1);
                    }else {
                        message.setMessage("获取防拆安全状态成功:不安全");
                        message.setState(0);
                    }
                }else {
                    // The mismatch path sets the error code and message but not success.
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("获取防拆状安全态失败：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(object);
            }
        };

        BleHandler.getInstance().send(new CmdActStateRequest().GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();

    }

    /**
     * Converts the hex text to bytes with no format check, then delegates to the byte-array
     * overload.
     */
    public ObuCmdResponse<String> WritePasswd(String passwd){

        byte[] data = Utils.hexStringTobytes(passwd);
        return WritePasswd(data);
    }

    /**
     * Sends the key bytes in a CmdWritePasswd request and blocks until a reply tagged 0xC7 arrives
     * or the send fails.
     */
    public ObuCmdResponse<String> WritePasswd(byte[] passwd){

        final Object object = new Object();

        BleSendCallback<ObuCmdResponse<String>> bleSendCallback = new BleSendCallback<ObuCmdResponse<String>>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ObuCmdResponse<>();
                message.setSuccess(false);
                message.setResCode(errCode);
                message.setMessage("写密钥失败：" + err);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ObuCmdResponse<String>> receiver = new IReceiver<ObuCmdResponse<String>>() {
            @Override
            public void onRecv(byte[] data) {
                message = new ObuCmdResponse<>();
                if(data[0] == (byte)0xC7){
                    message.setSuccess(true);
                    message.setResCode(0);
                    message.setMessage("写密钥成功");
                    // Data is the signed decimal text of reply byte 2, so the reply needs at least
                    // three bytes. For example, 0x00 gives "0".
                    message.setData(data[2]+"");
                }else {
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("写密钥失败：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(object);
            }
        };

        BleHandler.getInstance().send(new CmdWritePasswd(passwd).GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();
    }

    /**
     * Asks the device for its version through a CmdGetVersionRequest. A valid answer is tagged
     * 0xC2 with sub-type 0x04.
     */
    public ObuCmdResponse<String> GetObuVersion(){
        final Object object = new Object();

        BleSendCallback<ObuCmdResponse<String>> bleSendCallback = new BleSendCallback<ObuCmdResponse<String>>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ObuCmdResponse<>();
                message.setSuccess(false);
                message.setResCode(errCode);
                message.setMessage("获取版本信息失败：" + err);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ObuCmdResponse<String>> receiver = new IReceiver<ObuCmdResponse<String>>() {
            @Override
            public void onRecv(byte[] data) {
                message = new ObuCmdResponse<>();
                if(data[0] == (byte) 0xC2 && data[1] == (byte)0x04){
                    message.setSuccess(true);
                    message.setResCode(0);
                    message.setMessage("获取版本信息成功");
                    // The version is the signed decimal text of the single byte 2, unlike
                    // GetObuInfo, which gives two version bytes as hex.
                    message.setData(data[2]+"");
                }else {
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("获取版本信息成功：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(object);
            }
        };

        BleHandler.getInstance().send(new CmdGetVersionRequest().GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();
    }
    /**
     * Sends a CmdNoSleep request built from time. Only the 0xC1 tag of the reply is checked; none
     * of its other bytes are read.
     */
    public ObuSleepSetResult ObuSetSleepTime(int time){
        final Object object = new Object();

        BleSendCallback<ObuSleepSetResult> bleSendCallback = new BleSendCallback<ObuSleepSetResult>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ObuSleepSetResult();
                message.setSuccess(false);
                message.setMessage("设置不休眠失败：" + err);
                message.setResCode(errCode);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ObuSleepSetResult> receiver = new IReceiver<ObuSleepSetResult>() {
            @Override
            public void onRecv(byte[] data) {
                message = new ObuSleepSetResult();
                // Any reply with another tag keeps success at its default and carries the
                // wrong-message-type code.
                if(data[0] == (byte) 0xC1){
                    message.setSuccess(true);
                    message.setResCode(0);
                    message.setMessage("设置不休眠时长成功");
                }else {
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("设置不休眠时长成功：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(object);
            }
        };

        BleHandler.getInstance().send(new CmdNoSleep(time).GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();

    }
    /**
     * Sends a CmdHightModeRequest and waits for any reply.
     */
    public ObuCmdResponse<String> higthMode(){
        final Object object = new Object();
        BleSendCallback<ObuCmdResponse<String>> bleSendCallback = new BleSendCallback<ObuCmdResponse<String>>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new ObuCmdResponse<>();
                message.setSuccess(false);
                message.setMessage("切换10毫秒失败：" + err);
                message.setResCode(errCode);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<ObuCmdResponse<String>> receiver = new IReceiver<ObuCmdResponse<String>>() {
            @Override
            public void onRecv(byte[] data) {
                // The reply bytes are not inspected. Only the message text is set, so success and
                // resCode keep their defaults from ObuCmdResponse.
                message = new ObuCmdResponse<>();

                message.setMessage("切换10毫秒成功");
                ObuBleHandler.this.unlock(object);
            }
        };

        BleHandler.getInstance().send(new CmdHightModeRequest().GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();
    }

    /**
     * Sends state in a CmdUpNewPipe request and waits for a reply tagged 0xC9.
     */
    public UpNewPipeResult UpNewPipe(int state){
        final Object object = new Object();

        BleSendCallback<UpNewPipeResult> bleSendCallback = new BleSendCallback<UpNewPipeResult>() {
            @Override
            public void onFailed(int errCode, String err) {
                message = new UpNewPipeResult();
                message.setSuccess(false);
                message.setMessage("更新新防拆失败：" + err);
                message.setResCode(errCode);

                ObuBleHandler.this.unlock(object);
            }
        };

        IReceiver<UpNewPipeResult> receiver = new IReceiver<UpNewPipeResult>() {
            @Override
            public void onRecv(byte[] data) {
                message = new UpNewPipeResult();
                if(data[0] == (byte)0xC9){
                    // Byte 1 equal to 1 means success with resCode 0. Any other value gives
                    // resCode 1 and success false.
                    if(data[1]==1){
                    message.setResCode(0);
                    message.setSuccess(true);
                    message.setMessage("更新新防拆成功");

                    }else{
                        message.setResCode(1);
                        message.setSuccess(false);
                        message.setMessage("更新新防拆失败：返回码不为0");
                    }
                }else {
                    message.setResCode(ObuErrorCodeConstant.OBUERROR_CODE_ERROR_MSG_TYPE);
                    message.setMessage("设置不休眠时长成功：OBU返回指令类型错误(" + Utils.bytesToHexString(data) + ")");
                }

                ObuBleHandler.this.unlock(object);
            }
        };

        BleHandler.getInstance().send(new CmdUpNewPipe(state).GetBytes(), bleSendCallback, receiver);

        lock(object);

        return bleSendCallback.getMessage() != null ?
                bleSendCallback.getMessage() :
                receiver.getMessage();

    }


    // SDK 版本号
    public String getSdkVersion(){
        // Constant string returned without contacting the device.
        return "v1.2.21";
    }

    /**
     * The lock objects whose unlock has come and that lock() has not yet taken.
     */
    private final Set<Object> mUnlocked = Collections.synchronizedSet(new HashSet<Object>());

    /**
     * 阻塞当前线程
     * Waits until unlock(object) has come, also when it came before this call.
     */
    private void lock(Object object){

        try {
            Log.i("lock", "===lock===");

            synchronized (object){
                // Removing the key both checks for and consumes a pending unlock. This covers an
                // unlock that arrived before the wait and any spurious wakeup, and it leaves no
                // stale key behind for a later call.
                while (!mUnlocked.remove(object)) {
                    // wait() releases the key's monitor, so unlock() can enter, add the key and
                    // notify.
                    object.wait();
                }
            }
        } catch (InterruptedException e) {
            // On interrupt the method returns without consuming the key, so the caller may return
            // a null result.
            e.printStackTrace();
            Log.e("connect", "同步操作失败");
        }
    }

    /**
     * 解除当前阻塞
     */
    private void unlock(Object object){
        // The key is added and notified under the same monitor that lock() checks under. A waiter
        // therefore either sees the key before waiting or is woken after it is added.
        synchronized(object) {
            mUnlocked.add(object);
            object.notifyAll();
        }
        // Logged after the monitor is released, so logging never delays the woken thread's
        // reacquisition.
        Log.i("lock", "===unlock===");
    }
}
