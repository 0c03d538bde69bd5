/*
 * Keeps Resource objects by string key and releases each one when it is replaced under the same
 * key or when clear empties the registry.
 */
package app.account;

import java.util.HashMap;

public class CallbackRegistry {
    private final HashMap<String, Resource> callbacks = new HashMap<>();

    // A replaced entry is released.
    final void put(String key, Resource value) {
        Resource old = this.callbacks.put(key, value);
        if (old != null) {
            old.release();
        }
    }

    final Resource get(String key) {
        return this.callbacks.get(key);
    }

    public final void clear() {
        for (Resource r : this.callbacks.values()) {
            r.release();
        }
        this.callbacks.clear();
    }
}
