/*
 * Manages head pictures stored as files under the app's files/headpic directory, each named by a
 * prefix plus a digest of the picture URL. Callers ensure the directory exists, write or rename
 * files by name, and then look them up either by URL, which recomputes the name, or by prefix
 * alone. Reads decode the file to a Bitmap and return null when it is missing or unreadable.
 * Deletes and renames report their outcome as booleans or through a logged warning.
 */
package app.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The head pictures kept in the app's files (directory headpic).
 */
public final class ImageFileUtils {
    private static final String TAG = "ImageFileUtils";

    private ImageFileUtils() {
    }

    static File getHeadPicDir(Context context) {
        return new File(context.getFilesDir(), "headpic");
    }

    /** Deletes the head pictures whose names start with the prefix, or all of them for null. */
    public static void deleteHeadPics(Context context, String prefix) {
        // listFiles returns null when the directory is missing or unreadable, which ends the call
        // quietly.
        File[] files = getHeadPicDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A failed delete is logged, and the loop carries on with the next file.
            if ((prefix == null || file.getName().startsWith(prefix)) && !file.delete()) {
                HwIdLog.warn(TAG, "delete head picture failed", true);
            }
        }
    }

    /** The number in a server field, or -1 (not set) when it is missing or not a number. */
    public static int parseIntSafe(String text) {
        try {
            // Example: " 42 " gives 42, and "" or "abc" gives -1. A real "-1" also gives -1, so it
            // cannot be told apart from unset.
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The file name of a URL's head picture: prefix + SHA-256 of the URL + ".jpg". */
    static String headPicName(String url, String prefix) {
        return prefix + DigestUtil.digest(url, null) + ".jpg";
    }

    public static boolean ensureHeadPicDir(Context context) {
        File dir = getHeadPicDir(context);
        // True when the directory already exists or was just created. A plain file at that path
        // makes this return false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String resolveHeadPic(Context context, String name) {
        // Only the path is built; nothing checks that the file exists.
        return new File(getHeadPicDir(context), name).getPath();
    }

    public static boolean renameHeadPic(Context context, String from, String to) {
        // Both names resolve inside headpic, and renameTo returns false when, for example, the
        // source file is missing.
        return new File(resolveHeadPic(context, from)).renameTo(new File(resolveHeadPic(context, to)));
    }

    public static boolean deleteHeadPic(Context context, String name) {
        return new File(resolveHeadPic(context, name)).delete();
    }

    /** True when the picture of this URL is stored under the prefix and can be decoded. */
    public static boolean isLocalHeadPicValid(Context context, String url, String prefix) {
        // The whole picture is decoded just to test whether it is readable.
        return getLocalBitmapByKey(context, url, prefix) != null;
    }

    public static Bitmap getLocalBitmapByKey(Context context, String url, String prefix) {
        // Matches only a file named by headPicName with the same URL and prefix that were used
        // when saving.
        return decode(new File(resolveHeadPic(context, headPicName(url, prefix))));
    }

    private static Bitmap decode(File file) {
        // Directories and missing files give null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // decodeStream returns null for data that is not an image, so a corrupt file gives
            // null without an exception.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            HwIdLog.warn(TAG, "read head picture failed", true);
            return null;
        }
    }

    /** The first stored picture with the prefix, whatever its URL. */
    public static Bitmap getLocalBitmap(Context context, String prefix) {
        File[] files = getHeadPicDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                // listFiles returns files in no set order, so when several files match, which one
                // is returned can vary. Files that fail to decode are skipped.
                if (file.getName().startsWith(prefix)) {
                    Bitmap bitmap = decode(file);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }
}
