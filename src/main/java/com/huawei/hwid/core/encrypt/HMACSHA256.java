/*
 * Computes an HMAC-SHA256 of a message under a secret, both encoded as UTF-8, and returns it as a
 * lowercase hex string. An encoding, key or algorithm exception is logged and yields null instead
 * of a hash; a null message or secret throws from getBytes.
 */
package com.huawei.hwid.core.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.account.HwIdLog;

import org.apache.commons.codec.binary.Hex;

public class HMACSHA256 {
    public static String getHmacSha256(String message, String secret) {
        String hash = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
            Mac sha256Hmac = Mac.getInstance(secretKey.getAlgorithm());
            sha256Hmac.init(secretKey);
            byte[] bytes = sha256Hmac.doFinal(message.getBytes("UTF-8"));
            Hex hex = new Hex();
            // Hex.encode turns each byte into two hex characters, so the 32-byte HMAC becomes a
            // 64-character string.
            byte[] hexBytes = hex.encode(bytes);
            hash = new String(hexBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HwIdLog.error("HMACSHA256", "exception", true);
        } catch (InvalidKeyException e) {
            HwIdLog.error("HMACSHA256", "exception", true);
        } catch (NoSuchAlgorithmException e) {
            HwIdLog.error("HMACSHA256", "exception", true);
        }
        return hash;
    }
}
