/*
 * Pairs the registration view's callbacks with the presenter's two requests. Each request is
 * answered by one of three view calls: success, an error carrying a Throwable, or a failure
 * carrying a code and message.
 */
package com.pelrimex.sdk.etc.register;

import android.support.annotation.NonNull;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;
import com.pelrimex.sdk.etc.model.bean.User;

public interface RegisterContract {

    interface View extends MvpView {
        void setLoadingIndicator(boolean active);

        void onRegisterSuccess(User user);

        void onRegisterError(Throwable throwable);

        void onRegisterFailed(String code, String msg);

        void getMsgCodeSuccess(String code, String msg);

        void getMsgCodeError(Throwable throwable);

        void getMsgCodeFail(String code, String msg);
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void register(@NonNull String mobile, @NonNull String user_type, @NonNull String id_code, @NonNull String password, String refer_code);

        public abstract void getMsgCode(@NonNull String mobile, @NonNull String msg_type);
    }
}
