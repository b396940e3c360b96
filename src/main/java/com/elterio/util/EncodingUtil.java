/*
 * Converts between hex text, bytes, integers and characters for building and reading frames. Every
 * parse goes through hex2byte2 and every byte-to-text step through BytesToString and its digit
 * table, so both agree on two characters per byte. The XOR helpers and the text decoders build on
 * the same parse.
 */
package com.elterio.util;

import java.nio.charset.Charset;

/**
 * Hex text, bytes and numbers for the frames. Hex made here is upper case, as the frame checks
 * compare it with upper-case text.
 */
public class EncodingUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two digits per byte, e.g. {0xFE, 0x01} gives "FE01". null gives null.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        return BytesToString(src, 0, src.length);
    }

    /**
     * Upper-case hex of len bytes of src from offset.
     */
    public static String BytesToString(byte[] src, int offset, int len) {
        // offset plus len past the end of src throws ArrayIndexOutOfBoundsException.
        char[] text = new char[len * 2];
        for (int i = 0; i < len; i++) {
            byte b = src[offset + i];
            text[i * 2] = HEX_DIGITS[(b >> 4) & 0x0F];
            text[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(text);
    }

    /**
     * The low byte of value as two upper-case hex digits, e.g. 1 gives "01".
     */
    public static String ByteToString(int value) {
        // The cast keeps the low 8 bits, so 300 gives "2C".
        return BytesToString(new byte[]{(byte) value}, 0, 1);
    }

    /**
     * Two hex digits per byte, either case; an odd trailing digit is left out.
     */
    public static byte[] hex2byte2(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Text that is not hex throws NumberFormatException; null throws before the loop.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * The bytes of a received message given as hex text.
     */
    public static byte[] hexStringToByte(String hex) {
        return hex2byte2(hex);
    }

    /**
     * The bytes of a command list given as hex text, e.g. "0102ABCD" gives {0x01, 0x02, 0xAB,
     * 0xCD}.
     */
    public static byte[] StringToBytes(String hex) {
        return hex2byte2(hex);
    }

    /**
     * Writes the bytes of the hex text into out from its start.
     */
    public static void StringToBytes(String hex, byte[] out) {
        byte[] data = hex2byte2(hex);
        // out must be at least as long as the parsed bytes; the bytes after them keep their old
        // values.
        System.arraycopy(data, 0, out, 0, data.length);
    }

    /**
     * The value of hex text, e.g. "4E21" gives 20001.
     */
    public static int hexStringToInt(String hex) {
        // parseInt accepts a leading minus sign, and text above 7FFFFFFF, such as "FFFFFFFF",
        // throws NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    /**
     * value in upper-case hex without padding, e.g. 10 gives "A".
     */
    public static String desToHex(int value) {
        // Negative values come out in two's complement, e.g. -1 gives "FFFFFFFF".
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * value in upper-case hex, left-padded with zeros to len digits, e.g. (8, 2) gives "08" and
     * (1, 8) gives "00000001".
     */
    public static String desToHex(int value, int len) {
        StringBuilder hex = new StringBuilder(desToHex(value));
        // Longer text is never cut, so (300, 2) gives "12C".
        while (hex.length() < len) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }

    /**
     * Left-pads with zeros to num*2 characters, e.g. ("5", 1) gives "05"; longer text and null
     * pass unchanged.
     */
    public static String addzero(String str, int num) {
        if (str != null) {
            // num counts bytes, hence the doubling to a character count.
            while (str.length() < num * 2) {
                str = "0" + str;
            }
        }
        return str;
    }

    /**
     * XOR of all the bytes of hex text, in upper-case hex without padding, e.g. "0102" gives "3".
     */
    public static String yihuo1(String content) {
        // A result under 16 gives a single digit.
        return desToHex(xor(content));
    }

    /**
     * XOR of all the bytes of hex text, in lower-case hex without padding, e.g. "0A01" gives "b".
     */
    public static String yihuo2(String content) {
        return Integer.toHexString(xor(content));
    }

    private static int xor(String content) {
        int value = 0;
        for (byte b : hex2byte2(content)) {
            // Masking each byte keeps the result between 0 and 255.
            value ^= b & 0xFF;
        }
        return value;
    }

    /**
     * Text of ASCII bytes given as hex, e.g. "4A4C3031" gives "JL01".
     */
    public static String asciiToString2(String hex) {
        byte[] data = hex2byte2(hex);
        StringBuilder text = new StringBuilder(data.length);
        for (byte b : data) {
            // Each byte becomes the char with the same code from 0 to 255, without any charset.
            text.append((char) (b & 0xFF));
        }
        return text.toString();
    }

    /**
     * Text of a card file field given as hex, with the padding bytes sub (XX) at its end left
     * out. flag 1 reads the bytes as GBK, which plate numbers, issuers and names use; 0 reads them
     * as ASCII.
     */
    public static String HexToAsciiStringSubXXByFlag(String hex, int sub, int flag) {
        byte[] data = hex2byte2(hex);
        int len = data.length;
        // Only the trailing run of sub bytes is removed, e.g. "4A4C0000" with sub 0 gives "JL";
        // sub bytes earlier in the text stay.
        while (len > 0 && (data[len - 1] & 0xFF) == sub) {
            len--;
        }
        // Any flag other than 1 reads ASCII, and bytes above 7F then decode to the replacement
        // character.
        return new String(data, 0, len, Charset.forName(flag == 1 ? "GBK" : "US-ASCII"));
    }

    /**
     * The Bluetooth address as the device sends it: the six bytes in upper-case hex without
     * colons, e.g. "a1:b2:c3:d4:e5:f6" gives "A1B2C3D4E5F6".
     */
    public static String getDeviceMac(String address) {
        // A null address throws.
        return address.replace(":", "").toUpperCase();
    }
}
