/*
 * Single entry point that forwards scanning to BLEScanHelper and connecting and sending to a
 * BleStateMachine. getInstance creates the instance once and calls init, which builds the machine
 * and registers it with StateMachineList. release unregisters the machine and drops it. Connect,
 * disconnect and send go through the machine's current state object, so their effect depends on
 * that state. After release, the methods that need the machine skip their work and the queries
 * return false until init runs again.
 */
package com.dratetia.bleapi;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dratetia.bleapi.service.StateMachineList;
import com.dratetia.bleapi.state.BleStateMachine;
import com.dratetia.bleapi.state.IBleState;
import com.dratetia.bleapi.utils.BLEScanHelper;

public class BleHandler {
    private static BleHandler instance;
    private BleStateMachine stateMachine = null;

    /**
     * Lazily creates the instance; after release() the same instance comes back with no machine,
     * since init is only called on creation.
     */
    public static BleHandler getInstance(){
        if(instance == null){
            instance = new BleHandler();
            instance.init();
        }
        return  instance;
    }

    /**
     * Does nothing while a machine exists, so repeated calls never register a second one.
     */
    public void init(){
        if(stateMachine == null){
            stateMachine = new BleStateMachine();
            StateMachineList.getInstance().add(stateMachine);
        }

    }

    /**
     * Unregisters the machine before dropping the reference; a later init() builds and registers a
     * new one.
     */
    public void release(){
        if(stateMachine != null){
            StateMachineList.getInstance().remove(stateMachine);
            stateMachine = null;
        }
    }

    /**
     * 开始扫描
     * @param time 扫描时间
     * @param scanCallback 搜索回调
     */
    public void startScan(int time, IScanCallback scanCallback){
        BLEScanHelper.getInstance().start(time, null, scanCallback);
    }

    public void stopScan(){
        BLEScanHelper.getInstance().stop();
    }

    /**
     * 连接蓝牙
     */
    public void connect(BluetoothDevice device, IConnCallback connCallback, IConnListener connListener){
        BLEScanHelper.getInstance().stop(); //连接就要停止扫描
        Log.i("connect", "连接蓝牙:"+device + ", state:"+(stateMachine != null ? stateMachine.getmCurrentState() : null));
        if(stateMachine != null){
            // The listener is set only if the current state accepts the connect call; on false the
            // previous listener stays.
            if(stateMachine.curState().connect(device, connCallback)){
                stateMachine.setConnListener(connListener);
            }
        }
    }

    public void disconnect(){
        Log.i("blehandle", "调用断开连接方法");
        if(stateMachine != null){
            stateMachine.curState().disconnect();
        }
    }

    /**
     * 发送数据，在新线程中执行
     */
    public void send(final byte[] data, final BleSendCallback sendCallback, final IReceiver receiver){
        // Each call runs on its own new thread, so concurrent sends are not ordered here. When
        // released, nothing runs and no callback fires; a send made before release() still runs on
        // the machine it was made on.
        final BleStateMachine machine = stateMachine;
        if(machine != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    machine.curState().send(data, sendCallback, receiver);
                }
            }).start();
        }
    }

    /**
     * mode takes one of the BleConstant send modes and is passed on to the current state
     * unchanged.
     */
    public void send(final byte[] data, final int mode, final BleSendCallback sendCallback, final IReceiver receiver){
        final BleStateMachine machine = stateMachine;
        if(machine != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    machine.curState().send(data, mode, sendCallback, receiver);
                }
            }).start();
        }
    }

    /**
     * reCount and timeOut are handed to the current state unchanged; this class applies no
     * defaults or checks to them.
     */
    public void send(final byte[] data, final int reCount, final int timeOut, final BleSendCallback sendCallback, final IReceiver receiver){
        final BleStateMachine machine = stateMachine;
        if(machine != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    machine.curState().send(data, reCount, timeOut, sendCallback, receiver);
                }
            }).start();
        }
    }

    /**
     * Replaces the machine's disconnect listener without connecting; ignored after release.
     */
    public void setConnListener(IConnListener connListener){
        if(stateMachine != null){
            stateMachine.setConnListener(connListener);
        }
    }

    public void setGloableReceiver(IReceiver receiver){
        if(stateMachine != null){
            stateMachine.setGloableReceiver(receiver);
        }
    }

    public boolean isBluetoothOpen(){
        return stateMachine != null && stateMachine.isBluetoothOpen();
    }

    /**
     * Only DISCONN and CLOSED count as not connected, so any other state the machine reports makes
     * this return true.
     */
    public boolean isConnected(){
        if(stateMachine == null || stateMachine.getmCurrentState() == IBleState.BLE_STATE_TYPE_DISCONN || stateMachine.getmCurrentState() == IBleState.BLE_STATE_TYPE_CLOSED){
            return false;
        }
        return true;
    }

}
