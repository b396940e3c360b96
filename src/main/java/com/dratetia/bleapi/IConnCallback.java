/*
 * Connection result callback: subclasses implement onSuccess and onFailed and may set message,
 * returned by getMessage.
 */
package com.dratetia.bleapi;

public abstract class IConnCallback<T> {
    protected T message;
    /**
     * 成功
     */
    public abstract void onSuccess();
    /**
     * 失败
     * @param err 错误信息
     */
    public abstract void onFailed(String err);


    public T getMessage(){
        return  message;
    }
}
