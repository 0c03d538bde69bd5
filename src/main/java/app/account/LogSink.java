package app.account;

import android.content.Context;

/**
 * base class for logger sink
 */
public abstract class LogSink {

    /**
     * initialize sink info
     */
    public abstract LogSink configure(Context context, String logTag);

    /**
     * write message
     */
    public abstract void write(
            String message, int level, String tag, String rawMessage);
}
