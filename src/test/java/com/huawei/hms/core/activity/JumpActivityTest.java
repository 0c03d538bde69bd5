/*
 * Checks the result code that JumpActivity finishes with for the delegate name given in its intent
 * extra. A known delegate finishes with RESULT_OK, and an unknown one with RESULT_FIRST_USER.
 */
package com.huawei.hms.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class JumpActivityTest extends AppTestBase {
    private static Activity jump(String delegate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JumpActivity.class)
                .putExtra("intent.extra.hms.core.DELEGATE_NAME", delegate);
        Activity activity = Robolectric.buildActivity(JumpActivity.class, intent).create().get();
        // Runs the work queued on the main thread, so that a finish the delegate posts has
        // happened before the caller checks it.
        idleMain();
        return activity;
    }

    @Test
    public void theStartupDelegateFinishesWithOk() {
        Activity activity = jump("Startup.Jump");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anUnknownDelegateFinishesWithFirstUser() {
        Activity activity = jump("No.Such.Delegate");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }
}
