package com.pelrimex.sdk.etc.register.callback;

import com.pelrimex.sdk.etc.model.bean.User;

/**
 * 注册请求的结果
 */
public interface RegisterCallback {

    /**
     * 注册成功
     */
    void onRegisterSuccess(User user);

    /**
     * 注册失败
     * @param code 错误码
     * @param msg  错误信息
     */
    void onRegisterFailed(String code, String msg);

    /**
     * 注册引发异常
     * @param throwable
     */
    void onRegisterError(Throwable throwable);
}
