/*
 * Turns an Android log priority into the one-letter name used in record headers: DEBUG is D, INFO
 * I, WARN W, ERROR E.
 */
package app.account;

import android.util.Log;

/**
 * Short names of log levels
 */
public abstract class LogLevel {

    public static String levelName(int level) {
        String levelName;
        switch (level) {
            case Log.DEBUG:
                levelName = "D";
                break;
            case Log.INFO:
                levelName = "I";
                break;
            case Log.WARN:
                levelName = "W";
                break;
            case Log.ERROR:
                levelName = "E";
                break;
            default:
                // Other priorities print as their number, for example VERBOSE as 2.
                levelName = String.valueOf(level);
                break;
        }
        return levelName;
    }
}
