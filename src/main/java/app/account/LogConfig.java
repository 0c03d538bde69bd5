/*
 * Declares the logging settings that log nodes read, plus an abstract builder whose create()
 * always returns DefaultLogConfig's builder. A config is assembled by chaining setters and ending
 * with build().
 */
package app.account;

import java.util.List;

public abstract class LogConfig {

    /**
     * DefaultLogConfig answers this with its console flag, which is on by default.
     */
    public abstract boolean isEnabled();

    public abstract List<LogNode> getNodes();

    public abstract int getLevel();

    public abstract String getDirectory();

    public abstract String getFilePrefix();

    public abstract int getMaxFileSize();

    public abstract int getMaxFileCount();

    public static abstract class Builder {

        public static Builder create() {
            return new DefaultLogConfig.DefaultBuilder();
        }

        public abstract Builder setEnabled(boolean enabled);

        public abstract Builder addNode(LogNode node);

        public abstract Builder setLevel(int level);

        public abstract Builder setDirectory(String directory);

        public abstract Builder setFilePrefix(String filePrefix);

        public abstract LogConfig build();

    }

}
