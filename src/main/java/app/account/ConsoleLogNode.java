/*
 * Sends each record to the Android system log at its level using tag, message and throwable, and
 * ignores the preformatted logString.
 */
package app.account;

import android.content.Context;
import android.util.Log;

public final class ConsoleLogNode implements LogNode {

    @Override
    public void initialize(Context context, LogConfig config) {
    }

    @Override
    public void println(final String logString, int level, String tag, String msg, Throwable error) {
        // A null tag or message becomes an empty string before it reaches the system log.
        tag = tag == null ? "" : tag;
        msg = msg == null ? "" : msg;
        // Levels outside VERBOSE to ERROR, such as ASSERT or any other int, match no case and are
        // dropped silently.
        switch (level) {
            case Log.VERBOSE:
                android.util.Log.v(tag, msg, error);
                break;
            case Log.DEBUG:
                android.util.Log.d(tag, msg, error);
                break;
            case Log.INFO:
                android.util.Log.i(tag, msg, error);
                break;
            case Log.WARN:
                android.util.Log.w(tag, msg, error);
                break;
            case Log.ERROR:
                android.util.Log.e(tag, msg, error);
                break;
        }
    }

}
