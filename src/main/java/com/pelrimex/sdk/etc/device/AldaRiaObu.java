/*
 * Drives a single Bluetooth OBU through the wjOBU device library and reports results to an
 * ObuCallBack. A connect opens the device, waits, then reads its id, serial number and state, and
 * keeps the id for later calls. Each command that touches the ESAM first runs internal
 * authentication, which computes a 3DES MAC of a fresh random string with the key from
 * setObuAuthKey, so that key must be set before flashing, reading the ESAM random or activating.
 * activateEx chains ESAM random, an activation command from mObuNetService and activate on a
 * worker thread, then posts the outcome to the main thread.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import aldaria.etc.obu.service.wjOBU;

public class AldaRiaObu extends BaseObu {
    /**
     * 万集接口成功返回值
     */
    private final int WJ_STATUS_OK = 0;

    /**
     * Set by queryObuInfo during a connect and read by activateEx when requesting the activation
     * command, so activation needs a prior successful connect.
     */
    private String mDevId;
    /**
     * Main key from setObuAuthKey; inAuthenticate MACs each challenge with it.
     */
    private String mObuKey;

    /**
     * 蓝牙连接信息
     */
    private Map<String, String> mBleInfoMap = new HashMap<>();

    /**
     * Holds only the most recent subscription from connectDev, outCarFlashAsync or activateEx,
     * because each overwrites it; cancel therefore stops only the latest of these.
     */
    private Disposable mDisposable;

    /**
     * 万集OBU信息
     *      obuid       设备号
     *      obusn       SN码
     *      newactstate 状态
     */
    private Map<String, String> mObuInfoMap = new HashMap<>();

    private final String OBU_ID = "obuid";

    private final String OBU_SN = "obusn";

    private final String OBU_NEW_STATE = "newactstate";

    /**
     * Volatile because inAuthenticate sets it on worker threads while activate may read it on
     * another. It is reset on every new connection.
     */
    private volatile boolean isAuthed = false;

    private AldaRiaObu(){

    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and JVM class loading makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final AldaRiaObu INSTANCE = new AldaRiaObu();
    }

    public static AldaRiaObu getInstance() {
        return AldaRiaObu.SingletonHolder.INSTANCE;
    }

    /**
     * Needs no setup here; the device library is reached through wjOBU.getInstance on each call.
     */
    @Override
    public int init(Context ctx) {
        return 0;
    }

    @Override
    public void registerReceiver(BroadcastReceiver broadcastReceiver) {

    }

    @Override
    public void unregisterReceiver() {

    }

    @Override
    public int connectDev(String devName, ObuCallBack callBack) {
        connectDevRx(devName).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(DeviceInfoBean devInfo) {
                        callBack.onConnectSuccess(devInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The device is closed before the error is reported, unless a running call
                        // holds it (a connect turned away as busy). A failure while closing is
                        // swallowed so the callback still receives the original error.
                        try {
                            if (!mProcessing) wjOBU.getInstance().CloseDev();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.onError(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return 0;
    }

    @Override
    public int disConnectDev() {
        try {
            wjOBU.getInstance().CloseDev();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int queryPlungerStatus() {
        int tampStatus = -1;

        try {
            tampStatus = wjOBU.getInstance().GetActState();
            if (tampStatus == 0) {
                tampStatus = ObuStatusEnum.TAMPER_UP.ordinal();
            } else if (tampStatus == 1) {
                tampStatus = ObuStatusEnum.TAMPER_DOWN.ordinal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tampStatus;
    }

    @Override
    public int queryObuInfo(DeviceInfoBean devInfoBean) {
        int result = -9;
        try {
            result = wjOBU.getInstance().GetObuInfo(mObuInfoMap);
            Logger.i("获取OBU设备信息:%d", result);
            if (result == 0) {
                try {
                    // String concatenation turns a missing id or serial into the text "null"
                    // rather than failing here.
                    devInfoBean.devId = mObuInfoMap.get(OBU_ID) + "";
                    devInfoBean.devSn = mObuInfoMap.get(OBU_SN) + "";
                    try {
                        // A missing or non-numeric state makes Integer.valueOf throw
                        // NumberFormatException, which leaves devStatus at -1.
                        devInfoBean.devStatus = Integer.valueOf(mObuInfoMap.get(OBU_NEW_STATE));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        devInfoBean.devStatus = -1;
                    }

                    mDevId = devInfoBean.devId;
                    if (null != mObuNetService) {
                        // The key is fetched only to log whether one exists; its value is not
                        // kept.
                        String key = mObuNetService.getAuthKey(mDevId);
                        Logger.i("(%s)认证密钥已获取:%s", mDevId, !TextUtils.isEmpty(key));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    devInfoBean.devId = "";
                    result = -2;
                    Logger.e("获取OBU ID SN空指针");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int inCarFlashSync(int count) {
        return 0;
    }

    @Override
    public int outCarFlashSync(int count) {
        int result = -1;
        try {
            result = inAuthenticate();
            if (result == WJ_STATUS_OK) {
                result = wjOBU.getInstance().LightAct(01, count);
            } else {
                throw new MyException("设备认证失败:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -2;
        }
        return result;
    }

    @Override
    public int outCarFlashAsync(int count, ObuCallBack callBack) {
        // fromCallable defers outCarFlashSync to subscription, so its authentication and light
        // command run on the new thread; only delivery of the finished result moves to the main
        // thread.
        Observable.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return outCarFlashSync(count);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer ret) {
                        if (ret == WJ_STATUS_OK) {
                            callBack.onFlashLightFinished();
                        } else {
                            callBack.onError(new Exception("闪灯失败:" + ret));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callBack.onError(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return 0;
    }

    @Override
    public int setObuAuthKey(DeviceInfoBean devInfoBean, String mainKey) {
        mObuKey = mainKey;
        return 0;
    }

    @Override
    public String getEsamMfRandom() throws MyException {
        int result, sendResult = -1;
        String random = null;
        result = inAuthenticate();
        if (result != WJ_STATUS_OK) {
            throw new MyException("设备认证失败:" + result);
        } else {
            Map<String, String> apduRecvMap = new HashMap<>();

            /*
           回参：
           rvapdu 响应数据
           sw     状态字
            */
            sendResult = wjOBU.getInstance().SendApdu(01, "010700A40000023F00", apduRecvMap);
            if (sendResult != WJ_STATUS_OK) {
                throw new MyException("选择主应用失败:" + sendResult);
            } else {
                // 状态字为“9000”表示执行成功
                String sw = apduRecvMap.get("sw");
                if (TextUtils.isEmpty(sw) || !sw.equals(APDU_OK)) {
                    throw new MyException("选择主应用失败:" + sw);
                } else {
                    sendResult = wjOBU.getInstance().SendApdu(01, "01050084000008", apduRecvMap);
                    if (sendResult == WJ_STATUS_OK) {
                        random = apduRecvMap.get("rvapdu");
                        sw = apduRecvMap.get("sw");
                        if (TextUtils.isEmpty(sw) || !sw.equals(APDU_OK)) {
                            throw new MyException("取随机数失败:" + sw);
                        } else {
                            Logger.i("esam 随机数:%s[%s]", random, sw);
                        }
                    } else {
                        throw new MyException("取随机数失败:" + sendResult);
                    }
                }
            }
        }

        return random;
    }

    @Override
    public int activate(String activateApdu) throws MyException {
        int result = -1;
        if (!isAuthed) {
            result = inAuthenticate();
            if (result != WJ_STATUS_OK) {
                throw new MyException("设备认证失败:" + result);
            }
        }
        if (TextUtils.isEmpty(activateApdu)) {
            result = -2;
        } else {
            Map<String, String> apduRecvMap = new HashMap<>();

            // 透传格式: "01" + 指令长度 + 指令
            StringBuilder sbWjApdu = new StringBuilder("01");
            // The length is the byte count, taken as hex characters divided by two and written as
            // two hex digits. For example, 16 hex characters give 8 bytes, so the prefix is
            // "0108". An odd character count is rounded down, so 15 characters give 7 bytes and
            // the prefix "0107".
            sbWjApdu.append(String.format("%02X", activateApdu.length() / 2));
            sbWjApdu.append(activateApdu);

            result = wjOBU.getInstance().SendApdu(01, sbWjApdu.toString(), apduRecvMap);
            if (result == WJ_STATUS_OK) {
                String recvActivateApdu = apduRecvMap.get("rvapdu");
                String sw = apduRecvMap.get("sw");
                if (TextUtils.isEmpty(sw) || !sw.equals(APDU_OK)) {
                    throw new MyException("激活失败:" + sw);
                } else {
                    Logger.i("激活结果:%s[%s]", recvActivateApdu, sw);
                    result = WJ_STATUS_OK;
                }
            } else {
                throw new MyException("取随机数失败:" + result);
            }
        }

        return result;
    }

    @Override
    public int cancel(String obuId) throws MyException {
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        return 0;
    }

    @Override
    public int activateEx(String obuId, ObuCallBack callBack) {
        getEsamMfRandomRx().subscribeOn(Schedulers.newThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull String esamRandom) throws Exception {
                        Logger.i("Rx激活接口，%s随机数:%s", mDevId, esamRandom);

                        String activateApdu = mObuNetService.getAuthApdu(mDevId, esamRandom);
                        return Observable.just(activateApdu);
                    }
                }).flatMap(new Function<String, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(@NonNull String activateApdu) throws Exception {
                        Logger.i("Rx激活接口，%s激活指令:%s", mDevId, activateApdu);

                        int result = activate(activateApdu);
                        return result == 0 ? Observable.just(result) :
                                Observable.error(new MyException("激活失败:" + result));
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer.intValue() == 0) {
                            callBack.onObuStatus(ObuStatusEnum.ACTIVATED);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callBack.onError(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return 0;
    }

    @Override
    public int startTamperListener(ObuCallBack callBack) {
        wjOBU.getInstance().startObuActionListener(new wjOBU.OnObuActionListener() {
            @Override
            public void onPlungerUp() {
                Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(@NonNull Integer integer) throws Exception {
                                if (null != callBack) {
                                    callBack.onObuStatus(ObuStatusEnum.TAMPER_UP);
                                } else {
                                    EventBus.getDefault().postSticky(new BleEvent(2));
                                }
                            }
                        });
            }
        });
        return 0;
    }

    @Override
    public int stopTamperListener() {
        wjOBU.getInstance().stopObuActionListener();
        return 0;
    }

    @Override
    public int setPreActivateFlag(int value) {
        return wjOBU.getInstance().UpNewPipe(value);
    }

    private Observable<DeviceInfoBean> connectDevRx(String devName) {
        // defer postpones all checks and device calls until subscription, so they run on the
        // scheduler chosen by the caller instead of the calling thread.
        return Observable.defer(new Callable<ObservableSource<DeviceInfoBean>>() {
            @Override
            public ObservableSource<DeviceInfoBean> call() throws Exception {
                int result = -1;
                String msg = null;
                boolean locked = false;

                DeviceInfoBean devInfoBean = null;
                try {
                    if (TextUtils.isEmpty(devName)) {
                        msg = "设备名称为空";
                    } else if (null == wjOBU.getInstance()) {
                        msg = "设备未初始化";
                    } else {
                        devInfoBean = new DeviceInfoBean();
                        devInfoBean.devName = devName;

                        // Only one connect can be in progress at a time; a second call while busy
                        // fails with "设备正忙". The finally block clears the flag only when this
                        // call set it.
                        if (mProcessing) {
                            msg = "设备正忙";
                        } else {
                            mProcessing = locked = true;

                            Logger.i("开始连接万集设备:%s", devName);
                            result = wjOBU.getInstance().ContDev(devName, mBleInfoMap);
                            Logger.i("万集OBU蓝牙连接结果:%d", result);
                            // On failure devInfoBean is already created, but only the error is
                            // emitted.
                            if (result != WJ_STATUS_OK) {
                                msg = "连接失败,重新打开设备蓝牙后重试:" + result;
                            } else {
                                // A new connection invalidates any earlier authentication, so
                                // activate will authenticate again.
                                isAuthed = false;
                                // Waits two seconds after connecting before reading device info on
                                // the same worker thread.
                                SystemClock.sleep(2000);

                                result = queryObuInfo(devInfoBean);
                                if (result != WJ_STATUS_OK) {
                                    msg = "获取设备信息失败:" + result;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    result = -2;
                    e.printStackTrace();
                    // The error message becomes the exception message followed by ":-2", for
                    // example "timeout:-2".
                    msg = e.getMessage() + ":" + result;
                } finally {
                    if (locked) mProcessing = false;
                }

                return result == WJ_STATUS_OK ? Observable.just(devInfoBean) :
                        Observable.error(new MyException(msg));
            }
        });
    }

    /**
     * Returns -9 if the MAC cannot be computed, leaving isAuthed untouched; otherwise returns the
     * library's code and sets isAuthed from it. If IntAuthObu throws, -1 is returned and isAuthed
     * keeps its previous value.
     */
    private int inAuthenticate() {
        int result = -1;
        // The challenge is a new 8-character random string on each call, and its length, 8, is
        // passed along with it.
        String inRandom = CommonUtils.getFixLenthRandom(8);

        String inMac;

        try {
            inMac = NewDES.PBOC_3DES_MAC(inRandom, mObuKey);
        } catch (Exception e) {
            e.printStackTrace();
            return -9;
        }

        try {
            result = wjOBU.getInstance().IntAuthObu(inRandom, inRandom.length(), inMac);

            Logger.e("inRandom:" + inRandom
                    + ",inMac:" + inMac
                    + ",result:" + result);

            if (result != WJ_STATUS_OK) {
                isAuthed = false;
                Logger.i("OBU认证失败:%d", result);
            } else {
                isAuthed = true;
                Logger.i("OBU认证成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private Observable<String> getEsamMfRandomRx() {
        // Exceptions thrown by getEsamMfRandom inside the deferred callable are delivered as
        // onError, and an empty random is turned into an error too, so downstream steps only ever
        // receive a non-empty value.
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String esamRandom = getEsamMfRandom();

                return !TextUtils.isEmpty(esamRandom) ? Observable.just(esamRandom) :
                        Observable.error(new MyException("随机数为空"));
            }
        });
    }
}
