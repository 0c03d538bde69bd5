/*
 * Hashes a string's UTF-8 bytes with a MessageDigest and returns the result as lowercase hex,
 * falling back to SHA-256 when the algorithm name is null or empty and returning null if the
 * encoding or algorithm is unavailable.
 */
package app.account;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要加密工具类
 */

public class DigestUtil {

	/**
     * 加密
     *
     * @param body     待加密数据
     * @param algoName 加密算法
     * @return 加密生成的hash
     */
    public static String digest(String body, String algoName) {
        String digestHex = null;
        byte[] bodyData = null;
        try {
            // body must be non-null; calling getBytes on null throws instead of yielding a null
            // result.
            bodyData = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            GrsLogger.logErrorWithThrowable("encrypt UnsupportedEncodingException:", e, false);
            return digestHex;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(TextUtils.isEmpty(algoName) ? "SHA-256" : algoName);
            md.update(bodyData);
            digestHex = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            GrsLogger.logErrorWithThrowable("encrypt NoSuchAlgorithmException: ", e, false);
        }
        return digestHex;
    }
    
    /**
     * 将hash生成的字节数组转成字符串。
     *
     * @param bytes 字节数组
     * @return 拼接好的字符串
     */
    private static String toHex(final byte[] bytes) {
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, so -1 becomes "ff"; a small value
            // such as 0x0a gives "a" and is padded to "0a", keeping two characters per byte, so
            // SHA-256 yields 64.
            String tmp = Integer.toHexString(bytes[i] & 0xFF);
            if (tmp.length() == 1) {
            	hexValue.append("0");
            }
            hexValue.append(tmp);
        }
        return hexValue.toString();
    }
}
