/*
 * Drives a Bluetooth OBU through the SDObuInterface singleton. init stores that interface and the
 * application context, and most later calls dereference mObuInterface, so init has to run first.
 * connectDev, outCarFlashAsync and activateEx wrap blocking device work in RxJava, run it on a new
 * thread and report to an ObuCallBack on the Android main thread. activateEx chains three steps:
 * reading an ESAM random, asking mObuNetService for an activation APDU, and sending that APDU. The
 * shared mProcessing flag makes connect and out-car flash refuse to overlap, and isAuthed plus
 * mObuKey let the APDU calls authenticate lazily once per connection.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.recharge.sd.SDObuInterface;
import com.lannovio.bluetooth.manage.OnObuActionListener;
import com.lannovio.bluetooth.manage.OnObuFlashLedListener;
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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance exists, created on the first getInstance call, so the flags, maps and disposable
 * below are shared by every caller.
 */
public class LannovioObu extends BaseObu
{

    /**
     * Keys read out of mObuInfoMap after GetObuInfo has filled it.
     */
    private final String OBU_ID = "obuid";
    private final String OBU_SN = "obusn";

    /**
     * The SDK reports success with this code, and this class also returns it as its own success
     * value.
     */
    private final int GV_STATUS_OK = 0;


    private static final String TAG = "estation.LannovioObu";

    /**
     * Only the latest registered receiver is kept, and it is the one unregisterReceiver removes.
     */
    private BroadcastReceiver mBleStatusChangeReceiver;
    /**
     * Set by queryObuInfo and later sent to mObuNetService by activateEx.
     */
    private String mDevId = null;
    /**
     * This capacity-one queue hands the flash-done signal from the SDK listener thread to the
     * thread blocked in outCarFlashSync. offer drops extra signals instead of blocking.
     */
    ArrayBlockingQueue<Integer> mNotifyQueue = new ArrayBlockingQueue<>(1);
    private Context mContext = null;

    private LannovioObu() {
    }

