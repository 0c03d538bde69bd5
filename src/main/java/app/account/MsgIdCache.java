/*
 * A singleton locked set of recent message ids, kept in insertion order so that the earliest can
 * be dropped.
 */
package app.account;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ids of the last push messages seen, so that a message sent again is not delivered twice.
 * The oldest id is dropped once the cache holds MAX_SIZE ids.
 */
public final class MsgIdCache {
    private static final int MAX_SIZE = 200;

    private static final MsgIdCache INSTANCE = new MsgIdCache();

    private final Map<String, Boolean> ids = new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            // Runs after each put: when the 201st id goes in, the eldest is removed, so at most
            // 200 are kept.
            return size() > MAX_SIZE;
        }
    };

    private MsgIdCache() {
    }

    public static MsgIdCache getInstance() {
        return INSTANCE;
    }

    public synchronized boolean contains(String msgId) {
        return ids.containsKey(msgId);
    }

    public synchronized void add(String msgId) {
        // Adding an id that is already present does not move it, so it still ages out from its
        // first position.
        ids.put(msgId, Boolean.TRUE);
    }
}
