package com.pelrimex.sdk.etc.register.callback;

/**
 * 获取短信验证码的结果
 */
public interface MsgCodeCallback {

    /**
     * 验证码发送成功
     * @param code 返回码
     * @param msg  返回信息
     */
    void onGetCode(String code, String msg);

    /**
     * 验证码发送失败
     * @param code 错误码
     * @param msg  错误信息
     */
    void onGetFail(String code, String msg);

    /**
     * 请求引发异常
     * @param throwable
     */
    void onGetError(Throwable throwable);
}
