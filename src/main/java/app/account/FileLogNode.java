/*
 * Writes log lines to a set of numbered files in one directory and rotates them by size and count.
 * initialize must run first: it resolves and creates the directory, lists existing files sorted by
 * index, opens a file with the next index and deletes the oldest ones above the limit. println
 * appends one line per call and repeats that rotation when the current file would grow past
 * maxFileSize. The state shared between calls is the current file and a ready flag, and a failed
 * write clears that flag.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class FileLogNode implements LogNode {

    private File logDirectory;
    private String filePrefix;

    private int maxFileSize;
    private int maxFileCount;

    private LogFile currentFile;

    /**
     * Set by initialize and by each write; once it is false, println drops every line until
     * initialize runs again.
     */
    private boolean ready;

    private static class LogFile {

        File file;
        int index;

        public LogFile(File file, int index) {
            this.file = file;
            this.index = index;
        }

        // file names have the form <prefix>-<index>-<pid>.log
        public static LogFile parse(File dir, String fileName) {
            LogFile file = null;
            try {
                String[] subs = fileName.split("-");
                // Exactly three parts are needed: "Log-12-4051.log" gives index 12, while
                // "Log-3.log" gives null. Neither the prefix nor the suffix is compared, so any
                // three-part name with a numeric middle counts as a log file.
                if (subs.length == 3) {
                    int index = Integer.parseInt(subs[1]);
                    file = new LogFile(new File(dir, fileName), index);
                }
            } catch (NumberFormatException e) {
                // not a log file name
            }
            return file;
        }

    }

    @Override
    public void initialize(Context context, LogConfig config) {
        if (context == null || config == null) {
            throw new NullPointerException("context or param must not be null.");
        }

        logDirectory = resolveDirectory(context, config.getDirectory());
        filePrefix = config.getFilePrefix();
        maxFileSize = config.getMaxFileSize();

        maxFileCount = config.getMaxFileCount();
        // mkdirs runs only when the path is not already a directory; if both checks fail, ready
        // stays false and println does nothing.
        ready = logDirectory != null && (logDirectory.isDirectory() || logDirectory.mkdirs());
        if (!ready) {
            Log.e("FileNode", "Failed to initialize the log-directory.");
            return;
        }

        List<LogFile> logFiles = listLogFiles(logDirectory);
        // Each initialize starts a new file with the next index instead of reusing the last one.
        // The new entry is added to the list so that deleteOldFiles counts it.
        createLogFile(logFiles);
        deleteOldFiles(logFiles);
    }

    @Override
    public void println(String logString, int level, String tag, String msg, Throwable error) {
        if (TextUtils.isEmpty(logString) || !ready || currentFile == null || logDirectory == null) {
            return;
        }

        // Rotation happens before the write. A 2,097,100-byte file plus a 100-char line is
        // 2,097,200, which exceeds 2,097,152, so this line goes to a new file. length() counts
        // chars, not UTF-8 bytes, and the newline is not counted.
        if (currentFile.file.length() + logString.length() > maxFileSize) {
            List<LogFile> logFiles = listLogFiles(logDirectory);
            createLogFile(logFiles);
            deleteOldFiles(logFiles);
        }

        // Each line opens and closes the file, and a file just created by rotation only appears on
        // disk with this first write.
        ready = appendToFile(currentFile.file, logString + '\n');
    }

    void createLogFile(List<LogFile> files) {
        // The list is sorted by index, so its last entry holds the highest index; an empty
        // directory gives 0, and the first file gets index 1.
        int lastIndex = files.isEmpty() ? 0 : files.get(files.size() - 1).index;
        int index = nextIndex(lastIndex);
        int pid = android.os.Process.myPid();
        // Prefix "Log", index 4 and pid 812 give "Log-4-812.log"; only the index decides the
        // order.
        String fileName = filePrefix + '-' + index + '-' + pid + ".log";
        currentFile = new LogFile(new File(logDirectory, fileName), index);
        files.add(currentFile);
    }

    void deleteOldFiles(List<LogFile> files) {
        // With maxFileCount 10 and 12 entries, the two lowest-index files are removed; a count of
        // zero or less skips the loop.
        int delCount = files.size() - maxFileCount;
        for (int i = 0; i < delCount; i++) {
            // Each pass takes a fresh iterator, so it always removes the current first entry,
            // which has the lowest index.
            Iterator<LogFile> itr = files.iterator();
            if (itr.hasNext()) {
                File oldFile = itr.next().file;
                itr.remove();
                boolean deleted = oldFile.delete();
                if (!deleted) {
                    Log.e("FileNode", "Failed to delete the log-file.");
                }
            }
        }
    }

    static int nextIndex(int index) {
        ++index;
        // Any result of zero or less becomes 1: 0 goes to 1, and Integer.MAX_VALUE + 1 overflows
        // to a negative number and also becomes 1.
        return index <= 0 ? 1 : index;
    }

    static List<LogFile> listLogFiles(File logDirectory) {
        final List<LogFile> files = new ArrayList<LogFile>();
        // The filter collects matches itself and always returns false, so listFiles returns
        // nothing useful and its result is ignored.
        logDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (new File(dir, name).isFile()) {
                    LogFile file = LogFile.parse(dir, name);
                    if (file != null) {
                        files.add(file);
                    }
                }
                return false;
            }
        });
        // Ascending order puts the oldest file first and the newest last, which createLogFile and
        // deleteOldFiles both rely on.
        Collections.sort(files, new Comparator<LogFile>() {
            @Override
            public int compare(LogFile o1, LogFile o2) {
                return o1.index - o2.index;
            }
        });
        return files;
    }

    static File resolveDirectory(Context context, String directory) {
        File dir = null;
        // "/FilesDir/Log" becomes a Log folder under getFilesDir(). When the matching storage
        // directory is null, dir stays null and initialize reports a failed directory.
        if (directory.startsWith("/FilesDir/")) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                dir = new File(filesDir, directory.substring("/FilesDir/".length()));
            }
        } else if (directory.startsWith("/ExternalFilesDirs/")) {
            File externFilesDir = context.getExternalFilesDir(null);
            if (externFilesDir != null) {
                dir = new File(externFilesDir, directory.substring("/ExternalFilesDirs/".length()));
            }
        } else {
            dir = new File(directory);
        }
        return dir;
    }

    private static boolean appendToFile(File file, String logString) {
        OutputStream os = null;
        OutputStreamWriter out = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            os = new BufferedOutputStream(fos);
            out = new OutputStreamWriter(os, "UTF-8");
            out.write(logString);
            // flush pushes the buffered bytes down to the file stream before the finally block
            // closes it.
            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            Log.w("FileNode", "Exception when writing the log file.");
        } catch (IOException e) {
            Log.w("FileNode", "Exception when writing the log file.");
        } finally {
            // Streams are closed from the outermost in, and each is null-checked, so a failure
            // partway through opening still closes whatever was opened.
            closeQuietly(out);
            closeQuietly(os);
            closeQuietly(fos);
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w("FileNode", "Exception when closing the closeable.");
            }
        }
    }

}
