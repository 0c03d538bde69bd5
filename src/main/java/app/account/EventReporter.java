/*
 * Folds the event id, code, description and trace text into one error line under the caller's tag;
 * the context is accepted but not used.
 */
package app.account;

import android.content.Context;

/**
 * Reports account-server request failures as analytics events; here they go to the log, as
 * ErrorReporter does for the core service.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(String tag, int eventId, Context context, String code, String desc, String traceInfo) {
        HwIdLog.error(tag, "event " + eventId + " code " + code + ": " + desc + " " + traceInfo, true);
    }
}
