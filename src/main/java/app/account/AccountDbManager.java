/*
 * Keeps signed-in accounts in Android's AccountManager instead of a database of its own. Every
 * read or write first finds an account by exact name among accounts of one type (the default type
 * when none is given), then reads or writes one user-data string on it; a missing account gives
 * null on reads and no write. saveAccount creates the account on first save and afterwards
 * overwrites only the fields it carries. removeAccount sets the removal-pending flag before asking
 * AccountManager to remove, and answers for a missing account are posted to the main thread, so
 * callers get callbacks there either way.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;

/**
 * The account store over Android's AccountManager: one account of type com.huawei.hwid.car per
 * signed-in user, the HwAccount fields kept as the account's user data.
 */
public final class AccountDbManager implements AccountStorage {
    private static final String TAG = "AccountDbManager";
    private static final String ACCOUNT_TYPE = "com.huawei.hwid.car";
    private static final String KEY_FLAG = "accountFlag";

    /**
     * The single instance holds no state; every call asks AccountManager afresh, using the context
     * passed to that call.
     */
    private static AccountDbManager instance;

    private AccountDbManager() {
    }

    /**
     * Created lazily under the class lock; the context argument is not kept.
     */
    public static synchronized AccountDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDbManager();
        }
        return instance;
    }

    /**
     * A linear scan of the accounts of one type. An empty or null name returns null without asking
     * AccountManager, and an empty or null type falls back to ACCOUNT_TYPE. Names compare with
     * equals, so case must match.
     */
    private static Account find(Context context, String accountName, String accountType) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        String type = TextUtils.isEmpty(accountType) ? ACCOUNT_TYPE : accountType;
        for (Account account : AccountManager.get(context).getAccountsByType(type)) {
            if (accountName.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Always looks under ACCOUNT_TYPE, and returns null both for a missing account and for a key
     * that was never set.
     */
    private static String get(Context context, String accountName, String key) {
        Account account = find(context, accountName, null);
        return account == null ? null : AccountManager.get(context).getUserData(account, key);
    }

    /**
     * A missing account is only logged and nothing is created, so values can be set only after
     * saveAccount has added the account.
     */
    private static void set(Context context, String accountName, String key, String value) {
        Account account = find(context, accountName, null);
        if (account != null) {
            AccountManager.get(context).setUserData(account, key, value);
        } else {
            HwIdLog.warn(TAG, "no account to set " + key, true);
        }
    }

    /**
     * Copies every key named in HwAccount.KEYS into a Bundle, with null where a key is unset, and
     * adds the account's own name under "accountName", so the name always comes from the
     * AccountManager entry and not from stored user data.
     */
    private static HwAccount read(Context context, Account account) {
        AccountManager manager = AccountManager.get(context);
        Bundle data = new Bundle();
        for (String key : HwAccount.KEYS) {
            data.putString(key, manager.getUserData(account, key));
        }
        data.putString("accountName", account.name);
        return HwAccount.fromBundle(data);
    }

    @Override
    public HwAccount getAccount(Context context, String accountName, String appID) {
        Account account = find(context, accountName, null);
        return account == null ? null : read(context, account);
    }

    @Override
    public String getLoginValue(Context context, String userID, String userName, boolean loginType,
            boolean isRequestDb) {
        // Returns the "loginUserName" value of the account named by userName.
        return get(context, userName, "loginUserName");
    }

    @Override
    public ArrayList<HwAccount> getAccounts(Context context, String appId) {
        ArrayList<HwAccount> accounts = new ArrayList<>();
        // An empty appId lists ACCOUNT_TYPE accounts; otherwise appId itself is used as the
        // account type. No matching account gives an empty list, never null.
        String type = TextUtils.isEmpty(appId) ? ACCOUNT_TYPE : appId;
        for (Account account : AccountManager.get(context).getAccountsByType(type)) {
            accounts.add(read(context, account));
        }
        return accounts;
    }

    @Override
    public boolean saveAccount(Context context, HwAccount hwAccount) {
        // Null or invalid accounts return false before anything is written.
        if (hwAccount == null || !hwAccount.isValid()) {
            return false;
        }
        AccountManager manager = AccountManager.get(context);
        Bundle data = hwAccount.toBundle();
        // Unset fields are left out: the store takes text values only.
        data.keySet().removeIf(key -> data.getString(key) == null);
        Account account = find(context, hwAccount.getAccountName(), null);
        // First save: the account is created with a null password and the filtered bundle as its
        // initial user data in one call, and false comes back when AccountManager refuses the add.
        if (account == null) {
            account = new Account(hwAccount.getAccountName(), ACCOUNT_TYPE);
            if (!manager.addAccountExplicitly(account, null, data)) {
                HwIdLog.error(TAG, "addAccountExplicitly failed", true);
                return false;
            }
            return true;
        }
        // Later saves overwrite only the keys the bundle still carries; a stored key whose new
        // value is null keeps its old value, because null entries were removed above.
        for (String key : data.keySet()) {
            manager.setUserData(account, key, data.getString(key));
        }
        return true;
    }

    /** Sets the nick name of the named account. */
    @Override
    public void setNickName(Context context, String accountName, String nickName) {
        set(context, accountName, "nickName", nickName);
    }

    /** Sets the ISO country code of the named account. */
    @Override
    public void setIsoCountryCode(Context context, String accountName, String isoCountryCode) {
        set(context, accountName, "isoCountryCode", isoCountryCode);
    }

    /** Sets the service country code of the named account. */
    @Override
    public void setServiceCountryCode(Context context, String accountName, String serviceCountryCode) {
        set(context, accountName, "serviceCountryCode", serviceCountryCode);
    }

    /** Sets the service token of the named account. */
    @Override
    public void setServiceToken(Context context, String accountName, String serviceToken) {
        set(context, accountName, "serviceToken", serviceToken);
    }

    /**
     * Note the argument order: key comes before accountName, unlike in set.
     */
    @Override
    public void setAccountValue(Context context, String key, String accountName, String value) {
        set(context, accountName, key, value);
    }

    @Override
    public String getStoredValue(Context context, String accountName, String key) {
        return get(context, accountName, key);
    }

    @Override
    public String getUserValue(Context context, String accountName) {
        // Returns the "userId" user data of the named account, or null.
        return get(context, accountName, "userId");
    }

    /**
     * Marks the removal as pending, which the authenticator (HwAccMgrService) requires before it
     * allows it, then removes the account.
     */
    @Override
    public void removeAccount(Context context, String accountName, String appID, AccountOperationCallback callback) {
        Account account = find(context, accountName, null);
        if (account == null) {
            HwIdLog.warn(TAG, "no account to remove", true);
            // Answered as AccountManager answers the removal of an account that is gone.
            new Handler(Looper.getMainLooper()).post(() -> callback.run(null));
            return;
        }
        // The flag is set before removeAccount is called so it is already in place when the
        // removal is handled. With a null handler AccountManager runs the callback on the main
        // thread, the same thread the missing-account answer above is posted to.
        DeviceUtils.setRemovalPending(context, true);
        AccountManager.get(context).removeAccount(account, callback, null);
    }

    /**
     * Lets the caller write the named account again: its callback (which saves the new values)
     * runs on the main thread, as AccountManager's callbacks do.
     */
    public void updateAccount(Context context, String accountName, String appID, AccountOperationCallback callback) {
        // Nothing is read or written here; the callback is posted rather than run inline, so it
        // always runs on the main thread after updateAccount has returned.
        new Handler(Looper.getMainLooper()).post(() -> callback.run(null));
    }

    @Override
    public void setAccountFlag(Context context, String accountName, String flag) {
        set(context, accountName, KEY_FLAG, flag);
    }

    @Override
    public String getAccountFlag(Context context, String accountName) {
        // Null both when the account is missing and when no flag was ever stored.
        return get(context, accountName, KEY_FLAG);
    }

    @Override
    public String getServiceToken(Context context, String accountName, String accountType) {
        // Unlike the other getters, the caller may choose the account type; a null or empty type
        // means ACCOUNT_TYPE.
        Account account = find(context, accountName, accountType);
        return account == null ? null : AccountManager.get(context).getUserData(account, "serviceToken");
    }

    @Override
    public void saveServiceToken(Context context, String accountName, String accountType, String serviceToken) {
        // A missing account is ignored here without the warning that set logs.
        Account account = find(context, accountName, accountType);
        if (account != null) {
            AccountManager.get(context).setUserData(account, "serviceToken", serviceToken);
        }
    }
}
