/*
 * Derives a per-package form of a service token.
 */
package app.account;

import android.text.TextUtils;

public class AppServiceTokenBuilder {

    /**
     * Returns "" for an empty service token or package, and also for other packages when the
     * service token is shorter than 20 characters. Appending the hash keeps tokens distinct per package.
     */
    public static String build(String serviceToken, String packageName) {
        StringBuffer buf = new StringBuffer();
        if (!TextUtils.isEmpty(serviceToken) && !TextUtils.isEmpty(packageName)) {
            // The package in this first branch gets the token unchanged. Example: a 30-character
            // token for any other package gives its first 20 characters followed by the SHA-256
            // digest of "token:package".
            if ("com.huawei.hwid".equals(packageName)) {
                buf.append(serviceToken);
            } else if (serviceToken.length() >= 20) {
                String prefix = serviceToken.substring(0, 20);
                String digest = DigestUtil.digest(serviceToken + ":" + packageName, "SHA-256");
                buf.append(prefix).append(digest);
            }
        }

        return buf.toString();
    }
}
