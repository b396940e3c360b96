/*
 * Contract between the forgot-password screen and its presenter. View declares the callbacks the
 * activity implements. Each of the two requests reports success, failed (the request completed but
 * returned a code and message) or error (a Throwable). Presenter declares the reset and SMS code
 * requests and binds to View through BasePresenter.
 */
package com.pelrimex.sdk.etc.register;

import android.support.annotation.NonNull;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;

public interface ForgetPasswordContract {
    interface View extends MvpView {
        /**
         * 设置加载指示器
         */
        void setLoadingIndicator(boolean active);

        /**
         * 修改密码成功时调用
         */
        void onForgetPasswordSuccess();

        /**
         * 修改密码失败时调用
         */
        void onForgetPasswordFailed(String code, String desc);

        /**
         * 发生错误时的调用
         */
        void onForgetPasswordError(Throwable e);

        /**
         * 获取验证码成功
         */
        void getMsgCodeSuccess(String code,String message);

        /**
         * 获取验证码失败
         */
        void getMsgCodeError(Throwable e);

        /**
         * 获取验证码请求成功但返回失败
         */
        void getMsgCodeFail(String code,String msg);
    }

    /**
     * Subclasses reach the attached view through BasePresenter's getView, which the implementation
     * checks for null before each use.
     */
    abstract class Presenter extends BasePresenter<View> {
        /**
         * 请求修改密码
         */
        public abstract void forgetPassword(@NonNull String mobile, @NonNull String user_type, @NonNull String msg_code, @NonNull String password, String referral_code);

        /**
         * 获取修改密码验证码
         */
        abstract public void getMsgCode(@NonNull String mobile,@NonNull String type);
    }
}
