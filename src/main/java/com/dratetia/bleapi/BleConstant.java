/*
 * Integer codes 0 to 3 naming the send mode for BleHandler's mode overload: indication,
 * notification and two pass-through variants.
 */
package com.dratetia.bleapi;

public class BleConstant {
    /**
     * 指示,单次发送，需要反馈回复
     */
    public static final int BLE_MODE_INDICATION = 0;
    /**
     * 通知，单次发送，不需要反馈回复
     */
    public static final int BLE_MODE_NOTIFYCATION = 1;
    /**
     * 透传，使用指示接口，需要回复(和指示传输数据帧差不多，需要进行数据反馈)
     */
    public static final int BLE_MODE_OLD_HAS_REPLAY = 2;
    /**
     * 透传，只发一次，且不回复数据
     */
    public static final int BLE_MODE_OLD_NO_REPLAY = 3;
}
