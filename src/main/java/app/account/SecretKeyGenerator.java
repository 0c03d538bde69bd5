/*
 * Base for key generators, with a helper that fills a new array of the given size from
 * SecureRandom. Size 0 gives an empty array, and a negative size throws.
 */
package app.account;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import javax.crypto.SecretKey;

public abstract class SecretKeyGenerator {

    public abstract SecretKey generateKey();

    @SuppressLint("TrulyRandom")
    protected static byte[] generateRandomBytes(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size must not be less than zero.");
        }

        byte[] result = new byte[size];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(result);
        return result;
    }
}
