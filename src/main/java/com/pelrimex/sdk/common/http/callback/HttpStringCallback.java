/*
 * Callback for a request's decrypted text response, or the error that ended it.
 */
package com.pelrimex.sdk.common.http.callback;

/**
 * 请求结果回调（解密后的明文）
 */
public interface HttpStringCallback {

    void onResponse(String response);

    void onError(Throwable e);
}
