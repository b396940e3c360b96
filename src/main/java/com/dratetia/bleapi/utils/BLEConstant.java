/*
 * Integer codes for characteristic types, as returned by BLEConnHelper.getCharacterType.
 */
package com.dratetia.bleapi.utils;

public class BLEConstant {


    public static final int BLE_CHARACTERISTIC_TYPE_NOTIFY = 1;

    public static final int BLE_CHARACTERISTIC_TYPE_INDICAT = 2;

    public static final int BLE_CHARACTERISTIC_TYPE_WECHAT = 3;


}