    public static LannovioObu getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * The JVM initialises this holder class once, on first access, so INSTANCE is created exactly
     * once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final LannovioObu INSTANCE = new LannovioObu();
    }

    private SDObuInterface mObuInterface = null;
    /**
     * ContBle fills this map, and ContDev and GetObuInfo fill mObuInfoMap.
     */
    private Map<String, Object> mBleInfoMap = new HashMap<>();
    private Map<String, Object> mObuInfoMap = new HashMap<>();
    /**
     * connectDevRx compares these two times to hold off a connect until 2 s after init.
     */
    private long mInitMills = 0;
    private long mConnectMills = 0;

    @Override
    public int init(Context context) {
        mObuInterface = SDObuInterface.getInstance();
        mObuInterface.initialize(context.getApplicationContext());
        mInitMills = System.currentTimeMillis();
        // The application context is stored so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
        return 0;
    }


    @Override
    public void registerReceiver(BroadcastReceiver receiver) {
        mBleStatusChangeReceiver = receiver;
        // LocalBroadcastManager only delivers broadcasts sent inside this app, and the filter
        // admits a single GATT-disconnect action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void unregisterReceiver() {
        try {
            if (mBleStatusChangeReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBleStatusChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int queryPlungerStatus() {
        // The SDK's activation-state value is returned unchanged.
        return mObuInterface.GetActState();
    }

    private volatile boolean isFirstInit = true;

    @Override
    public int inCarFlashSync(final int times) {
        return 0;
    }

    @Override
    public int queryObuInfo(final DeviceInfoBean obuInfo) {

        // The map is read only when GetObuInfo succeeds. Any other code is returned as is, with
        // obuInfo untouched.
        int result = mObuInterface.GetObuInfo(mObuInfoMap);
        if (result == GV_STATUS_OK) {
            try {
                // Concatenation turns a missing id or sn into the text "null". A missing
                // newActState instead throws NullPointerException, which the catch below turns
                // into an empty devId and -3.
                obuInfo.devId = mObuInfoMap.get(OBU_ID) + "";
                obuInfo.devSn = mObuInfoMap.get(OBU_SN) + "";
                Logger.i("id:%s/n sn:%s/n合同号：%s", obuInfo.devId, obuInfo.devSn, mObuInfoMap.get("obunumb"));
                obuInfo.devStatus = Integer.valueOf(mObuInfoMap.get("newActState").toString());
                // The id is stored before the auth key fetch so that activateEx can use it later.
                mDevId = obuInfo.devId;
                if (mObuNetService != null) {
                    mObuNetService.getAuthKey(mDevId);
                    Logger.i("(%s)认证密钥已获取", mDevId);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                obuInfo.devId = "";
                Logger.e("获取OBU ID SN空指针");
                result = -3;
            }
        }
        return result;
    }

    @Override
    public int outCarFlashSync(int times) {
        // Stays -1 if an exception is thrown before LightAct returns.
        int result = -1;
        // locked records whether this call took mProcessing. finally then clears only a flag this
        // call set, and a busy return leaves another call's flag in place.
        boolean locked = false;
        try {

            if (mObuInterface == null)
                return ERR_NOT_INIT;
            if (mProcessing) return ERR_DEV_IS_BUSY;
            mProcessing = locked = true;

            long startFlashMills = System.currentTimeMillis();
            Logger.i("闪灯开始...");
            // Cleared before the flash starts, so a notification left over from an earlier flash
            // cannot end this wait.
            mNotifyQueue.clear();
            result = mObuInterface.LightAct(1, times);
            if (result == GV_STATUS_OK) {
                try {
                    // Preset value that remains if startObuFlashLedListener throws a non-interrupt
                    // exception, which the outer catch swallows.
                    result = ERR_FLASH_NOTIFY_TIMEOUT;
                    mObuInterface.startObuFlashLedListener(new OnObuFlashLedListener() {

                        @Override
                        public void onStatusChange() {
                            // offer never blocks. If a signal is already queued, this one is
                            // discarded.
                            mNotifyQueue.offer(1);
                        }
                    }, 1);
                    // Waits up to 23 s. A null means no signal arrived, which gives
                    // ERR_FLASH_TIMEOUT, and the value 1 gives success.
                    Integer notifyObj = mNotifyQueue.poll(23000L, TimeUnit.MILLISECONDS);
                    if (null == notifyObj)
                        result = ERR_FLASH_TIMEOUT;
                    else {
                        if (notifyObj == 1)
                            result = GV_STATUS_OK;
                    }

                } catch (InterruptedException e) {
                    result = ERR_FLASH_INTERRUPTED;
                }
                Logger.i("闪灯结束...:%d", result);
            }


        } catch (Exception e) {
            // The exception is swallowed, so the return value is whatever result held when it was
            // thrown.
            e.printStackTrace();
        } finally {
            if (locked) mProcessing = false;
        }
        return result;
    }

    /**
     * defer postpones outCarFlashSync until subscription, so it runs on the subscribeOn thread,
     * and any nonzero code becomes a MyException.
     */
    private Observable<Integer> outCarFlashRx(final int times) {
        return Observable.defer(new Callable<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> call() throws Exception {
                int ret = outCarFlashSync(times);
                return ret == 0 ? Observable.just(ret) : Observable.error(new MyException("闪灯失败:" + ret));
            }
        });
    }

    private Disposable mDisposable;

    /**
     * Returns 0 at once. The outcome reaches callBack on the main thread as onFlashLightFinished
     * or onError.
     */
    @Override
    public int outCarFlashAsync(int times, final ObuCallBack callBack) {
        outCarFlashRx(times)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Overwrites any earlier disposable, so cancel can only stop the most
                        // recent flash, activation or connect.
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


    private String mObuKey;

    @Override
    public int setObuAuthKey(DeviceInfoBean devInfo, String key) {
        // The key is only stored and devInfo is ignored. inAuthenticate uses the key to compute
        // its MAC.
        mObuKey = key;
        return 0;
    }

    private volatile boolean isAuthed = false;

    @Override
    public String getEsamMfRandom() throws MyException {
        String[] recvApdu = new String[1];
        String[] sw = new String[1];
        int ret = 0;
        // Authentication runs only when no successful inAuthenticate has happened since
        // connectDevRx last reset isAuthed.
        if (!isAuthed) {
            // 认证obu
            ret = inAuthenticate();
            if (ret != GV_STATUS_OK) {
                throw new MyException("设备认证失败:" + ret);
            }
        }
        // The error text names this first command as selecting the main application.
        ret = mObuInterface.SendApdu(1, "00A4000002" + "3F00", recvApdu, sw);
        if (ret != GV_STATUS_OK) {
            throw new MyException("选择主应用失败:" + ret);
        }
        // Both the SDK return code and the status word must pass. An empty status word counts as a
        // failure.
        if (TextUtils.isEmpty(sw[0]) || !sw[0].equals(APDU_OK)) {
            throw new MyException("选择主应用失败:" + sw[0]);
        }
        // The outputs are cleared so that values from the first exchange cannot be read as the
        // second exchange's reply.
        recvApdu[0] = null;
        sw[0] = null;
        // The random comes back in recvApdu[0]; the error text for this step names it as fetching
        // the random.
        ret = mObuInterface.SendApdu(1, "0084000008", recvApdu, sw);
        if (ret != GV_STATUS_OK) {
            throw new MyException("取随机数失败:" + ret);
        }
        if (TextUtils.isEmpty(sw[0]) || !sw[0].equals(APDU_OK)) {
            throw new MyException("取随机数失败:" + sw[0]);
        }
        Logger.i("esam 随机数:%s[%s]", recvApdu[0], sw[0]);
        return recvApdu[0];
    }

    private Observable<String> getEsamMfRandomRx() {
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String random = getEsamMfRandom();
                // An empty random becomes an error, so activateEx never asks the service for an
                // APDU built on an empty random.
                return TextUtils.isEmpty(random) ? Observable.error(new MyException("随机数为空")) : Observable.just(random);
            }
        });
    }

    @Override
    public int activate(String apdu) throws MyException {
        String[] recvApdu = new String[1];
        String[] sw = new String[1];
        int ret = 0;
        if (!isAuthed) {
            // 认证obu
            ret = inAuthenticate();
            if (ret != GV_STATUS_OK) {
                throw new MyException("设备认证失败:" + ret);
            }
        }

        // An empty APDU returns -2 without sending anything. Every other failure throws, so the
        // only return values are 0 and -2.
        if (TextUtils.isEmpty(apdu)) {
            ret = -2;
        } else {
            recvApdu[0] = null;
            sw[0] = null;
            Logger.i("激活APDU:%s", apdu);
            ret = mObuInterface.SendApdu(1, apdu, recvApdu, sw);
            if (ret != GV_STATUS_OK) {
                throw new MyException("OBU激活失败:" + ret);
            }
            if (TextUtils.isEmpty(sw[0]) || !sw[0].equals(APDU_OK)) {
                throw new MyException("OBU激活失败:" + sw[0]);
            }
            Logger.i("esam 激活结果:%s[%s]", recvApdu[0], sw[0]);
        }
        return ret;
    }

    @Override
    public int cancel(String devId) throws MyException {
        // Only the last stored subscription is disposed. devId is ignored and the result is always
        // 0.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        return 0;
    }

    @Override
    public int activateEx(String devId, final ObuCallBack callBack) {
        // The random, the service call and the APDU send all run in order on one new thread, and
        // only the callbacks move to the main thread.
        getEsamMfRandomRx()
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull String esamMfRandom) {
                        Logger.i("Rx激活接口，%s随机数:%s", mDevId, esamMfRandom);
                        String apdu = "";
                        try {
                            apdu = mObuNetService.getAuthApdu(mDevId, esamMfRandom);
                        } catch (MyException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        return Observable.just(apdu);
                    }
                })
                .flatMap(new Function<String, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(@NonNull String activateApdu) {
                        Logger.i("Rx激活接口，%s激活指令:%s", mDevId, activateApdu);
                        int ret = -1;
                        try {
                            // An empty activation APDU makes activate return -2, which becomes
                            // MyException with code -2 on the next line.
                            ret = activate(activateApdu);
                        } catch (MyException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        return ret == 0 ? Observable.just(ret) : Observable.error(new MyException("激活失败:" + ret));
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
                        // Nonzero results were already turned into errors upstream, so in practice
                        // only 0 arrives here.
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
    public int startTamperListener(final ObuCallBack callBack) {
        try {
            // Any earlier listener is stopped first. Exceptions from that stop are ignored so that
            // a first call still goes on to register.
            mObuInterface.startObuActionListener(false, null);
        } catch (Exception e) {

        }
        int obuTamperAction = mObuInterface.startObuActionListener(true, new OnObuActionListener() {
            @Override
            public void onStatusChange(int status) {
                // The SDK callback thread hands the status to the main thread before mapping it.
                Observable.just(status)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(@NonNull final Integer status) throws Exception {
                                ObuStatusEnum statusEnum = null;
                                // Status codes are matched against enum ordinals, so reordering
                                // ObuStatusEnum changes the mapping. Any other code reaches
                                // callBack as a null status.
                                if (status == ObuStatusEnum.TAMPER_DOWN.ordinal()) {
                                    statusEnum = ObuStatusEnum.TAMPER_DOWN;
                                } else if (status == ObuStatusEnum.TAMPER_UP.ordinal()) {
                                    statusEnum = ObuStatusEnum.TAMPER_UP;
                                }
                                if (callBack != null) {
                                    callBack.onObuStatus(statusEnum);
                                } else if (ObuStatusEnum.TAMPER_UP.equals(statusEnum)) {
                                    EventBus.getDefault().postSticky(new BleEvent(2));
                                }
                            }
                        });


            }
        });
        return obuTamperAction;
    }

    @Override
    public int stopTamperListener() {
        // Passing false and null stops the listener, the same call startTamperListener uses to
        // reset it.
        return mObuInterface.startObuActionListener(false, null);
    }

    @Override
    public int setPreActivateFlag(int status) {
        // Unlike the other SDK calls, updateActState signals success with 1. That is mapped to 0
        // and anything else to -2, and status is ignored.
        int ret = mObuInterface.updateActState();
        if (ret == 1) {
            Logger.i("更新设备防拆位成功");
            ret = GV_STATUS_OK;
        } else {
            Logger.e("更新设备防拆位失败:%d", ret);
            ret = -2;
        }
        return ret;
    }


    private Observable<DeviceInfoBean> connectDevRx(final String devSerial) {

        return Observable.defer(new Callable<ObservableSource<DeviceInfoBean>>() {

            @Override
            public ObservableSource<DeviceInfoBean> call() throws Exception {

                int result = -1;
                String errorMsg = null;
                DeviceInfoBean devInfo = null;
                boolean locked = false;

                try {
                    // do-while(false) lets each failing step break with errorMsg set and fall
                    // through to the single return below.
                    do {
                        if (TextUtils.isEmpty(devSerial)) {
                            errorMsg = "设备名称为空";
                            break;
                        }

                        if (mObuInterface == null) {
                            errorMsg = "设备未初始化";
                            break;
                        }

                        // devInfo is created before the busy check, but it is only emitted when
                        // every step succeeds.
                        devInfo = new DeviceInfoBean();
                        devInfo.devName = devSerial;

                        if (mProcessing) {
                            errorMsg = "设备正忙";
                            break;
                        }

                        mProcessing = locked = true;
                        mConnectMills = System.currentTimeMillis();
                        // the device needs at least 2 s after init before a connect
                        long between = mConnectMills - mInitMills;
                        // For example, a connect 500 ms after init sleeps 1500 ms. A gap of 2000
                        // ms or more, or a non-positive gap from a clock set back, does not wait.
                        // The sleep happens while mProcessing is held.
                        if (between > 0 && between < 2000) {
                            between = 2000 - between;
                            Logger.d("金溢设备延迟%d ms连接", between);
                            SystemClock.sleep(between);
                        }
                        result = mObuInterface.ContBle(devSerial, mBleInfoMap);
                        Logger.d("金溢OBU蓝牙连接结果:%d", result);
                        if (result != GV_STATUS_OK) {
                            errorMsg = "连接失败,重新打开设备蓝牙后重试:" + result;
                            break;
                        }
                        // Reset after every new BLE link so that the next getEsamMfRandom or
                        // activate authenticates on this connection.
                        isAuthed = false;
                        result = mObuInterface.ContDev(mObuInfoMap);
                        Logger.d("金溢OBU蓝牙握手结果:%d", result);
                        if (result != GV_STATUS_OK) {
                            errorMsg = "设备握手失败:" + result;
                            break;
                        }


                        // This also stores mDevId and, when a service is set, fetches the auth
                        // key.
                        result = queryObuInfo(devInfo);
                        if (result != GV_STATUS_OK) {
                            errorMsg = "获取OBU信息失败:" + result;
                            break;
                        }

                    } while (false);


                } catch (Exception e) {
                    // Any thrown exception becomes -2 with its message. finally still releases the
                    // flag if this call took it.
                    result = -2;
                    e.printStackTrace();
                    errorMsg = e.getMessage() + ":" + result;
                } finally {
                    if (locked) mProcessing = false;
                }


                // errorMsg stays null only on success, so every error carries the failing step's
                // message.
                return (result == GV_STATUS_OK) ? Observable.just(devInfo) : Observable.error(new MyException(errorMsg));
            }


        });
    }


    @Override
    public int connectDev(String devSerial, final ObuCallBack callBack) {

        connectDevRx(devSerial)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(DeviceInfoBean deviceInfoBean) {
                        callBack.onConnectSuccess(deviceInfoBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // A failed connect closes the device before the error is reported, so
                            // the next attempt starts from a closed link; a running call's device
                            // stays open.
                            if (!mProcessing) mObuInterface.CloseDev();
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
        // Returns 0 straight away. CloseDev's result is only logged by the background thread.
        try {
            if (mObuInterface == null)
                return ERR_NOT_INIT;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // While closing, connectDevRx and outCarFlashSync see the flag and report
                        // busy.
                        mProcessing = true;
                        int ret = mObuInterface.CloseDev();
                        if (ret == 0) {
                            Logger.d("金溢OBU断开成功");
                        } else {
                            Logger.e("金溢OBU断开失败:%d", ret);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mProcessing = false;
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Builds an 8-character random, MACs it with mObuKey, and has the OBU verify it. isAuthed
     * records the outcome for the APDU calls, and -9 means the MAC computation threw.
     */
    private int inAuthenticate() {
        int result = -1;
        String inRandom = CommonUtils.getFixLenthRandom(8);
        String inMac = "";
        try {
            inMac = NewDES.PBOC_3DES_MAC(inRandom, mObuKey);
        } catch (Exception e) {
            e.printStackTrace();
            return -9;
        }


        // The length is passed as a count of two-character hex pairs; an 8-character random gives
        // 4.
        result = mObuInterface.IntAuthObu(inRandom, inRandom.length() / 2, inMac);
        if (result == GV_STATUS_OK) {
            isAuthed = true;
            Logger.i("OBU认证成功");
        } else {
            isAuthed = false;
            Logger.i("OBU认证失败:%d", result);
        }
        return result;
    }

    /**
     * The filter holds a single action, so the registered receiver hears only this disconnect
     * broadcast.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bluetooth.manage.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }


}
