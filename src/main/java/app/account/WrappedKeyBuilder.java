/*
 * Produces an AES key from 16 random bytes that are stored in shared preferences, encrypted with a
 * key from another SecretKeyGenerator. The stored text is therefore only usable with that wrapping
 * key. generateKey returns null when no wrapping key is available. The random key is created on
 * first use, and again whenever the stored value cannot be unwrapped to 16 bytes.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class WrappedKeyBuilder extends SecretKeyGenerator {
    private final SecretKeyGenerator keyBuilder;
    private final Context appContext;
    private final String prefKey;

    public WrappedKeyBuilder(Context context, String name, SecretKeyGenerator keyBuilder) {
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        } else if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name must not be null or empty.");
        } else if (keyBuilder == null) {
            throw new NullPointerException("keyBuilder must not be null.");
        } else {
            this.appContext = context.getApplicationContext();
            this.prefKey = name;
            this.keyBuilder = keyBuilder;
        }
    }

    @Override
    public SecretKey generateKey() {
        byte[] key = loadOrCreateKeyBytes();
        // An empty array is how loadOrCreateKeyBytes signals that no wrapping key exists.
        // SecretKeySpec would reject an empty key, so null is returned instead.
        if (key.length == 0) {
            return null;
        }
        return new SecretKeySpec(key, "AES");
    }

    private byte[] loadOrCreateKeyBytes() {
        byte[] keyBytes;
        SharedPreferences prefs = this.appContext.getSharedPreferences("com.huawei.hms.core.data", 0);
        // The wrapping key is fetched before preferences are read. Without it, nothing is read or
        // written.
        SecretKey wrapKey = this.keyBuilder.generateKey();
        if (wrapKey == null) {
            return new byte[0];
        }
        String keyText = prefs.getString(this.prefKey, "");
        if (!TextUtils.isEmpty(keyText)) {
            keyBytes = AesCipher.decryptAes(wrapKey, Base64Codec.decode(keyText));
            // A null or wrong-length result, for example after the wrapping key has changed, falls
            // through to generating new bytes. This replaces the stored entry and changes the
            // returned key.
            if (keyBytes != null && keyBytes.length == 16) {
                return keyBytes;
            }
        }
        keyBytes = generateRandomBytes(16);
        // The new bytes are encrypted with the wrapping key before Base64 encoding, while the
        // caller receives the plain bytes.
        prefs.edit().putString(this.prefKey, Base64Codec.encode(AesCipher.encryptAes(wrapKey, keyBytes))).apply();
        return keyBytes;
    }
}
