package app.account;

import android.text.TextUtils;

public class Logger2 {

    private final LogManager manager = LogManager.getInstance();

    private final String tag;
    private final int callerDepth;

    public Logger2(String tag, int callerDepth) {
        // The stack is read several calls deep inside this class, so 7 is added: callerDepth 0
        // reads stack index 7.
        this.callerDepth = 5 + 2 + callerDepth;
        this.tag = tag;
    }

    public static Logger2 create(String tag, int callerDepth) {
        return new Logger2(tag, callerDepth);
    }

    public void log(int level, String subTag, String args) {
        if (manager.isLoggable(level)) {
            String logStr = null;
            String logCat = null;
            // logStr stays null when no node needs the formatted text, which also skips the stack
            // capture.
            if (manager.isLogStringNeeded()) {
                LogRecord2 logRecord = buildRecord(level, subTag, args);
                logStr = logRecord.formatHeader() + logRecord.formatMessage();
            }
            if (TextUtils.isEmpty(tag)) {
                logCat = subTag;
            } else {
                // Tag "Acct" with subTag "Net" gives "Acct/Net".
                logCat = tag + '/' + subTag;
            }

            manager.println(logStr, level, logCat, args, null);
        }
    }

    private LogRecord2 buildRecord(int level, String subTag, String args) {
        LogRecord2 logRecord = new LogRecord2(callerDepth, tag, level, subTag);
        logRecord.append3(args);
        return logRecord;
    }

}
