/*
 * Supplies a fixed key string, the same on every call.
 */
package app.account;

/**
 * 秘钥提供类
 */
public final class KeyProvider {

    public static String getKey() {
        return "KEY_PLACEHOLDER";
    }
}
