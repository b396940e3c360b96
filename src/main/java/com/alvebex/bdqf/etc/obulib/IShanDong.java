/*
 * Declares the operations of an OBU device session: connecting by Bluetooth id, filling string
 * maps with device information, exchanging APDUs on an IC or ESAM channel, driving lights and
 * reading the activation state. Methods return int codes, and getErrorMessage turns those codes
 * into text. The nested interfaces deliver light-off and power-off notifications.
 */
package com.alvebex.bdqf.etc.obulib;

import java.util.Map;

public interface IShanDong {
    /**
     * Values for the channel_type argument of SendApdu.
     */
    public static final int CHANNEL_TYPE_IC = 0;
    public static final int CHANNEL_TYPE_ESAM = 1;
    
    // OBU LED type
    public static final int LED_TYPE_FRONT = 0;
    public static final int LED_TYPE_BACK = 1;
    
    /**
     * String constants usable as keys in the Map<String, String> arguments below.
     */
    public static final String OBU_BATLEV = "batlev";
    public static final String OBU_OBUID = "obuid";
    public static final String OBU_OBUSN = "obusn";
    public static final String OBU_OBUNUMB = "obunumb";
    public static final String OBU_OBUACTSTATE = "obuactstate";
    public static final String DEV_ID = "devid";
    public static final String BLE_ID = "bleid";
    public static final String BLE_MAC = "mac";
    public static final String BLE_NAME = "blename";
    public static final String AAR_VER = "aar";
    public static final String OBU_VER = "ver";
    
    int ContBle(String bleid, Map<String, String> param);
    int GetObuInfo(Map<String, String> info);
    int IntAuthObu(String data, int length, String data_AuthObu);
    int FindBle(Map<String, String> info);
    int ContDev(Map<String, String> info);
    
    
    /**
     * The two StringBuilder arguments let an implementation hand text back to the caller alongside
     * the int result.
     */
    int SendApdu(int channel_type, String cmd, StringBuilder data, StringBuilder sw);
    
    String getErrorMessage(int err);
    
    int CloseDev();

    int LightAct(int type,int count);
    
    public int GetActState();
    
    int UpNewPipe(int newPipe);
    
    public interface OnLightListener {
        public void onLightOff(int status);
    }
    
    public interface OnPowerListener {
        public void onPowerOff(int nBatLevel);
    }
}
