/*
 * A static entry point, never instantiated, that passes the Context to the GrsContextHolder
 * singleton.
 */
package app.account;

import android.content.Context;

/**
 * Sets up the SDK parts the modules share before anything else runs: the route (GRS) context.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void init(Context context) {
        GrsContextHolder.getInstance().init(context);
    }
}
