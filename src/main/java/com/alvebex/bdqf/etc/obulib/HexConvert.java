/*
 * Converts between hex text and bytes, and between ints and big-endian bytes. hex2Int is built on
 * hex2Bytes, and byte2Hex is built on bytes2Hex. Hex output is uppercase with no separators.
 */
package com.alvebex.bdqf.etc.obulib;

public class HexConvert {
    public static final String TAG = HexConvert.class.getSimpleName();
    
    public static byte[] hex2Bytes(String hex_str) {
        byte[] buffer = new byte[0];
        // Only spaces and tabs are removed; any other non-hex character decodes as nibble 0.
        String hex_str2 = hex_str.replace(" ", "").replace("\t", "");
        if (hex_str2.length()<2) {
            return buffer;
        }
        
        // With an odd number of digits the last one is dropped, because it is held in half but
        // never stored. Example: "1A2" gives {0x1A}.
        buffer = new byte[hex_str2.length()/2];
        byte half = 0;
        for (int count = 0; count < hex_str2.length(); count++) {
            byte hex = 0;
            switch (hex_str2.charAt(count)) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    hex = (byte)(hex_str2.charAt(count) - '0');
                    break;
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                    hex = (byte)(hex_str2.charAt(count) - 65 + 10);
                    break;
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                    hex = (byte)(hex_str2.charAt(count) - 97 + 10);
                    break;
                default:
                    hex = 0;
                    break;
            }
            // Even positions supply the high nibble and odd positions complete the byte, so "1a
            // 2F" gives {0x1A, 0x2F}.
            if (count % 2 == 0) {
                half = hex;
            } else {
                buffer[count/2] = (byte)((half<<4) | hex);
            }
        }
        return buffer;
    }
    
    
    public static String bytes2Hex(byte[] buffer) {
        return bytes2Hex(buffer, 0, buffer.length);
    }
    
    public static String bytes2Hex(byte[] buffer, int offset, int length) {
        StringBuffer sb = new StringBuffer();
        String hex_str = "0123456789ABCDEF";
        for (int count = 0; count < length; count++) {
            byte low = (byte)(buffer[offset + count] & 0x0F);
            // Masking before the shift keeps high in 0..15 even for negative bytes; the byte 0xAB
            // gives "AB".
            byte high = (byte)((buffer[offset + count] & 0xF0)>>4);
            sb.append(hex_str.charAt(high)).append(hex_str.charAt(low));
        }
        return sb.toString();
    }
    
    public static String byte2Hex(byte b) {
        byte[] bs = new byte[1];
        bs[0] = b;
        return bytes2Hex(bs);
    }
    
    
    /**
     * Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] int2Bytes(int value) {
        byte[] result = new byte[4];
        result[3] = (byte)(value & 0x000000FF);
        result[2] = (byte)((value>>8) & 0x000000FF);
        result[1] = (byte)((value>>16) & 0x000000FF);
        result[0] = (byte)((value>>24) & 0x000000FF);
        return result;
    }
    
    public static int hex2Int(String hex_str) {
        byte[] bs = hex2Bytes(hex_str);
        int value = 0;
        // Only the first four decoded bytes are used, in big-endian order. "0102" gives 258,
        // "FFFFFFFF" gives -1, and empty or one-digit input gives 0.
        for (int i = 0; i < 4 && i < bs.length; ++i ) {
            value = (value<<8) | (bs[i] & 0x000000FF);
        }
        
        return value;
    }
    
}
