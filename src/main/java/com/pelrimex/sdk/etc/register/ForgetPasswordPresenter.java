/*
 * Presenter for the forgot-password screen. It sends the password reset through AsyncApi and the
 * SMS code request through ModuleEtcApi. Each outcome is passed on to the matching
 * ForgetPasswordContract.View method. Every callback first checks getView() for null, so a result
 * that arrives after the view is detached is dropped. Only the reset request drives the loading
 * indicator.
 */
package com.pelrimex.sdk.etc.register;

import android.support.annotation.NonNull;

import com.pelrimex.sdk.etc.model.api.AsyncApi;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;
import com.pelrimex.sdk.etc.register.callback.ForgetPassworsCallback;
import com.pelrimex.sdk.etc.register.callback.MsgCodeCallback;

public class ForgetPasswordPresenter extends ForgetPasswordContract.Presenter {
    @Override
    public void forgetPassword(@NonNull String mobile, @NonNull String user_type, @NonNull String msg_code, @NonNull String password, String referral_code) {
        // The loading indicator is shown only if a view is attached when the request starts. If
        // the view detaches before the result arrives, nothing hides it.
        if (getView() != null) {
            getView().setLoadingIndicator(true);
        }
        // The callback's onForgetPassword* methods each hide the loading indicator before
        // reporting, so it never stays on after a result.
        AsyncApi.getInstance().userForgetPassword(mobile, user_type, msg_code, password, referral_code, new ForgetPassworsCallback() {
            @Override
            public void onForgetPasswordSuccess() {
                if (getView() != null) {
                    getView().setLoadingIndicator(false);
                    getView().onForgetPasswordSuccess();
                }
            }

            @Override
            public void onForgetPasswordError(Throwable e) {
                if (getView() != null) {
                    getView().setLoadingIndicator(false);
                    getView().onForgetPasswordError(e);
                }
            }

            @Override
            public void onForgetPasswordFailed(String code, String message) {
                if (getView() != null) {
                    getView().setLoadingIndicator(false);
                    getView().onForgetPasswordFailed(code, message);
                }
            }
        });

    }

    /**
     * 获取修改密码验证码
     */
    @Override
    public void getMsgCode(@NonNull String mobile, @NonNull String type) {
        // No loading indicator is shown for the code request. The resend lockout is left to the
        // view's getMsgCodeSuccess.
        ModuleEtcApi.getInstance().getMsgCode(mobile, type, new MsgCodeCallback() {
            @Override
            public void onGetError(Throwable e) {
                if (getView() != null) {
                    getView().getMsgCodeError(e);
                }
            }

            @Override
            public void onGetFail(String code, String msg) {
                // The server's code and message are passed through unchanged. The activity shows
                // msg as a toast.
                if (getView() != null) {
                    getView().getMsgCodeFail(code, msg);
                }
            }

            @Override
            public void onGetCode(String code, String msg) {
                if (getView() != null) {
                    getView().getMsgCodeSuccess( code,  msg);
                }
            }
        });
    }
}
