/*
 * Converts strings to and from Base64 ciphertext through the shared AuthKeyCipher instance, using
 * UTF-8 for the text on both sides. Every method catches any exception, logs a fixed message and
 * returns "" instead of throwing.
 */
package app.account;

public abstract class AESUtil {
    /**
     * Both the data and the IV are Base64 text. Any failure returns "", so callers cannot tell a
     * failure from an empty plaintext.
     */
    public static String decrypt(String str, String iv) {
        String result;
        try {
            byte[] plainText = AuthKeyCipher.getInstance().decrypt(Base64Codec.decode(iv), Base64Codec.decode(str));
            result = new String(plainText, "UTF-8");
        } catch (Exception e) {
            result = "";
            Logger.error("AESUtil", "Exception when decrypting the data.");
        }
        return result;
    }

    /**
     * Encrypts the UTF-8 bytes of str and Base64-encodes the cipher output. It takes no IV
     * argument, unlike decrypt. A null str fails in getBytes and ends in the catch, so it gives
     * "".
     */
    public static String encrypt(String str) {
        String result;
        try {
            byte[] encryptText = AuthKeyCipher.getInstance().encrypt(str.getBytes("UTF-8"));
            result = Base64Codec.encode(encryptText);
        } catch (Exception e) {
            result = "";
            Logger.error("AESUtil", "Exception when encrypting the data.");
        }
        return result;
    }

    /**
     * Single-argument form. The whole decoded Base64 string goes to the one-argument
     * AuthKeyCipher.decrypt with no separate IV, so it expects whatever layout that overload
     * reads.
     */
    public static String decryptBase64(String str) {
        String result;
        try {
            byte[] plainText = AuthKeyCipher.getInstance().decrypt(Base64Codec.decode(str));
            result = new String(plainText, "UTF-8");
        } catch (Exception e) {
            result = "";
            Logger.error("AESUtil", "Exception when decrypting the data.");
        }
        return result;
    }
}
