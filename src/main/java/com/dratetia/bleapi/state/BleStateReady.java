/*
 * Idle state of a connected device. run() optionally reports a finished connection. Each send
 * overload packs the data, callback, receiver, retry count and timeout into a SendNoReplyBean and
 * switches the machine to a sending state that runs with that bean. Because switchState runs the
 * target synchronously, the target state's run() has already executed by the time send returns,
 * whenever a switch happens.
 */
package com.dratetia.bleapi.state;

import android.util.Log;

import com.dratetia.bleapi.BleConstant;
import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.IConnCallback;
import com.dratetia.bleapi.IReceiver;
import com.dratetia.bleapi.bean.SendNoReplyBean;
import com.dratetia.bleapi.utils.BLEConnHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BleStateReady extends BleAstractState{

    public BleStateReady(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    /**
     * Data, when given, must be an IConnCallback. Its onSuccess runs 100 ms later on a new Timer
     * thread, after switchState has returned and the machine is already READY. A null argument, as
     * BleStateNoReplySend passes, does nothing.
     */
    @Override
    public void run(final Object object) {
        if(object != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    IConnCallback connCallback = (IConnCallback) object;
                    connCallback.onSuccess();
                    Log.i("onSuccess", "设备连接成功" );
                    this.cancel();
                }
            }, 100);

        }
    }

    @Override
    public String stateName() {
        return "蓝牙空闲";
    }

    @Override
    public boolean send(byte[] data, BleSendCallback sendCallback, IReceiver receiver) {
        SendNoReplyBean sendBeanBean = new SendNoReplyBean();
        sendBeanBean.setSendCallback(sendCallback);
        sendBeanBean.setReceiver(receiver);
        sendBeanBean.setData(data);
        // Defaults: three restarts and a 3000 ms timeout, in the old no-reply mode.
        sendBeanBean.setRecount(3);
        sendBeanBean.setTimeOut(3000);
        bleStateMachine.switchState(BLE_STATE_TYPE_OLD_NO_REPLY_SEND, sendBeanBean);
        return true;
    }

    @Override
    public boolean send(byte[] data, int sendMode, BleSendCallback sendCallback, IReceiver receiver) {
        SendNoReplyBean sendBeanBean = new SendNoReplyBean();
        sendBeanBean.setSendCallback(sendCallback);
        sendBeanBean.setReceiver(receiver);
        sendBeanBean.setData(data);
        sendBeanBean.setRecount(3);
        sendBeanBean.setTimeOut(3000);

        // A sendMode matching none of the four leaves the machine in READY and sends nothing; true
        // is still returned.
        if(sendMode == BleConstant.BLE_MODE_INDICATION) {
            bleStateMachine.switchState(BLE_STATE_TYPE_INDICATION_SEND, sendBeanBean);

        } else if(sendMode == BleConstant.BLE_MODE_NOTIFYCATION) {
            bleStateMachine.switchState(BLE_STATE_TYPE_NOTIFICATION_SEND, sendBeanBean);
        } else if(sendMode == BleConstant.BLE_MODE_OLD_HAS_REPLAY) {
            bleStateMachine.switchState(BLE_STATE_TYPE_OLD_HAS_REPLY_SEND, sendBeanBean);
        } else if(sendMode == BleConstant.BLE_MODE_OLD_NO_REPLAY) {
            bleStateMachine.switchState(BLE_STATE_TYPE_OLD_NO_REPLY_SEND, sendBeanBean);
        }
        return true;
    }


    @Override
    public boolean send(byte[] data,
                        int reCount,
                        int timeOut,
                        BleSendCallback sendCallback,
                        IReceiver receiver) {
        SendNoReplyBean sendBeanBean = new SendNoReplyBean();
        sendBeanBean.setSendCallback(sendCallback);
        sendBeanBean.setReceiver(receiver);
        sendBeanBean.setData(data);
        sendBeanBean.setRecount(reCount);
        // timeOut is given in seconds here, so 5 becomes 5000 ms. reCount is passed as is, so 0
        // makes the first reply timeout report failure without any retry.
        sendBeanBean.setTimeOut(timeOut * 1000);
        bleStateMachine.switchState(BLE_STATE_TYPE_OLD_NO_REPLY_SEND, sendBeanBean);
        return true;
    }
}
