/*
 * Reports an activation notice's outcome: success, or error or failure with a message.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

public interface ActiveNotifyCallback {
    void activeNotifySuccess();

    void activeNotifyError(String msg);

    void activeNotifyFail(String msg);
}
