/*
 * Sends a request in notification mode and then waits for the peer's reply data. run() splits the
 * data with the creator and writes the first packet; each successful write completion sends the
 * next, and the final packet goes out through sendLastFrame. After that, T5 rewrites the final
 * packet every 200 ms until an F3 or reply data arrives or its tries run out. Control frames from
 * the parser steer the session: F1 gives the index to continue from, F2 a packet to resend, and F3
 * opens the receive phase guarded by the 10 s T6. notifyState, pktIndex, T5 and T6 are shared by
 * GATT callbacks and the timer thread.
 */
package com.dratetia.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.ErrorCodeConstant;
import com.dratetia.bleapi.IReceiver;
import com.dratetia.bleapi.bean.SendNoReplyBean;
import com.dratetia.bleapi.packet.PacketNotificationCreatorImpl;
import com.dratetia.bleapi.packet.PacketNotificationParsorImpl;
import com.dratetia.bleapi.utils.BLEConnHelper;
import com.dratetia.bleapi.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleStateNotificationSend extends BleAstractState {
    /**
     * The same creator splits outgoing data here and is also handed to the parser below.
     */
    private PacketNotificationCreatorImpl creator = new PacketNotificationCreatorImpl(15);
    private List<byte[]> packets = null;
    private BleSendCallback sendCallback ;
    private IReceiver receiver;

    /**
     * Index of the packet written most recently; write completions, F1, F2 and T5 all read or move
     * it.
     */
    private int pktIndex = 0;

    /**
     * Sub-state inside this mode; it holds NONE only until the first run().
     */
    private int notifyState = NotifyCationStateConstant.NOTIFYCATION_STATE_NONE;
    private int T1 = 0;
    private Timer timer = new Timer();
    private TimerTask T4 = null;
    private int t4time = 200;
    private int t4count = 3;

    private TimerTask T5 = null;
    /**
     * T5 period in ms; t5count is the number of T5 expiries allowed per request.
     */
    private int t5time = 200;
    private int t5count = 3;

    /**
     * Pause in ms before every write made through sendWithoutResponse; it blocks whichever thread
     * calls it, GATT callback or timer.
     */
    private int delay = 20;

    private TimerTask T6 = null;
    /**
     * T6 allows 10 s from the first F3 for the reply data.
     */
    private int t6time = 10 * 1000;

    private PacketNotificationParsorImpl.INotifycationCallback notifycationCallback = new PacketNotificationParsorImpl.INotifycationCallback() {
        @Override
        public void dataRecv(byte[] data) {
            // Outside the receive phase the data is unsolicited: it goes to the global receiver if
            // one is set, and the current request is unaffected.
            if (notifyState != NotifyCationStateConstant.NOTIFYCATION_STATE_RECEIVE) {
                if (bleStateMachine.getGloableReceiver() != null) {
                    bleStateMachine.getGloableReceiver().onRecv(data);
                }
            } else {
                Log.i("data", "收到数据：" + Utils.bytesToHexString(data));
                bleStateMachine.switchState(BLE_STATE_TYPE_READY); // 数据接收完毕，切换到空闲状态，接受下一个发送数据请求
                // Cancelling the timers keeps a pending T5 or T6 from later reporting a failure
                // for a request that has already finished.
                if (T4 != null) {
                    T4.cancel();
                    T4 = null;
                }

                if (T5 != null) {
                    T5.cancel();
                    T5 = null;
                }

                if (T6 != null) {
                    T6.cancel();
                    T6 = null;
                }

                receiver.onRecv(data);
            }
        }

        // synchronized on this callback object, so control frames are handled one at a time;
        // dataRecv and the timer tasks do not take this lock.
        @Override
        public synchronized void ctrlRecv(byte[] data) {
            // Dispatch is on the first byte only; frames with any other first byte are dropped.
            if (data[0] == (byte)0xf1) {
                parsorF1(data);

            } else if (data[0] == (byte)0xf2) {
                parsorF2(data);

            } else if (data[0] == (byte)0xf3) {
                parsorF3(data);
            }
        }

        private void parsorF1(byte[] data) {
            Log.i("ctrl", "处理F1帧:" + Utils.bytesToHexString(data));
            if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_RECEIVE) {//接收状态不处理F1
                Log.w("ctrl", "接收状态收到F1，不处理  f1 = " + Utils.bytesToHexString(data));
                return ;
            }
            T1 = 0;
            // Bytes 1 and 2 form a big-endian index, and the masking stops sign extension, so
            // 0x01, 0xFF gives 256 + 255 = 511 rather than a negative value.
            int nextIndex = ((data[1] << 8) & 0xff00) | (data[2] & 0xff);
            if (nextIndex == 0) {
                //后续数据接受完毕,不处理
                return ;
            }
            pktIndex = nextIndex; // 移动至后续未发送的数据

            if (T4 != null) {
                T4.cancel();
                T4 = null;
            }

            // An index inside the packet list resumes normal sending from that packet; an index at
            // or beyond the end sends nothing, although pktIndex has already moved.
            if (pktIndex < packets.size()) {
                notifyState = NotifyCationStateConstant.NOTIFYCATION_STATE_SEND_NORMAL_FRAME;
                sendWithoutResponse(packets.get(pktIndex));
            }
        }

        private void parsorF2(byte[] data) {
            Log.i("ctrl", "处理F2帧:" + Utils.bytesToHexString(data));
            // F2 is ignored while a resend is pending or running and during the receive phase.
            if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_RESEND) {//准备重发
                Log.i("send", "准备重发收到F2帧");
                return;
            } else if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_RESENDING) {
                Log.i("send", "正在重发收到F2帧");
                return;
            } else if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_RECEIVE) {
                Log.i("send", "接收数据时收到F2帧");
                return ;
            }
            // F2 carries a 1-based number: bytes 0x00, 0x03 give resendIndex 2, while a number of
            // 0 gives -1 and is rejected by the range check.
            int resendIndex = (((data[1] << 8) & 0xff00) | (data[2] & 0xff)) - 1;
            if (packets == null || resendIndex < 0 || resendIndex >= packets.size()) {
                Log.w("ctrl", "F2帧序号超出范围，不处理  f2 = " + Utils.bytesToHexString(data));
                return ;
            }
            pktIndex = resendIndex;
            // This write bypasses sendWithoutResponse, so there is no delay or retry, and
            // notifyState is left as it is; the next write completion decides what follows from
            // the new pktIndex.
            bleConnHelper.sendWidthNoResponse(packets.get(pktIndex), sendCallback);

        }

        private void parsorF3(byte[] data) {
            Log.i("ctrl", "处理F3帧:" + Utils.bytesToHexString(data));
            // Only the first F3 stops T5 and starts the receive phase and T6; later F3 frames are
            // ignored.
            if (notifyState != NotifyCationStateConstant.NOTIFYCATION_STATE_RECEIVE) {
                notifyState = NotifyCationStateConstant.NOTIFYCATION_STATE_RECEIVE;
                if (T5 != null) {//对端已收到最后一帧
                    T5.cancel();
                }
                if (T6 != null) {
                    T6.cancel();
                }

                T6 = new T6TimerTask();
                timer.schedule(T6, t6time);
            }
        }
    };

    private PacketNotificationParsorImpl parsor = new PacketNotificationParsorImpl(15,
        notifycationCallback,
    bleConnHelper,
    creator,
    sendCallback);

    public BleStateNotificationSend(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    @Override
    public String stateName() {
        return "notify发送";
    }

    @Override
    public void run(Object data) {
        SendNoReplyBean sendNoReplyBean = (SendNoReplyBean) data;
        sendCallback = sendNoReplyBean.getSendCallback();
        receiver = sendNoReplyBean.getReceiver();
        // The first packet is written straight away; everything after it is chained from
        // onCharacteristicWrite.
        packets = creator.slipt(sendNoReplyBean.getData());
        pktIndex = 0;
        // A single packet is also the last one.
        notifyState = packets.size() > 1 ? NotifyCationStateConstant.NOTIFYCATION_STATE_SEND_NORMAL_FRAME
                : NotifyCationStateConstant.NOTIFYCATION_STATE_SEND_LAST_FRAME;
        T1 = 0;
        t5count = 3;
        bleConnHelper.sendWidthNoResponse(packets.get(pktIndex), sendNoReplyBean.getSendCallback());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (T1 > 60 ) {
                if (sendCallback != null ) {
                    sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "发送超时");
                }
            }
            // The last packet goes out through sendLastFrame. Once its write has completed, T5
            // resends it until F1, F2 or F3 from the peer drives what follows.
            if (pktIndex + 1 < packets.size()) {
                // With 4 packets, completion of 0 sends 1, completion of 1 sends 2, completion of
                // 2 finds that 3 is the last index and calls sendLastFrame, and completion of 3
                // lands in the outer else and starts T5. With 2 packets, the first completion
                // already calls sendLastFrame.
                if (pktIndex + 1 != packets.size() - 1) {
                    if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_SEND_NORMAL_FRAME) {
                        pktIndex ++;
                        T1++;
                        sendWithoutResponse(packets.get(pktIndex));
                    } else if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_RESEND) {
                        Log.i("send", "重发第" + pktIndex + "帧");
                        sendWithoutResponse(packets.get(pktIndex));
                        notifyState = NotifyCationStateConstant.NOTIFYCATION_STATE_RESENDING;
                    } else if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_RESENDING) {
                        Log.i("send", "重发第" + pktIndex + "帧, 等待F1帧回复");
                    }

                    // Progress reports pktIndex after each completion in this branch, including
                    // resends, so the same index can be reported twice.
                    if (sendCallback != null) {
                        sendCallback.onProgress(packets.size(), pktIndex);
                    }
                } else {
                    sendLastFrame();
                }
            } else {
                // A rewrite made by T5TimerTask also completes here, so T5 is counted again from
                // each completion of the last packet.
                if (notifyState == NotifyCationStateConstant.NOTIFYCATION_STATE_SEND_LAST_FRAME) {
                    Log.i("send", "发送最后一帧成功");
                    if (T5 != null) {
                        T5.cancel();
                    }

                    T5 = new T5TimerTask();
                    timer.schedule(T5, t5time);
                }
            }
        } else {
            // A failed write stops T5, returns to READY and only then reports a system error.
            if (T5 != null) {
                T5.cancel();
            }
            switchToReady();
            if (sendCallback != null) {
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_SYSTEM_ERROR, "蓝牙状态异常");
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        parsor.recv(data);
    }

    /**
     * Precondition: pktIndex + 1 is the last index. The state is set to LAST_FRAME before the
     * write so that its completion schedules T5; the log line comes before the timer itself.
     */
    private void sendLastFrame() {
        Log.i("send", "启动T5定时器");
        notifyState = NotifyCationStateConstant.NOTIFYCATION_STATE_SEND_LAST_FRAME;
        pktIndex ++;
        sendWithoutResponse(packets.get(pktIndex));
    }




    /**
     * If the write returns false, it retries up to 3 times, 10 ms apart. The retries send
     * packets.get(pktIndex), so callers must pass that packet. When all of them fail, the session
     * ends: the machine goes idle and the failure is reported.
     */
    private void sendWithoutResponse(byte[] data) {

        // The sleep runs before every write, so each packet sent this way costs at least 20 ms on
        // the calling thread.
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (! bleConnHelper.sendWidthNoResponse(data, sendCallback)) {
            Log.e("error", "发送失败：写特征值返回false");
            int reCount = 3;
            while (reCount-- > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bleConnHelper.sendWidthNoResponse(packets.get(pktIndex), sendCallback)) {
                    Log.i("resend", "重新写入特征值成功");
                    return ;
                } else {
                    Log.i("resend", "重新写入特征值失败");
                }
            }
            switchToReady();
            if (sendCallback != null) {
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_SYSTEM_ERROR, "发送失败：写特征值返回false");
            }
        }
    }

    /**
     * Ends the request with a timeout when no reply data arrives within t6time after F3; otherwise
     * dataRecv cancels it.
     */
    private class T6TimerTask extends TimerTask {

        @Override
        public void run() {
            Log.w("send", "接收数据超时");
            switchToReady();
            if (sendCallback != null) {
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "接收数据超时");
            }

            if (T6 != null) {
                T6.cancel();
                T6 = null;
            }
        }
    }



    private class T5TimerTask extends TimerTask {
        @Override
        public void run() {
            // With t5count 3, the first and second expiries rewrite the last packet and the third
            // ends the request, so the last packet is written three times in all before the
            // timeout.
            Log.w("send", "T5超时");
            // t5count is reset by run(), so each request gets its own tries.
            t5count --;
            if (t5count <= 0) {
                Log.w("send", "发送最后一帧超时");
                switchToReady();
                if (sendCallback != null) {
                    sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "发送最后一帧超时");
                }

            } else {
                sendWithoutResponse(packets.get(pktIndex));
                // Cancelling the running task only stops its own future runs; a fresh task takes
                // over the T5 reference.
                T5.cancel();
                T5 = new T5TimerTask();
                timer.schedule(T5, t5time);
            }
        }
    }

    private class T4TimerTask extends TimerTask {
        @Override
        public void run() {
            t4count --;

            if (T4 != null) {
                T4.cancel();
                T4 = null;
            }

            if (t4count >= 0) {
                T4 = new T4TimerTask();
                timer.schedule(T4, t4time);
            } else {// 终止会话
                switchToReady();
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "重传数据第" + pktIndex + "帧超时");
            }
        }
    }

    /**
     * Only equality is tested on these values, so RECEIVE being 3 and RESENDING being 4 carries no
     * ordering.
     */
    private class NotifyCationStateConstant {
        static final int NOTIFYCATION_STATE_NONE = -1;//无状态
        static final int NOTIFYCATION_STATE_SEND_NORMAL_FRAME = 0;//准备发送普通帧
        static final int NOTIFYCATION_STATE_SEND_LAST_FRAME = 1;// 准备发送最后一帧
        static final int NOTIFYCATION_STATE_RESEND = 2;//准备重发
        static final int NOTIFYCATION_STATE_RESENDING = 4;//正在重发
        static final int NOTIFYCATION_STATE_RECEIVE = 3;//接收数据
    }
}
