/*
 * Process-wide access point that reads the logged-in account from AccountMemCache on every call;
 * it keeps no account of its own.
 */
package app.account;

import android.content.Context;

import com.huawei.hwid.core.datatype.HwAccount;

public final class AccountProvider {
    private static AccountProvider instance;
    private Context context;

    private AccountProvider(Context context) {
        this.context = context;
    }

    /**
     * The first call with a non-null context creates the instance, and until then every call
     * returns null. Creation locks HwIdAppInitializer.class, and only the application context is
     * kept.
     */
    public static AccountProvider getInstance(Context context) {
        AccountProvider accountProvider;
        synchronized (HwIdAppInitializer.class) {
            if (instance == null && context != null) {
                instance = new AccountProvider(context.getApplicationContext());
            }
            accountProvider = instance;
        }
        return accountProvider;
    }

    public HwAccount getAccount() {
        return AccountMemCache.getInstance(this.context.getApplicationContext()).getLoginAccount();
    }
}
