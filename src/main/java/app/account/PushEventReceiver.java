/*
 * Maps an incoming intent's action to a callback; ACTION_RESPONSE_FAIL is the only action it
 * recognizes.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's events, each an intent that PushService.dispatchIntent hands to
 * every registered receiver; subclasses override the events they act on.
 */
public abstract class PushEventReceiver {
    public static final String ACTION_RESPONSE_FAIL = "com.huawei.action.SRV_RESPONSE_FAIL";

    public void onReceive(Context context, Intent intent) {
        // Any other action, or none at all, is ignored; the constant comes first, so a null action
        // simply compares unequal.
        if (ACTION_RESPONSE_FAIL.equals(intent.getAction())) {
            onResponseFail(context, intent);
        }
    }

    public void onResponseFail(Context context, Intent intent) {
    }
}
