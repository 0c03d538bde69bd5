/*
 * The logger is created with a fixed tag and a caller offset. log checks the LogManager's level
 * filter first. Only when some output needs formatted text does it build a TaggedLogRecord. It
 * then hands the formatted line, the tag/subTag category and the raw message to println.
 */
package app.account;

import android.text.TextUtils;

public class TaggedLogger {

    /**
     * Shared manager instance, fetched once when the logger is built.
     */
    private final LogManager manager = LogManager.getInstance();

    private final String tag;
    private final int callerDepth;

    public TaggedLogger(String tag, int callerDepth) {
        // The stack is read several calls deep inside this class, so 7 is added: callerDepth 0
        // reads stack index 7.
        this.callerDepth = 5 + 2 + callerDepth;
        this.tag = tag;
    }

    public static TaggedLogger create(String tag, int callerDepth) {
        return new TaggedLogger(tag, callerDepth);
    }

    public void log(int level, String subTag, String msg) {
        if (manager.isLoggable(level)) {
            String logStr = null;
            String logCat = null;
            // logStr stays null when no node needs the formatted text, which also skips the stack
            // capture.
            if (manager.isLogStringNeeded()) {
                TaggedLogRecord logRecord = buildRecord(level, subTag, msg);
                logStr = logRecord.formatHeader() + logRecord.formatMessage();
            }
            // isEmpty covers both null and ""; in either case the category is the subTag alone,
            // for example "Net".
            if (TextUtils.isEmpty(tag)) {
                logCat = subTag;
            } else {
                // Tag "Acct" with subTag "Net" gives "Acct/Net".
                logCat = tag + '/' + subTag;
            }

            // println receives the formatted text (possibly null) and the raw msg. The last
            // argument is always null from this class.
            manager.println(logStr, level, logCat, msg, null);
        }
    }

    /**
     * The record must be built exactly here, because the stack depth fixed in the constructor
     * counts these frames. Adding or removing a call between log and the constructor shifts which
     * frame is reported.
     */
    private TaggedLogRecord buildRecord(int level, String subTag, String msg) {
        TaggedLogRecord logRecord = new TaggedLogRecord(callerDepth, tag, level, subTag);
        logRecord.append(msg);
        return logRecord;
    }

}
