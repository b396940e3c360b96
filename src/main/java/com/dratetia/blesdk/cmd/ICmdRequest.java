package com.dratetia.blesdk.cmd;

/**
 * 请求命令
 */
public interface ICmdRequest {

    /**
     * Gets bytes.
     *
     * @return the bytes
     */
    byte[] GetBytes();
}
