/*
 * Two static helpers with no shared state. One hashes this app's first signing certificate with
 * SHA-256 and hexes it; the other pulls the root element's version attribute out of an XML string.
 * Both report failure as a value ("" or -1) instead of throwing.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Xml;

import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xmlpull.v1.XmlPullParser;

/**
 * The seed of the preference key (a digest of this app's signing certificate) and the version of
 * a site config text.
 */
public final class SignKeyProvider {
    private static final String TAG = "SignKeyProvider";

    private SignKeyProvider() {
    }

    /** SHA-256 hex of the app's first signing certificate, or "" when it has none. */
    @SuppressWarnings("deprecation")
    public static String getEncryptKey(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first certificate is hashed, even when the package has several signers.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return CommonUtils.bytesToHex(MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            HwIdLog.error(TAG, "getEncryptKey failed", true);
            return "";
        }
    }

    /**
     * The version attribute of the config's root element; 0 when it has none, -1 when the text is
     * empty or no XML.
     */
    public static int getXmlVersionCode(Context context, String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Skips the prolog to the first start tag, which is the root. A text with no element
            // reaches END_DOCUMENT and gives -1.
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    return -1;
                }
            }
            String version = parser.getAttributeValue(null, "version");
            // Surrounding blanks are trimmed, so " 3 " gives 3. A non-number such as "3a" throws
            // NumberFormatException, caught below as -1, as is a null xml.
            return version == null ? 0 : Integer.parseInt(version.trim());
        } catch (Exception e) {
            HwIdLog.info(TAG, "no version in config", true);
            return -1;
        }
    }
}
