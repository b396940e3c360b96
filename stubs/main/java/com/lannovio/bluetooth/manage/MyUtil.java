// Small replacement for the Lannovio OBU SDK class com.lannovio.bluetooth.manage.MyUtil, which is
// not to be had. Only the members the app calls.
package com.lannovio.bluetooth.manage;

import android.util.Log;

import java.nio.charset.Charset;

public class MyUtil {
    private static final String TAG = "Lannovio";

    /**
     * Switched by BleApi.openLog.
     */
    static boolean logOpen = true;

    public static void writeLog(String msg) {
        if (logOpen) {
            Log.i(TAG, msg);
        }
    }

    /**
     * "0A1b" gives {0x0A, 0x1B}; an odd trailing digit is dropped.
     */
    public static byte[] hexToBin(String hex) {
        byte[] bin = new byte[hex.length() / 2];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bin;
    }

    /**
     * Card text is GBK, padded with 00 or FF bytes; the padding is left out.
     */
    public static String byteToString(byte[] data, int offset, int len) {
        int end = offset + len;
        while (end > offset && (data[end - 1] == 0x00 || data[end - 1] == (byte) 0xFF)) {
            end--;
        }
        return new String(data, offset, end - offset, Charset.forName("GBK"));
    }
}
