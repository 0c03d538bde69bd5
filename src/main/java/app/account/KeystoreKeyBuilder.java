/*
 * Supplies an AES key held in the Android keystore under an alias built from a fixed prefix and
 * the name given at construction. generateKey hands that alias to getOrCreateKeystoreKey, which
 * loads the keystore, reuses a secret key already stored under the alias and otherwise generates
 * one. The same name therefore yields the same key across calls and restarts, and a null result
 * means the keystore step failed.
 */
package app.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

class KeystoreKeyBuilder extends SecretKeyGenerator {
    private String keyAlias;

    public KeystoreKeyBuilder(String name) {
        // A null or empty name is rejected, so every alias built later has a non-empty suffix.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name must not be null or empty.");
        }
        this.keyAlias = name;
    }

    @Override
    public SecretKey generateKey() {
        return getOrCreateKeystoreKey("com.huawei.hms.core." + this.keyAlias);
    }

    /**
     * Requires API 23. The key stays inside AndroidKeyStore, and purpose 3 is encrypt|decrypt.
     */
    @SuppressLint({"TrulyRandom"})
    @TargetApi(23)
    protected static SecretKey getOrCreateKeystoreKey(String alias) {
        SecretKey secretKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before any lookup; AndroidKeyStore takes no input
            // stream, hence null.
            keyStore.load(null);
            Key key = keyStore.getKey(alias, null);
            // A non-secret entry under the alias is treated as absent, and a new key is generated
            // under that alias.
            if (key == null || !(key instanceof SecretKey)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, 3);
                // Callers must use AES/CBC/PKCS7Padding with this key; other modes are rejected by
                // the keystore.
                builder.setBlockModes("CBC").setEncryptionPaddings("PKCS7Padding").setKeySize(128);
                keyGenerator.init(builder.build());
                // Generating through the AndroidKeyStore provider also stores the key under the
                // alias, so the next call takes the else branch.
                secretKey = keyGenerator.generateKey();
            } else {
                secretKey = (SecretKey) key;
            }
        } catch (GeneralSecurityException | IOException e) {
            // On any failure the method returns null, so callers must handle a missing key.
            Logger.error("KeyBuilderV3", "An error occurred while generate key with AndroidKeyStore.");
        }
        return secretKey;
    }
}
