package app.account;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * log distribution management
 */
public class LogDispatcher {

    // Stack size, which is used to identify the last number of layers recorded by the file in the stack
    private final int stackDepth = 7;

    /**
     * A concurrent queue, so sinks can be added while other threads iterate during logging.
     * Iteration follows insertion order.
     */
    private final Queue<LogSink> sinks = new LinkedBlockingQueue<>();

    // Log level
    private int level = Log.INFO;

    // The log tag, printed after the level in each record header
    private String logTag = "";

    /**
     * Start log output and set the log tag.
     * @param context Context
     * @param level Level
     * @param logTag Log tag
     */
    public void configure(Context context, int level, String logTag) {
        // With no sinks added, only the level and tag change and file logging is not set up.
        this.level = level;
        this.logTag = logTag;
        Iterator<LogSink> iterator = sinks.iterator();
        while (iterator.hasNext()) {
            LogSink sink = iterator.next();
            sink.configure(context, logTag);
            // The file logging setup below is built and applied once for each registered sink.
            LogConfig.Builder builder = LogConfig.Builder.create()
                    .addNode(LogManager.primaryNode)
                    .addNode(LogManager.secondaryNode)
                    .setDirectory("/FilesDir/Log")
                    .setLevel(level).setEnabled(true)
                    .setFilePrefix("HMSLog");
            LogManager.getInstance().configure(context, builder.build());
        }
    }

    /**
     * Add a log output path
     * @param sink log output channel
     */
    public void addSink(LogSink sink) {
        // Null sinks and sinks already present (by equals) are ignored, so each sink gets a
        // message once.
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public boolean isLoggable(int logLevel) {
        // Android levels rise with severity, from VERBOSE (2) to ASSERT (7). At level INFO (4),
        // DEBUG (3) is filtered out.
        return logLevel >= level;
    }

    public void logWithThrowable(int logLevel, String tag, String message, Throwable e) {
        // Records, headers and stack traces are only built for levels that pass the filter.
        if (isLoggable(logLevel)) {
            LogRecord rec = createRecord(logLevel, tag, message);
            rec.appendThrowable(e);
            // The formatted line already carries the trace through the record. The raw message
            // gets it separately for the last sink argument.
            String msg = rec.getHeader() + rec.getMessage();
            if (e != null) {
                message += "\n" + Log.getStackTraceString(e);
            }
            Iterator<LogSink> iterator = sinks.iterator();
            while (iterator.hasNext()) {
                LogSink sink = iterator.next();
                sink.write(msg, logLevel, tag, message);
            }
        }
    }

    public void log(int logLevel, String tag, String message) {
        if (isLoggable(logLevel)) {
            LogRecord rec = createRecord(logLevel, tag, message);
            String msg = rec.getHeader() + rec.getMessage();
            Iterator<LogSink> iterator = sinks.iterator();
            while (iterator.hasNext()) {
                LogSink sink = iterator.next();
                sink.write(msg, logLevel, tag, message);
            }
        }
    }

    private LogRecord createRecord(int logLevel, String tag, String msg) {
        LogRecord rec = new LogRecord(stackDepth, logTag, logLevel, tag);
        rec.append(msg);
        return rec;
    }
}
