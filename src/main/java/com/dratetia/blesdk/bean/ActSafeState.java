/*
 * Carries the tamper safety state an OBU command returns; it can only be set.
 */
package com.dratetia.blesdk.bean;

/**
 * Tamper safety state: 1 safe, 0 unsafe.
 */
public class ActSafeState extends ObuCmdResponse<Void> {
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
