/*
 * Carries the light command's echoed type and flash count; both are boxed and stay null until set.
 */
package com.dratetia.blesdk.bean;

/**
 * Result of LightAct, echoing the light type and flash count that were sent.
 */
public class LigthActResult extends ObuCmdResponse<Void> {
    /**
     * Light type 1 of the D4 command, the light facing out of the car.
     */
    public static final int LIGHT_ACT_TYPE_OUTSIDE = 1;

    private Integer type;
    private Integer num;

    public void setType(Integer type) {
        this.type = type;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
