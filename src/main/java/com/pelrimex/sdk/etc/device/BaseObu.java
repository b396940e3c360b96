/*
 * Defines the device contract that OBU drivers implement, plus shared pieces: the APDU success
 * status, error codes, and a pluggable ObuNetService that drivers call for server-side data.
 * Results of asynchronous operations come back through ObuCallBack.
 */
package com.pelrimex.sdk.etc.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;

public abstract class BaseObu implements IBltDevice {


    /**
     * Status word each APDU reply is compared against; ArtcObu treats any other value, including
     * empty, as failure.
     */
    protected final String APDU_OK = "9000";

    public abstract int connectDev(String devName, ObuCallBack callBack);

    public abstract int disConnectDev();

    public abstract int queryPlungerStatus();

    public abstract int queryObuInfo(DeviceInfoBean devInfo);

    public abstract int setObuAuthKey(DeviceInfoBean devInfo, String key);

    public abstract int inCarFlashSync(int count);

    public abstract int outCarFlashSync(int count);

    public abstract int outCarFlashAsync(int count, ObuCallBack callBack);

    public abstract int startTamperListener(ObuCallBack callBack);

    public abstract int stopTamperListener();

    public abstract String getEsamMfRandom() throws MyException;

    public abstract int activate(String apdu) throws MyException;

    public abstract int cancel(String obuId) throws MyException;

    public abstract int activateEx(String obuId, ObuCallBack callBack);

    public abstract int setPreActivateFlag(int type);

    public abstract int init(Context context);

    public abstract void registerReceiver(BroadcastReceiver receiver);

    public abstract void unregisterReceiver();

    protected volatile boolean mProcessing = false;

    protected static final int ERR_NOT_INIT = -16;
    protected static final int ERR_DEV_IS_BUSY = -17;
    protected static final int ERR_FLASH_TIMEOUT = -18;
    protected static final int ERR_FLASH_NOTIFY_TIMEOUT = -19;
    protected static final int ERR_FLASH_INTERRUPTED = -20;

    protected ObuNetService mObuNetService;

    /**
     * Must be called before an activation that needs server data, because ArtcObu.activateEx calls
     * getAuthApdu on this field.
     */
    public void registerService(ObuNetService service) {
        Logger.i("registerService invoke~~~");
        mObuNetService = service;
    }

    public void unRegisterService() {
        Logger.i("unRegisterService invoke~~~");
        mObuNetService = null;
    }

    /**
     * Server-side operations the host supplies; getAuthApdu turns a device id and ESAM random into
     * the APDU that activate sends, or throws MyException.
     */
    public interface ObuNetService {
        String getAuthKey(String devId);

        String getAuthApdu(String devId, String random) throws MyException;
    }

    /**
     * Asynchronous results from a driver. In ArtcObu, onConnectSuccess ends connectDev,
     * onFlashLightFinished ends outCarFlashAsync, onObuStatus reports ACTIVATED from activateEx,
     * and onError carries failures from these. Only activateEx switches to the main thread before
     * calling back.
     */
    public interface ObuCallBack {
        void onConnectSuccess(DeviceInfoBean deviceInfoBean);

        void onFlashLightFinished();

        void onObuStatus(ObuStatusEnum obuStatus);

        void onError(Throwable e);
    }

}
