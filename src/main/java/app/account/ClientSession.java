/*
 * Binds an app id and package name to a random session id created once, at construction.
 */
package app.account;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * 客户端套接模型，记录客户端标识
 *
 */
public final class ClientSession {
    private final String appId;
    private final String packageName;
    private final String sessionId;

    public ClientSession(String appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
        this.sessionId = generateSessionId();
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean matches(String appId, String packageName) {
        // Empty or null arguments never match, even when the stored values are also empty.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(packageName)
                && appId.equals(this.appId) && packageName.equals(this.packageName);
    }

    @SuppressLint("TrulyRandom")
    private static String generateSessionId() {
        // The id comes from 24 bytes of SecureRandom output rendered as hex by HexCodec.
        byte[] bytes = new byte[24];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return HexCodec.toHexString(bytes, false);
    }
}
