package app.account;

import android.content.Context;

import java.io.File;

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
        File[] files = getHeadPicDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if ((prefix == null || file.getName().startsWith(prefix)) && !file.delete()) {
                HwIdLog.warn(TAG, "delete head picture failed", true);
            }
        }
    }

    /** The number in a server field, or -1 (not set) when it is missing or not a number. */
    public static int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
