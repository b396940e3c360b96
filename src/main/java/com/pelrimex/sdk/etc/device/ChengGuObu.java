/*
 * Drives one Bluetooth OBU through the ObuBleHandler singleton and exposes it through the BaseObu
 * operations, as a single shared instance. connectDev opens the link, queries the device's id,
 * serial and activation state in the connect callback, and posts success or an error through
 * mHandler to the caller's ObuCallBack. Activation runs getEsamMfRandom, then a server-built APDU
 * from mObuNetService, then activate. Each ESAM step first runs inAuthenticate if isAuthed is
 * false, so setObuAuthKey must have stored a key before then. The inherited mProcessing flag keeps
 * connect and flash calls from overlapping, and mDisposable holds the latest Rx chain so cancel
 * can stop it.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dratetia.bleapi.IConnCallback;
import com.dratetia.bleapi.IConnListener;
import com.dratetia.blesdk.ObuBleHandler;
import com.dratetia.blesdk.bean.ActState;
import com.dratetia.blesdk.bean.ApduCmdResult;
import com.dratetia.blesdk.bean.LigthActResult;
import com.dratetia.blesdk.bean.ObuCmdResponse;
import com.dratetia.blesdk.bean.ObuInfo;
import com.dratetia.blesdk.bean.ObuInfoResult;
import com.dratetia.blesdk.bean.UpNewPipeResult;
import com.dratetia.blesdk.callback.ILightActListener;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.common.utils.NewDES;
import com.pelrimex.sdk.etc.event.BleEvent;
import com.pelrimex.sdk.etc.utils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 成谷obu，流程：
 * 1、连接蓝牙
 * 2、获取Obu 设备信息及认证密钥
 * 3、设备认证
 * 4、esam 随机数认证
 * 5、主动激活设备
 * 6、设置激活流程完成标志（激活完成，设备标记重新启用防拆位或停用防拆位）
 */
public class ChengGuObu extends BaseObu {

    /**
     * Created anew on each accepted connectDev call and filled by queryObuInfo. It is then sent to
     * the callback as the success payload.
     */
    private DeviceInfoBean devInfo;

    /**
     * Set by each connectDev call and read only by mHandler, so a later connect redirects every
     * pending result to the newer callback.
     */
    private BaseObu.ObuCallBack mObuCallBack;

    /**
     * Shared by outCarFlashAsync and activateEx, so it holds only the most recently started chain,
     * and that chain is the one cancel disposes.
     */
    private Disposable mDisposable;

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, and class
     * initialization makes that happen only once even with several threads.
     */
    private static class SingletonHolder {
        private static final ChengGuObu INSTANCE = new ChengGuObu();
    }

    /**
     * 获取实例方法
     */
    public static ChengGuObu getInstance() {
        return ChengGuObu.SingletonHolder.INSTANCE;
    }

    /**
     * Key set by setObuAuthKey. inAuthenticate uses it to compute the MAC over its random
     * challenge.
     */
    private String mObuKey;
    // 认证设备许可位
    private volatile boolean isAuthed = false;
    // 设备id
    private String mDevId = null;
    // 连接蓝牙时间
    private long mConnectMills = 0;
    // 初始化设备时间
    private long mInitMills = 0;

    /**
     * Last error text built by connectDev. It is both stored here and sent as the obj of a what=1
     * message.
     */
    private String desc = null;
    /**
     * 是否断开obu设备的标志，断开设备时置为false
     */
    private volatile boolean mDisFlag = true;


    /**
     * Nothing to prepare here; connectDev checks ObuBleHandler.getInstance() itself and reports a
     * missing instance as an error.
     */
    @Override
    public int init(Context context) {
        //不需要初始化
        return 0;
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver) {

    }

    @Override
    public void unregisterReceiver() {

    }

