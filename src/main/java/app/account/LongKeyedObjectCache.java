/*
 * A process-wide map from an increasing long to an object: put stores the object and returns its
 * key, and get and remove look it up by that key. Entries stay until they are removed, so every
 * put needs a matching remove, or the object is held for the life of the process.
 */
package app.account;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Objects of this process kept under a long key, so that only the key has to cross a parcel.
 */
public final class LongKeyedObjectCache {
    private static final LongKeyedObjectCache instance = new LongKeyedObjectCache();

    /**
     * Starts at 1, so 0 is never a key.
     */
    private final AtomicLong nextKey = new AtomicLong(1);

    private final Map<Long, Object> objects = new ConcurrentHashMap<>();

    private LongKeyedObjectCache() {
    }

    public static LongKeyedObjectCache getInstance() {
        return instance;
    }

    /**
     * Keeps the object and returns its new key.
     */
    public long put(Object object) {
        long key = nextKey.getAndIncrement();
        objects.put(key, object);
        return key;
    }

    /**
     * Null for a null or unknown key.
     */
    public Object get(Long key) {
        return key == null ? null : objects.get(key);
    }

    public void remove(Long key) {
        if (key != null) {
            objects.remove(key);
        }
    }
}
