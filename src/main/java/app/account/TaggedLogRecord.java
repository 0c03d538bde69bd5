/*
 * A record gathers its context when it is constructed, accumulates text through append, and is
 * rendered later by formatHeader and formatMessage, or by toString, which joins the two. Rendering
 * can happen any number of times and always shows the values captured at construction, not the
 * time of formatting.
 */
package app.account;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One log entry; caller, thread, pid and time are captured once, in the constructor.
 */
public class TaggedLogRecord {

    /**
     * Index into the capturing thread's stack trace; the caller must count the frames between the
     * logged call site and captureCallerInfo.
     */
    private int callerDepth = 0;

    private int level;
    private String tag;
    /**
     * Starts as "" and keeps that value when null is passed, so the header shows an empty segment
     * rather than "null".
     */
    private String subTag = "";

    private int pid;
    private long threadId;
    private long timeMillis;
    private String fileName;
    private int lineNumber;

    private final StringBuilder message = new StringBuilder();

    public TaggedLogRecord(int callerDepth, String tag, int level, String subTag) {
        this.callerDepth = callerDepth;
        this.tag = tag;
        this.level = level;
        if (subTag != null) {
            this.subTag = subTag;
        }
        captureCallerInfo();
    }

    private TaggedLogRecord captureCallerInfo() {
        timeMillis = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        threadId = thread.getId();
        // The process id is read per record, next to the thread id, so both appear in the header.
        pid = android.os.Process.myPid();

        StackTraceElement[] stacks = thread.getStackTrace();
        // callerDepth indexes this thread's stack; when the stack is shorter, fileName stays null
        // and lineNumber 0, printed as null:0.
        if (stacks.length > callerDepth) {
            StackTraceElement caller = stacks[callerDepth];
            fileName = caller.getFileName();
            lineNumber = caller.getLineNumber();
        }
        return this;
    }

    /**
     * Uses StringBuilder.append(Object), so any value is converted with toString and a null
     * argument becomes "null"; the result is the same record, ready for chaining.
     */
    public <T> TaggedLogRecord append(T data) {
        message.append(data);
        return this;
    }

    public String formatHeader() {
        StringBuilder sb = new StringBuilder();
        appendHeader(sb);
        return sb.toString();
    }

    private StringBuilder appendHeader(StringBuilder sb) {
        // A new formatter per call, since a shared SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        // Layout: [time level/tag/subTag pid:threadId file:line].
        sb.append('[');
        // Formats the time captured at construction, not the time this method runs.
        sb.append(dateFormat.format(timeMillis));
        String levelName = LogLevel.levelName(level);
        sb.append(' ').append(levelName);
        sb.append('/').append(tag);
        sb.append('/').append(subTag);

        sb.append(' ').append(pid);
        sb.append(':').append(threadId);

        sb.append(' ').append(fileName);
        sb.append(':').append(lineNumber);

        sb.append(']');
        return sb;
    }

    /**
     * The result begins with a space, so formatHeader() + formatMessage() reads as "[...] text".
     */
    public String formatMessage() {
        StringBuilder sb = new StringBuilder();
        appendMessage(sb);
        return sb.toString();
    }

    private StringBuilder appendMessage(StringBuilder sb) {
        // The leading space separates the message from the header's closing bracket.
        sb.append(' ').append(message.toString());
        return sb;
    }

    @Override
    public String toString() {
        // Gives the same text as formatHeader() + formatMessage(), for example "[<time>
        // <level>/Acct/Net 1234:5 Foo.java:42] hello".
        StringBuilder sb = new StringBuilder();
        appendHeader(sb);
        appendMessage(sb);
        return sb.toString();
    }

}
