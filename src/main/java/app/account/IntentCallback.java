/*
 * Callback that RespDataHandler fires from its worker thread with the filtered response Intent.
 */
package app.account;

import android.content.Intent;

public interface IntentCallback {
    void onIntentReady(Intent intent);
}
