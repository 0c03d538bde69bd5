/*
 * Backed by one preferences file, with a package name as each key and the user id as its value.
 * getInstance makes a new wrapper on every call, but all wrappers share that file, so no state is
 * held in the object itself.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TreeSet;

/**
 * The packages waiting for a push token, each with the user id it asked under.
 */
public final class PendingTokenStore {
    private final SharedPreferences prefs;

    private PendingTokenStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_pending_tokens", Context.MODE_PRIVATE);
    }

    public static PendingTokenStore getInstance(Context context) {
        return new PendingTokenStore(context);
    }

    public void put(String pkgName, String userId) {
        prefs.edit().putString(pkgName, userId).apply();
    }

    /**
     * Returns "" when the package is not waiting.
     */
    public String get(String pkgName) {
        return prefs.getString(pkgName, "");
    }

    public void remove(String pkgName) {
        prefs.edit().remove(pkgName).apply();
    }

    /**
     * In name order.
     */
    public Iterable<String> getPackageNames() {
        // The TreeSet copy sorts the keys and detaches them from the map that the preferences
        // return.
        return new TreeSet<>(prefs.getAll().keySet());
    }
}
