package app.account;

import android.text.TextUtils;

public class CacheKeyBuilder {

    /**
     * Returns "" for an empty account or package, and also for other packages when the account is
     * shorter than 20 characters. Appending the hash keeps keys distinct per package.
     */
    public static String buildKey(String account, String packageName) {
        StringBuffer buf = new StringBuffer();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(packageName)) {
            if ("com.huawei.hwid".equals(packageName)) {
                buf.append(account);
            } else if (account.length() >= 20) {
                String cached = account.substring(0, 20);
                String hashCode = DigestUtil.digest(account + ":" + packageName, "SHA-256");
                buf.append(cached).append(hashCode);
            }
        }

        return buf.toString();
    }
}
