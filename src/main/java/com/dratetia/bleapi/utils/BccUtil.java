/*
 * Computes an XOR block check character by XORing every byte together; for example, {0x01, 0x02,
 * 0x04} gives 0x07.
 */
package com.dratetia.bleapi.utils;

public class BccUtil {
    public static byte getBcc(byte[] src) {
        byte bcc = 0;
        if (src == null) {
            bcc = 0;
        } else {
            for (byte b : src) {
                bcc ^= b;
            }
        }
        return bcc;
    }

    /**
     * XORs only the first len bytes. A len of 0 or less gives 0, and a len past the end of the
     * array throws.
     */
    public static byte getBcc(byte[] result, int len) {
        byte bcc = 0;
        for (int i = 0; i < len; i++)
            bcc ^= result[i];
        return bcc;
    }

    public static String getBCC(byte[] data)  {
        String BCC = "";
        byte res = 0;
        for (int i = 0; i < data.length; i++) {
            res ^= data[i];
        }
        // The 0xFF mask keeps a byte like 0xFF from sign-extending to ffffffff. Padding then gives
        // two upper-case digits, so 0x07 becomes 07.
        BCC = Integer.toHexString(res & 0xFF);
        if (BCC.length() == 1) {
            BCC = '0' + BCC;
        }
        return BCC.toUpperCase();
    }

}
