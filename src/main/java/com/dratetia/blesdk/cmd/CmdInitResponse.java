/*
 * Holds battery level, ICC status, vendor number and firmware version for reading through getters,
 * and reports type B0 through GetType.
 */
package com.dratetia.blesdk.cmd;

public class CmdInitResponse implements ICmdResponse {

    private float batteryLevel;

    private int iccStatus;          //ICC状态

    private String vendorNo;       //厂商号

    private String FirmwareVersion;  //版本号

    /**
     * Returns a new instance without reading data, so the getters yield Java defaults: 0, 0, null
     * and null.
     */
    public static CmdInitResponse fromBytes(byte[] data)
    {
        CmdInitResponse response = new CmdInitResponse();

        return response;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public int getIccStatus() {
        return iccStatus;
    }

    public String getVendorNo() {
        return vendorNo;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    @Override
    public byte GetType() {
        return (byte)0xb0;
    }
}
