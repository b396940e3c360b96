/*
 * Carries the tamper switch state from an OBU command alongside the common response fields.
 */
package com.dratetia.blesdk.bean;

/**
 * Tamper switch state: 1 pressed (OBU in place), 0 released.
 */
public class ActState extends ObuCmdResponse<Void> {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
