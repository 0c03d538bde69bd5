package app.account;

import android.content.Context;

/**
 * Sets up the SDK parts the modules share before anything else runs: the route (GRS) context and
 * the analytics SDK.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void init(Context context) {
        GrsContextHolder.getInstance().init(context);
        AnalyticsTracker.getInstance().init(context);
    }
}
