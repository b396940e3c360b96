/*
 * Drives an OBU through a ShanDongImpl instance that init creates, so init must run before any
 * other call reaches the driver. connectDev opens a Bluetooth link on a worker thread and reads
 * the device info. getEsamMfRandom and activate send APDUs after an internal authentication keyed
 * by the value from setObuAuthKey. activateEx chains the random, a server request through
 * mObuNetService for an activation APDU, and activate. Results reach the main thread through
 * ObuCallBack, and the latest subscription is kept in mDisposable so cancel can dispose it.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;

import com.alvebex.bdqf.etc.obulib.IShanDong;
import com.alvebex.bdqf.etc.obulib.ShanDongImpl;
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
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 千方OBU设备操作实现类
 */

public class QianFangObu extends BaseObu {
    /**
     * Filled by ContDev in queryObuInfo and reused across calls; only the keys obuid, obusn and
     * obuactstate are read from it.
     */
    private Map<String, String> mDevInfoMap = new HashMap<>();
    /**
     * Each of connectDev, activateEx and the tamper light handler overwrites this, so it only ever
     * holds the most recent subscription.
     */
    private Disposable mDisposable;
    /**
     * Used as the 3DES MAC key in inAuthenticate; if computing the MAC throws, authentication
     * returns -9.
     */
    private String mObuKey;
    /**
     * Volatile because it is written on Rx worker threads and read by later calls on other
     * threads; cleared on every successful Bluetooth connect and on each failed authentication.
     */
    private volatile boolean isAuthed = false;
    /**
     * The obuid from the last successful queryObuInfo; activateEx sends it with the ESAM random to
     * get the activation APDU.
     */
    private String mDevId;
    /**
     * Stored by outCarFlashAsync and invoked later from the light listener that
     * startTamperListener registers.
     */
    private ObuCallBack mCallBack;
    /**
     * Null until init runs; only connectDevRx checks for null, other methods call it directly.
     */
    ShanDongImpl mShanDong = null;

    /**
     * 单例，构造方法私有
     */
    private QianFangObu() {
    }

    public static QianFangObu getInstance() {
        return SingletonHolder.INSTANCE;
    }


    @Override
    public int init(Context context) {
        // The application context keeps this long-lived singleton from referencing a shorter-lived
        // context; each init call replaces the previous driver instance.
        mShanDong = new ShanDongImpl(context.getApplicationContext(), true);
        return 0;
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver) {
    }

    @Override
    public void unregisterReceiver() {
    }

