/*
 * Drives an OBU over Bluetooth through the ArtcBleManager singleton and turns its callbacks into
 * the BaseObu contract. connectDev reads device info and act state into devInfo. getEsamMfRandom
 * authenticates once per connection with the key from setObuAuthKey, then sends APDUs that block
 * on a latch until the SDK answers. activateEx runs the random, a server-built activation APDU
 * from the registered ObuNetService, and activate on a background thread, then reports on the main
 * thread. transceive and inAuthenticate share one mutable APDU holder, so init must run first and
 * those calls must not overlap.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.altator.development.artcblesdk.callBack.ArtcActStateChangeCallBack;
import com.altator.development.artcblesdk.callBack.ArtcConnectCallBack;
import com.altator.development.artcblesdk.callBack.ArtcGetActStateCallBack;
import com.altator.development.artcblesdk.callBack.ArtcIntAuthObuCallBack;
import com.altator.development.artcblesdk.callBack.ArtcLightActCallBack;
import com.altator.development.artcblesdk.callBack.ArtcReadObuInfoCallBack;
import com.altator.development.artcblesdk.callBack.ArtcSendApduCallBack;
import com.altator.development.artcblesdk.callBack.ArtcUpNewPipeCallBack;
import com.altator.development.artcblesdk.helper.ArtcLog;
import com.altator.development.artcblesdk.main.ArtcBleManager;
import com.altator.development.artcblesdk.main.ArtcStatusCode;
import com.altator.development.artcblesdk.model.ArtcObuInfo;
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

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class ArtcObu extends BaseObu {

    private ArtcObu() {

    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches SingletonHolder, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final ArtcObu INSTANCE = new ArtcObu();
    }

    public static ArtcObu getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int init(Context context) {
        // Creates or resets the shared APDU holder before any SDK call. connectDev's act-state
        // callback writes mApdu.result, so init must come before connecting.
        initLock();
        ArtcBleManager.shareManager().initialization(context);
        ArtcLog.isLog = true;
        return 0;
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver) {

    }

    @Override
    public void unregisterReceiver() {

    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Shared reply holder: sw and data take the SDK's status and payload, and a result of 9999
     * means no authentication answer has arrived yet.
     */
    private class APDU {
        public String sw = "";
        public String data = "";
        public int result = 9999;
    }

    /**
     * Subscription of the running activateEx chain, kept so cancel can dispose it.
     */
    private Disposable mDisposable;

    /**
     * Key passed to setObuAuthKey. inAuthenticate computes its MAC with this key, so it must be
     * set before the first getEsamMfRandom.
     */
    private String mObuKey;

    /**
     * Single instance reused by every transceive and inAuthenticate. transceive returns this same
     * object, so callers must read its fields before the next command overwrites them.
     */
    private APDU mApdu = null;
    /**
     * Volatile because an SDK callback sets it on another thread while getEsamMfRandom reads it.
     * connectDev clears it, so each new connection authenticates again.
     */
    private volatile boolean isAuthed = false;

    /**
     * OBU id from the last device-info read; activateEx sends it with the random to getAuthApdu.
     */
    private String mDevId = null;

    /**
     * Filled step by step during connectDev and handed to onConnectSuccess. queryPlungerStatus
     * reads its cached plunger value.
     */
    DeviceInfoBean devInfo = new DeviceInfoBean();


    @Override
    public int connectDev(final String devName, final ObuCallBack callBack) {
        Logger.i("开始连接设备:%s", devName);
        ArtcBleManager.shareManager().connectBle(devName, new ArtcConnectCallBack() {
            @Override
            public void onConnected(int result) {
                // Sleeps 2000 ms on the SDK's callback thread before checking result, so both
                // success and failure arrive at least two seconds late.
                SystemClock.sleep(2000);
                if (result == 0) {
                    Logger.i("连接成功");
                    isAuthed = false;
                    //发送当前命令后，会检查OBU的相关信息
                    ArtcBleManager.shareManager().getObuInfo(new ArtcReadObuInfoCallBack() {
                        //obu信息返回
                        @Override
                        public void onReadObuInfoFinish(ArtcObuInfo artcObuInfo) {
                            Logger.i("获取艾特斯设备信息成功");
                            devInfo.devName = devName;
                            devInfo.devId = artcObuInfo.getObuid();
                            mDevId = devInfo.devId;
                            devInfo.devSn = artcObuInfo.getObusn();
                            // A non-numeric or null activation state, such as "abc", sets
                            // devStatus to -1 and the connect goes on; "2" becomes 2.
                            try {
                                devInfo.devStatus = Integer.valueOf(artcObuInfo.getNewactstate());
                            } catch (NumberFormatException e) {
                                devInfo.devStatus = -1;
                                e.printStackTrace();
                            }

                            //再开启一个线程，再次读取电磁阀（柱塞）状态
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ArtcBleManager.shareManager().getActState(new ArtcGetActStateCallBack() {
                                        @Override
                                        public void onGetActStateFinish(int result, int actstate) {
                                            if (result == 0) {
                                                // actstate 1 maps to plungerStatus 0, and any other
                                                // value maps to 1. A failed act-state read fails
                                                // the connect through onError.
                                                mApdu.result = actstate == 1 ? 0 : 1;
                                                devInfo.plungerStatus = mApdu.result;
                                                callBack.onConnectSuccess(devInfo);
                                            } else {
                                                mApdu.result = result;
                                                callBack.onError(new MyException("获取柱塞状态失败:" + ArtcStatusCode.getStatusMessage(result)));
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                } else {
                    System.out.println("连接失败：" + ArtcStatusCode.getStatusMessage(result));
                    callBack.onError(new MyException("连接失败:" + ArtcStatusCode.getStatusMessage(result)));
                }


            }

            @Override
            public void onConnectLost() {
                System.out.println("连接断开了");
            }
        });

        return 0;
    }

    @Override
    public int disConnectDev() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("断开艾特斯设备");
                    ArtcBleManager.shareManager().disConnectBle();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    @Override
    public int queryPlungerStatus() {
        // Returns the plunger value cached by the last successful connectDev, without querying the
        // device.
        return devInfo.plungerStatus;
    }

    @Override
    public int queryObuInfo(DeviceInfoBean devInfo) {
        return 0;
    }

    @Override
    public int inCarFlashSync(int count) {
        return 0;
    }

    @Override
    public int outCarFlashSync(int count) {
        return 0;
    }

    @Override
    public int outCarFlashAsync(int count, final ObuCallBack callBack) {
        ArtcBleManager.shareManager().lightAct(1, count, new ArtcLightActCallBack() {
            @Override
            public void onLightActFinish(int result) {
                if (result == 0) {
                    System.out.println("闪灯成功");
                    callBack.onFlashLightFinished();
                } else {
                    Logger.e("埃特斯闪灯失败:" + ArtcStatusCode.getStatusMessage(result));
                    callBack.onError(new MyException(ArtcStatusCode.getStatusMessage(result)));
                }
            }
        });

        return 0;
    }

    @Override
    public int setObuAuthKey(DeviceInfoBean devInfo, String key) {
        mObuKey = key;
        return 0;
    }

    @Override
    public String getEsamMfRandom() throws MyException {

        if (!isAuthed) {
            int ret = inAuthenticate();
            if (ret != 0) {
                throw new MyException("设备认证失败:" + ret);
            }
        }
        // recvAPDU is the shared mApdu, so sw is copied out here before the next transceive
        // overwrites the holder.
        APDU recvAPDU = transceive(1, "00A40000023F00");
        String sw = recvAPDU.sw;
        if (!TextUtils.isEmpty(sw)) {
            if (!sw.equals(APDU_OK)) {
                throw new MyException("选择主应用失败:" + sw);
            }
        } else {

            throw new MyException("选择主应用失败:" + sw);
        }

        APDU recvRandom = transceive(1, "0084000008");
        String random = recvRandom.data;
        String sw2 = recvRandom.sw;
        if (!TextUtils.isEmpty(sw2)) {
            if (!sw2.equals(APDU_OK)) {
                throw new MyException("取随机数失败:" + sw2);
            }
        } else {
            throw new MyException("取随机数失败:" + sw2);
        }

        Logger.i("esam 随机数:%s[%s]", random, sw2);

        // The payload is returned as received; activateEx uppercases it before sending it to the
        // server.
        return random;
    }

    @Override
    public int activate(String apdu) throws MyException {
        if (TextUtils.isEmpty(apdu)) {
            return -2;
        }
        Logger.i("激活APDU:%s", apdu);
        APDU recvAPDU = transceive(1, apdu);
        String sw = recvAPDU.sw;
        String data = recvAPDU.data;
        Logger.i("esam 激活结果:%s[%s]", data, sw);
        if (!TextUtils.isEmpty(sw)) {
            if (!sw.equals(APDU_OK)) {
                throw new MyException("OBU激活失败:" + sw);
            } else {
                return 0;
            }
        } else {
            throw new MyException("OBU激活失败:" + sw);
        }

    }

    @Override
    public int cancel(String obuId) throws MyException {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        return 0;
    }

    @Override
    public int activateEx(String obuId, final ObuCallBack callBack) {
        //获取随机数
        getEsamMfRandomRx().subscribeOn(Schedulers.newThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull String random) {
                        Logger.i("Rx激活接口，%s随机数:%s", mDevId, random);
                        String apdu = null;
                        try {
                            apdu = mObuNetService.getAuthApdu(mDevId, random.toUpperCase());
                        } catch (MyException e) {
                            e.printStackTrace();
                            // Turns the service failure into the stream's error, which skips
                            // activate and reaches callBack.onError.
                            return Observable.error(e);
                        }
                        return Observable.just(apdu);
                    }
                })
                .flatMap(new Function<String, ObservableSource<Integer>>() {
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
                        // Only an empty APDU gives a non-zero ret here (-2), which becomes a
                        // MyException carrying -2.
                        if (ret == 0) {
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
                        // Saved so cancel can dispose it; a later activateEx replaces this
                        // reference.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer result) {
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
        ArtcBleManager.shareManager().monitorActStateChange(new ArtcActStateChangeCallBack() {
            @Override
            public void actStateChange(int actstate) {
                if (actstate == 0) {
                    //失联
                    EventBus.getDefault().postSticky(new BleEvent(2));
                }
            }
        });
        return 0;
    }

    @Override
    public int stopTamperListener() {
        return 0;
    }

    @Override
    public int setPreActivateFlag(int status) {
        // 状态码固定为1，不使用传入的status
        ArtcBleManager.shareManager().upNewPipe(1, new ArtcUpNewPipeCallBack() {
            @Override
            public void upNewPipe(int result) {
                if (result == 0) {
                    Logger.i("埃特斯更新状态成功");
                } else {
                    Logger.i("埃特斯更新状态失败:%d", result);
                }
            }
        });
        return 0;
    }

    /**
     * Creates the shared holder on first use and resets it to sentinels: sw 9999 is not APDU_OK,
     * and result 9999 is the value inAuthenticate waits on.
     */
    private void initLock() {
        if (mApdu == null) {
            mApdu = new APDU();
        }
        mApdu.sw = "9999";
        mApdu.data = "";
        mApdu.result = 9999;
    }

    /**
     * Turns the SDK's asynchronous sendApdu into a blocking call. A one-count latch is released by
     * the reply callback, and the caller waits with no timeout. type is passed straight to the
     * SDK, and every call here uses 1.
     */
    private APDU transceive(final int type, final String apdu) {
        initLock();
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArtcBleManager.shareManager().sendApdu(type, apdu, new ArtcSendApduCallBack() {
                    @Override
                    public void onSendApduFinsh(String result, String status) {
                        System.out.println("transceive返回数据：" + result);
                        System.out.println("transceive返回状态：" + status);
                        mApdu.sw = status;
                        mApdu.data = result;
                        latch.countDown();
                    }
                });
            }
        }).start();

        try {
            latch.await();
            return mApdu;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // If the waiting thread is interrupted, sw becomes EEEE, which callers treat as a
            // failed status because it differs from APDU_OK.
            mApdu.sw = "EEEE";
            mApdu.data = e.getMessage();
        }
        return mApdu;
    }

    /**
     * 设备认证（内部）
     */
    private int inAuthenticate() {
        // Returns 0 on success, the SDK's non-zero code on failure, -9 if the MAC cannot be
        // computed, or 1 if interrupted while waiting. Resetting result to 9999 first makes the
        // wait below block until this request's callback sets it.
        initLock();
        String inRandom = CommonUtils.getFixLenthRandom(16);
        String inMac;
        try {
            inMac = NewDES.PBOC_3DES_MAC(inRandom, mObuKey);
        } catch (Exception e) {
            e.printStackTrace();
            return -9;
        }
        // The callback may run on another thread. It writes result and notifies under the mApdu
        // monitor, and it sets isAuthed before notifying so the caller sees the flag once it
        // wakes.
        ArtcBleManager.shareManager().intAuthObu("0000000000000000", inRandom, inMac, new ArtcIntAuthObuCallBack() {
            @Override
            public void onAuthObuFinish(int result) {
                if (result == 0) {
                    isAuthed = true;
                    Logger.i("OBU认证成功");
                    synchronized (mApdu) {
                        mApdu.result = 0;
                        mApdu.notifyAll();
                    }
                } else {
                    Logger.i("OBU认证失败:%d", result);
                    isAuthed = false;
                    synchronized (mApdu) {
                        mApdu.result = result;
                        mApdu.notifyAll();
                    }
                }
            }
        });

        synchronized (mApdu) {
            try {
                // Looping on the sentinel covers a callback that finished before wait was reached,
                // in which case no wait happens, and also covers spurious wakeups.
                while (mApdu.result == 9999) {
                    mApdu.wait();
                }
                Logger.i("inAuthenticate 获得了锁...被通知...");
                return mApdu.result;
            } catch (InterruptedException e) {
                mApdu.result = 1;
                mApdu.data = e.getMessage();
                return mApdu.result;
            }
        }
    }

    /**
     * 获取esam随机数（内部）
     */
    private Observable<String> getEsamMfRandomRx() {
        // defer postpones getEsamMfRandom until subscription, so it runs on the subscribeOn thread
        // that activateEx chooses. Its MyException and an empty random both become stream errors.
        return Observable.defer(
                new Callable<ObservableSource<String>>() {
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

}
