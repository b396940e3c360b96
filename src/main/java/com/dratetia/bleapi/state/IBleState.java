/*
 * Defines one state of a BLE connection state machine. Each implementation handles connect,
 * disconnect and send requests while the machine is in that state, and the int constants name the
 * state types. The send overloads differ only in how much the caller controls: the message type,
 * or the resend count and the reply timeout.
 */
package com.dratetia.bleapi.state;

import android.bluetooth.BluetoothDevice;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.IConnCallback;
import com.dratetia.bleapi.IReceiver;

public interface IBleState {
    //状态机的状态
    /**
     * 关闭状态, 蓝牙为打开,查询状态后进入非连接状态
     */
    int BLE_STATE_TYPE_CLOSED = 0;
    /**
     * 状态机设置并显示处于非连接状态
     * 个数扫描状态
     */
    int BLE_STATE_TYPE_DISCONN = 1;   //非连接状态
    int BLE_STATE_TYPE_READY = 2;    //连接准备就绪状态,可以发送或接收
    int BLE_STATE_TYPE_OLD_NO_REPLY_SEND = 3;      //发送等命令不需要等待回复
    int BLE_STATE_TYPE_OLD_HAS_REPLY_SEND = 4;    //发送命令后,需要等待回复
    int BLE_STATE_TYPE_INDICATION_SEND = 5;    //发送indication指令后的状态
    int BLE_STATE_TYPE_NOTIFICATION_SEND = 6;    //发送notification指令之后的状态
    int BLE_STATE_TYPE_CHECK_VERSION_SEND = 7;         //注册验证版本的命令
    /**
     * Set one above the highest state value, so the state types run from 0 to 7.
     */
    int BLE_STATE_TYPE_LAST = 8;    //设定状态机的最后一个状态

    boolean connect(BluetoothDevice device, IConnCallback callback);

    boolean disconnect();

    boolean send(byte[] data,
                 BleSendCallback BleSendCallback,
                 IReceiver receiver);

    boolean send(byte[] data,
                 int type,
                 BleSendCallback BleSendCallback,
                 IReceiver receiver);


    /**
     * Sends data with up to reCount resends, waiting timeOut seconds for the reply.
     */
    boolean send(byte[] data,
                 int reCount,
                 int timeOut,
                 BleSendCallback BleSendCallback,
                 IReceiver receiver);

    void run(Object object);

    String stateName();

    void reset();
}
