/*
 * Converts numbers to and from byte runs in either byte order, converts bytes to and from hex
 * text, and joins byte arrays when building frames.
 */
package com.altator.development.artcblesdk.helper;

/**
 * Byte and hex conversions for the frames. Multi-byte numbers in the frames go low byte first
 * (the 2-byte lengths after C2, C3, C5 and CF, e.g. 20 is sent as 14 00).
 */
public class ArtcDataHelper {

    /**
     * The low len bytes of value, low byte first; higher bytes are dropped, so 300 in one byte
     * gives 0x2C.
     */
    public static byte[] intToLowBytes(int value, int len) {
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // Shifting by 8*i brings byte i to the bottom. Java masks an int shift to 5 bits, so
            // with len above 4 byte 4 repeats byte 0.
            result[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
        return result;
    }

    /**
     * Reads len unsigned bytes from offset, low byte first, e.g. 14 00 gives 20.
     */
    public static int bytesLowToInt(byte[] src, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // The & 0xFF stops sign extension, so FF adds 255 rather than -1; four bytes whose
            // last one has its top bit set give a negative int.
            value |= (src[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    /**
     * Reads len unsigned bytes from offset, high byte first, e.g. 00 14 gives 20.
     */
    public static int bytesHighToInt(byte[] src, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // Each step moves the bytes read so far up by one byte, so the first byte ends up
            // highest.
            value = (value << 8) | (src[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * Lower-case hex, two digits per byte, e.g. {0xA1, 0x02} gives "a102".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // Values under 16 give a single digit, so 0x02 needs the leading '0'.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() < 2) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Two hex digits per byte, either case, e.g. "0A1b" gives {0x0A, 0x1B}.
     */
    public static byte[] hexStringToBytes(String hexString) {
        // A trailing odd digit is left out; text that is not hex throws NumberFormatException.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * first followed by second, in a new array.
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        // A null array throws at its length read.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
