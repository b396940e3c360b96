package com.dratetia.bleapi;

/**
 * 发送回调
 */

public class BleSendCallback<T>{
    /**
     * Every callback defaults to doing nothing. message is never assigned in this class, so it
     * stays null unless a subclass sets it.
     */
    protected T message;

    /**
     * 成功
     */
    public void onSuccess(){};

    /**
     * 进度(分包时)
     * @param total 总数
     * @param pos 当前位置
     */
    public void onProgress(int total, int pos){};

    /**
     * 失败
     * @param errCode 错误码
     * @param err 错误信息
     */
    public void onFailed(int errCode, String err){};
    public T getMessage(){
        return  message;
    }
}
