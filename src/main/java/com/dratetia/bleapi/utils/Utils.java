/*
 * Converts between byte arrays and hex text, and computes a frame's check byte by handing the
 * bytes to BccUtil.
 */
package com.dratetia.bleapi.utils;

/**
 * Hex text and check byte helpers for the frames.
 */
public class Utils {

    /**
     * Lower-case hex, two digits per byte, e.g. {0xC6, 0x01} gives "c601". null gives null.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(src.length * 2);
        for (byte b : src) {
            String hex = Integer.toHexString(b & 0xFF);
            // Integer.toHexString gives a single digit below 16, hence the added '0'.
            if (hex.length() < 2) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Two hex digits per byte, either case, e.g. "518001d606" gives {0x51, 0x80, 0x01, 0xD6, 0x06}.
     */
    public static byte[] hexStringTobytes(String hexString) {
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // A trailing odd digit is left out; text that is not hex throws NumberFormatException,
            // and null throws.
            result[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * XOR of all the bytes, as BccUtil.getBcc.
     */
    public static byte getBcc(byte[] src) {
        return BccUtil.getBcc(src);
    }
}
