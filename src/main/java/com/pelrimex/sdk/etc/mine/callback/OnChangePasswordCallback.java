/*
 * Receives the result of a password change as success, failure or error.
 */
package com.pelrimex.sdk.etc.mine.callback;

public interface OnChangePasswordCallback {

    void onChangeSuccess();

    void onChangeFail( String msg);

    void onChangeError( String msg);
}
