/*
 * Reads a package's first signing certificate bytes through PackageManager and turns them into a
 * hex SHA-256 digest. The empty array from a failed read flows into toDigest as "", so the two
 * chain without null checks.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An app's signing certificate and its digest in the form the account server's AppSigned lists
 * hold (SHA-256, lower-case hex).
 */
public final class SignUtils {
    private SignUtils() {
    }

    /** The package's first signing certificate, or an empty array when it can't be read. */
    public static byte[] getSignatureBytes(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? new byte[0] : signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            HwIdLog.error("SignUtils", "no signature for the package", true);
            return new byte[0];
        }
    }

    /** "" for no certificate, else its SHA-256 in lower-case hex. */
    public static String toDigest(byte[] signature) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        if (signature == null || signature.length == 0) {
            return "";
        }
        // A missing digest algorithm or encoding is thrown to the caller, not handled here.
        return HexCodec.toHexString(MessageDigest.getInstance("SHA-256").digest(signature), false);
    }
}
