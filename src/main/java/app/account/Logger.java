package app.account;

import android.content.Context;
import android.util.Log;

/**
 * Log system
 */
public final class Logger {

    /**
     * One dispatcher is shared by all static methods. It starts at INFO, so debug calls are
     * dropped until enableFileLogging sets a lower level.
     */
    private final static LogDispatcher LOGGER = new LogDispatcher();

    /**
     * Set the log level and directory, configuring the sinks and file logging
     * @param context Context
     * @param level Log level
     * @param logDir Log dir
     */
    public static void enableFileLogging(Context context, int level, String logDir) {
        // Level and directory are replaced for all later calls, on every thread that logs through
        // this class.
        LOGGER.configure(context, level, logDir);
    }

    /**
     * Gets the logger exporter
     * @return logger exporter
     */
    public static LogDispatcher getLogger() {
        return LOGGER;
    }

    /**
     * Check whether debug level log output is activated through the log system
     * @return Activate status
     */
    public static boolean isDebugEnabled() {
        // True only when the configured level is at or below Log.DEBUG.
        return LOGGER.isLoggable(Log.DEBUG);
    }

    /**
     * Log system debug output.
     * @param tag Tag of logs
     * @param msg Log content
     */
    public static void debug(String tag, String msg) {
        LOGGER.log(Log.DEBUG, tag, msg);
    }

    /**
     * Log debugging information with an exception.
     * @param tag Tag of logs
     * @param msg Log content
     * @param e Log throwable
     */
    public static void debugWithThrowable(String tag, String msg, Throwable e) {
        // A null throwable logs the same as debug, without a trace.
        LOGGER.logWithThrowable(Log.DEBUG, tag, msg, e);
    }

    /**
     * Logs system output information.
     * @param tag Tag of logs
     * @param msg Log content
     */
    public static void info(String tag, String msg) {
        LOGGER.log(Log.INFO, tag, msg);
    }

    /**
     * Log system warnings.
     * @param tag Tag of logs
     * @param msg Log content
     */
    public static void warn(String tag, String msg) {
        LOGGER.log(Log.WARN, tag, msg);
    }

    /**
     * Log system error message.
     * @param tag Tag of logs
     * @param msg Log content
     */
    public static void error(String tag, String msg) {
        LOGGER.log(Log.ERROR, tag, msg);
    }

    /**
     * Error information and exceptions of the log system.
     * @param tag Tag of logs
     * @param msg Log content
     * @param e Log throwable
     */
    public static void errorWithThrowable(String tag, String msg, Throwable e) {
        LOGGER.logWithThrowable(Log.ERROR, tag, msg, e);
    }

}
