/*
 * Wraps the ObuInfo read from the OBU in the common response; it is null until set.
 */
package com.dratetia.blesdk.bean;

/**
 * Result of GetObuInfo.
 */
public class ObuInfoResult extends ObuCmdResponse<Void> {
    private ObuInfo obuInfo;

    public ObuInfo getObuInfo() {
        return obuInfo;
    }

    public void setObuInfo(ObuInfo obuInfo) {
        this.obuInfo = obuInfo;
    }
}
