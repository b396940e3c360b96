package com.pelrimex.sdk.etc.login;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;
import com.pelrimex.sdk.etc.model.bean.User;

/**
 * Pairs the login view with its presenter. The presenter reports each login outcome through one of
 * the three view result methods.
 */
public interface LoginContract {

    interface View extends MvpView {

        /**
         * 显示加载状态
         * @param active true:显示加载状态，false：取消加载状态
         */
        void setLoadingIndicator(boolean active);

        /**
         * 登录成功
         */
        void onLoginSuccess(User user);

        /**
         * 登录失败
         * @param code 错误码
         * @param message  错误信息
         */
        void onLoginFailed(String code, String message);

        /**
         * 登录引发异常
         * @param e
         */
        void onLoginError(Throwable e);

    }

    /**
     * Presenter bound to a View, which it reads back through getView().
     */
    abstract class Presenter extends BasePresenter<View> {

        /**
         * 登录
         * @param loginName
         * @param password
         */
        public  abstract void login(String loginName, String password);
    }
}
