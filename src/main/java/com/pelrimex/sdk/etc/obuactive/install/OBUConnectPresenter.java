/*
 * Connects to an OBU over Bluetooth and then registers the connection with the backend, reporting
 * each stage to the attached view. obuConnect runs init to get a device from ObuFactory, then
 * connects. On device success it checks the plunger and saves the device status. It starts tamper
 * listening and calls ModuleEtcApi.obuConnect. A backend success may reset local install progress
 * and delete saved media, then merges device identity into the result. The result's obu_key is
 * cached in mAuthKey, which this presenter serves back through getAuthKey because init registers
 * it as the device's network service.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.etc.broadcast.BleStatusChangeReceiver;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.device.BaseObu;
import com.pelrimex.sdk.etc.device.DeviceInfoBean;
import com.pelrimex.sdk.etc.device.ObuStatusEnum;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;
import com.pelrimex.sdk.etc.obuactive.install.callback.OnOBUConnectCallback;
import com.pelrimex.sdk.etc.obuactive.submit.Constant;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

/**
 * Installation acceptance presenter implementation
 */
public class OBUConnectPresenter extends OBUConnectConstract.Presenter implements BaseObu.ObuNetService {

    /**
     * Device handle replaced by init on every obuConnect; cancel, disConnectOBU and all callbacks
     * act on the most recently created device.
     */
    private BaseObu mObu = null;
    /**
     * Copied from the backend result's obu_key on each successful connect; stays null until then.
     */
    private String mAuthKey = null;
    /**
     * devStatus from the last device connection, -1 until one succeeds; a value of 0 is what lets
     * the reactivation reset run.
     */
    private int mObuStatus = -1;

    //缓存广播
    private static BleStatusChangeReceiver sBleReceiver = null;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees a single instance.
     */
    private static class SingletonHolder {
        private static final OBUConnectPresenter INSTANCE = new OBUConnectPresenter();
    }

    private OBUConnectPresenter() {

    }

    /**
     * Ignores obuId and returns whatever key the last backend connect supplied, or null before
     * any.
     */
    @Override
    public String getAuthKey(String obuId) {
        return mAuthKey;
    }

    /**
     * Returns null for every obuId and random value.
     */
    @Override
    public String getAuthApdu(String obuId, String random) {
        return null;
    }

    public static OBUConnectPresenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Order matters: the factory is configured with the name before create, and the device is
     * initialized and given this service before any connect. When create yields null nothing is
     * registered, and obuConnect reports the failure.
     */
    private void init(Context context, @NonNull String obuName) {
        ObuFactory.init(obuName);
        mObu = ObuFactory.create();

        if (mObu == null) {
            return;
        }
        mObu.init(context);
        mObu.registerService(this);

        // The receiver is static and built only while null, so repeated connects register it just
        // once, through the device that existed at that time.
        if (sBleReceiver == null) {
            sBleReceiver = new BleStatusChangeReceiver();
            registBleReceiver(sBleReceiver);
        }
    }

