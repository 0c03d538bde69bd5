/*
 * Produces a random hex salt and checks a SHA256withRSA signature over a UTF-8 string, with key
 * and signature given in base64. Every failure of verify, whether decoding, key parsing or a
 * mismatch, collapses into false.
 */
package app.account;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import java.nio.charset.StandardCharsets;

/**
 * The salt sent with a device check and the check of the server's signature over its answer
 * (SHA256withRSA, base64 signature, base64 X.509 public key). The verifying key of the account
 * server is not part of this program: VERIFY_KEY stays hidden, and a check against it fails.
 */
public final class SignatureUtils {
    public static final String VERIFY_KEY = "KEY_PLACEHOLDER";

    private SignatureUtils() {
    }

    /** 16 random bytes as hex. */
    public static String generateSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // 16 bytes give 32 hex characters.
        return HexCodec.toHexString(salt, false);
    }

    /** False for any signature, key or data that does not verify, including an unreadable key. */
    public static boolean verify(String data, String signature, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            HwIdLog.error("CryptoUtils2", "verify failed: " + e.getClass().getSimpleName(), true);
            return false;
        }
    }
}
