/*
 * Checks the pending token store and starts TokenApplier only when at least one package is
 * waiting.
 */
package app.account;

import android.content.Context;

/**
 * Runs once the device is registered on the push server: the packages still waiting for a token
 * apply for it.
 */
public final class RegisterListener {
    private RegisterListener() {
    }

    public static void onRegistered(Context context) {
        if (PendingTokenStore.getInstance(context).getPackageNames().iterator().hasNext()) {
            // Unlike PushTokenTask, this passes null for both the package and the callback.
            TokenApplier.apply(context, null, null);
        }
    }
}
