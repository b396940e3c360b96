package com.dratetia.bleapi.state;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.ErrorCodeConstant;
import com.dratetia.bleapi.IConnCallback;
import com.dratetia.bleapi.IReceiver;
import com.dratetia.bleapi.packet.IPacketParsor;
import com.dratetia.bleapi.packet.PacketIndcationParsorImpl;
import com.dratetia.bleapi.packet.PacketNotificationCreatorImpl;
import com.dratetia.bleapi.packet.PacketNotificationParsorImpl;
import com.dratetia.bleapi.packet.PacketOldParsorImpl;
import com.dratetia.bleapi.utils.BLEConnHelper;
import com.dratetia.bleapi.utils.Utils;

/**
 * 抽象的状态类， 不支持任何动作
 * <p>
 * 不加互斥机制，各个不同的状态需要确保状态不会互相干扰。
 *
 */
public class BleAstractState extends BluetoothGattCallback implements IBleState {
    protected IBleStateMachine bleStateMachine;
    protected BLEConnHelper bleConnHelper;
    /**
     * The numeric arguments are passed to the parser unexplained and are not interpreted here.
     */
    private IPacketParsor indicatParsor = new PacketIndcationParsorImpl(95, 15, new IPacketParsor.IOnParsorCallback() {
        @Override
        public void onParsor(byte[] dataRecv) {
            IReceiver receiver = bleStateMachine.getGloableReceiver();
            if(receiver!=null) {
                receiver.onRecv(dataRecv);
            }
        }
    });

    /**
     * Reassembles notifications that arrive in states without their own handling and hands each
     * packet to the machine's global receiver. A packet is dropped when no receiver is set.
     */
    private IPacketParsor packetOldParsor = new PacketOldParsorImpl(new IPacketParsor.IOnParsorCallback() {
        @Override
        public void onParsor(byte[] data) {
            IReceiver receiver = bleStateMachine.getGloableReceiver();
            if(receiver!=null) {
                receiver.onRecv(data);
            }
        }
    });

    private PacketNotificationCreatorImpl notifyCreator = new PacketNotificationCreatorImpl(15);

    /**
     * Set by disconnect() so that this instance's onConnectionStateChange skips the cleanup and
     * the second onDisconn that follow a disconnect the caller asked for.
     */
    protected boolean mIsClosing = false;

    private PacketNotificationParsorImpl.INotifycationCallback notifycationCallback = new PacketNotificationParsorImpl.INotifycationCallback() {
        @Override
        public void dataRecv(byte[] data) {
            IReceiver receiver = bleStateMachine.getGloableReceiver();
            if(receiver!=null) {
                receiver.onRecv(data);
            }

        }

        @Override
        public void ctrlRecv(byte[] data) {
        }
    };

    private IPacketParsor notifyParsor;

    /**
     * 执行状态过程
     */
    @Override
    public void run(Object object) {
        Log.i("base","执行状态过程");
    }


    /**
     * 对当前参数重置
     */
    @Override
    public void reset() {

    }

    /**
     * The notification parser is built here rather than at its field because it needs
     * bleConnHelper, which is only known once the constructor runs.
     */
    public BleAstractState(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        this.bleStateMachine = bleStateMachine;
        this.bleConnHelper = bleConnHelper;
        notifyParsor = new PacketNotificationParsorImpl(15, notifycationCallback, bleConnHelper, notifyCreator, null);
    }

    /**
     * 连接
     */
    @Override
    public boolean connect(BluetoothDevice device, IConnCallback connCallback) {
        // Base behaviour refuses to connect. The state name goes into the message so the caller
        // can see which state rejected the request.
        if (connCallback != null) {
            connCallback.onFailed("连接失败--状态不可用：" + this.stateName());
        }
        return false;
    }


