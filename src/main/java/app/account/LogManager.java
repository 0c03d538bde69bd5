/*
 * A singleton holds the current LogConfig in a volatile field, starting with only the console
 * node. configure initializes every node of a new config before swapping it in, so no node
 * receives a line before its initialize has run. isLoggable checks the config's enabled flag and
 * its minimum level.
 */
package app.account;

import android.content.Context;

import java.util.List;

/**
 * Hands each log line to the nodes of the current config: logcat and the rolling log files.
 */
public final class LogManager {
    public static final LogNode primaryNode = new ConsoleLogNode();

    public static final LogNode secondaryNode = new FileLogNode();

    private static final LogManager instance = new LogManager();

    private volatile LogConfig config = LogConfig.Builder.create().addNode(primaryNode).build();

    private LogManager() {
    }

    public static LogManager getInstance() {
        return instance;
    }

    /**
     * Sets up each node of the config, then sends later lines to them.
     */
    public void configure(Context context, LogConfig newConfig) {
        for (LogNode node : newConfig.getNodes()) {
            node.initialize(context, newConfig);
        }
        config = newConfig;
    }

    public boolean isLoggable(int level) {
        return config.isEnabled() && level >= config.getLevel();
    }

    /**
     * The formatted line is only needed by the file node.
     */
    public boolean isLogStringNeeded() {
        return config.getNodes().contains(secondaryNode);
    }

    public void println(String logString, int level, String tag, String msg, Throwable error) {
        // The config is read once, so a configure that runs during the loop cannot mix two node
        // lists in one line.
        List<LogNode> nodes = config.getNodes();
        for (LogNode node : nodes) {
            node.println(logString, level, tag, msg, error);
        }
    }
}