    @Override
    public int queryObuInfo(DeviceInfoBean devInfo) {
        // Result codes: 0 on success, -2 when the device reply is missing, unsuccessful or lacks
        // info fields, and -9 when the call throws. The -9 is kept because the outer catch never
        // reassigns it.
        int result = -9;
        try {
            ObuInfoResult obuInfoResult = ObuBleHandler.getInstance().GetObuInfo();
            if (null != obuInfoResult && obuInfoResult.getResCode() == 0) {
                if (obuInfoResult.isSuccess()) {
                    result = 0;
                    try {
                        ObuInfo obuInfo = obuInfoResult.getObuInfo();
                        devInfo.devId = obuInfo.getObuId();
                        devInfo.devSn = obuInfo.getObuSn();
                        try {
                            // An activation state that triggers a NullPointerException yields
                            // devStatus -1, and the query still counts as a success.
                            devInfo.devStatus = Integer.valueOf(obuInfoResult.getObuInfo().getNewActState());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            devInfo.devStatus = -1;
                        }
                        // mDevId is the id that activateEx later sends to the server, so a
                        // successful query must come before activation.
                        mDevId = devInfo.devId;

                        if (null != mObuNetService) {
                            // The key is fetched only to log whether one exists. It is not stored,
                            // and mObuKey still comes only from setObuAuthKey.
                            String key = mObuNetService.getAuthKey(mDevId);
                            Logger.i("(%s)认证密钥:%s", mDevId, TextUtils.isEmpty(key) ? "空" : "已获取");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Logger.e("成谷设备获取Obu id sn status 失败");
                        // Clears devId so callers cannot take the partly filled bean as a valid
                        // device.
                        devInfo.devId = "";
                        result = -2;
                    }
                } else {
                    result = -2;
                    Logger.e("成谷设备获取Obu设备信息失败");
                }
            } else {
                result = -2;
                Logger.e("成谷设备获取Obu设备信息失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("成谷设备获取Obu设备信息失败");
        }
        return result;
    }

    /**
     * 用handler把连接成功、报错等需要在界面做的操作封装
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DeviceInfoBean deviceInfoBean = (DeviceInfoBean) msg.obj;
                    mObuCallBack.onConnectSuccess(deviceInfoBean);
                    break;
                case 1:
                    String errorMsg = (String) msg.obj;
                    mObuCallBack.onError(new Exception(errorMsg));
                    break;
            }
        }
    };

    /**
     * Holds the last queryObuInfo code from a connect. onDisconn reads it to tell a drop after a
     * good connect from one during a failed connect.
     */
    int obu_info_result = -1;

    @Override
    public int connectDev(String devName, final BaseObu.ObuCallBack callBack) {
        mObuCallBack = callBack;
        Logger.i("connectDev..." + mProcessing);
        try {
            // These branches report desc through the callback. The method returns 0 in every case,
            // and the real outcome arrives through the callback.
            if (TextUtils.isEmpty(devName)) {
                desc = "设备名称为空";
                mHandler.obtainMessage(1, desc).sendToTarget();
            } else if (null == ObuBleHandler.getInstance()) {
                desc = "设备未初始化";
                mHandler.obtainMessage(1, desc).sendToTarget();
            } else {
                devInfo = new DeviceInfoBean();
                devInfo.devName = devName;

                // A busy device is refused before any Bluetooth call, and mProcessing stays set
                // for the operation already running.
                if (mProcessing) {
                    desc = "设备正忙";
                    mHandler.obtainMessage(1, desc).sendToTarget();
                } else {
                    mProcessing = true;
                    // Re-arms disconnect reporting, which disConnectDev may have turned off during
                    // an earlier session.
                    mDisFlag = true;
                    Logger.i("调用sdk连接蓝牙方法");
                    ObuBleHandler.getInstance().ConnBle(devName, 30, new
                            IConnCallback() {

                                @Override
                                public void onSuccess() {
                                    Logger.e("成谷设备蓝牙连接成功");
                                    // Each new link resets authentication, so the first ESAM
                                    // command on this connection runs inAuthenticate again.
                                    isAuthed = false;
                                    // Blocks the connect callback thread for half a second before
                                    // the info query.
                                    SystemClock.sleep(500);

                                    obu_info_result = queryObuInfo(devInfo);
                                    if (obu_info_result != 0) {
                                        desc = "获取设备信息失败:" + obu_info_result;
                                        Message message = new Message();
                                        message.what = 1;
                                        message.obj = desc;
                                        mHandler.sendMessage(message);
                                    } else {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = devInfo;
                                        mHandler.sendMessage(message);
                                        Logger.e("获取设备信息成功");
                                    }
                                    // Cleared only after the result message is queued, so a second
                                    // connect stays refused for the whole query.
                                    mProcessing = false;
                                }

                                @Override
                                public void onFailed(String err) {
                                    // The SDK's error text is appended, for example a failure "x"
                                    // is reported as the prefix plus "x".
                                    desc = "成谷设备蓝牙连接失败:" + err;
                                    mProcessing = false;
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = desc;
                                    mHandler.sendMessage(message);
                                }
                            }, new IConnListener() {

                                @Override
                                public void onDisconn() {
                                    Logger.e("蓝牙断开%%%%%");
                                    // Only reports a disconnect after a successful info query,
                                    // and not one that disConnectDev asked for. obu_info_result
                                    // starts at -1, so a link that drops during a failed connect
                                    // does not raise a second error.
                                    if (obu_info_result == 0 && mDisFlag) {
                                        Message message = new Message();
                                        message.what = 1;
                                        message.obj = "蓝牙连接断开";
                                        mHandler.sendMessage(message);
                                        mProcessing = false;
                                    }
                                }
                            }
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 1;
            message.obj = "成谷程序抛出异常";
            mHandler.sendMessage(message);
            mProcessing = false;
        }
        return 0;
    }

    @Override
    public int disConnectDev() {
        try {
            // closeDev runs on a fresh thread, and the method returns 0 before the device is
            // closed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 在异步线程中关闭设备
                    mDisFlag = false;
                    Logger.e("断开成谷设备");
                    ObuBleHandler.getInstance().closeDev();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int queryPlungerStatus() {
        // -1 is returned when the reply is missing or unsuccessful, when the call throws, or when
        // the state is neither 0 nor 1. Otherwise the caller gets an enum ordinal, so state 1
        // returns TAMPER_DOWN.ordinal().
        int ret = -1;
        try {
            ActState actState = ObuBleHandler.getInstance().GetActState();
            if (actState != null) {
                if (actState.getResCode() == 0) {
                    if (actState.isSuccess()) {
                        int state = actState.getState();
                        if (state == 0) {
                            // 设备抬起
                            ret = ObuStatusEnum.TAMPER_UP.ordinal();
                        } else if (state == 1) {
                            // 设备落下 设备启用防拆位
                            ret = ObuStatusEnum.TAMPER_DOWN.ordinal();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int inCarFlashSync(int count) {
        return 0;
    }

    @Override
    public int outCarFlashSync(int count) {
        int result = ERR_NOT_INIT;
        // Tracks whether this call took the busy flag, so the finally block clears mProcessing
        // only for its own claim and never frees another operation's lock.
        boolean locked = false;
        try {
            if (null != ObuBleHandler.getInstance()) {
                if (!mProcessing) {
                    mProcessing = locked = true;

                    LigthActResult ligthActResult = ObuBleHandler.getInstance().LightAct
                            (LigthActResult.LIGHT_ACT_TYPE_OUTSIDE, count);
                    if (ligthActResult != null) {

                        if (ligthActResult.getResCode() == 0) {
                            // Result codes: 0 on success, -19 for a failed or missing flash reply,
                            // ERR_DEV_IS_BUSY while another operation holds mProcessing,
                            // ERR_NOT_INIT with no handler, and -2 if the call throws.
                            result = 0;
                        } else {
                            Logger.e("成谷设备闪灯操作失败:" + ligthActResult.getMessage() + ":" + ligthActResult.getResCode());
                            result = -19;
                        }
                    } else {
                        result = -19;
                        Logger.e("成谷设备闪灯操作失败");
                    }
                } else {
                    result = ERR_DEV_IS_BUSY;
                }
            } else {
                result = ERR_NOT_INIT;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -2;
        } finally {
            if (locked) mProcessing = false;
        }
        return result;
    }

    private Observable<Integer> outCarFlashRx(final int count) {
        // defer postpones the blocking outCarFlashSync call until subscription, so it runs on the
        // scheduler chosen by the subscriber. Any nonzero code becomes a MyException that carries
        // the code.
        return Observable.defer(new Callable<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> call() throws Exception {
                int ret = outCarFlashSync(count);
                if (ret == 0) {
                    return Observable.just(ret);
                } else {
                    return Observable.error(new MyException("闪灯失败:" + ret));
                }
            }
        });
    }

    @Override
    public int outCarFlashAsync(final int count, final BaseObu.ObuCallBack callBack) {
        // The flash runs on a new thread and the callback fires on the Android main thread. The
        // method returns 0 at once, whatever the flash result.
        outCarFlashRx(count).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        callBack.onFlashLightFinished();

                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return 0;
    }

    @Override
    public int setObuAuthKey(DeviceInfoBean devInfo, String authKey) {
        // Only the key is kept; devInfo is ignored. isAuthed is not reset, so a link that is
        // already authenticated keeps its state until the next connect.
        mObuKey = authKey;
        return 0;
    }

    /**
     * 内部认证
     *
     * @return 0:成功，-1:失败，-9:异常
     */
    private int inAuthenticate() {
        int ret = -1;
        // The 32-character challenge is MACed with mObuKey, and both go to the device as bytes.
        // Through hexStringToBytes, 32 hex characters become 16 bytes.
        String random_s = CommonUtils.getFixLenthRandom(32);
        try {
            String mac = NewDES.PBOC_3DES_MAC(random_s, mObuKey);
            Logger.e("密钥认证---------" + mac + "/" + random_s);

            ObuCmdResponse<Boolean> booleanObuCmdResponse = ObuBleHandler.getInstance().InitAuthObu
                    (hexStringToBytes(random_s), hexStringToBytes(mac));
            if (booleanObuCmdResponse != null && booleanObuCmdResponse.getResCode() == 0) {
                if (booleanObuCmdResponse.isSuccess()) {
                    // Success is remembered in isAuthed, so later getEsamMfRandom and activate
                    // calls on the same link skip this step.
                    isAuthed = true;
                    ret = 0;
                    Logger.e("密钥认证成功");
                } else {
                    isAuthed = false;
                    ret = -1;
                    Logger.e("密钥认证失败1");
                }
            } else {
                isAuthed = false;
                ret = -1;
                Logger.e("密钥认证失败2" + (booleanObuCmdResponse == null ? "null"
                        : booleanObuCmdResponse.getResCode() + "/" + booleanObuCmdResponse.getMessage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("密钥认证Exception");
            // An exception returns -9 and leaves isAuthed unchanged.
            ret = -9;
        }
        return ret;
    }

    @Override
    public String getEsamMfRandom() throws MyException {
        String errMsg = "";
        int ret = -1;
        String recvApdu = null;
        // do/while(false) acts as a block that break can leave: the first failure records errMsg,
        // skips the remaining steps, and becomes a MyException below.
        do {

            if (!isAuthed) {
                ret = inAuthenticate();
                if (ret != 0) {
                    errMsg = "随机数设备认证失败:" + ret;
                    break;
                }
            }
            // The first ESAM command must end with the APDU_OK status word before the random is
            // requested. Its data part is not used.
            String sendApdu = "00A40000023F00";

            ApduCmdResult apduCmdResult = ObuBleHandler.getInstance().SendApdu(ApduCmdResult
                    .APDU_CMD_TYPE_ESAM, sendApdu);
            if (apduCmdResult != null && apduCmdResult.getResCode() == 0) {
                if (apduCmdResult.isSuccess()) {
                    String hexData = apduCmdResult.getHexData();
                    // Only the last four hex characters are checked as the status word. A reply of
                    // four characters or fewer skips the whole branch and leaves recvApdu null
                    // with no error.
                    if (hexData.length() > 4) {
                        String sw = (String) hexData.subSequence(hexData.length() - 4, hexData
                                .length());
                        if (!TextUtils.isEmpty(sw) && sw.equals(APDU_OK)) {
                            ApduCmdResult apdu = ObuBleHandler.getInstance().SendApdu
                                    (ApduCmdResult.APDU_CMD_TYPE_ESAM, "0084000008");
                            if (apdu != null && apdu.getResCode() == 0) {
                                if (apdu.isSuccess()) {
                                    String apduHexData = apdu.getHexData();
                                    Logger.e("APDU----" + apduHexData);
                                    if (apduHexData.length() > 4) {
                                        String randomSw = apduHexData.substring(apduHexData.length() - 4,
                                                apduHexData.length());
                                        if (!TextUtils.isEmpty(randomSw) && randomSw.equals(APDU_OK)) {
                                            // Strips the status word: a reply of sixteen data hex
                                            // digits plus a four-digit status equal to APDU_OK
                                            // returns those sixteen digits.
                                            recvApdu = apduHexData.substring(0, apduHexData.length() - 4);
                                        } else {
                                            errMsg = "0084失败2:" + ret;
                                            break;
                                        }
                                    }
                                } else {
                                    errMsg = "0084失败1:" + ret;
                                    break;
                                }
                            } else {
                                errMsg = "0084失败:" + ret;
                                break;
                            }
                        } else {
                            errMsg = "00A4获取随机数失败1:" + ret;
                            break;
                        }
                    }
                } else {
                    errMsg = "00A4获取随机数失败:" + ret;
                    break;
                }
            } else {
                errMsg = "00A4获取随机数失败";
                break;
            }
        } while (false);
        if (!TextUtils.isEmpty(errMsg)) {
            throw new MyException(errMsg);
        }
        return recvApdu;
    }

    private Observable<String> getEsamMfRandomRx() {
        // getEsamMfRandom throws MyException on failure, which becomes onError. A null or empty
        // random that arrives without an exception is turned into a separate "random empty" error.
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String random = getEsamMfRandom();
                if (!TextUtils.isEmpty(random)) {
                    return Observable.just(random);
                } else {
                    return Observable.error(new MyException("随机数为空"));
                }
            }
        });
    }

    @Override
    public int activate(String postApduFromAuthSvr) throws MyException {
        int ret = -1;
        String errMsg = "";
        do {
            if (!isAuthed) {
                ret = inAuthenticate();
                if (ret != 0) {
                    errMsg = "设备认证失败:" + ret;
                    break;
                }
            }
            if (TextUtils.isEmpty(postApduFromAuthSvr)) {
                ret = -2;
            } else {
                Logger.i("激活APDU:%s", postApduFromAuthSvr);

                // The APDU is sent unchanged, exactly as built by the server.
                ApduCmdResult apduCmdResult = ObuBleHandler.getInstance().SendApdu(
                        ApduCmdResult.APDU_CMD_TYPE_ESAM, postApduFromAuthSvr);
                if (apduCmdResult != null && apduCmdResult.getResCode() == 0) {
                    if (apduCmdResult.isSuccess()) {
                        String hexData = apduCmdResult.getHexData();
                        if (hexData.length() >= 4) {
                            String sw = (String) hexData.subSequence(hexData.length() - 4, hexData
                                    .length());
                            if (!TextUtils.isEmpty(sw) && sw.equals(APDU_OK)) {
                                ret = 0;
                                Logger.i("esam 激活结果:%s[%s]", hexData.subSequence(0, hexData.length() - 4),
                                        sw);
                            } else {
                                errMsg = "OBU激活失败:" + sw;
                                break;
                            }
                        }
                        Logger.i("ApduCmdResult:%s" + hexData);
                    } else {
                        errMsg = "OBU激活失败:" + apduCmdResult.getResCode();
                        break;
                    }
                } else {
                    errMsg = String.format("OBU激活失败:%s", apduCmdResult == null ? "null"
                            : apduCmdResult.getResCode() + "," + apduCmdResult.getMessage());
                    break;
                }
            }
        } while (false);
        if (!TextUtils.isEmpty(errMsg)) {
            throw new MyException(errMsg);
        }
        return ret;
    }

    @Override
    public int cancel(String devId) throws MyException {
        // Disposes only the chain stored last by outCarFlashAsync or activateEx, and devId is not
        // used. Disposing stops further events reaching that chain's callback.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        return 0;
    }

    @Override
    public int activateEx(final String devId, final ObuCallBack callBack) {
        // Both flatMap steps run on the new thread from subscribeOn, because observeOn comes after
        // them, so the blocking network and Bluetooth calls stay off the main thread.
        getEsamMfRandomRx().subscribeOn(Schedulers.newThread()).flatMap(new Function<String,
                ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull String random) {
                Logger.i("Rx激活接口，%s随机数:%s", mDevId, random);
                String postApduFromAuthSvr = null;
                try {
                    // Uses mDevId from the last successful queryObuInfo, not the devId argument,
                    // and sends the random in upper case.
                    postApduFromAuthSvr = mObuNetService.getAuthApdu(mDevId, random.toUpperCase());
                } catch (MyException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
                return Observable.just(postApduFromAuthSvr);
            }
        }).flatMap(new Function<String, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(@NonNull String apdu) {
                Logger.i("Rx激活接口，%s激活指令:%s", mDevId, apdu);
                int ret = 0;
                try {
                    ret = activate(apdu);
                } catch (MyException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
                if (ret == 0) {
                    return Observable.just(ret);
                } else {
                    // A nonzero code returned without an exception, such as -2 for an empty server
                    // APDU, also ends the chain in onError.
                    return Observable.error(new MyException("激活失败:" + ret));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onNext(Integer result) {
                // Only a zero result reports ACTIVATED, and every failure reaches the callback
                // through onError instead.
                if (result == 0) {
                    callBack.onObuStatus(ObuStatusEnum.ACTIVATED);
                }
            }

            @Override
            public void onError(Throwable e) {
                callBack.onError(e);
            }

            @Override
            public void onComplete() {

            }
        });
        return 0;
    }

    @Override
    public int startTamperListener(final BaseObu.ObuCallBack callBack) {
        // Replaces any listener set earlier on the shared handler. Each state change is moved to
        // the main thread before the status is mapped and delivered.
        ObuBleHandler.getInstance().setLightActListener(new ILightActListener() {
            @Override
            public void onStateChange(ActState actState) {
                int status = actState.getState();
                Observable.just(status).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer status) throws Exception {
                        ObuStatusEnum statusEnum = null;
                        if (status == ObuStatusEnum.TAMPER_UP.ordinal()) {
                            statusEnum = ObuStatusEnum.TAMPER_DOWN;
                        } else if (status == ObuStatusEnum.TAMPER_DOWN.ordinal()) {
                            statusEnum = ObuStatusEnum.TAMPER_UP;
                        }
                        // With no callback, only a status mapped to TAMPER_UP is announced, as a
                        // sticky BleEvent(2) on the default EventBus, and every other status is
                        // dropped.
                        if (callBack != null) {
                            callBack.onObuStatus(statusEnum);
                        } else {
                            if (ObuStatusEnum.TAMPER_UP.equals(statusEnum)) {
                                EventBus.getDefault().postSticky(new BleEvent(2));
                            }
                        }
                    }
                });
            }
        });
        return 0;
    }

    @Override
    public int stopTamperListener() {
        return 0;
    }

    @Override
    public int setPreActivateFlag(int state) {
        int ret = 0;
        // Sends the flag to the device and returns 0 on a successful reply, otherwise -2.
        // Exceptions from the SDK call are not caught here.
        UpNewPipeResult upNewPipeResult = ObuBleHandler.getInstance().UpNewPipe(state);
        if (upNewPipeResult != null && upNewPipeResult.getResCode() == 0) {
            if (upNewPipeResult.isSuccess()) {
                Logger.i("更新设备防拆位成功");
            } else {
                Logger.e("更新设备防拆位失败");
                ret = -2;
            }
        } else {
            Logger.e("更新设备防拆位失败");
            ret = -2;
        }
        return ret;
    }


    /**
     * Reads each pair of characters as one byte, the first as the high nibble, so "1a2B" gives
     * {0x1A, 0x2B}. Null or empty input returns null, and with an odd length the last character is
     * ignored.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = null;
        if (hexString != null && !hexString.equals("")) {
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            bytes = new byte[length];
            for (int i = 0; i < length; ++i) {
                int pos = i * 2;
                bytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
        }
        return bytes;
    }

    /**
     * Returns the character's index among the upper-case hex digits, which is why hexStringToBytes
     * upper-cases its input first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
