/*
 * Sends one payload, split into packets, and waits for a reply. run splits the bean's data and
 * writes the first packet, and each onCharacteristicWrite writes the next. After the last write a
 * 3000 ms timeout is scheduled. Notifications are reassembled by this state's parser. A frame
 * whose first byte is 0xc7 is only logged and the wait goes on. Any other frame cancels the
 * timeout, switches to ready and goes to the bean's receiver. If the timeout fires first, the
 * machine returns to ready (when still connected) and the send callback gets a timeout error.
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
import com.dratetia.bleapi.packet.PacketIndcationParsorImpl;
import com.dratetia.bleapi.packet.PacketIndicationCreatorImpl;
import com.dratetia.bleapi.utils.BLEConnHelper;
import com.dratetia.bleapi.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 往设备发送数据的过程
 *
 */
public class BleStateIndicationSend extends BleAstractState {
    public BleStateIndicationSend(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    @Override
    public String stateName() {
        return "indication发送";
    }

    /**
     * The creator and the parser are built with the same arguments, so outgoing packets and
     * reassembled replies share one framing.
     */
    private IPacketCreator packetCreator = new PacketIndicationCreatorImpl(
            95,
            20);

    private IPacketParsor packetParsor = new PacketIndcationParsorImpl(
            95,
            20,
            new IPacketParsor.IOnParsorCallback() {
                @Override
                public void onParsor(byte[] data) {
                    if (data != null) {
                        // A frame starting with 0xc7 does not end the exchange, so the timeout
                        // keeps running.
                        if (data[0] == (byte) 0xc7) {
                            Log.i("send", "收到c7帧");
                        } else {
                            // The timeout is cancelled before the switch to ready so that it
                            // cannot report a failure after a reply has already arrived.
                            if (T6 != null) {
                                T6.cancel();
                                T6 = null;
                            }
                            // 2: 就绪状态
                            BleStateIndicationSend.this.bleStateMachine.switchState(BLE_STATE_TYPE_READY);
                            Log.d("recv", "收到数据：" + Utils.bytesToHexString(data));
                            if(receiver!=null) {
                                receiver.onRecv(data);
                            }
                        }
                    }
                }
            });

    /**
     * Index of the packet whose write is in flight. Reset to 0 on each run.
     */
    private int curIndex = 0;
    private BleSendCallback sendCallback;
    private List<byte[]> packets = null;
    /**
     * Reply timeout in milliseconds, counted from the last packet's write completion.
     */
    private static final int t6time = 3000;
    /**
     * The pending timeout task, or null when none is scheduled.
     */
    private TimerTask T6 = null;
    private IReceiver receiver;
    /**
     * A java.util.Timer runs its tasks on its own background thread, so the timeout callback does
     * not run on the GATT thread.
     */
    private Timer timer = new Timer();


    @Override
    public void run(Object object) {

        // The run argument must be a SendNoReplyBean. It supplies the payload, the send callback
        // and the reply receiver.
        SendNoReplyBean sendNoReplyBean = (SendNoReplyBean) object;
        this.sendCallback = sendNoReplyBean.getSendCallback();
        this.receiver = sendNoReplyBean.getReceiver();

        curIndex = 0;
        packets = packetCreator.slipt(sendNoReplyBean.getData());

        // Only the first packet is written here. The rest follow one by one from
        // onCharacteristicWrite.
        bleConnHelper.send(packets.get(curIndex), sendCallback);
    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] sendMessage = characteristic.getValue();
        Log.e("read", "onCharacteristicRead   " + Utils.bytesToHexString(sendMessage));

    }

    //执行发送函数时候， 将调用此函数
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Advances on every write completion regardless of status. For 3 packets: run writes 0,
        // the first two completions write 1 and 2, and the third schedules the timeout.
        curIndex++;

        if (curIndex < packets.size()) {
            bleConnHelper.send(packets.get(curIndex), sendCallback);
        } else {
            // Cancels any earlier timeout before replacing it, so only one timeout is pending.
            if (T6 != null) {
                T6.cancel();
            }

            T6 = new T6TimerTask();
            timer.schedule(T6, t6time);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // Replies go to this state's parser instead of the base class's old-format parser.
        packetParsor.recv(data);
    }

    public void showCharact(BluetoothGattCharacteristic charact) {
        // Logs whether the characteristic supports notify or indicate, checking notify first.
        // Nothing is logged when it supports neither.
        if ((charact.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            Log.e("show", "NOTIFY");
        } else if ((charact.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            Log.e("show", "INDCATE");
        }

    }

    /**
     * On timeout, returns to ready and reports -2 when a send callback exists.
     */
    private class T6TimerTask extends TimerTask {
        @Override
        public void run() {
            Log.w("send", "接收数据超时");
            switchToReady();
            if (sendCallback != null) {
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "接收数据超时");
            }

            // Clears the field so a later reply or write completion does not cancel a task that
            // has already run.
            if (T6 != null) {
                T6.cancel();
                T6 = null;
            }
        }
    }
}
