/*
 * Holds logging settings and a builder that fills them in. The defaults are INFO level, console
 * on, a "/FilesDir/Log" directory, the prefix "Log", 2 MiB files and ten files. The builder writes
 * into one instance and checks level and prefix, keeping the old value when a new one is rejected.
 */
package app.account;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DefaultLogConfig extends LogConfig {

    private boolean useBuffer = false;

    private boolean consoleEnabled = true;
    private int level = Log.INFO;
    private String directory;
    private List<LogNode> nodes;
    private String filePrefix;
    private int maxFileSize;
    private int maxFileCount;

    /**
     * Neither builder has a setter for file size or file count, so these two values come only from
     * here.
     */
    DefaultLogConfig() {
        nodes = new ArrayList<LogNode>();
        directory = "/FilesDir/Log";
        filePrefix = "Log";
        // 2 * 1024 * 1024 = 2,097,152; once a file would pass this size, FileLogNode starts a new
        // one.
        maxFileSize = 2 * 1024 * 1024;
        maxFileCount = 10;
    }

    @Override
    public List<LogNode> getNodes() {
        // This returns the field itself, not a copy, so the builder and every reader share one
        // list.
        return nodes;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean isEnabled() {
        return consoleEnabled;
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    @Override
    public String getFilePrefix() {
        return filePrefix;
    }

    @Override
    public int getMaxFileSize() {
        return maxFileSize;
    }

    @Override
    public int getMaxFileCount() {
        return maxFileCount;
    }

    public static final class DefaultBuilder extends Builder {

        /**
         * Every setter changes this one instance, and build returns it without copying, so builder
         * calls made after build also change the built config.
         */
        private DefaultLogConfig config;

        public DefaultBuilder() {
            config = new DefaultLogConfig();
        }

        @Override
        public Builder addNode(LogNode node) {
            config.nodes.add(node);
            return this;
        }

        @Override
        public Builder setLevel(int level) {
            // accepted range: VERBOSE (2) .. ERROR (6)
            if (Log.VERBOSE <= level && level <= Log.ERROR) {
                // Values out of range, such as 0 or 7, are ignored and the previous level (INFO by
                // default) stays.
                config.level = level;
            }
            return this;
        }

        @Override
        public Builder setEnabled(boolean enabled) {
            config.consoleEnabled = enabled;
            return this;
        }

        @Override
        public Builder setDirectory(String directory) {
            // This is not checked here; FileLogNode reads a "/FilesDir/" or "/ExternalFilesDirs/"
            // prefix as app-relative and any other string as a plain path.
            config.directory = directory;
            return this;
        }

        @Override
        public Builder setFilePrefix(String filePrefix) {
            // A prefix must have 1 to 32 letters, digits or underscores, so "app-log" is rejected
            // and the old prefix kept. A hyphen would also break FileLogNode's three-part name
            // parsing.
            if (!TextUtils.isEmpty(filePrefix) && filePrefix.matches("[a-zA-Z0-9_]{1,32}")) {
                config.filePrefix = filePrefix;
            }
            return this;
        }

        @Override
        public LogConfig build() {
            return getConfig();
        }

        public DefaultLogConfig getConfig() {
            return config;
        }

    }

}
