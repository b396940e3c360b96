/*
 * Drives an OBU device over Bluetooth through OBUManager, exposed as a lazily created singleton
 * that implements BaseObu. init must run first to create the manager. connectDev then connects on
 * a background thread, reads the unit's id, serial and activation state, and reports back on the
 * main thread through ObuCallBack. Activation is a fixed chain: authenticate to the unit with a
 * 3DES MAC under mObuKey if not yet authenticated, read a random from the ESAM, trade it with
 * mObuNetService for an activation command, and send that command. The mProcessing flag keeps
 * connecting and light flashing from overlapping, and mDisposable holds the latest async
 * subscription so cancel can stop it.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;

import com.elterio.callback.ConnectStatusCallBack;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.common.utils.NewDES;
import com.pelrimex.sdk.etc.event.BleEvent;
import com.pelrimex.sdk.etc.utils.CommonUtils;

import etc.obu.service.OBUManager;
import etc.obu.service.ServiceStatus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 聚利OBU
 */
public class JuLiObu extends BaseObu{
    /**
     * Set only by a successful inAuthenticate, and cleared on each successful Bluetooth connect
     * and on each failed authentication. getEsamMfRandom authenticates again whenever it is false.
     * It is volatile because it is written and read on Rx worker threads.
     */
    private volatile boolean isAuthed = false;
    /**
     * Keys into the map returned by getObuInfo, read in queryObuInfo.
     */
    private final String OBU_ID = "obuid", OBU_SN = "obusn", NEW_ACT_STATE = "newactstate";
    /**
     * mDevId is filled by queryObuInfo and sent to mObuNetService in activateEx, so a connect must
     * come before activation. mObuKey is set by setObuAuthKey and used only when inAuthenticate
     * computes its MAC.
     */
    private String mDevId = null,mObuKey;
    private OBUManager mObuManager;
    /**
     * Latest subscription from connectDev, outCarFlashAsync or activateEx. Each new subscription
     * overwrites it, so cancel stops only the most recent one.
     */
    private Disposable mDisposable;
    private JuLiObu(){}
    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final JuLiObu INSTANCE = new JuLiObu();
    }
    public static JuLiObu getInstance() {
        return JuLiObu.SingletonHolder.INSTANCE;
    }

    @Override
    public int init(Context context) {
        // Each call replaces the manager. connectDevRx, disConnectDev and outCarFlashSync check it
        // for null; the other device methods dereference it directly and need init to have run.
        mObuManager = new OBUManager(context);
        return 0;
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver) {
    }

    @Override
    public void unregisterReceiver() {
    }

    @Override
    public int connectDev(final String devName, final ObuCallBack obuCallBack) {
        // Returns 0 at once. The connection runs on a fresh thread, and its result or error
        // reaches obuCallBack on the main thread.
        connectDevRx(devName).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        JuLiObu.this.mDisposable = d;
                    }

                    @Override
                    public void onNext(DeviceInfoBean deviceInfoBean) {
                        obuCallBack.onConnectSuccess(deviceInfoBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including an empty name, closes the device before the error
                        // is reported, unless a running call holds it.
                        try {
                            if (!mProcessing) disConnectDev();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        obuCallBack.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return 0;
    }

    private Observable<DeviceInfoBean> connectDevRx(final String devName) {
        // defer postpones the whole sequence until subscription, so it runs on the thread chosen
        // by subscribeOn rather than the caller's. ret starts at -1, so each early return below
        // becomes an error carrying its message.
        return Observable.defer(new Callable<ObservableSource<DeviceInfoBean>>() {
            @Override
            public ObservableSource<DeviceInfoBean> call() throws Exception {
                int ret = -1;
                String message = null;
                DeviceInfoBean deviceInfoBean = null;
                boolean locked = false;
                try {
                    if (TextUtils.isEmpty(devName)){
                        message = "设备名称为空";
                        return ret == 0 ? Observable.just(deviceInfoBean):Observable.error(new MyException(message));
                    }
                    if (mObuManager == null){
                        message = "设备未初始化";
                        return ret == 0 ? Observable.just(deviceInfoBean):Observable.error(new MyException(message));
                    }
                    deviceInfoBean = new DeviceInfoBean();
                    deviceInfoBean.devName = devName;
                    // Busy flag shared with outCarFlashSync. finally clears it only when this call
                    // set it, so the early return below leaves another operation's flag alone.
                    if (mProcessing) {
                        message = "设备正忙";
                        return ret == 0 ? Observable.just(deviceInfoBean):Observable.error(new MyException(message));
                    }
                    mProcessing = locked = true;
                    // The service code of connectBle decides the outcome: 0 goes on to read device
                    // info, and any other code is appended to the error message.
                    ServiceStatus serviceStatus = mObuManager.connectBle(devName);
                    ret = serviceStatus.getServiceCode();
                    Logger.d("聚利OBU蓝牙连接结果:%d",ret);
                    if (ret ==  0){
                        // A new link needs a fresh device authentication, so the next
                        // getEsamMfRandom runs inAuthenticate again.
                        isAuthed = false;
                        // Fills devId, devSn and devStatus in the bean later passed to
                        // onConnectSuccess. A non-zero result (-1 or -3) fails the connect.
                        ret = queryObuInfo(deviceInfoBean);
                        if (ret != 0){
                            message = "获取设备信息失败";
                        }
                    }else{
                        message = "连接失败,重新打开设备蓝牙后重试:" + ret;
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown out of queryObuInfo, becomes code -2;
                    // the message is the exception's message followed by ":-2".
                    ret = -2;
                    e.printStackTrace();
                    message = e.getMessage()+":"+ret;
                }finally {
                    if (locked) mProcessing = false;
                }
                return ret == 0 ? Observable.just(deviceInfoBean):Observable.error(new MyException(message));
            }
        });
    }

    @Override
    public int disConnectDev() {
        // Before init there is nothing to close (-16). Otherwise closes on a background thread
        // and returns 0 before the close has finished.
        if (null == mObuManager){
            return ERR_NOT_INIT;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.e("聚利断开设备");
                mObuManager.closeDevice2();
            }
        }).start();
        return 0;
    }

    @Override
    public int queryPlungerStatus() {
        return 0;
    }

    /**
     * Reads the unit's info map and copies id, serial and activation state into the bean. Returns
     * 0 on success and -1 when the service code is non-zero. On a NullPointerException, such as
     * from a null status or map, it sets devId to empty and returns -3.
     */
    @Override
    public int queryObuInfo(DeviceInfoBean deviceInfoBean) {
        int ret;
        ServiceStatus serviceStatus = mObuManager.getObuInfo();
        try {
            if (serviceStatus.getServiceCode() == 0) {
                ret = 0;
                Map<String, String> infoMap = serviceStatus.getMapData();
                deviceInfoBean.devId = infoMap.get(OBU_ID);
                deviceInfoBean.devSn = infoMap.get(OBU_SN);
                // The activation state is parsed as an int. A non-numeric value throws
                // NumberFormatException, which is not caught here and which connectDevRx turns
                // into -2.
                deviceInfoBean.devStatus = Integer.valueOf(infoMap.get(NEW_ACT_STATE));

                Logger.i("%sOBU信息 sn:%s,status:%s",deviceInfoBean.devId,deviceInfoBean.devSn,deviceInfoBean.devStatus);
                // Stored for activateEx, which sends it with the ESAM random to the network
                // service. When mObuNetService is set, getAuthKey is also called with this id.
                mDevId = deviceInfoBean.devId;

                if (null != mObuNetService){
                    mObuNetService.getAuthKey(mDevId);
                    Logger.i("(%s)已获取认证密钥",mDevId);
                }
            } else {
                ret = -1;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            deviceInfoBean.devId = "";
            Logger.e("获取OBU ID SN空指针");
            ret = -3;
        }
        return ret;
    }

    @Override
    public int inCarFlashSync(int count) {
        return 0;
    }

    /**
     * Asks lightAct(1, count) to flash the light, under the shared busy flag. Returns ERR_NOT_INIT
     * before init, ERR_DEV_IS_BUSY while another operation holds the flag, -19 when the device
     * reports failure, -2 on an exception and 0 on success. finally releases the flag only if this
     * call took it.
     */
    @Override
    public int outCarFlashSync(int count) {
        boolean locked = false;
        try {
            if (null == mObuManager){
                return ERR_NOT_INIT;
            }
            if (mProcessing) {
                return ERR_DEV_IS_BUSY;
            }
            mProcessing = locked = true;
            ServiceStatus status = mObuManager.lightAct(1,count);
            int ret = status.getServiceCode();
            if (ret == 0) {
                Logger.i("聚利设备闪灯操作成功");
            } else {
                ret = -19;
                Logger.i("聚利设备闪灯操作失败:"+status.getMessage());
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }finally {
            if (locked) mProcessing = false;
        }
    }

    /**
     * Wraps outCarFlashSync so that any non-zero code becomes an error; for example, -19 gives
     * "闪灯失败:-19".
     */
    private Observable<Integer> outCarFlashRx(final int count) {
        return Observable.defer(new Callable<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> call() throws Exception {
                int ret = outCarFlashSync(count);
                return ret == 0 ? Observable.just(ret):Observable.error(new MyException("闪灯失败:" + ret));
            }
        });
    }

    /**
     * Returns 0 immediately; onFlashLightFinished or onError arrives later on the main thread.
     * Unlike connectDev, a failure here does not disconnect the device.
     */
    @Override
    public int outCarFlashAsync(int count, final ObuCallBack obuCallBack) {
        outCarFlashRx(count).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        JuLiObu.this.mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        obuCallBack.onFlashLightFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        obuCallBack.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return 0;
    }

    /**
     * Only stores the key. It is used at the next inAuthenticate, which runs only while isAuthed
     * is false, so a key changed after a successful authentication takes effect only after the
     * next connect or failed authentication.
     */
    @Override
    public int setObuAuthKey(DeviceInfoBean deviceInfoBean,String key) {
        mObuKey = key;
        return 0;
    }

    /**
     * Proves the key to the unit. A 16-character random from CommonUtils is MACed with
     * PBOC_3DES_MAC under mObuKey. intAuthDev then receives the random, its length halved (16 / 2
     * = 8) and the MAC. Returns -9 if the MAC cannot be computed; otherwise it returns the
     * device's service code and sets isAuthed to match.
     */
    private int inAuthenticate(){
        String inRandom = CommonUtils.getFixLenthRandom(16);
        String inMac;
        try {
            inMac = NewDES.PBOC_3DES_MAC(inRandom, mObuKey);
            Logger.e("密钥认证 inRandom:%s,inMac:%s",inRandom,inMac);
        }catch (Exception e){
            e.printStackTrace();
            return -9;
        }
        ServiceStatus status = mObuManager.intAuthDev(inRandom,inRandom.length()/2,inMac);
        int ret;
        if (status.getServiceCode() == 0) {
            isAuthed = true;
            ret = 0;
            Logger.i("OBU认证成功");
        } else {
            isAuthed = false;
            ret = status.getServiceCode();
            Logger.i("OBU认证失败:%d,%s",status.getServiceCode(),status.getServiceInfo());
        }
        return ret;
    }

    /**
     * Reads a random from the ESAM for activation. When isAuthed is false, device authentication
     * runs first, and a failure throws. The ESAM is reset with argument 5000; if that fails it is
     * reset once more, and a second failure throws. Next, one command, logged as selecting the
     * main application, must succeed with sw equal to APDU_OK. A second command, logged as
     * fetching the random, then returns the random in rvapdu.
     */
    @Override
    public String getEsamMfRandom() throws MyException {
        String esamMfRandom = null;
        if (!isAuthed) {
            int ret = inAuthenticate();
            if (ret != 0){
                throw new MyException("随机数设备认证失败:"+ret);
            }
        }
        // Both branches below run the same select-then-fetch sequence; they differ only in whether
        // a second reset was needed.
        ServiceStatus firstReset = mObuManager.EsamReset(5000);
        if (firstReset.getServiceCode() == 0) {
            ServiceStatus status = mObuManager.sendApdu(1,"00A40000023F00");
            if (status.getServiceCode() == 0) {
                Map<String, String> infoMap = status.getMapData();
                String sw = infoMap.get("sw");
                String rvApdu = infoMap.get("rvapdu");
                Logger.i("%s选择主应用[%s]",rvApdu,sw);
                if (APDU_OK.equals(sw)) {
                    status = mObuManager.sendApdu(1,"0084000008");
                    if (status.getServiceCode() == 0){
                        infoMap = status.getMapData();
                        sw = infoMap.get("sw");
                        rvApdu = infoMap.get("rvapdu");
                        if (APDU_OK.equals(sw)){
                            esamMfRandom = rvApdu;
                            Logger.i("esam 随机数:%s[%s]",esamMfRandom,sw);
                        }else{
                            throw new MyException("取随机数失败:%s"+sw);
                        }
                    }else{
                        // Retried once only when the service call itself fails; a wrong sw throws
                        // at once without a retry.
                        Logger.e("第一次获取随机数失败");
                        status = mObuManager.sendApdu(1,"0084000008");
                        if (status.getServiceCode() == 0){
                            infoMap = status.getMapData();
                            sw = infoMap.get("sw");
                            rvApdu = infoMap.get("rvapdu");
                            if (APDU_OK.equals(sw)){
                                esamMfRandom = rvApdu;
                                Logger.i("esam 随机数:%s[%s]",esamMfRandom,sw);
                            }else{
                                throw new MyException("取随机数失败:%s"+sw);
                            }
                        }else{
                            throw new MyException("取随机数失败:%s"+status.getServiceInfo());
                        }
                    }
                }else{
                    throw new MyException("选择主应用失败:%s"+sw);
                }
            } else {
                throw new MyException("选择主应用失败:%s"+status.getServiceInfo());
            }
        }else{
            Logger.e("第一次复位失败");
            ServiceStatus reset = mObuManager.EsamReset(5000);
            if (reset.getServiceCode() == 0) {
                ServiceStatus status = mObuManager.sendApdu(1, "00A40000023F00");
                if (status.getServiceCode() == 0) {
                    Map<String, String> infoMap = status.getMapData();
                    String sw = infoMap.get("sw");
                    String rvApdu = infoMap.get("rvapdu");
                    Logger.i("%s选择主应用[%s]", rvApdu, sw);
                    if (APDU_OK.equals(sw)) {
                        status = mObuManager.sendApdu(1, "0084000008");
                        if (status.getServiceCode() == 0) {
                            infoMap = status.getMapData();
                            sw = infoMap.get("sw");
                            rvApdu = infoMap.get("rvapdu");
                            if (APDU_OK.equals(sw)) {
                                esamMfRandom = rvApdu;
                                Logger.i("esam 随机数:%s[%s]", esamMfRandom, sw);
                            } else {
                                throw new MyException("取随机数失败:%s"+sw);
                            }
                        } else {
                            Logger.e("第一次获取随机数失败");
                            status = mObuManager.sendApdu(1, "0084000008");
                            if (status.getServiceCode() == 0) {
                                infoMap = status.getMapData();
                                sw = infoMap.get("sw");
                                rvApdu = infoMap.get("rvapdu");
                                if (APDU_OK.equals(sw)) {
                                    esamMfRandom = rvApdu;
                                    Logger.i("esam 随机数:%s[%s]", esamMfRandom, sw);
                                } else {
                                    throw new MyException("取随机数失败:%s"+sw);
                                }
                            } else {
                                throw new MyException("取随机数失败:%s"+status.getServiceInfo());
                            }
                        }
                    } else {
                        throw new MyException("选择主应用失败:%s"+sw);
                    }
                } else {
                    throw new MyException("选择主应用失败:%s"+status.getServiceInfo());
                }
            }else{
                throw new MyException("ESAM复位失败:%s"+firstReset.getServiceInfo());
            }
        }
        return esamMfRandom;
    }

    /**
     * Wraps getEsamMfRandom for the activation chain. An exception it throws becomes an error
     * through defer, and a null or empty random becomes "随机数为空".
     */
    private  Observable<String> getEsamMfRandomRx(){
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String random = getEsamMfRandom();
                return !TextUtils.isEmpty(random)? Observable.just(random):Observable.error(new MyException("随机数为空"));
            }
        });
    }

    /**
     * Sends the activation APDU to the ESAM. Returns -2 without sending when apdu is empty. Throws
     * when the service call fails or sw is not APDU_OK, and otherwise returns 0, so the only codes
     * returned are 0 and -2.
     */
    @Override
    public int activate(String apdu) throws MyException {
        int ret,error = -2;
        if (TextUtils.isEmpty(apdu)){
            return error;
        }
        Logger.i("激活APDU:%s",apdu);
        ServiceStatus serviceStatus = mObuManager.sendApdu(1,apdu);
        if (serviceStatus.getServiceCode() != 0){
            throw new MyException("OBU激活失败:%s"+serviceStatus.getServiceInfo()+":"+serviceStatus.getServiceCode());
        }
        Map<String, String> infoMap = serviceStatus.getMapData();
        String sw = infoMap.get("sw");
        String rvApdu = infoMap.get("rvapdu");
        Logger.i("esam 激活结果:%s[%s]",rvApdu,sw);
        if (APDU_OK.equals(sw)){
            ret = 0;
        }else{
            throw new MyException("OBU激活失败:"+sw);
        }
        return ret;
    }

    /**
     * Disposes the last stored subscription so its observer gets no further callbacks. Returns 0
     * even when nothing is stored or it is already disposed.
     */
    @Override
    public int cancel(String obuId) throws MyException {
        if (null != mDisposable && !mDisposable.isDisposed()){
            mDisposable.dispose();
        }
        return 0;
    }

    /**
     * Runs random fetch, network exchange and activation as one chain on a new thread, then
     * delivers ACTIVATED or the first error on the main thread; returns 0 at once. mDevId comes
     * from the last queryObuInfo, so a connect must precede this call.
     */
    @Override
    public int activateEx(final String obuId,final ObuCallBack callBack) {
        getEsamMfRandomRx().subscribeOn(Schedulers.newThread())
        .flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull String randCode) {
                Logger.i("Rx激活接口，%s随机数:%s",mDevId,randCode);
                String apduCode;
                try {
                    // The random is upper-cased before it is sent with the device id. The service
                    // answers with the activation APDU, and a MyException from it ends the chain
                    // as an error.
                    apduCode = mObuNetService.getAuthApdu(mDevId,randCode.toUpperCase());
                } catch (MyException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
                return Observable.just(apduCode);
            }
        }).flatMap(new Function<String, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(@NonNull String apdu) {
                Logger.i("Rx激活接口，%s激活指令:%s",mDevId,apdu);
                int ret;
                try {
                    ret = activate(apdu);
                } catch (MyException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }

                return ret == 0 ? Observable.just(ret):Observable.error(new MyException("激活失败:" + ret));
            }
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                JuLiObu.this.mDisposable = d;
            }

            @Override
            public void onNext(Integer value) {
                // Always 0 here, since the previous step turns every other code into an error.
                if (value == 0){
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

    /**
     * Registers a connection-status callback on the manager and moves each status to the main
     * thread. Status 2 maps to TAMPER_UP and any other value to TAMPER_DOWN. With a callback, the
     * status is delivered to it. With none, only TAMPER_UP is posted as a sticky BleEvent(2),
     * which EventBus keeps for subscribers that register later.
     */
    @Override
    public int startTamperListener(final ObuCallBack callBack) {
        mObuManager.setConnectStstusCallBack(new ConnectStatusCallBack() {
            @Override
            public void connectStatus(int status) {
                Observable.just(status).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(@NonNull Integer status) throws Exception {
                                Logger.i("蓝牙断开：" + status);
                                ObuStatusEnum obuStatusEnum;
                                if (status == 2){
                                    obuStatusEnum = ObuStatusEnum.TAMPER_UP;
                                }else{
                                    obuStatusEnum = ObuStatusEnum.TAMPER_DOWN;
                                }
                                if (null != callBack){
                                    callBack.onObuStatus(obuStatusEnum);
                                }else {
                                    if(obuStatusEnum.equals(ObuStatusEnum.TAMPER_UP)){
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

    /**
     * Passes flag to upNewPipe, logged as updating the tamper bit. Returns 0 on success and -2 on
     * any non-zero service code.
     */
    @Override
    public int setPreActivateFlag(int flag) {
        int ret = 0 ;
        ServiceStatus status = mObuManager.upNewPipe(flag);
        if (status.getServiceCode() == 0){
            Logger.i("更新设备防拆位成功");
        }else{
            ret = -2;
            Logger.e("更新设备防拆位失败");
        }
        return ret;
    }

}
