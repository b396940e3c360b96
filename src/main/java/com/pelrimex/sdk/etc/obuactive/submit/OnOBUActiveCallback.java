/*
 * Activation outcome callbacks: success, error with a message, or failure.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

public interface OnOBUActiveCallback {
    void onOBUActiveSuccess();

    void onOBUActiveError(String errMsg);

    void onOBUActiveFail();
}
