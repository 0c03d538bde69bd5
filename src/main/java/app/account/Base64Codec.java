/*
 * Converts between bytes and Base64 text without line breaks (NO_WRAP). Null input or any failure,
 * such as malformed text, is logged and yields an empty string or empty array, so callers never
 * get null.
 */
package app.account;

import android.util.Base64;

public abstract class Base64Codec {

    public static String encode(byte[] value) {
        if (value != null) {
            try {
                String ret = Base64.encodeToString(value, Base64.NO_WRAP);
                if (ret != null) {
                    return ret;
                }
            } catch (Throwable e) {
                Logger.error("Base64", "An exception occurred while encoding with Base64.");
            }
        }
        return "";
    }

    public static byte[] decode(String value) {
        if (value != null) {
            try {
                byte[] ret = Base64.decode(value, Base64.NO_WRAP);
                if (ret != null) {
                    return ret;
                }
            } catch (Throwable e) {
                Logger.error("Base64", "An exception occurred while decoding with Base64.");
            }
        }
        return new byte[0];
    }
}
