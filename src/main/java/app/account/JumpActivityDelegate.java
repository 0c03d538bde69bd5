/*
 * Hooks that a hosting Activity calls into during creation, destruction and activity-result
 * handling.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;

public interface JumpActivityDelegate {
    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
