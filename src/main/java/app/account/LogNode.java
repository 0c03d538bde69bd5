/*
 * An output that LogManager initializes on each configure and then passes every line to.
 */
package app.account;

import android.content.Context;

/**
 * One output of the log system: set up from the config, then given each line.
 */
public interface LogNode {
    void initialize(Context context, LogConfig config);

    void println(String logString, int level, String tag, String msg, Throwable error);
}
