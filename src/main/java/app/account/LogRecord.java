package app.account;

import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * log record
 */
public class LogRecord {

    // tag name
    private String tag = null;

    // Module tag, defaults to HMS
    private String module = "HMS";

    // Log level
    private int level = 0;

    // File name
    private String fileName;

    // System line number
    private int lineNumber;

    // Time
    private long timestamp = 0;

    // Thread id
    private long threadId = 0;

    // Process id
    private int processId;

    // Index of the caller's frame in the stack trace
    private int stackDepth = 0;

    // Content
    private final StringBuilder message = new StringBuilder();

    /**
     * Depth is the index into the current thread's stack trace that names the calling file and
     * line. A null module keeps the default "HMS".
     */
    LogRecord(int depth, String tag, int level, String module) {
        stackDepth = depth;
        this.tag = tag;
        this.level = level;
        if (module != null) {
            this.module = module;
        }
        // Caller, time, thread and process are captured here, so they describe where the record
        // was created, not where it is later formatted.
        captureCaller();
    }

    // Setting thread information
    private LogRecord captureCaller() {
        // Get current time information
        timestamp = System.currentTimeMillis();
        // Get thread information
        Thread thread = Thread.currentThread();
        threadId = thread.getId();
        processId = Process.myPid();
        StackTraceElement[] stackTrace = thread.getStackTrace();
        // If the trace is shorter than the depth, file name stays null and line stays 0, which the
        // header prints as "null:0".
        if(stackTrace.length > stackDepth)
        {
            StackTraceElement caller = stackTrace[stackDepth];
            fileName = caller.getFileName();
            lineNumber = caller.getLineNumber();
        }

        return this;
    }

    /**
     * Generic append method for log content.
     */
    public <T> LogRecord append(T value) {
        // A null value appends the text "null".
        message.append(value);
        return this;
    }

    /**
     * Appends the stack trace of the throwable on a new line.
     */
    public LogRecord appendThrowable(Throwable e) {
        // A null throwable adds nothing, not even the newline.
        if (e != null) {
            append('\n').append(Log.getStackTraceString(e));
        }
        return this;
    }

    /**
     * Get log header.<br/>
     * format:<br/>
     * [time level/tag/module pid:threadID fileName:lineNumber]
     *
     * @return a log item header
     */
    public String getHeader() {
        StringBuilder sb = new StringBuilder();
        appendHeader(sb);
        return sb.toString();
    }

    private StringBuilder appendHeader(StringBuilder sb) {
        // A new formatter is made per call because SimpleDateFormat instances must not be shared
        // between threads. The header looks like "[time I/tag/module 1234:56 Foo.java:42]", with
        // time in the default locale and zone.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        sb.append('[');
        sb.append(format.format(Long.valueOf(timestamp)));
        String levelName = LogLevel.levelName(level);
        sb.append(' ').append(levelName).append('/').append(tag).append('/')
                .append(module);
        sb.append(' ').append(processId).append(':').append(threadId);
        sb.append(' ').append(fileName).append(':').append(lineNumber);
        sb.append(']');

        return sb;
    }

    /**
     * Get log item message.<br/>
     * format: message + throwable.info
     *
     * @return a log item message
     */
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        appendMessage(sb);
        return sb.toString();
    }

    private StringBuilder appendMessage(StringBuilder sb) {
        // The leading space separates the message from the header when both are joined.
        sb.append(' ');
        sb.append(message.toString());
        return sb;
    }

    /**
     * @return log Item
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendHeader(sb);
        appendMessage(sb);
        return sb.toString();
    }
}
