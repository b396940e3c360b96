/*
 * Adapts a LandeTixOBU driver to the BaseObu interface as a single shared instance that is created
 * lazily. init must run first, because it creates the driver. connectDev then runs connectDevRx on
 * a new thread and delivers either the filled DeviceInfoBean or the error to the callback on the
 * Android main thread. connectDevRx and queryObuInfo share the driver, the inherited mProcessing
 * busy flag and mDevId, which queryObuInfo fills from the device info and uses for the auth key
 * request. queryPlungerStatusX reads the activation state on a worker thread and passes it to
 * mHandler, which stores it. The other overrides return fixed values and do not reach the device.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import landetix.etc.obu.showlinxobu.LandeTixOBU;

/**
 * 车行obu设备类
 */

public class ShowLinObu extends BaseObu {

    /**
     * Driver handle, null until init runs. connectDevRx and disConnectDev check it for null;
     * queryObuInfo and queryPlungerStatusX call it directly.
     */
    private LandeTixOBU mShowLinObu;

    /**
     * Set to false after each successful ContBle, before the device info is read.
     */
    private volatile boolean isAuthed = false;

    /**
     * Map keys read from the GetObuInfo result; the value under the activation-state key must
     * parse as an integer.
     */
    private final String OBU_ID = "obuid";
    private final String OBU_SN = "obusn";
    private final String OBU_NEW_ACT_STATE = "newactstate";

    /**
     * Subscription of the latest connectDev call; each new call overwrites it.
     */
    private Disposable mDisposable;

    /**
     * Device id from the last successful queryObuInfo; the auth key is requested with this id.
     */
    private String mDevId = null;

    /**
     * 是否查询过柱状态
     */
    private boolean isHasQueryPlungerStatus = false;
    /**
     * 柱状态
     */
    private int mPlungerStatus;

    /**
     * A message with what 1 carries the GetActState result from queryPlungerStatusX in arg1; it
     * marks the status as queried and keeps the value. Messages with any other what value are
     * ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    isHasQueryPlungerStatus = true;
                    mPlungerStatus = msg.arg1;
                    break;
            }
        }
    };

    /**
     * Holder class, so INSTANCE is built once, when the first getInstance call loads the holder.
     */
    private static class SingletonHolder {
        private static final ShowLinObu INSTANCE = new ShowLinObu();
    }

    public static ShowLinObu getInstance() {
        return ShowLinObu.SingletonHolder.INSTANCE;
    }

    @Override
    public int init(Context context) {
        // Each call replaces any earlier driver; the method always returns 0.
        mShowLinObu = new LandeTixOBU(context);
        return 0;
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver) {

    }

    @Override
    public void unregisterReceiver() {

    }

    private Observable<DeviceInfoBean> connectDevRx(final String devName) {
        // defer runs this body anew for each subscription, on the subscribeOn thread, so the
        // blocking ContBle call stays off the caller's thread.
        return Observable.defer(new Callable<ObservableSource<? extends DeviceInfoBean>>() {
            @Override
            public ObservableSource<? extends DeviceInfoBean> call() throws Exception {
                String result = "";
                int ret = -1;
                DeviceInfoBean deviceInfoBean = null;
                // locked records whether this call set mProcessing, so the finally block clears
                // only a flag it set itself. A call that finds the flag already set reports 设备正忙
                // and leaves the flag alone.
                boolean locked = false;
                try {
                    if (TextUtils.isEmpty(devName)) {
                        result = "设备名称为空";
                    } else {
                        if (null != mShowLinObu) {
                            deviceInfoBean = new DeviceInfoBean();
                            deviceInfoBean.devName = devName;
                            if (!mProcessing) {
                                mProcessing = locked = true;
                                Map<String, String> connectMap = new HashMap<String, String>();
                                ret = mShowLinObu.ContBle(devName, connectMap);
                                if (0 == ret) {
                                    isAuthed = false;
                                    // After a link, ret becomes queryObuInfo's code, so the bean
                                    // is emitted only when both steps return 0. For example, if
                                    // GetObuInfo returns 2 the error is 连接超时:2, and a missing info
                                    // field (-3) gives 设备故障:-3.
                                    ret = queryObuInfo(deviceInfoBean);

                                    if (1 == ret) {
                                        result = "SDK初始化失败:" + ret;
                                    } else if (2 == ret) {
                                        result = "连接超时:" + ret;
                                    } else if (3 == ret) {
                                        result = "mac获取失败:" + ret;
                                    } else if(4 == ret) {
                                        result = "电量不足:" + ret;
                                    } else if(5 == ret) {
                                        result = "升级中断:" + ret;
                                    } else {
                                        result = "设备故障:" + ret;
                                    }
                                } else if (1 == ret) {
                                    result = "SDK初始化失败:" + ret;
                                } else {
                                    result = "连接失败,重新打开设备蓝牙后重试:" + ret;
                                }
                            } else {
                                result = "设备正忙";
                            }
                        } else {
                            result = "设备未初始化";
                        }
                    }
                } catch (Exception e) {
                    // Any exception becomes code -2, reported as its message followed by ":-2".
                    ret = -2;
                    e.printStackTrace();
                    result = e.getMessage() + ":" + ret;
                } finally {
                    if (locked) mProcessing = false;
                }
                // Only ret 0 emits the bean; every other path emits a MyException carrying the
                // result text.
                if (ret == 0) {
                    return Observable.just(deviceInfoBean);
                } else {
                    return Observable.error(new MyException(result));
                }
            }
        });
    }

