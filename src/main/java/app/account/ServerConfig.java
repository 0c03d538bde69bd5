/*
 * getConfig always returns null; the class holds no state and cannot be instantiated.
 */
package app.account;

/**
 * Holder of a configuration the server may send. Nothing here receives one, so it is null, and the
 * analytics client then collects the IMEI.
 */
public final class ServerConfig {
    private ServerConfig() {
    }

    public static Object getConfig() {
        return null;
    }
}
