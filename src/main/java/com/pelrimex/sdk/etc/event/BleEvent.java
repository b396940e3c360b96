/*
 * Carries one integer status value as an event object.
 */
package com.pelrimex.sdk.etc.event;

public class BleEvent {

    public int status;

    public BleEvent(int status) {
        this.status = status;
    }
}
