/*
 * Computes a bitwise CRC-8 over hex text, two characters at a time.
 */
package com.util;

/**
 * CRC-8 of frames given as hex text.
 */
public class HexUtil {

    /**
     * CRC-8 of the bytes of hex, with poly as the generator polynomial (x^8 implied), register
     * starting at 0, most significant bit first, no final XOR. The frames use poly 0xFF until an
     * external authentication random sets OBUManager.poly to the XOR of its bytes.
     */
    public static int CalCrc8(int poly, String hex) {
        int crc = 0;
        // An odd trailing character is ignored, and empty text gives 0. For example, with poly
        // 0x07 and hex "01", crc is 0x80 after seven shifts and the eighth gives 0x07.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ poly) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return crc;
    }
}