    /**
     * Does nothing without a device; a MyException from the device is only printed, not passed to
     * the view.
     */
    @Override
    public void cancel(String obuId) {
        if (mObu == null) {
            return;
        }
        try {
            mObu.cancel(obuId);
        } catch (MyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }


    @Override
    public void disConnectOBU() {
        if (mObu != null) {
            mObu.disConnectDev();
        }
    }

    /**
     * Shows the busy indicator first; every terminal path below (init failure, device error,
     * plunger up, backend success, fail or error) hides it again.
     */
    @Override
    public void obuConnect(Context context, String obuName) {
        if (getView() != null) {
            getView().showIndicator(true);
        }
        //初始化OBU
        init(context, obuName);
        if (mObu == null) {
            getView().showIndicator(false);
            getView().connectError("初始化失败");
            return;
        }

        Logger.i("开始连接蓝牙...");
        mObu.connectDev(obuName, new BaseObu.ObuCallBack() {
            @Override
            public void onError(Throwable e) {
                // Each callback fetches the view afresh and does nothing if it has gone, so
                // results arriving after the screen closes are dropped.
                OBUConnectConstract.View obuConnectView = getView();
                if (obuConnectView != null) {
                    mObu.disConnectDev();
                    obuConnectView.showIndicator(false);
                    obuConnectView.showMessge(e.getMessage(), true);
                }
            }

            @Override
            public void onFlashLightFinished() {

            }

            @Override
            public void onConnectSuccess(DeviceInfoBean devInfo) {
                OBUConnectConstract.View obuConnectView = getView();
                if (obuConnectView != null) {
                    // A plunger status equal to TAMPER_UP's ordinal means the OBU is not yet
                    // mounted, so the device is disconnected and the user is asked to install it
                    // first.
                    int plungerStatus = mObu.queryPlungerStatus();
                    Logger.i("获取OBU弹柱状态:%d", plungerStatus);
                    if (plungerStatus == ObuStatusEnum.TAMPER_UP.ordinal()) {
                        mObu.disConnectDev();
                        obuConnectView.showIndicator(false);
                        obuConnectView.showMessge("请先安装OBU之后再连接", false);
                        return;
                    }
                    //保存车辆设备状态
                    mObuStatus = devInfo.devStatus;
                    obuConnectView.showMessge("连接成功:" + devInfo.devId, true);
                    //开启防拆监听
                    mObu.startTamperListener(null);
                    Logger.i("%s连接成功(%d)", devInfo.devId, mObuStatus);

                    //连接obu
                    ModuleEtcApi.getInstance().obuConnect(devInfo.devId, new OnOBUConnectCallback() {
                        @Override
                        public void connectSuccess(OBUConnectBean obuConnectBean) {
                            OBUConnectConstract.View obuConnectView = getView();
                            if (obuConnectView != null) {
                                // A null bean gives a null status, which skips the reactivation
                                // block and leads to connectFail below.
                                final String car_status = obuConnectBean != null ? obuConnectBean.status : null;

                                if (!TextUtils.isEmpty(car_status)) {
                                    final int install_state = SharedPrefUtil.getInt("INSTALL_FINISH_FLAG", 0);
                                    //判断是否拆除且可以重新激活的签
                                    boolean canReactivate = install_state == 1
                                            || car_status.equals("000")
                                            || car_status.equals("333")
                                            || car_status.equals("666");

                                    if (canReactivate) {
                                        // Only when the device reported status 0: the bean's
                                        // status becomes "111" before reaching the view.
                                        // first_upload is set, the finish flag is cleared, and the
                                        // four photo and video files saved under serial_no are
                                        // deleted.
                                        if (mObuStatus == 0) {
                                            obuConnectView.showMessge("OBU已被拆卸，需重新激活", true);
                                            obuConnectBean.status = "111";
                                            SharedPrefUtil.putBoolean("first_upload", true);
                                            SharedPrefUtil.putInt("INSTALL_FINISH_FLAG", 0);

                                            //删除视频和照片
                                            VideoUtil.deleteFile(getContext(), VideoUtil.getPath(getContext(), obuConnectBean.serial_no, obuConnectBean.serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg"));
                                            VideoUtil.deleteFile(getContext(), VideoUtil.getPath(getContext(), obuConnectBean.serial_no, obuConnectBean.serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg"));
                                            VideoUtil.deleteFile(getContext(), VideoUtil.getPath(getContext(), obuConnectBean.serial_no, obuConnectBean.serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg"));
                                            VideoUtil.deleteFile(getContext(), VideoUtil.getPath(getContext(), obuConnectBean.serial_no, obuConnectBean.serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4"));
                                        }
                                    }
                                }
                                // Device id, serial and name are copied into the backend result,
                                // and the key is both cached for getAuthKey and pushed to the
                                // device.
                                if (obuConnectBean != null) {
                                    obuConnectBean.devId = devInfo.devId;
                                    obuConnectBean.devSn = devInfo.devSn;
                                    obuConnectBean.devName = devInfo.devName;
                                    mAuthKey = obuConnectBean.obu_key;
                                    mObu.setObuAuthKey(null, mAuthKey);
                                    obuConnectView.connectSuccess(obuConnectBean);
                                    obuConnectView.showIndicator(false);
                                } else {
                                    obuConnectView.connectFail();
                                    obuConnectView.showIndicator(false);
                                }
                            }
                        }

                        @Override
                        public void connectError(String errorNo) {
                            OBUConnectConstract.View obuConnectView = getView();
                            if (obuConnectView != null) {
                                obuConnectView.showIndicator(false);
                                obuConnectView.connectError(errorNo);
                            }
                        }
                    });

                }
            }

            @Override
            public void onObuStatus(ObuStatusEnum state) {

            }
        });

    }

    /**
     * 注册广播观察
     *
     * @param receiver
     */
    private void registBleReceiver(BroadcastReceiver receiver) {
        // Depends on mObu being set, which init ensures by returning before this call when create
        // fails.
        mObu.registerReceiver(receiver);
    }
}
