/*
 * Receives the result of a logout request as success, failure or error.
 */
package com.pelrimex.sdk.etc.mine.callback;

public interface OutLoginCallback {

    void onOutLoginSuccess();

    void onOutLoginFail( String msg);

    void onOutLoginError( String msg);
}
