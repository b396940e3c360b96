/*
 * Upload outcome callbacks: success, or failure or error with a message.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

public interface OnOBUSubmitCallback {
    void onSuccess();

    void onFail(String errMsg);

    void onError(String msg);
}
