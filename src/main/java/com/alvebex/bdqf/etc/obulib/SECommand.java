/*
 * Helpers that edit APDU hex strings, counting two hex characters per byte.
 */
package com.alvebex.bdqf.etc.obulib;

public class SECommand {
    public static final String TAG = SECommand.class.getSimpleName();
    
    
    /**
     * Appends 80 and then 00 bytes up to the next block boundary; aligned input is returned
     * unchanged. Example: "0102030405" with block 8 gives "0102030405800000".
     */
    public static String padding(String apdu_str, int size_block) { 
        int last_block_length = apdu_str.length()/2;        
        last_block_length = last_block_length % size_block;
        if (last_block_length != 0) {
            StringBuilder sb = new StringBuilder(apdu_str);
            sb.append("80");
            last_block_length += 1;
            while (last_block_length < size_block) {
                sb.append("00");
                last_block_length += 1;
            }
            apdu_str = sb.toString();
        }
        return apdu_str;
    }
    
    public static String trimCommand(String apdu_str) {
        // The fifth byte is read as the data length, and at most 5 + that many bytes are kept. For
        // "00A40000023F009000" the length is 2, so 14 characters remain.
        if (apdu_str.length() < 2 * 5) {
            apdu_str = "";
        } else {          
            int data_length = HexConvert.hex2Int(apdu_str.substring(8, 10));
            data_length = data_length + 5;

            if (apdu_str.length() > data_length * 2) {
                apdu_str = apdu_str.substring(0, data_length * 2);
            }
        }
        return apdu_str;
    }
    
    public static String trimResponse(String apdu_str) {
        return "";
    }
}
