/*
 * Holds one process-wide registry of state machines, which the Bluetooth broadcast receiver walks
 * to report adapter changes. add ignores null and duplicates, and remove ignores null and absent
 * entries. getMachines returns the backing list itself, so callers see later adds and removes.
 */
package com.dratetia.bleapi.service;

import com.dratetia.bleapi.state.BleStateMachine;

import java.util.ArrayList;
import java.util.List;

public class StateMachineList {

    private static final StateMachineList ourInstance = new StateMachineList();

    public static StateMachineList getInstance() {
        return ourInstance;
    }

    private StateMachineList() {
    }


    private List<BleStateMachine> machines = new ArrayList<>();

    public void add(BleStateMachine machine) {
        if (machine != null && !machines.contains(machine)) {
            machines.add(machine);
        }
    }

    public void remove(BleStateMachine machine) {
        if (machine != null && machines.contains(machine)) {
            machines.remove(machine);
        }
    }

    public List<BleStateMachine> getMachines() {
        return machines;
    }
}
