/*
 * Static logging facade over one shared LogDispatcher. initLogging adds the sink and sets the
 * level and the tag "PushLog". Each level method then forwards its tag and message with the
 * matching android.util.Log priority, and the overload with a Throwable forwards it as well.
 */
package app.account;

import android.content.Context;
import android.util.Log;

public abstract class LogFacade {
    private static final LogDispatcher logger = new LogDispatcher();

    public LogFacade() {
    }

    public static void initLogging(Context context, int level) {
        logger.addSink(HmsLogSink.getInstance());
        logger.configure(context, level, "PushLog");
    }

    public static void debug(String tag, String message) {
        logger.log(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        logger.log(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        logger.log(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        logger.log(Log.ERROR, tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        logger.logWithThrowable(Log.ERROR, tag, message, e);
    }
}
