/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding. The output is one
 * key-type byte, then the random IV, then the ciphertext. Subclasses supply keys through getKey.
 * Encrypt asks for the key of the type given at construction, and decrypt reads byte 0 back to ask
 * for the matching key. Null or empty data, a missing key or a cipher failure gives an empty
 * array; the static helpers instead throw on a null key or data.
 */
package app.account;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public abstract class AesCipher {

    /**
     * Key type used for every encryption by this instance; decrypt takes the type from the data
     * instead.
     */
    private final int keyType;

    public AesCipher(int keyType) {
        this.keyType = keyType;
    }

    protected abstract SecretKey getKey(int type);

    public byte[] encrypt(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }

        SecretKey key = getKey(keyType);
        if (key == null) {
            return new byte[0];
        }

        byte[] value = encryptAes(key, data);
        // encryptAes leaves byte 0 free. It holds the key type so decrypt can pick the matching
        // key. A failed encryption gives an empty array, returned as it is.
        if (value.length > 0) {
            value[0] = (byte) keyType;
        }
        return value;
    }

    @SuppressLint("TrulyRandom")
    public static byte[] encryptAes(SecretKey key, byte[] data) {
        if (key == null || data == null) {
            throw new NullPointerException("key or text must not be null.");
        }

        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] enData = c.doFinal(data);
            byte[] iv = c.getIV();
            if (iv != null) {
                // Example: a 16-byte IV and 5 bytes of data padded to one 16-byte block give 1 +
                // 16 + 16 = 33 bytes.
                byte[] bytesRet = new byte[iv.length + 1 + enData.length];
                System.arraycopy(iv, 0, bytesRet, 1, iv.length);
                System.arraycopy(enData, 0, bytesRet, 1 + iv.length, enData.length);
                return bytesRet;
            }
        } catch (GeneralSecurityException e) {
            Logger.error("AES", "An error occurred while encrypting with AES.");
        }
        return new byte[0];
    }

    public byte[] decrypt(byte[] data) {
        if (data == null || data.length < 1) {
            return new byte[0];
        }

        // Types 0 to 127 read back unchanged from the byte written by encrypt.
        SecretKey key = getKey(data[0]);
        if (key == null) {
            return new byte[0];
        }

        return decryptAes(key, data);
    }

    @SuppressLint("TrulyRandom")
    public static byte[] decryptAes(SecretKey key, byte[] data) {
        if (key == null || data == null) {
            throw new NullPointerException("key or ciphertext must not be null.");
        }

        // Assumes a 16-byte IV right after the key-type byte, so the ciphertext starts at offset
        // 17.
        byte[] iv = Arrays.copyOfRange(data, 1, 17);
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return c.doFinal(data, iv.length + 1, data.length - iv.length - 1);
        } catch (GeneralSecurityException e) {
            Logger.error("AES", "An error occurred while decrypting with AES.");
        }
        return new byte[0];
    }
}