    @Override
    public int connectDev(String devName, final ObuCallBack callBack) {
        // Blocking work runs on a new thread and the outcome is delivered on the main thread; the
        // returned 0 only means the attempt was started.
        connectDevRx(devName)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(DeviceInfoBean deviceInfo) {
                        callBack.onConnectSuccess(deviceInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The device is closed before the error is reported, so a failed connect
                        // does not leave the link half-open; a running call's device stays open.
                        try {
                            if (!mProcessing) mShanDong.CloseDev();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        callBack.onError(e);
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
            mShanDong.CloseDev();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int queryPlungerStatus() {
        int ret = 0;
        // A state of 1 is the only one accepted; any other value is logged and mapped to -1.
        int result = mShanDong.GetActState();
        if (result != 1) {
            Logger.e("查询OBU弹性柱状态:%d", result);
            ret = -1;
        }

        return ret;
    }

    @Override
    public int queryObuInfo(DeviceInfoBean devInfo) {
        // ContDev returns 0 on success; on any other result devInfo is left untouched and mDevId
        // keeps its previous value.
        int result = mShanDong.ContDev(mDevInfoMap);
        if (result == 0) {
            devInfo.devId = mDevInfoMap.get("obuid");
            devInfo.devSn = mDevInfoMap.get("obusn");
            try {
                // A missing or non-numeric obuactstate makes Integer.valueOf throw
                // NumberFormatException, and the status becomes -1.
                devInfo.devStatus = Integer.valueOf(mDevInfoMap.get("obuactstate"));
                Logger.i("设备新防拆位状态:%d(%s)", devInfo.devStatus, mDevInfoMap.get("obuactstate"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                devInfo.devStatus = -1;
            }
            mDevId = devInfo.devId;
        }
        return result;
    }

    @Override
    public int inCarFlashSync(int count) {
        // Both synchronous flash methods perform no driver call and report 0.
        return 0;
    }

    @Override
    public int outCarFlashSync(int count) {
        return 0;
    }

    @Override
    public int outCarFlashAsync(int count, ObuCallBack callBack) {
        // Completion is not returned here; it arrives later through onLightOff, which reaches
        // mCallBack only if startTamperListener has registered the light listener.
        int result = mShanDong.LightAct(1, count);
        mCallBack = callBack;
        return result;
    }

    @Override
    public int setObuAuthKey(DeviceInfoBean devInfo, String key) {
        // Only stores the key; authentication happens lazily on the next APDU call, and devInfo is
        // not consulted.
        mObuKey = key;
        return 0;
    }

    @Override
    public String getEsamMfRandom() throws MyException {
        StringBuilder recv = new StringBuilder();
        StringBuilder swsb = new StringBuilder();
        int ret;
        String sw = null;

        // Short-circuit evaluation authenticates only when no authentication has succeeded since
        // the last connect; a non-zero result is thrown with the driver code.
        if (!isAuthed && (ret = inAuthenticate()) != 0) {
            throw new MyException("设备认证失败:" + ret);
        }

        Map<String, String> apduMap = new HashMap<>();

        // Two APDUs are sent in order, the first reported as selecting the main application and
        // the second as fetching the random; each needs a driver result of 0 and a status word
        // equal to APDU_OK.
        ret = mShanDong.SendApdu(1, "00A40000023F00", recv, swsb);
        if (ret != 0) {
            throw new MyException("选择主应用失败:" + ret);
        }
        sw = swsb.toString();
        if (TextUtils.isEmpty(sw) || !sw.equals(APDU_OK)) {
            throw new MyException("选择主应用失败:" + sw);
        }

        // Both buffers are emptied so the second response is not appended after the first.
        recv.delete(0, recv.length());
        swsb.delete(0, swsb.length());
        ret = mShanDong.SendApdu(1, "0084000008", recv, swsb);
        if (ret != 0) {
            throw new MyException("取随机数失败:" + ret);
        }

        sw = swsb.toString();
        if (TextUtils.isEmpty(sw) || !sw.equals(APDU_OK)) {
            throw new MyException("取随机数失败:" + sw);
        }
        Logger.i("esam 随机数:%s[%s]", recv.toString(), sw);
        // Only the response data of the second APDU is returned; the status word is not part of
        // it.
        return recv.toString();
    }

    /**
     * 内部认证
     *
     * @return 认证结果，0为成功
     */
    private int inAuthenticate() {
        // A fresh 16-character random is MACed with mObuKey, and the driver checks the pair
        // against the device.
        String inRandom = CommonUtils.getFixLenthRandom(16);
        String inMac;
        try {
            inMac = NewDES.PBOC_3DES_MAC(inRandom, mObuKey);
        } catch (Exception e) {
            e.printStackTrace();
            return -9;
        }
        int result = mShanDong.IntAuthObu(inRandom, inRandom.length(), inMac);
        Logger.e("inRandom:" + inRandom + ",inMac:" + inMac);
        if (result == 0) {
            isAuthed = true;
            Logger.i("OBU认证成功");
        } else {
            isAuthed = false;
            Logger.i("OBU认证失败:%d", result);
        }
        return result;
    }

    @Override
    public int activate(String apdu) throws MyException {
        StringBuilder recv = new StringBuilder();
        StringBuilder swsb = new StringBuilder();
        int ret;

        // Same lazy authentication as getEsamMfRandom, done before the empty-APDU check.
        if (!isAuthed && (ret = inAuthenticate()) != 0) {
            throw new MyException("设备认证失败:" + ret);
        }
        if (TextUtils.isEmpty(apdu)) {
            // An empty APDU is reported as -2 without throwing; activateEx turns any non-zero
            // return into an error.
            return -2;
        }
        ret = mShanDong.SendApdu(1, apdu, recv, swsb);
        if (ret != 0) {
            throw new MyException("选择主应用失败:" + ret);
        }
        String sw = swsb.toString();
        if (TextUtils.isEmpty(sw) || !sw.equals(APDU_OK)) {
            throw new MyException("选择主应用失败:" + sw);
        }
        if (ret != 0) {
            throw new MyException("取随机数失败:" + ret);
        }

        //千方测试版APDU使用了单指令，返回数据取固定值
        sw = APDU_OK;
        recv.append("1010");
        if (TextUtils.isEmpty(sw) || !sw.equals(APDU_OK)) {
            throw new MyException("激活失败:" + sw);
        }
        Logger.i("激活结果:%s[%s]", recv.toString(), sw);
        // ret is always 0 here because every non-zero driver result has already thrown, so success
        // returns 0.
        return ret;
    }

    @Override
    public int cancel(String obuId) throws MyException {
        // Only the subscription currently stored in mDisposable is disposed; earlier ones it
        // replaced are not reached.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        return 0;
    }

    @Override
    public int activateEx(String obuId, final ObuCallBack callBack) {
        // The random fetch, the server request and activate all run in sequence on the same new
        // thread; an exception at any step skips the rest and is delivered to onError on the main
        // thread.
        getEsamMfRandomRx()
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull String random) throws Exception {
                        Logger.i("Rx激活接口，%s随机数:%s", mDevId, random);
                        // mDevId is null if no connect has read device info yet.
                        String apdu = mObuNetService.getAuthApdu(mDevId, random);
                        return Observable.just(apdu);
                    }
                })
                .flatMap(new Function<String, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(@NonNull String apdu) throws Exception {
                        Logger.i("Rx激活接口，%s激活指令:%s", mDevId, apdu);
                        int ret;
                        // Any non-zero result, such as -2 for an empty APDU, becomes an error
                        // instead of a value.
                        if ((ret = activate(apdu)) == 0) {
                            return Observable.just(ret);
                        } else {
                            return Observable.error(new MyException("激活失败:" + ret));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer result) {
                        // Only 0 can arrive here, because the previous step turns other results
                        // into errors.
                        if (result == 0) {
                            //激活成功 通知UI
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
    public int startTamperListener(final ObuCallBack callBack) {
        // error 1 posts a sticky BleEvent(2), error 0 is forwarded to mCallBack on the main
        // thread, and other values are ignored.
        mShanDong.setOnLightListener(new IShanDong.OnLightListener() {
            @Override
            public void onLightOff(int error) {
                if (error == 1) {
                    EventBus.getDefault().postSticky(new BleEvent(2));
                } else if (error == 0) {
                    // Emitting a constant 0 only moves the callback onto the main thread, so
                    // onNext always takes the flash-finished branch.
                    Observable.just(0)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Integer>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // This replaces the subscription stored by connectDev or
                                    // activateEx, so a later cancel targets this one instead.
                                    mDisposable = d;
                                }

                                @Override
                                public void onNext(Integer result) {
                                    if (result == 0) {
                                        if(mCallBack != null){
                                            mCallBack.onFlashLightFinished();
                                        }
                                    } else {
                                        if(mCallBack != null){
                                            mCallBack.onError(new Exception("闪灯失败:" + result));
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    mCallBack.onError(e);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });

        // Power-off posts the same sticky event as light error 1; being sticky, it is also
        // delivered to subscribers that register afterwards.
        mShanDong.setOnPowerListener(new IShanDong.OnPowerListener() {
            @Override
            public void onPowerOff(int status) {
                EventBus.getDefault().postSticky(new BleEvent(2));
            }
        });

        return 0;
    }

    @Override
    public int stopTamperListener() {
        //此厂商不具备该能力
        return 0;
    }

    @Override
    public int setPreActivateFlag(int flag) {
        // The driver result is returned as is; any non-zero value is logged first.
        int result = mShanDong.UpNewPipe(1);
        if (result != 0) {
            Logger.e("设置防拆状态失败:%d", result);
        }
        return result;
    }

    /**
     * 连接OBU设备 RX异步处理
     *
     * @param devName 设备名称
     * @return 设备信息
     */
    private Observable<DeviceInfoBean> connectDevRx(final String devName) {
        // defer delays the blocking work until subscription, so it runs on the thread chosen by
        // subscribeOn and not when connectDev builds the chain.
        return Observable.defer(new Callable<ObservableSource<DeviceInfoBean>>() {
            @Override
            public ObservableSource<DeviceInfoBean> call() throws Exception {
                int result = -1;
                DeviceInfoBean devInfo = null;
                String desc = null;
                boolean locked = false;
                try {
                    if (TextUtils.isEmpty(devName)) {
                        desc = "设备名称为空";
                        // result is still -1 on these early exits, so each yields an error
                        // carrying desc.
                        return result == 0 ? Observable.just(devInfo) : Observable.error(new MyException(desc));
                    }
                    if (mShanDong == null) {
                        desc = "设备未初始化";
                        return result == 0 ? Observable.just(devInfo) : Observable.error(new MyException(desc));
                    }
                    devInfo = new DeviceInfoBean();
                    devInfo.devName = devName;
                    // mProcessing serves as a busy flag: a connect that finds it set fails with a
                    // busy error, and locked records that this call set it so the finally block
                    // clears only its own claim.
                    if (mProcessing) {
                        desc = "设备正忙";
                        return result == 0 ? Observable.just(devInfo) : Observable.error(new MyException(desc));
                    }
                    mProcessing = locked = true;
                    Logger.i("开始连接千方设备:%s", devName);
                    HashMap<String, String> bleMap = new HashMap<>();
                    // ContBle returns 0 when the Bluetooth link is up; any other value is reported
                    // with a hint to reopen Bluetooth.
                    result = mShanDong.ContBle(devName, bleMap);
                    Logger.i("千方OBU蓝牙连接结果:%d", result);
                    if (result == 0) {
                        // Clearing the flag makes the first APDU call on the new link authenticate
                        // again.
                        isAuthed = false;
                        if ((result = queryObuInfo(devInfo)) != 0) {
                            desc = "获取设备信息失败:" + result;
                        }
                    } else {
                        desc = "连接失败,重新打开设备蓝牙后重试:" + result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes result -2, with the message followed by ":-2" as the
                    // error text.
                    result = -2;
                    desc = e.getMessage() + ":" + result;
                } finally {
                    // Runs after the early returns as well, but locked is still false there, so
                    // the busy flag of a connect already in progress is left alone.
                    if (locked) mProcessing = false;
                }

                return result == 0 ? Observable.just(devInfo) : Observable.error(new MyException(desc));
            }
        });
    }

    /**
     * 获取esam主目录随机数
     *
     * @return 随机数
     */
    private Observable<String> getEsamMfRandomRx() {
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                // A MyException thrown here is turned into an error by defer; an empty random is
                // also reported as an error.
                String random = getEsamMfRandom();
                if (!TextUtils.isEmpty(random)) {
                    return Observable.just(random);
                } else {
                    return Observable.error(new MyException("随机数为空"));
                }
            }
        });
    }


    private static class SingletonHolder {
        /**
         * The holder class defers creating the instance until the first getInstance call, and
         * class initialization makes that creation thread-safe.
         */
        private static final QianFangObu INSTANCE = new QianFangObu();
    }
}
