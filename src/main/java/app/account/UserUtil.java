/*
 * Stateless helpers; the private constructor keeps the class from being instantiated.
 */
package app.account;

import android.os.Process;

/**
 * The Android user this process runs as.
 */
public final class UserUtil {
    /** Uids of one user span this range, so uid / range is the user id. */
    private static final int PER_USER_RANGE = 100000;

    private UserUtil() {
    }

    public static int getCurrentUser() {
        // Integer division: uid 1010123 gives 1010123 / 100000 = 10, and any uid below 100000
        // gives user 0.
        return Process.myUid() / PER_USER_RANGE;
    }

    public static String getUserIdString(int userId) {
        return String.valueOf(userId);
    }
}
