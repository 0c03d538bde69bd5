/*
 * Static helpers for the push agent with no shared state, so each call stands alone.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

/**
 * Helpers of the push agent: wake locks, log formats, package checks and this app's own token.
 */
public final class PushUtil {
    private PushUtil() {
    }

    /**
     * Keeps the CPU awake for at most timeoutMs; the lock releases itself.
     */
    public static void acquireWakeLock(Context context, long timeoutMs) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // No handle is kept, so the lock cannot be released early; the timeout is its only
            // end.
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "push:agent").acquire(timeoutMs);
        }
    }

    public static String formatMsgId(byte[] msgId) {
        return CommonUtils.bytesToHex(msgId);
    }

    public static String formatFlag(byte flag) {
        return CommonUtils.byteToHex(flag);
    }

    /**
     * From Android 10 on, apps may not read hardware device ids.
     */
    public static boolean isDeviceIdDisabled() {
        // True on API level 29 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This app's own push token, kept apart from the tokens it holds for other packages.
     */
    public static void saveSelfToken(Context context, String pkgName, String token) {
        // The key is token_ plus the package, for example token_a.b for package a.b. apply()
        // writes to disk in the background, so the call does not block.
        context.getSharedPreferences("push_client_self_info", Context.MODE_PRIVATE).edit()
                .putString("token_" + pkgName, token).apply();
    }
}
