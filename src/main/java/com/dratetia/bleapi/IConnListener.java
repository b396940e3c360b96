package com.dratetia.bleapi;

/**
 * 连接监听器
 */

public interface IConnListener {
    /**
     * 断开连接
     */
    void onDisconn();//回调
}
