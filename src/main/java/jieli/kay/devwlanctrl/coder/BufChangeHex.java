package jieli.kay.devwlanctrl.coder;

/**
 * Byte arrays as hex text for logs and for the ultrasonic encoder: each byte becomes two hex digits
 * and a space, e.g. {0x4a, 0x0c} gives "4a 0c ".
 */
public class BufChangeHex {

    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

    /** Three chars per byte: two digits, lowercase when toLowerCase is true, then a space. */
    public static char[] encodeHex(byte[] data, boolean toLowerCase) {
        char[] digits = toLowerCase ? DIGITS_LOWER : DIGITS_UPPER;
        // Exactly three chars per byte, with the last space kept: an empty array gives an empty
        // result.
        char[] out = new char[data.length * 3];
        for (int i = 0, j = 0; i < data.length; i++) {
            // The & 0x0f drops the sign bits the shift carries in from a negative byte, so 0xa5
            // gives "a" and "5" rather than a negative index.
            out[j++] = digits[(data[i] >> 4) & 0x0f];
            out[j++] = digits[data[i] & 0x0f];
            out[j++] = ' ';
        }
        return out;
    }

    /** Lowercase form of encodeHex; "null" for no data, since callers log buffers that may be unset. */
    public static String encodeHexStr(byte[] data) {
        return data == null ? "null" : new String(encodeHex(data, true));
    }
}
