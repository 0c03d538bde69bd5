/*
 * Converts bytes to and from hexadecimal text, two characters per byte with the high nibble first,
 * in lower or upper case. Decoding accepts either case. It logs and returns an empty array when
 * the input has an odd length or a character that is not a hex digit.
 */
package app.account;

public abstract class HexCodec {

    private static final char[] LOWER_HEX_DIGITS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    private static final char[] UPPER_HEX_DIGITS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    public static char[] toHex(byte[] data, boolean isToUpperCase) {
        return encodeHex(data, isToUpperCase ? UPPER_HEX_DIGITS : LOWER_HEX_DIGITS);
    }

    private static char[] encodeHex(byte[] data, char[] digits) {
        int length = data.length;
        // j advances two places per byte, high nibble then low. Example: byte 0x3C gives '3', 'c'.
        // The masks keep negative bytes in range, so 0xFF gives 'f', 'f'.
        char[] out = new char[length << 1];

        int i = 0;
        for (int j = 0; i < length; i++) {
            int k = j + 1;
            out[j] = digits[(0xF0 & data[i]) >>> 4];
            j = k + 1;
            out[k] = digits[(0xF & data[i])];
        }

        return out;
    }

    public static String toHexString(byte[] data, boolean isToUpperCase) {
        return new String(toHex(data, isToUpperCase));
    }

    public static byte[] fromHex(char[] data) {
        byte[] out = new byte[0];
        int length = data.length;
        if ((length & 1) != 0) {
            Logger.error("HEX", "Odd number of characters.");
        } else {
            out = new byte[length >> 1];
            int j = 0;
            for (int i = 0; i < length; j++) {
                // Character.digit returns -1 for a non-hex character, which discards everything
                // decoded so far.
                int value = Character.digit(data[i], 16);
                if (value == -1) {
                    Logger.error("HEX", "Illegal hexadecimal character at index " + i);
                    out = new byte[0];
                    break;
                }
                value <<= 4;
                i++;

                int low = Character.digit(data[i], 16);
                if (low == -1) {
                    Logger.error("HEX", "Illegal hexadecimal character at index " + i);
                    out = new byte[0];
                    break;
                }
                i++;
                // Example: '3' and 'C' give 3 << 4 | 12 = 0x3C.
                value |= low;
                value &= 0xFF;
                out[j] = (byte) value;
            }
        }
        return out;
    }

    public static byte[] fromHexString(String str) {
        // A null string throws NullPointerException from toCharArray.
        return fromHex(str.toCharArray());
    }
}