    /**
     * 发送数据，不重发
     * 发送数据，单次，无确认应答，不重发
     *
     * @param receiver 指定的接收者
     */
    @Override
    public boolean send(byte[] data, BleSendCallback sendCallback, IReceiver receiver) {
        // Every send variant in the base class fails with the error-state code and returns false.
        // States that can send override them.
        if (sendCallback != null) {
            sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_ERRSTATE, "发送数据失败--状态不可用：" + this.stateName());
        }
        return false;
    }


    /**
     * 发送数据， 重发
     * 发送数据，带确认应答
     *
     * @param receiver 指定的接收者
     */
    @Override
    public boolean send(byte[] data, int reCount, int timeOut, BleSendCallback sendCallback, IReceiver receiver) {
        if (sendCallback != null) {
            sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_ERRSTATE, "发送数据失败--状态不可用：" + this.stateName());
        }
        return false;
    }


    /**
     * 发送数据，带确认应答， 无重发
     * 发送数据，indication
     *
     * @param receiver 指定的接收者
     */
    @Override
    public boolean send(byte[] data, int mode, BleSendCallback sendCallback, IReceiver receiver) {
        // Logs the mode and the machine's current state number before rejecting the send.
        int state = this.bleStateMachine.getmCurrentState();
                Log.i("发送数据", String.format("mode: %d, state: %d, data: %s", mode, state, Utils.bytesToHexString(data)));
        if (sendCallback != null) {
            sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_ERRSTATE, "发送数据失败--状态不可用：" + this.stateName());
        }
        return false;
    }


    /**
     * 断开连接
     */
    @Override
    public boolean disconnect() {
        // Acts only while a link may exist, meaning any state other than closed or disconnected.
        // From those two states it returns false and does nothing.
        int stateSrc = this.bleStateMachine.getmCurrentState();
        boolean isSuccess = false;
        if(stateSrc != BLE_STATE_TYPE_CLOSED
                &&stateSrc != BLE_STATE_TYPE_DISCONN) {
            // The flag is raised before close() so that a disconnected callback reaching this
            // state is ignored.
            mIsClosing = true;
            bleConnHelper.getmBluetoothGatt().close();

            // Resets whichever state is current, which is normally this one, before the machine
            // leaves it.
            this.bleStateMachine.curState().reset();
            this.bleStateMachine.switchState(BLE_STATE_TYPE_DISCONN);

            // The listener is told here directly, because the flag above stops
            // onConnectionStateChange from reporting the same disconnect.
            this.bleStateMachine.getConnListener().onDisconn();
            isSuccess = true;
        }
        return isSuccess;
    }


    @Override
    public String stateName() {
        return "未知状态";
    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("base", "蓝牙状态变更  status:" + status + ", newState:" + newState);

        // Only a drop to disconnected is handled. Other transitions are just logged.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("base", "蓝牙连接断开");
            // A link that drops without disconnect() having been called is treated as lost. The
            // gatt is closed, the state is reset, the machine is set to disconnected and the
            // listener is notified once.
            if(!mIsClosing) {
                gatt.close();
                this.bleStateMachine.curState().reset();
                this.bleStateMachine.setState(BLE_STATE_TYPE_DISCONN);

                this.bleStateMachine.getConnListener().onDisconn();
            }
        }


    }


    /**
     * Write completions are ignored by default. Sending states override this to pace multi-packet
     * writes.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();

        // Raw notification bytes go to the old-format parser, which forwards each complete packet
        // to the global receiver.
        packetOldParsor.recv(data);
    }

    /**
     * Returns to ready only if the machine is still connected, so a late timer or reply cannot
     * bring back a machine that was closed or disconnected in the meantime.
     */
    public void switchToReady() {
        if (bleStateMachine.getmCurrentState() != BLE_STATE_TYPE_CLOSED && this.bleStateMachine.getmCurrentState() != BLE_STATE_TYPE_DISCONN) {
            this.bleStateMachine.switchState(BLE_STATE_TYPE_READY);
        }
    }

}
