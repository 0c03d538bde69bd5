package app.account;

import android.content.Context;
import android.util.Log;

/**
 * Log system processing class
 */
public final class HmsLogSink extends LogSink {

    /**
     * Single shared instance; the private constructor prevents other instances.
     */
    private static final LogSink instance = new HmsLogSink();

    private HmsLogSink() {}

    public static LogSink getInstance() {
        return instance;
    }


    /**
     * Log system initialization
     */
    @Override
    public LogSink configure(Context context, String logTag) {
        // Nothing to set up; the context and tag are ignored.
        return this;
    }

    /**
     * Logging of actual Log operations
     * @param message Message
     * @param level Level
     * @param tag Tag
     * @param rawMessage the message as logged, without the header
     */
    @Override
    public void write(String message, int level, String tag, String rawMessage) {
        // Null messages are dropped. A null tag is logged as the text "null".
        if (message == null){
            return;
        }

        if (tag == null){
            tag = "null";
        }

        // Only the fourth argument is forwarded. Levels other than DEBUG, INFO, WARN and ERROR,
        // such as VERBOSE or ASSERT, are dropped.
        switch (level) {
            // Debug log
            case Log.DEBUG:
                HmsLoggers.logger.debug(tag, rawMessage);
                break;
            // Info log
            case Log.INFO:
                HmsLoggers.logger.info(tag, rawMessage);
                break;
            // Warn log
            case Log.WARN:
                HmsLoggers.logger.warn(tag, rawMessage);
                break;
            // Error log
            case Log.ERROR:
                HmsLoggers.logger.error(tag, rawMessage);
                break;
            default:
                break;
        }
    }
}
