package com.pelrimex.sdk.etc.register.callback;

/**
 * 重置密码请求的结果
 */
public interface ForgetPassworsCallback {

    /**
     * 密码重置成功
     */
    void onForgetPasswordSuccess();

    /**
     * 密码重置失败
     * @param code    错误码
     * @param message 错误信息
     */
    void onForgetPasswordFailed(String code, String message);

    /**
     * 请求引发异常
     * @param e
     */
    void onForgetPasswordError(Throwable e);
}
