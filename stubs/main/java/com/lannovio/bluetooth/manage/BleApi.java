// Small replacement for the Lannovio OBU SDK class com.lannovio.bluetooth.manage.BleApi, which is
// not to be had. Only the members the app calls. It talks to the stand-in OBU ServiceControl
// connected (com.pelrimex.stub.device.StandInObus) in-process; without one every device call fails
// and leaves "device not connected" in gRetStatus.
package com.lannovio.bluetooth.manage;

import com.pelrimex.stub.device.StandInObus;

import etc.obu.data.ReturnStatus;

public class BleApi {
    private static final String VER_ID = "1.0";
    private static final String OBU_VERSION = "GV-1.02";
    private static final byte BATTERY = 90;
    private static final int STATUS_FAIL = 0x00010000;
    private static final int STATUS_NOT_CONNECTED = 0x00010002;
    private static final int STATUS_PARAMETER = 0x00010004;

    private static volatile StandInObus.Obu sLinkedObu;

    /**
     * Result of the last call.
     */
    public static ReturnStatus gRetStatus = new ReturnStatus();
    /**
     * Area the device is configured for (0 general, 1 Guizhou, 2 Guangdong, 4 Jiangxi, 3 other).
     */
    public static byte mAreaFlag = 0;

    public static void openLog(byte flag) {
        MyUtil.logOpen = flag != 0;
    }

    /**
     * Version of this SDK.
     */
    public static String readVerId() {
        return VER_ID;
    }

    /**
     * value[0] response timeout in ms, value[1] retry count; the in-process OBU needs neither.
     */
    public static void setParameter(int[] value) {
    }

    /**
     * Shakes hands with the OBU and returns its version, or null.
     */
    public static String ObuConnect() {
        return readVersion();
    }

    public static String readVersion() {
        return linked() == null ? null : OBU_VERSION;
    }

    /**
     * The OBU number (16 digits) the issuer knows it by.
     */
    public static String readObuId() {
        StandInObus.Obu obu = linked();
        return obu == null ? null : obu.obuId;
    }

    /**
     * The OBU's own serial.
     */
    public static String readSn() {
        StandInObus.Obu obu = linked();
        return obu == null ? null : obu.serial;
    }

    /**
     * Battery level, 0 when unknown.
     */
    public static byte getElectricity() {
        return linked() == null ? 0 : BATTERY;
    }

    /**
     * The anti-removal flag, 0 or 1, or -1 when unknown.
     */
    public static int getNewActState() {
        StandInObus.Obu obu = linked();
        return obu == null ? -1 : obu.getActState();
    }

    /**
     * Internal authentication of the OBU with a random of dataLen bytes and its MAC; 0 on success.
     */
    public static int intAuthDev(int dataLen, String data, String mac) {
        StandInObus.Obu obu = linked();
        if (obu == null) {
            return gRetStatus.getStatus();
        }
        if (data == null || mac == null || data.length() != dataLen * 2) {
            gRetStatus.setStatus(STATUS_PARAMETER, 0);
        } else if (!obu.esam.internalAuth(data, mac)) {
            gRetStatus.setStatus(STATUS_FAIL, 0x6988);
        }
        return gRetStatus.getStatus();
    }

    /**
     * External authentication, key writing and the card reset are not offered by this OBU.
     */
    public static int extAuthDev(String data, int dataLen, String mac, int res) {
        return unsupported();
    }

    public static int writeKey(String serial, int mask) {
        return unsupported();
    }

    public static boolean IccReset() {
        unsupported();
        return false;
    }

    /**
     * Set by ServiceControl when it connects (null when it disconnects).
     */
    public static void setLinkedObu(StandInObus.Obu obu) {
        sLinkedObu = obu;
    }

    /**
     * The connected OBU with gRetStatus cleared, or null with "device not connected".
     */
    public static StandInObus.Obu linked() {
        StandInObus.Obu obu = sLinkedObu;
        gRetStatus.setStatus(obu == null ? STATUS_NOT_CONNECTED : 0, 0);
        return obu;
    }

    private static int unsupported() {
        if (linked() != null) {
            gRetStatus.setStatus(STATUS_FAIL, 0);
        }
        return gRetStatus.getStatus();
    }
}
