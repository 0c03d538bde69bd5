/*
 * Static helpers over PackageManager: they check a package name against the packages of the binder
 * caller's uid, hash a package's signing certificate, and read this app's version.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facts about installed packages: the caller's package, signing-certificate hashes, versions.
 */
public final class PackageUtils {
    private static final String TAG = "PackageUtils";

    private PackageUtils() {
    }

    /**
     * True when the package belongs to the uid of the binder call being served.
     */
    public static boolean isCallingPackage(String packageName) {
        Context context = com.huawei.hms.app.CoreApplication.getAppContext();
        if (context == null || packageName == null) {
            return false;
        }
        // Several packages can share one uid, and any of them matches; outside a binder call,
        // getCallingUid returns this process's own uid.
        String[] packages = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages != null) {
            for (String name : packages) {
                if (packageName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * SHA-256 of the package's first signing certificate, as upper-case hex: the form of the
     * scope gateway's certFingerprint. Null when the package or its signature can't be read.
     */
    public static String getSignatureHash(Context context, String packageName) {
        byte[] signature = SignUtils.getSignatureBytes(context, packageName);
        if (signature.length == 0) {
            return null;
        }
        try {
            // A SHA-256 digest is always 32 bytes, so the hex result is 64 characters long.
            return HexCodec.toHexString(MessageDigest.getInstance("SHA-256").digest(signature), true);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "Failed to get signature of " + packageName + ": " + e);
            return null;
        }
    }

    /**
     * The app's version name and version code.
     */
    public static String[] getVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode combines the major and minor version codes into one long, so the
            // string can exceed int range.
            return new String[] {info.versionName, String.valueOf(info.getLongVersionCode())};
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields two empty strings, so getVersionName returns "" from this
            // branch.
            return new String[] {"", ""};
        }
    }

    public static String getVersionName(Context context) {
        return getVersionInfo(context)[0];
    }
}
