/*
 * Drives the login screen. login shows the loading indicator and calls the login API, and the
 * callback records the outcome in UserConfig and updates the view. On success it also sets the
 * active user on the application and posts the user as a sticky EventBus event.
 */
package com.pelrimex.sdk.etc.login;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.login.callback.LoginCallback;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;
import com.pelrimex.sdk.etc.model.bean.User;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenter extends LoginContract.Presenter {

    @Override
    public void login(String loginName, String password) {
        // getView() is used here without a null check, so login must be called while a view is
        // attached.
        getView().setLoadingIndicator(true);
        ModuleEtcApi.getInstance().userLogin(loginName, password, new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                LoginContract.View view = getView();
                // The view is fetched again when the result arrives; if it is detached, success
                // returns before the active user, sticky event and login flag are saved.
                if (view == null) {
                    return;
                }
                view.setLoadingIndicator(false);
                EtcApplication.getInstance().setActiveUser(user);
                // A sticky post keeps the user for subscribers that register after the login.
                EventBus.getDefault().postSticky(user);
                //保存登录状态
                UserConfig.setLogin(true);
                view.onLoginSuccess(user);
                Logger.i("用户信息:%s", user.toString());
            }

            @Override
            public void onLoginError(Throwable e) {
                //保存登录状态
                UserConfig.setLogin(false);
                // Both failure paths clear the login flag before the null check, so it is reset
                // even with no view attached.
                LoginContract.View view = getView();
                if (view == null) {
                    return;
                }
                view.setLoadingIndicator(false);
                view.onLoginError(e);
            }

            @Override
            public void onLoginFailed(String code, String message) {
                //保存登录状态
                UserConfig.setLogin(false);
                LoginContract.View view = getView();
                if (view == null) {
                    return;
                }
                view.setLoadingIndicator(false);
                view.onLoginFailed(code, message);
            }
        });
    }
}
