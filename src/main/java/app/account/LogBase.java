/*
 * Wraps TaggedLogger.log with one method per Android log level; each passes its level constant
 * together with the sub-tag and message.
 */
package app.account;

import android.util.Log;

/**
 * A tagged logger with one method per level, over TaggedLogger.
 */
public abstract class LogBase extends TaggedLogger {
    public LogBase(String tag, int callerDepth) {
        // The extra one counts the level method of this class, which sits between the caller and
        // TaggedLogger.log.
        super(tag, callerDepth + 1);
    }

    public void verbose(String subTag, String msg) {
        log(Log.VERBOSE, subTag, msg);
    }

    public void debug(String subTag, String msg) {
        log(Log.DEBUG, subTag, msg);
    }

    public void info(String subTag, String msg) {
        log(Log.INFO, subTag, msg);
    }

    public void warn(String subTag, String msg) {
        log(Log.WARN, subTag, msg);
    }

    public void error(String subTag, String msg) {
        log(Log.ERROR, subTag, msg);
    }
}
