/*
 * Stands for system Bluetooth being off; it keeps every base behaviour, so connect and send fail
 * and report this state's name.
 */
package com.dratetia.bleapi.state;

import com.dratetia.bleapi.utils.BLEConnHelper;

public class BleStateClosed extends BleAstractState {
    public BleStateClosed(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    @Override
    public String stateName() {
        return "系统蓝牙未打开";
    }
}
