package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: Easy to operate sp
 */

public final class RouteSpStore {
    /**
     * Created once from the first caller's application context. Later contexts are ignored.
     */
    private static RouteSpStore instance = null;
    private SharedPreferences prefs;

    private RouteSpStore(Context context) {
        this.prefs = null;
        // The application context keeps the singleton from holding an Activity. Mode 0 is
        // MODE_PRIVATE.
        this.prefs = context.getApplicationContext().getSharedPreferences("grssdkroutesp", 0);
    }

    public static synchronized RouteSpStore getInstance(Context context) {
        RouteSpStore routeSpStore;
        if (instance == null) {
            instance = new RouteSpStore(context.getApplicationContext());
        }
        routeSpStore = instance;
        return routeSpStore;
    }

    public String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes to disk before returning.
        this.prefs.edit().putString(key, value).commit();
    }
}
