/*
 * Receives incoming bytes through onRecv; subclasses may set message for getMessage.
 */
package com.dratetia.bleapi;

/**
 * 回调接口(全局)
 */

public abstract class IReceiver<T>{
    protected T message;

    public abstract void onRecv(byte[] data);

    public T getMessage(){
        return  message;
    }
}
