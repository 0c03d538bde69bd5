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
    public LogSink configure(Context context, String logDir) {
        // Nothing to set up; the context and directory are ignored.
        return this;
    }

    /**
     * Logging of actual Log operations
     * @param message Message
     * @param level Level
     * @param tag Tag
     * @param throwableString throwableString
     */
    @Override
    public void write(String message, int level, String tag, String throwableString) {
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
                HmsLoggers.logger.debug(tag, throwableString);
                break;
            // Info log
            case Log.INFO:
                HmsLoggers.logger.info(tag, throwableString);
                break;
            // Warn log
            case Log.WARN:
                HmsLoggers.logger.warn(tag, throwableString);
                break;
            // Error log
            case Log.ERROR:
                HmsLoggers.logger.error(tag, throwableString);
                break;
            default:
                break;
        }
    }
}
