package app.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class StartupJumpDelegate implements JumpActivityDelegate {
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public void onCancel(Activity activity) {
        // -1 is Activity.RESULT_OK, so a cancel is reported to the caller as success.
        finishWithResult(activity, -1);
    }

    private static void finishWithResult(final Activity activity, final int result) {
        // Posting defers finish until the current callback returns. new Handler() needs a Looper
        // on the calling thread.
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
