/*
 * Uses one instance created when the class loads. report joins the result code, app id, error code
 * and tagged message into one error line, and queueReport logs the event map's toString at info
 * level; nothing is queued.
 */
package app.account;

import java.util.Map;

/**
 * Reports failed calls and API-call events of the core service to the analytics log.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(int resultCode, String appId, int errorCode, String tag, String message) {
        Logger.error(TAG, "result: " + resultCode + ", appId: " + appId + ", error: " + errorCode + ", " + tag + ": " + message);
    }

    public void queueReport(Map<String, String> event) {
        Logger.info(TAG, "API called: " + event);
    }
}
