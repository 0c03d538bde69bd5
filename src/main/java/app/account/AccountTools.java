/*
 * Reads and writes a flag for the first account of the car account type, keyed by that account's
 * name in AccountStorageProvider storage; each public method looks the account up again and does
 * nothing or returns a default when none exists.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountTools {
    public static void setAccountFlag(Context context, String flag) {
        Account carAccount = findCarAccount(context);
        if (carAccount != null) {
            // Any value other than "1", including null, is written as "0", so only these two
            // values are stored.
            if ("1".equals(flag)) {
                AccountStorageProvider.getAccountStorage(context).setAccountFlag(context, carAccount.name, "1");
            } else {
                AccountStorageProvider.getAccountStorage(context).setAccountFlag(context, carAccount.name, "0");
            }
        }
    }

    public static boolean isFlagOff(Context context) {
        Account carAccount = findCarAccount(context);
        // With no account this reports off; a stored value that is missing or not "0" counts as
        // on.
        return carAccount != null ? "0".equals(AccountStorageProvider.getAccountStorage(context).getAccountFlag(context, carAccount.name)) : true;
    }

    private static Account findCarAccount(Context context) {
        Account[] accountsByType = AccountManager.get(context).getAccountsByType("com.huawei.hwid.car");
        if (accountsByType == null || accountsByType.length < 1) {
            HwIdLog.info("AccountTools", "no accounts logined", true);
            return null;
        }
        return accountsByType[0];
    }

    public static String getAccountName(Context context) {
        Account carAccount = findCarAccount(context);
        return carAccount != null ? carAccount.name : null;
    }
}
