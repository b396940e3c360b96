/*
 * Contract for the machine that owns the current IBleState. It switches between the state type
 * constants, optionally passing an object with the switch, and holds a shared connection listener
 * and a shared receiver.
 */
package com.dratetia.bleapi.state;

import com.dratetia.bleapi.IConnListener;
import com.dratetia.bleapi.IReceiver;

public interface IBleStateMachine {

    public boolean isBluetoothOpen();

    public int getmCurrentState();

    public void setState(int mCurrentState);

    public void switchState(int stateType);

    public void switchState(int stateType, Object object);

    public IBleState curState();

    public void setConnListener(IConnListener connListener);

    public IConnListener getConnListener();

    public IReceiver getGloableReceiver();

    public void setGloableReceiver(IReceiver gloableReceiver);

}
