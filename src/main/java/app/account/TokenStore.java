/*
 * Each getInstance call returns a new wrapper around the same private "push_tokens" preferences
 * file, so all instances see the same data.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push tokens granted to packages, by package name.
 */
public final class TokenStore {
    private final SharedPreferences prefs;

    private TokenStore(Context context) {
        // The application context is used so no shorter-lived context is held.
        prefs = context.getApplicationContext().getSharedPreferences("push_tokens", Context.MODE_PRIVATE);
    }

    public static TokenStore getInstance(Context context) {
        return new TokenStore(context);
    }

    public void saveToken(String pkgName, String token) {
        // apply updates the in-memory map at once and writes to disk in the background; a later
        // getToken in this process sees the value.
        prefs.edit().putString(pkgName, token).apply();
    }

    /**
     * Returns "" when the package has no token.
     */
    public String getToken(String pkgName) {
        return prefs.getString(pkgName, "");
    }
}
