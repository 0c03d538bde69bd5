/*
 * Delegate registered for "Startup.Jump". It ends its host activity right after creation with
 * RESULT_OK. onDestroy does nothing, and onActivityResult always returns true.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class StartupJumpDelegate implements JumpActivityDelegate {
    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public void onCreate(Activity activity) {
        // The startup jump finishes at once and reports success to its caller.
        finishWithResult(activity, Activity.RESULT_OK);
    }

    private static void finishWithResult(final Activity activity, final int result) {
        // The finish is posted to a Handler on the calling thread's Looper rather than run inline,
        // so it happens after onCreate returns. new Handler() needs a Looper on that thread, which
        // an activity's main thread has.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                activity.setResult(result);
                Logger.info("Startup", "Call finish.");
                activity.finish();
            }
        });
    }
}
