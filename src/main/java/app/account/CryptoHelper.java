/*
 * Thin entry points over AesCipherHelper: plain encrypt and decrypt use the default key (an empty
 * key on decrypt selects it), the keyed variants derive the AES key from the caller's seed, and
 * getOrCreateKey passes KeyHexCodec's cached runtime key through.
 */
package app.account;

import android.content.Context;

public class CryptoHelper {
    public static String encrypt(Context context, String plaintext) {
        return AesCipherHelper.encrypt(context, plaintext, false, "");
    }

    public static String decrypt(Context context, String ciphertext) {
        return AesCipherHelper.decryptWithKey(context, ciphertext, "");
    }

    public static String encryptWithKey(Context context, String plaintext, String key) {
        return AesCipherHelper.encrypt(context, plaintext, true, key);
    }

    /**
     * 获取运行时密钥。
     */
    public static String getOrCreateKey() {
        return KeyHexCodec.getOrCreateCachedKey();
    }

    public static String decryptWithKey(Context context, String ciphertext, String key) {
        return AesCipherHelper.decryptWithKey(context, ciphertext, key);
    }
}
