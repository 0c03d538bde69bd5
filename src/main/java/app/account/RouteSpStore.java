/*
 * Process-wide wrapper around the private "grssdkroutesp" SharedPreferences file, giving string
 * reads and writes to helpers such as the cp lookup in GrsUtils.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: Easy to operate sp
 */

public final class RouteSpStore {
    private static RouteSpStore instance = null;
    private SharedPreferences prefs;

    private RouteSpStore(Context context) {
        this.prefs = null;
        // The application context keeps the singleton from holding an Activity.
        this.prefs = context.getApplicationContext().getSharedPreferences("grssdkroutesp", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context fixes the instance; contexts passed in later are ignored.
     */
    public static synchronized RouteSpStore getInstance(Context context) {
        if (instance == null) {
            instance = new RouteSpStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, and its success result is discarded.
        this.prefs.edit().putString(key, value).commit();
    }
}
