/*
 * Tags an intent with an int extra: of wraps the intent, withCode sets the value, and build writes
 * it into that same intent and returns it. isValidIntent later checks the extra on a received
 * intent and treats a code of 0 as absent.
 */
package app.account;

import android.content.Intent;

/**
 * Marks an intent the account app builds for its own screens (the web authorization intent,
 * code 120) with an extra, so that the screen can tell it from other intents.
 */
public final class IntentBuilder {
    private static final String KEY_CODE = "hwid_intent_code";

    private final Intent intent;

    private int code;

    private IntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public static IntentBuilder of(Intent intent) {
        return new IntentBuilder(intent);
    }

    public IntentBuilder withCode(int code) {
        this.code = code;
        return this;
    }

    public Intent build() {
        // Without withCode, the stored code is 0, which isValidIntent rejects.
        return intent.putExtra(KEY_CODE, code);
    }

    /** True for an intent built here; extras that cannot be read count as not built here. */
    public static boolean isValidIntent(Intent intent) {
        try {
            // Reading the extras can throw when they hold classes this process cannot unparcel;
            // the catch below handles that case.
            return intent != null && intent.getIntExtra(KEY_CODE, 0) != 0;
        } catch (RuntimeException e) {
            HwIdLog.error("IntentBuilder", "unreadable intent extras", true);
            return false;
        }
    }
}
