/*
 * Groups the pieces of one outgoing transfer: the payload bytes, a recount value, a timeout, an
 * IReceiver and a BleSendCallback. It is a plain mutable holder with no checks. Each setter stores
 * the reference it is given, so the data array stays shared with whoever set it.
 */
package com.dratetia.bleapi.bean;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.IReceiver;

public class SendNoReplyBean {
    private byte[] data;
    private int recount;
    private int timeOut;
    private IReceiver receiver;
    private BleSendCallback sendCallback;

    public IReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(IReceiver receiver) {
        this.receiver = receiver;
    }

    public BleSendCallback getSendCallback() {
        return sendCallback;
    }

    public void setSendCallback(BleSendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getRecount() {
        return recount;
    }

    public void setRecount(int recount) {
        this.recount = recount;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
