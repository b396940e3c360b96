/*
 * Drives one command-and-reply exchange as a state of the BLE state machine. run splits the bean's
 * data with the packet creator and writes the first packet. Each successful onCharacteristicWrite
 * advances pktIndex and writes the next packet; after the last one the caller hears onSuccess and
 * a ReplyTimerTask starts the wait. Incoming notifications pass through the packet parser, whose
 * callback routes each frame. timerTask is shared by the GATT callbacks and the timer thread: it
 * is set while a reply is awaited and cleared by the reply, the timeout and reset.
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
 * 发送命令后等待回复
 * <p>
 * The command goes out once in the old packet format, one packet per completed write. After the
 * last write the reply is awaited for the bean's timeOut; it goes to this send's receiver, and a
 * timeout is reported as -2. There is no resend.
 */
public class BleStateHasReplySend extends BleAstractState {

    private List<byte[]> packets;
    private BleSendCallback sendCallback;
    private IReceiver receiver;
    /**
     * Counts the packets written so far; once it equals packets.size(), the last write is done.
     */
    private int pktIndex;
    private int timeOut;
    private IPacketCreator packetCreator = new PacketOldCreatorImpl();
    /**
     * One Timer per state object; its thread serves every reply wait of this object.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;

    public BleStateHasReplySend(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    @Override
    public void run(Object object) {
        SendNoReplyBean sendBean = (SendNoReplyBean) object;
        receiver = sendBean.getReceiver();
        sendCallback = sendBean.getSendCallback();
        timeOut = sendBean.getTimeOut();
        packets = packetCreator.slipt(sendBean.getData());
        pktIndex = 0;
        // Only the first packet is written here; the rest follow one at a time from
        // onCharacteristicWrite.
        bleConnHelper.send(packets.get(pktIndex), sendCallback);
    }

    @Override
    public String stateName() {
        return "有回复收发";
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // For example, with three packets the first success makes pktIndex 1, sends packet 1
            // and reports onProgress(3, 1). The third success makes pktIndex 3, equal to the size,
            // so the wait starts.
            pktIndex++;
            if (pktIndex < packets.size()) {
                bleConnHelper.send(packets.get(pktIndex), sendCallback);
                if (sendCallback != null) {
                    sendCallback.onProgress(packets.size(), pktIndex);
                }
            } else {
                if (sendCallback != null) {
                    sendCallback.onSuccess();
                }
                timerTask = new ReplyTimerTask();
                // Timer.schedule takes its delay in milliseconds, so timeOut is read as
                // milliseconds.
                timer.schedule(timerTask, timeOut);
            }
        } else {
            // A failed write drops the remaining packets and starts no timer; the machine is back
            // in ready before the caller hears of it.
            switchToReady();
            if (sendCallback != null) {
                sendCallback.onFailed(-2, "蓝牙状态异常");
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The parser's callback below decides where each frame goes.
        packetParsor.recv(characteristic.getValue());
    }

    /**
     * Field initialisers run before the constructor body, so the parser exists before any GATT
     * callback even though it is declared after its use.
     */
    private IPacketParsor packetParsor = new PacketOldParsorImpl(new IPacketParsor.IOnParsorCallback() {
        @Override
        public void onParsor(byte[] data) {
            if (data == null) {
                return;
            }
            // c7 frames are only logged: they neither end the wait nor reach a receiver.
            if (data[0] == (byte) 0xc7) {
                Log.i("send", "收到c7帧");
            } else if (timerTask != null) {
                // Only a frame that arrives after the last write, while the reply is awaited,
                // answers this send. Earlier frames go to the global receiver.
                timerTask.cancel();
                timerTask = null;
                // The machine is back in ready before the receiver runs.
                bleStateMachine.switchState(BLE_STATE_TYPE_READY);
                if (receiver != null) {
                    receiver.onRecv(data);
                }
            } else {
                IReceiver gloableReceiver = bleStateMachine.getGloableReceiver();
                if (gloableReceiver != null) {
                    gloableReceiver.onRecv(data);
                }
            }
        }
    });

    @Override
    public void reset() {
        // Cancelling here stops a pending timeout from reporting a failure after the state was
        // left.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private class ReplyTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.w("send", "接收数据超时");
            // Clearing timerTask first makes any later frame go to the global receiver rather than
            // to this send's receiver.
            timerTask = null;
            switchToReady();
            if (sendCallback != null) {
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "接收数据超时");
            }
        }
    }
}