    @Override
    public int queryObuInfo(DeviceInfoBean obuInfo) {
        int ret = 0;
        Map<String, String> obuInfoMap = new HashMap<String, String>();
        //获取OBU信息
        ret = mShowLinObu.GetObuInfo(obuInfoMap);
        if (0 == ret) {
            try{
                // Concatenating with "" turns a missing id or sn into the text "null" rather than
                // throwing. A missing activation state throws at toString and lands in the catch
                // below.
                obuInfo.devId = ""+obuInfoMap.get(OBU_ID);
                obuInfo.devSn = ""+obuInfoMap.get(OBU_SN);
                // A value that is not numeric throws NumberFormatException, which this catch does
                // not handle. Under connectDevRx it is reported with code -2.
                obuInfo.devStatus = Integer.valueOf(obuInfoMap.get(OBU_NEW_ACT_STATE).toString());
                Logger.i("id:%s/n sn:%s/n新防拆柱状态：%s", obuInfo.devId, obuInfo.devSn, obuInfo.devStatus);
                mDevId = obuInfo.devId;

                //获取认证密钥
                if(null != mObuNetService){
                    mObuNetService.getAuthKey(mDevId);
                    Logger.i("(%s)认证密钥已获取", mDevId);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
                obuInfo.devId = "";
                Logger.e("获取OBU ID SN空指针");
                ret = -3;
                }
        }
        return ret;
    }

    @Override
    public int connectDev(String devName, final ObuCallBack callBack) {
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
                                   // The link is closed before the error is reported, unless a
                                   // running call holds it, and a failure while closing does not
                                   // stop the report.
                                   try {
                                       if (!mProcessing) disConnectDev();
                                   } catch (Exception e1) {
                                       e1.printStackTrace();
                                   }
                                   callBack.onError(e);
                               }

                               @Override
                               public void onComplete() {

                               }
                           }
                );
        return 0;
    }

    @Override
    public int disConnectDev() {
        // Before init there is nothing to close. Otherwise CloseDev runs on its own thread, so this
        // returns before the device is closed.
        if (null == mShowLinObu) {
            return ERR_NOT_INIT;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mShowLinObu.CloseDev();
            }
        }).start();
        return 0;
    }

    @Override
    public int queryPlungerStatus() {
        return 0;
    }

    /**
     * Returns before the read finishes. mPlungerStatus holds the state only after mHandler has
     * handled the message, which isHasQueryPlungerStatus tells.
     */
    public void queryPlungerStatusX(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state;
                state = mShowLinObu.GetActState();

                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = state;
                mHandler.sendMessage(message);
            }
        }).start();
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
    public int outCarFlashAsync(int count, ObuCallBack callBack) {
        return 0;
    }

    @Override
    public int setObuAuthKey(DeviceInfoBean obuInfo, String key) {
        return 0;
    }

    @Override
    public String getEsamMfRandom() throws MyException {
        return null;
    }

    @Override
    public int activate(String apdu) throws MyException {
        return 0;
    }

    @Override
    public int cancel(String devId) throws MyException {
        return 0;
    }

    @Override
    public int activateEx(String devId, ObuCallBack callBack) {
        return 0;
    }

    @Override
    public int startTamperListener(ObuCallBack callBack) {
        return 0;
    }

    @Override
    public int stopTamperListener() {
        return 0;
    }

    @Override
    public int setPreActivateFlag(int flag) {
        return 0;
    }
}
