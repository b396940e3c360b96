/*
 * Turns hex text into byte frames and frames back into upper-case hex text, two characters per
 * byte.
 */
package aldaria.etc.obu.service;

/**
 * Hex text and byte frames, both ways.
 */
public class MyParse {

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits per byte, either case, e.g. "0a1B" gives {0x0A, 0x1B}. A trailing odd digit
     * is left out.
     */
    public static byte[] Parse(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Text that is not hex makes parseInt throw NumberFormatException, and a null string
            // throws before the loop.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * Upper-case hex, two digits per byte. A null or empty frame gives the "" literal itself,
     * which writeRXCharacteristic tests with ==.
     */
    public static String Frame2String(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return "";
        }
        char[] text = new char[frame.length * 2];
        for (int i = 0; i < frame.length; i++) {
            // The >> sign-extends a negative byte, and & 0x0F keeps only the high nibble, e.g.
            // 0xA5 gives 'A' and then '5'.
            text[i * 2] = HEX_DIGITS[(frame[i] >> 4) & 0x0F];
            text[i * 2 + 1] = HEX_DIGITS[frame[i] & 0x0F];
        }
        return new String(text);
    }
}
