package com.pelrimex.sdk.etc.login.callback;

import com.pelrimex.sdk.etc.model.bean.User;

/**
 * Outcome of a login request: success with a user, failure with a code and message, or a thrown
 * error.
 */
public interface LoginCallback {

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
