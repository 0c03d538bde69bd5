/*
 * Encrypts strings with AES/CBC/PKCS5Padding under a key mixed from fixed and runtime key
 * material, and splices the hex of a random IV into fixed positions of the ciphertext hex. encrypt
 * picks the seed-derived or default key, encrypts with a fresh IV and interleaves the two hex
 * strings. decryptWithKey splits them apart and tries the requested key, then the default key,
 * then the legacy key, stopping at the first that decrypts without an exception. Every failure
 * ends as an empty string rather than an exception.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherHelper {
    /**
     * 加密方法
     * @param context 上下文
     * @param content 明文
     * @param includeAppSign 为 true 时由 key 派生密钥，否则使用默认密钥
     * @param key 用于派生密钥的种子（仅当 includeAppSign=true 时使用）
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(Context context, String content, boolean includeAppSign, String key) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            byte[] encryptKey = includeAppSign ? deriveKeyFromSeed(context, key) : deriveDefaultKey(context);
            SecretKeySpec skeySpec = new SecretKeySpec(encryptKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A new 16-byte IV on each call, so encrypting the same text twice gives different
            // outputs; its 32 hex chars are later spliced into the result.
            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            // PKCS5 padding makes the ciphertext a whole number of 16-byte blocks, at least one,
            // so resultStr is at least 32 hex chars, which interleaveParts relies on for its fixed
            // cut points.
            byte[] byteResult = cipher.doFinal(content.getBytes("UTF-8"));
            String ivStr = CommonUtils.bytesToHex(iv);
            String resultStr = CommonUtils.bytesToHex(byteResult);
            // 交错拼接 IV 和加密结果
            return interleaveParts(ivStr, resultStr);
        } catch (RuntimeException e) {
            // Any failure ends in an empty string, including key parts of different lengths:
            // xorBytes then returns null, which SecretKeySpec rejects.
            return "";
        } catch (Exception e) {
           return "";
        }
    }

    /**
     * Uses the caller's seed, or the default key when key is empty, and on any exception falls to
     * the default-key path, which in turn falls back to the legacy key. A ciphertext that
     * decryptAes rejects by returning an empty string throws nothing, so no fallback runs for it.
     */
    private static String tryDecryptWithKey(Context context, String ciphertext, String key) {
        try {
            byte[] decryptKey = TextUtils.isEmpty(key) ? deriveDefaultKey(context) : deriveKeyFromSeed(context, key);
            return decryptAes(context, ciphertext, decryptKey);
        } catch (Exception e) {
            return decryptWithDefaultKey(context, ciphertext);
        }
    }

    public static String decryptWithKey(Context context, String ciphertext, String key) {
        if (TextUtils.isEmpty(ciphertext)) {
            return "";
        }
        return tryDecryptWithKey(context, ciphertext, key);
    }

    // 用默认密钥解密
    private static String decryptWithDefaultKey(Context context, String ciphertext) {
        if (TextUtils.isEmpty(ciphertext)) {
            return "";
        }
        byte[] decryptKey;
        try {
            decryptKey = deriveDefaultKey(context);
            return decryptAes(context, ciphertext, decryptKey);
        } catch (Exception e) {
            return decryptWithLegacyKey(context, ciphertext);
        }
    }

    // 用历史密钥解密
    private static String decryptWithLegacyKey(Context context, String ciphertext) {
        if (TextUtils.isEmpty(ciphertext)) {
            return "";
        }
        byte[] decryptKey;
        try {
            decryptKey = deriveLegacyKey(context);
            return decryptAes(context, ciphertext, decryptKey);
        } catch (Exception e) {
            return "";
        }
    }

    // 执行AES解密
    private static String decryptAes(Context context, String ciphertext, byte[] key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Splitting mirrors interleaveParts exactly: for a 64-char input the IV comes from chars
        // 6-12, 16-26 and 32-48, and the data from 0-6, 12-16, 26-32 and 48-64.
        String ivStr = extractIvSegments(ciphertext);
        String resultStr = extractDataSegments(ciphertext);
        if (TextUtils.isEmpty(ivStr) || TextUtils.isEmpty(resultStr)) {
            return "";
        }
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(CommonUtils.hexToBytes(ivStr)));
        byte[] clearBytes = cipher.doFinal(CommonUtils.hexToBytes(resultStr));
        return new String(clearBytes, "UTF-8");
    }

    /**
     * 派生密钥：固定密钥与运行时密钥组合，key 会写入 KeyHexCodec 的缓存
     */
    public static byte[] deriveKeyFromSeed(Context context, String key) {
        // xorBytes needs every part to have the same byte length as the 32-char constants, or it
        // returns null.
        byte[] b1 = CommonUtils.hexToBytes(CommonUtils.getSecondKey());
        byte[] b3 = CommonUtils.hexToBytes("A7781DC1FFDD681E0DA2BCD572F747C9");
        // Caching the seed is a side effect on KeyHexCodec that outlives this call, and it happens
        // before getFullKey is read.
        KeyHexCodec.setCachedKey(key);
        // 使用运行时密钥
        byte[] b2 = CommonUtils.hexToBytes(KeyHexCodec.getFullKey());
        // Per byte: shift b1 left 4, XOR b3, shift right 6, XOR b2. Byte compound shifts widen to
        // int and narrow back, so 0x3C << 4 gives 0xC0, and 0xC0 >> 6 gives 0xFF because -64
        // shifts to -1.
        return xorBytes(shiftBytes(xorBytes(shiftBytes(b1, -4), b3), 6), b2);
    }

    /**
     * Used only by the last decryption fallback: XOR of the first key, a constant and the key
     * head, then each byte shifted right by 2 with sign extension, so 0x80 becomes 0xE0.
     */
    private static byte[] deriveLegacyKey(Context context) {
        byte[] byteMainKey = CommonUtils.hexToBytes(CommonUtils.getFirstKey());
        byte[] byteIvSpec = CommonUtils.hexToBytes("B778D57C1D7C80E09C1FFDD68A2BCF74");
        byte[] byteWebKey = CommonUtils.hexToBytes(KeyHexCodec.getKeyHead());
        byte[] encryptKey = null;
        encryptKey = xorBytes(byteMainKey, byteIvSpec);
        encryptKey = xorBytes(encryptKey, byteWebKey);
        encryptKey = shiftBytesRight(encryptKey);
        return encryptKey;
    }

    /**
     * 生成默认密钥
     */
    public static byte[] deriveDefaultKey(Context context) {
        // Same shift, XOR, shift steps as deriveKeyFromSeed, but built from getFirstKey and
        // another constant and finished with the key head instead of the runtime key, so it needs
        // no seed.
        byte[] byteMainKey = CommonUtils.hexToBytes(CommonUtils.getFirstKey());
        byte[] byteIvSpec = CommonUtils.hexToBytes("B778D57C1D7C80E09C1FFDD68A2BCF74");
        byte[] byteWebKey = CommonUtils.hexToBytes(KeyHexCodec.getKeyHead());
        byte[] encryptKey = null;
        encryptKey = shiftBytes(xorBytes(shiftBytes(byteMainKey, -4), byteIvSpec), 6);
        encryptKey = xorBytes(encryptKey, byteWebKey);
        return encryptKey;
    }

    private static byte[] shiftBytesRight(byte[] src) {
        if (src != null) {
            for (int i = 0; i < src.length; i++) {
                src[i] >>= 2;
            }
        }
        return src;
    }

    /**
     * Null input or unequal lengths give null instead of throwing, and this only surfaces once the
     * result is used as a key.
     */
    private static byte[] xorBytes(byte[] src1, byte[] src2) {
        if (src1 == null || src2 == null) {
            return null;
        }
        int len = src1.length;
        if (len != src2.length) {
            return null;
        }
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (src1[i] ^ src2[i]);
        }
        return result;
    }

    /**
     * A negative offset shifts left by its magnitude and a positive one shifts right
     * arithmetically; the input array is changed in place and also returned.
     */
    private static byte[] shiftBytes(byte[] src, int offset) {
        if (src != null) {
            for (int i = 0; i < src.length; i++) {
                if (offset < 0) {
                    src[i] <<= -offset;
                } else {
                    src[i] >>= offset;
                }
            }
        }
        return src;
    }

    /**
     * With r as ciphertext hex and s as IV hex the output is r[0,6) s[0,6) r[6,10) s[6,16)
     * r[10,16) s[16,32) r[16..], so the IV sits at output chars 6-12, 16-26 and 32-48. A part too
     * short for these cuts throws inside and yields an empty string.
     */
    private static String interleaveParts(String sourcePart, String resultPart) {
        if (TextUtils.isEmpty(sourcePart) || TextUtils.isEmpty(resultPart)) {
            return "";
        }
        String output = "";
        StringBuffer stringBuffer = null;
        try {
            stringBuffer = new StringBuffer();
            stringBuffer.append(resultPart.substring(0, 6));
            stringBuffer.append(sourcePart.substring(0, 6));
            stringBuffer.append(resultPart.substring(6, 10));
            stringBuffer.append(sourcePart.substring(6, 16));
            stringBuffer.append(resultPart.substring(10, 16));
            stringBuffer.append(sourcePart.substring(16));
            stringBuffer.append(resultPart.substring(16));
            output = stringBuffer.toString();
        } catch (Exception e) {
            output = "";
        }
        return output;
    }

    private static String extractIvSegments(String resultIv) {
        if (TextUtils.isEmpty(resultIv)) {
            return "";
        }
        String output = "";
        StringBuffer stringBuffer = null;
        try {
            stringBuffer = new StringBuffer();
            stringBuffer.append(resultIv.substring(6, 12));
            stringBuffer.append(resultIv.substring(16, 26));
            stringBuffer.append(resultIv.substring(32, 48));
            output = stringBuffer.toString();
        } catch (Exception e) {
            output = "";
        }
        return output;
    }

    /**
     * Collects the remaining ciphertext hex; for a 64-char input that is 6+4+6+16 = 32 chars, one
     * AES block.
     */
    private static String extractDataSegments(String resultIv) {
        if (TextUtils.isEmpty(resultIv)) {
            return "";
        }
        String output = "";
        StringBuffer stringBuffer = null;
        try {
            stringBuffer = new StringBuffer();
            stringBuffer.append(resultIv.substring(0, 6));
            stringBuffer.append(resultIv.substring(12, 16));
            stringBuffer.append(resultIv.substring(26, 32));
            stringBuffer.append(resultIv.substring(48));
            output = stringBuffer.toString();
        } catch (Exception e) {
            output = "";
        }
        return output;
    }
}
