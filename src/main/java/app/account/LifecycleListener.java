/*
 * Callback pair notified with a Context on creation and destruction.
 */
package app.account;

import android.content.Context;

public interface LifecycleListener {
    void onCreated(Context context);

    void onDestroyed(Context context);
}
