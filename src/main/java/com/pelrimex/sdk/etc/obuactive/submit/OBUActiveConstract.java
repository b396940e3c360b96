/*
 * Contract pairing an activation screen with its presenter in an MVP split. The presenter handles
 * two operations, activating the OBU device and sending an activation notice. It reports each one
 * through the view's success, error and fail methods, and showIndicator toggles a busy state while
 * activation runs. The presenter also owns the device link: init sets it up, onDestroy releases
 * it, and disConnectOBU and cancel act on it directly.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.support.annotation.NonNull;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;

/**
 * obu激活接口
 */
public interface OBUActiveConstract {

    interface View extends MvpView {
        void showIndicator(boolean value);

        void showMessage(String msg);

        void obuActiveSuccess();

        void obuActiveError(String msg);

        void obuActiveFail();

        void activeNotifyError(String msg);

        void activeNotifyFail(String msg);

        void activeNotifySuccess();
    }

    abstract class Presenter extends BasePresenter<OBUActiveConstract.View> {
        /**
         * @param serial_no 申请单受理单据号
         * @param obu_id    OBU卡号
         * @param obu_type  OBU卡类型
         * @param random    上行随机数
         * @param APDU      指定APDU指令
         */
        abstract void obuActive(@NonNull String serial_no, @NonNull String obu_id, @NonNull String obu_type, @NonNull String random, @NonNull String APDU);

        /**
         * The notice result reaches the view through activeNotifySuccess, activeNotifyError or
         * activeNotifyFail, not through the activation methods.
         */
        abstract void activeNotify(String serial_no, String obu_id);

        abstract void init();

        abstract void onDestroy();

        abstract void disConnectOBU();

        abstract void cancel(String obu_id);
    }
}
