/*
 * Process-wide string map from keys to timeout values, reached through getInstance. Writes go
 * through one lock, while reads go straight to the concurrent map. Looking up a missing or empty
 * key returns "".
 */
package app.account;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache timeout value.
 */
public class TimeoutCache {

    private Map<String, String> timeoutValues = new ConcurrentHashMap<>();

    private byte[] lock = new byte[0];

    private TimeoutCache() {

    }

    static class InstanceHolder {
        /**
         * Created lazily and only once, by class initialisation, when getInstance first touches
         * InstanceHolder.
         */
        static TimeoutCache instance = new TimeoutCache();
    }

    public static TimeoutCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * put timeout value to cache.
     *
     * @param key   key name.
     * @param value cache value.
     */
    public void putTimeout(String key, String value) {
        synchronized (lock) {
            // ConcurrentHashMap rejects null keys and values, so calling putTimeout with either
            // one null throws NullPointerException.
            timeoutValues.put(key, value);
        }
    }

    /**
     * get timeout value from cache.
     *
     * @param key key name.
     */
    public String getTimeout(String key) {
        String timeout = "";

        // This check also catches null, which containsKey on a ConcurrentHashMap would reject; for
        // example, getTimeout(null) returns "".
        if (TextUtils.isEmpty(key)) {
            GrsLogger.logDebug("getTimeOutValue id is null.", false);
            return timeout;
        }

        if (timeoutValues != null) {
            if (timeoutValues.containsKey(key)) {
                timeout = timeoutValues.get(key);
            } else {
                GrsLogger.logDebug("getTimeOutValue is not exist.", false);
            }
        }
        return timeout;
    }
}
