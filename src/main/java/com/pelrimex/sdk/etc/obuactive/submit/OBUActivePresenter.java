/*
 * Drives OBU activation. init obtains a device object from ObuFactory and registers this presenter
 * as its network service, and onDestroy unregisters it. obuActive stores the serial number, OBU id
 * and type in fields, then starts activation on the device, whose callback reports ACTIVATED or an
 * error to the view. getAuthApdu reads those stored fields to request the APDU from ModuleEtcApi,
 * so it depends on obuActive having set them first. activeNotify forwards the server's notice
 * result to the view, and each callback checks getView() for null before using it.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.support.annotation.NonNull;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.etc.device.BaseObu;
import com.pelrimex.sdk.etc.device.DeviceInfoBean;
import com.pelrimex.sdk.etc.device.ObuStatusEnum;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;

public class OBUActivePresenter extends OBUActiveConstract.Presenter implements BaseObu.ObuNetService {
    /**
     * Null until init runs; every other method dereferences it, so init must be called first.
     */
    BaseObu obuInstance = null;
    private String mSerialNo;
    private String mObuId;
    private String mObuType;

    @Override
    void init() {
        obuInstance = ObuFactory.create();
        obuInstance.registerService(this);
    }

    @Override
    void onDestroy() {
        obuInstance.unRegisterService();
    }

    @Override
    void cancel(String obu_id) {
        // A MyException from the device is only printed; the view is not told.
        try {
            obuInstance.cancel(obu_id);
        } catch (MyException e) {
            e.printStackTrace();
        }
    }

    @Override
    void disConnectOBU() {
        // Catches any Exception, not just MyException, so disconnect exceptions do not reach the
        // caller.
        try {
            obuInstance.disConnectDev();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void obuActive(@NonNull String serial_no, @NonNull String obu_id, @NonNull String obu_type, @NonNull String random, @NonNull String APDU) {
        if (getView() != null) {
            getView().showIndicator(true);
        }
        // Saved for getAuthApdu, which receives only obuId and random and rebuilds the request
        // from these fields.
        mSerialNo = serial_no;
        mObuId = obu_id;
        mObuType = obu_type;
        obuInstance.activateEx(obu_id, new BaseObu.ObuCallBack() {
            @Override
            public void onConnectSuccess(DeviceInfoBean devInfo) {

            }

            @Override
            public void onObuStatus(ObuStatusEnum state) {
                // Only ACTIVATED is acted on; other states leave the view unchanged.
                if (state.equals(ObuStatusEnum.ACTIVATED)) {
                    if (getView() != null) {
                        getView().showIndicator(false);
                        getView().showMessage("激活成功");
                        getView().obuActiveSuccess();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e.getMessage());
                if (getView() != null) {
                    getView().showIndicator(false);
                    getView().showMessage(e.getMessage());
                    getView().obuActiveError(e.getMessage());
                }

            }

            @Override
            public void onFlashLightFinished() {
            }
        });
    }

    @Override
    void activeNotify(String serial_no, String obu_id) {
        ModuleEtcApi.getInstance().activateNotice(serial_no, obu_id, new ActiveNotifyCallback() {
            @Override
            public void activeNotifySuccess() {
                if (getView() != null) {
                    getView().activeNotifySuccess();
                }
            }

            @Override
            public void activeNotifyError(String msg) {
                if (getView() != null) {
                    getView().activeNotifyError(msg);
                }
            }

            @Override
            public void activeNotifyFail(String msg) {
                if (getView() != null) {
                    getView().activeNotifyFail(msg);
                }
            }
        });
    }

    @Override
    public String getAuthKey(String obuId) {
        return null;
    }

    @Override
    public String getAuthApdu(String obuId, String random) throws MyException {
        // The random from the device is passed through, and the APDU argument is sent as an empty
        // string.
        return ModuleEtcApi.getInstance().obuActive(mSerialNo, mObuId, mObuType, random, "");
    }
}
