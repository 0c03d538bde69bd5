/*
 * Holds a process-wide cached key string and converts between bytes and uppercase hex text.
 * getFullKey appends the cached key to a fixed prefix, and getCachedKey creates the cached key on
 * first use, so the full key changes with each process start unless setCachedKey installs one. For
 * valid input, toHexString and hexToBytes are inverses: bytes {0x0A, 0xFF} give "0AFF" and back.
 */
package app.account;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Locale;

public abstract class KeyHexCodec {

    /**
     * Empty means not yet set; the next call to getCachedKey fills it.
     */
    private static String cachedKey = "";

    private static String getKeyPart() {
        return "99E790F6FBA9FDA8";
    }

    private static String getKeyTail() {
        return "98E790B6CBA8FAC8";
    }

    public static String getKeyHead() {
        return getKeyPart() + "AB09070647056445";
    }

    public static String getFullKey() {
        return getKeyTail() + getCachedKey();
    }

    /**
     * 获取缓存的密钥。如果未设置，则自动生成一个新的随机密钥。
     */
    public static String getCachedKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            getOrCreateCachedKey();
        }
        return cachedKey;
    }

    /**
     * 设置密钥
     */
    public static void setCachedKey(String key) {
        // Setting null or an empty string makes the next getCachedKey generate a random key.
        cachedKey = key;
    }

    /**
     * 若未缓存密钥，则生成一个新的随机 8 字节密钥（16 个 hex 字符）并缓存。
     * 密钥仅存在于内存中，进程重启后会重新生成。
     */
    public static String getOrCreateCachedKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            SecureRandom random = new SecureRandom();
            byte[] keyBytes = new byte[8];
            random.nextBytes(keyBytes);
            cachedKey = CommonUtils.bytesToHex(keyBytes);
        }
        return cachedKey;
    }

    public static String toHexStringWithLength(byte[] bytes, int length) {
        StringBuffer hex = new StringBuffer();
        String tmp = null;
        if (bytes == null) {
            return null;
        }
        int maxLength = length;
        // Example: a 4-byte array with a length of 2 converts only the first two bytes. A length
        // of 0, a negative length or one larger than the array converts all bytes.
        if (maxLength <= 0 || maxLength > bytes.length) {
            maxLength = bytes.length;
        }
        for (int i = 0; i < maxLength; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff"
            // before padding and uppercasing.
            tmp = Integer.toHexString(bytes[i] & 0XFF);
            // A single digit gets a leading zero so every byte takes two characters; for example,
            // 10 becomes "0A".
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            tmp = tmp.toUpperCase(Locale.ENGLISH);
            hex.append(tmp);
        }
        return hex.toString();
    }

    public static String toHexString(byte[] bytes) {
        return toHexStringWithLength(bytes, 0);
    }

    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return new byte[0];
        }
        int len = str.length();
        // An odd length such as "ABC", a null input or any non-hex character gives an empty array
        // instead of an exception.
        if (len % 2 != 0) {
            return new byte[0];
        }
        // Uppercasing first lets lowercase input pass the character check below.
        str = str.toUpperCase(Locale.ENGLISH);
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if ((ch < '0' || ch > '9') && (ch < 'A' || ch > 'F')) {
                return new byte[0];
            }
        }
        int byteCount = len / 2;
        byte[] result = new byte[byteCount];
        byte[] digits = new byte[2];
        int charIndex = 0;
        for (int i = 0; i < byteCount; i++) {
            digits[0] = (byte) str.charAt(charIndex++);
            digits[1] = (byte) str.charAt(charIndex++);
            for (int k = 0; k < 2; k++) {
                if (digits[k] >= 'A' && digits[k] <= 'F') {
                    // Example: 'F' becomes 70 − 55 = 15 and '3' becomes 3, so "F3" gives (15 << 4)
                    // | 3 = 243, which is stored as the byte −13.
                    digits[k] = (byte) (digits[k] - ('A' - 10));
                } else {
                    digits[k] = (byte) (digits[k] - '0');
                }
            }
            result[i] = (byte) (digits[0] << 4 | (digits[1]));
        }
        return result;
    }
}
