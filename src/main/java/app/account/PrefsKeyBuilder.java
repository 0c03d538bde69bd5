/*
 * Builds an AES key from a random 16-byte value, kept Base64-encoded in shared preferences under
 * the given name, mixed with a key component from the base class. The stored value is created on
 * first use and reused afterwards. The derived key therefore stays the same across runs for as
 * long as the preference entry survives.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class PrefsKeyBuilder extends BaseKeyBuilder {
    private final Context appContext;
    private final String prefKey;

    public PrefsKeyBuilder(Context context, String name) {
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        } else if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name must not be null or empty.");
        } else {
            this.appContext = context.getApplicationContext();
            this.prefKey = name;
        }
    }

    @Override
    public SecretKey generateKey() {
        byte[] key = loadOrCreateKeyBytes();
        // The base component is passed through transformComponent with -2 and then combined with
        // the stored bytes. Both inputs must be the same each time to reproduce the same key.
        byte[] aesKey = combineKey(transformComponent(super.getKeyComponent(), -2), key);
        return new SecretKeySpec(aesKey, "AES");
    }

    private byte[] loadOrCreateKeyBytes() {
        SharedPreferences prefs = this.appContext.getSharedPreferences("com.huawei.hms.core.data", 0);
        String keyText = prefs.getString(this.prefKey, "");
        if (!TextUtils.isEmpty(keyText)) {
            byte[] key = Base64Codec.decode(keyText);
            // A stored value that does not decode to exactly 16 bytes is treated as absent and
            // overwritten with new random bytes, which changes the derived key.
            if (key.length == 16) {
                return key;
            }
        }
        byte[] newKey = generateRandomBytes(16);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value, so a later call in this process reads it back.
        prefs.edit().putString(this.prefKey, Base64Codec.encode(newKey)).apply();
        return newKey;
    }
}
