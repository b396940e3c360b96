/*
 * Base of every OBU command result, holding a result code, the OBU's success flag, a message and a
 * typed value. Subclasses with no value use Void.
 */
package com.dratetia.blesdk.bean;

/**
 * Result of one OBU command: resCode 0 means the OBU answered the command, success whether the
 * OBU reported success, data the value the command returns.
 */
public class ObuCmdResponse<T> {
    private int resCode;
    private boolean success;
    private String message;
    /**
     * Only a setter is given here; nothing in this class reads it back.
     */
    private T data;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
