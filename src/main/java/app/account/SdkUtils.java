/*
 * Answers whether the device runs API level 19 (KitKat) or later, read from Build.VERSION.SDK_INT.
 */
package app.account;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public final class SdkUtils {
    private SdkUtils() {
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
