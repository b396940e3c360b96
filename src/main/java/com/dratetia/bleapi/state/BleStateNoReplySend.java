/*
 * Sends one request in the old packet format and waits for a reply without per-packet
 * acknowledgement. run() splits the data into packets and writes the first; each successful write
 * callback writes the next, and after the last one a reply timer starts whose length depends on
 * how long sending took. Notifications feed packetParsor, whose callback cancels the timer and
 * hands the frame to either the global receiver or the request's receiver. A null parse result or
 * a timer expiry calls resend(), which restarts from the first packet until recount runs out. GATT
 * callbacks and the timer thread share pktIndex, timerTask and recount.
 */
package com.dratetia.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.ErrorCodeConstant;
import com.dratetia.bleapi.IReceiver;
import com.dratetia.bleapi.bean.SendNoReplyBean;
import com.dratetia.bleapi.packet.IPacketCreator;
import com.dratetia.bleapi.packet.IPacketParsor;
import com.dratetia.bleapi.packet.PacketOldCreatorImpl;
import com.dratetia.bleapi.packet.PacketOldParsorImpl;
import com.dratetia.bleapi.utils.BLEConnHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 无ack模式数据收发
 */

public class BleStateNoReplySend extends BleAstractState {

    private List<byte[]> packets;
    private BleSendCallback sendCallback;
    private IReceiver receiver;
    private int pktIndex;
    private int timeOut;
    private long beginSendTime;//开始发送时间戳
    private  IPacketCreator packetCreator = new PacketOldCreatorImpl();
    /**
     * Remaining restarts; run() overwrites it from the bean and resend() counts it down, so with 3
     * the fourth call to resend() reports the timeout.
     */
    private int recount = 3;
    /**
     * One timer thread serves the state's whole lifetime; SendTimerTask runs on it, so resend()
     * can run alongside GATT callbacks.
     */
    private Timer timer= new Timer();
    private SendTimerTask timerTask;
    private boolean isSending = false;//当前是否正在发送过程中
    public BleStateNoReplySend(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    @Override
    public void run(final Object object) {
        SendNoReplyBean sendNoReplyBean  = (SendNoReplyBean) object;
        receiver = sendNoReplyBean.getReceiver();
        sendCallback = sendNoReplyBean.getSendCallback();
        // The first packet is written at once; the rest are chained from onCharacteristicWrite.
        packets = packetCreator.slipt(sendNoReplyBean.getData());
        pktIndex = 0;
        beginSendTime = System.currentTimeMillis();
        isSending = true;
        recount = sendNoReplyBean.getRecount();
        bleConnHelper.send(packets.get(pktIndex), sendCallback);
        // timeOut is stored after the first write is issued, but it is read only once the last
        // write has completed.
        timeOut = sendNoReplyBean.getTimeOut();

    }

    @Override
    public String stateName() {
        return "无ACK收发";
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status ) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            pktIndex ++;
            // After the increment, pktIndex equals the count of packets already written: with 3
            // packets, the first completion writes packet 1 and reports progress (3, 1).
            if (pktIndex < packets.size() ) {
                bleConnHelper.send(packets.get(pktIndex), sendCallback);
                if (sendCallback != null ) {
                    sendCallback.onProgress(packets.size(), pktIndex);
                }
            } else {
                if (sendCallback != null) {
                    sendCallback.onSuccess();
                }
                isSending = false;
                long endSendTime = System.currentTimeMillis();
                // The wait is half the sending time plus timeOut: writes spanning 400 ms with
                // timeOut 3000 give 200 + 3000 = 3200 ms before SendTimerTask calls resend().
                long timeout = (endSendTime - beginSendTime )/2;
                timeout += timeOut;
                Log.i("write", "timeout = " + timeout);
                timerTask = new SendTimerTask();
                timer.schedule(timerTask, timeout);
            }

        } else {
            // A write failure ends the request: a pending reply timer is dropped and the machine
            // returns to idle before the failure is reported.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            bleStateMachine.switchState(BLE_STATE_TYPE_READY);

            if (sendCallback != null ) {
                sendCallback.onFailed(-2, "蓝牙状态异常");
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        packetParsor.recv(value);
    }

    private IPacketParsor packetParsor= new PacketOldParsorImpl(new IPacketParsor.IOnParsorCallback() {
        @Override
        public void onParsor(byte[] data) {
            if (data == null) {
                resend();
            } else if (data[0] == (byte) 0xc7) {
                Log.i("send", "收到c7帧");
            } else {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }

                    // While isSending is true, that is before the last write completes, the frame
                    // goes to the global receiver and the request continues. Otherwise the machine
                    // goes back to READY before the request's receiver sees the frame, so a send
                    // made from inside onRecv finds the idle state.
                    if (isSending) {
                        bleStateMachine.getGloableReceiver().onRecv(data);
                    } else {
                        bleStateMachine.switchState(BLE_STATE_TYPE_READY);
                        receiver.onRecv(data);
                    }

            }
        }

    });

    private class SendTimerTask extends TimerTask {
        @Override
        public void run() {
            resend();
        }
    }

    private void resend() {
        Log.i("resend", "重发： count=" + recount);
        if (recount <= 0) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (sendCallback != null ) {
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "重发次数为0，设备响应超时");
            }

            bleStateMachine.switchState(BLE_STATE_TYPE_READY);
        } else {
            recount -- ;
            // Each retry restarts from packet 0 and its write completion continues the chain;
            // beginSendTime is reset so the next wait measures only this pass.
            pktIndex = 0;

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            beginSendTime = System.currentTimeMillis();
            bleConnHelper.sendWidthNoResponse(packets.get(pktIndex), sendCallback);
        }
    }

}
