/*
 * Single-method callback that delivers one int result through onResult.
 */
package com.dratetia.blesdk.cmd;

/**
 * 状态回调
 */
public interface IActStateCallback {
    void onResult(int res);
}
