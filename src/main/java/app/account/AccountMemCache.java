/*
 * Keeps one in-memory view of the signed-in account, backed by the account storage that
 * AccountStorageProvider returns and by a LocalUserRepository for profile data. The constructor
 * loads the first stored account for a fixed app id, reads user info once from the repository, and
 * stores the account uuid encrypted. saveHwAccount is the write path: it persists the account,
 * counts logins, reloads loginAccount and notifies observers. saveUserInfo pushes nickname and
 * country changes to storage and to loginAccount, but only for the matching user. The info getters
 * delegate to the repository, and releaseInstance drops the singleton so the next getInstance
 * builds a fresh one.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.ChildrenInfo;
import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.datatype.UserLoginInfo;

import java.util.ArrayList;

/**
 * 帐号内存缓存
 *
 */
public final class AccountMemCache {
    /**
     * TAG
     */
    private static final String TAG = "HwIDMemCache";

    /**
     * context
     */
    private Context context;

    /**
     * Every user, device, account and children read goes through this repository; clearAll sets it
     * to null, so a reference kept past releaseInstance must not be used.
     */
    private UserRepository userInfoCache;

    /**
     * cachedAccount
     */
    private HwAccount cachedAccount;

    /**
     * loginAccount
     */
    private HwAccount loginAccount;

    /**
     * Set only through setTempAccount; it is cleared after a valid saveHwAccount and by clearAll.
     */
    private HwAccount tempAccount;

    private static AccountMemCache instance = null;

    /**
     * 单例
     *
     * @return AccountMemCache
     */
    public static AccountMemCache getInstance(Context context) {
        // This class lock is shared with releaseInstance, so creation and release cannot
        // interleave; only the application context is stored.
        synchronized (AccountMemCache.class) {
            if (instance == null) {
                instance = new AccountMemCache(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Order matters: userInfoCache must be set before refreshCache, and reloadLoginAccount must
     * run before saveUuid, which reads loginAccount.
     */
    private AccountMemCache(Context context) {
        this.context = context;
        userInfoCache = LocalUserRepository.getInstance(this.context);
        this.reloadLoginAccount();
        this.refreshCache();
        this.saveUuid();
    }

    /**
     * Takes the first account that storage returns; on an empty list loginAccount keeps its
     * previous value, null on the first load, instead of being cleared.
     */
    public void reloadLoginAccount() {
        ArrayList<HwAccount> accounts = AccountStorageProvider.getAccountStorage(
            context).getAccounts(this.context, "com.huawei.hwid.car");
        if (accounts.size() > 0) {
            loginAccount = accounts.get(0);
        }
    }

    /**
     * 保存Account
     *
     * @param account  帐号
     * @param accountInfo 用户信息
     */
    public void fillAndSaveAccount(HwAccount account, UserAccountInfo accountInfo,
                                   UserInfo userInfo) {

        // accountInfo, userInfo and account are dereferenced here without checks, so all must be
        // non-null even though saveHwAccount checks account for null.
        account.setAccountType(accountInfo.getAccountType());
        account.setLoginUserName(accountInfo.getUserAccount());

        // The login user name set above keeps the raw value; only the account name may receive the
        // prefix below.
        String userAccount = accountInfo.getUserAccount();
        // On site 1 and accountInfo.getAccountType() is "2", a value without a "+86" or
        // "0086" prefix gets "0086" prepended, e.g. "123456" becomes "0086123456". Empty values
        // are kept as they are.
        if (DeviceChecks.isChineseSite(account.getSiteId())
                && "2".equalsIgnoreCase(accountInfo.getAccountType())) {

            HwIdLog.info(TAG, "userAccount saveHwAccount isChineseSite phone ", true);

            if (!TextUtils.isEmpty(accountInfo.getUserAccount())
                    && !accountInfo.getUserAccount().startsWith("+86")
                    && !accountInfo.getUserAccount().startsWith("0086")) {
                userAccount = "0086" + accountInfo.getUserAccount();
            }
        }

        account.setAccountName(userAccount);
        account.setNickName(userInfo.getNickName());
        saveHwAccount(account);
    }

    /**
     * 保存Account
     *
     * @param account 帐号
     */
    public void saveHwAccount(HwAccount account) {
        HwIdLog.info(TAG, "saveHwAccount", true);
        // When account is null or account.isValid() returns false, nothing is stored, login_count is
        // unchanged and only a warning is logged.
        if (account != null && account.isValid()) {
            AccountStorageProvider.getAccountStorage(this.context).saveAccount(this.context, account);

            // 存完之后清掉
            tempAccount = null;

            // A missing key reads as 0, so the first valid save stores 1.
            long count = AccountInfoPreferences.getInstance(context).getLong("login_count", 0);

            count++;
            AccountInfoPreferences.getInstance(context).putLong("login_count", count);
            // Reloading makes getLoginAccount return the account that storage now holds, before
            // observers are told with 1003.
            this.reloadLoginAccount();
            SyscUserInfoPreferences.getInstance(context).saveUserInfoTime();

            NotifierManager.getInstance().notifyObservers(1003);
            AccountCountryCache.reset();
            AccountCountryCache.getInstance(this.context);
        } else {
            HwIdLog.warn(TAG, "hwAccount is invalid", true);
        }
    }

    public void setTempAccount(HwAccount account) {
        tempAccount = account;
    }

    public HwAccount getTempAccount() {
        return tempAccount;
    }

    /**
     * 获取已缓存的登录Account
     *
     * @return 返回登录Account
     */
    public HwAccount getCachedAccount() {
        return cachedAccount;
    }

    /**
     * 获取登录Account
     *
     * @return 返回登录Account
     */
    public HwAccount getLoginAccount() {
        // Lazy retry: while storage holds no account, each call queries storage again.
        if (loginAccount == null) {
            this.reloadLoginAccount();
        }
        return loginAccount;
    }

    /**
     * 昵称
     *
     * @param nickName nickName
     */
    private void setLoginUserName(String nickName) {
        // Reached only from saveUserInfo, which has already checked loginAccount for null. An
        // empty nickname is ignored, so this path never clears a stored nickname. Storage is
        // written first, then the in-memory copy, then a broadcast is sent.
        HwIdLog.info(TAG, "setLoginUserName", true);
        String storeName = loginAccount.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            return;
        }

        // 如果存储的昵称不为空且跟现在的一致，直接返回，不需要去修改
        if (!TextUtils.isEmpty(storeName) && storeName.equals(nickName)) {
            return;
        }

        AccountStorageProvider.getAccountStorage(context).setNickName(
            context, loginAccount.getAccountName(), nickName);

        loginAccount.setNickName(nickName);
        BroadcastUtil.sendUserInfoChangeBroadcast(context, false, true, nickName);

    }

    /**
     * 国家码
     *
     * @param country country
     */
    private void setIsoCountryCode(String country) {
        // null is ignored, while an empty string still differs from a stored code and is written.
        // The comparison is case-sensitive, so a stored "CN" with an incoming "cn" causes a write.
        HwIdLog.info(TAG, "setIsoCountryCode", true);
        if (country == null) {
            return;
        }

        String storeCountry = loginAccount.getIsoCountryCode();

        // 如果存储的国家码跟传入的一致，直接返回
        if (country.equals(storeCountry)) {
            return;
        }

        AccountStorageProvider.getAccountStorage(context).setIsoCountryCode(
            context, loginAccount.getAccountName(), country);

        AccountCountryCache.reset();
        loginAccount.setIsoCountryCode(country);

    }

    /**
     * 国家码
     *
     * @param serverCountry countryStr
     */
    public void setServiceCountryCode(String serverCountry) {
        // Public, and it dereferences loginAccount without a check, so callers outside
        // saveUserInfo must make sure a login account exists.
        HwIdLog.info(TAG, "setServiceCountryCode", true);
        if (serverCountry == null) {
            return;
        }

        String storeCountry = loginAccount.getServiceCountryCode();

        // 如果存储的国家码跟传入的一致，直接返回
        if (serverCountry.equals(storeCountry)) {
            return;
        }

        AccountStorageProvider.getAccountStorage(context).setServiceCountryCode(
            context, loginAccount.getAccountName(), serverCountry);
        AccountCountryCache.reset();
        loginAccount.setServiceCountryCode(serverCountry);

    }

    /**
     * 设置用户信息
     *
     * @param userId   用户id
     * @param userInfo 用户信息
     */
    public void saveUserInfo(String userId, UserInfo userInfo) {
        // userId is dereferenced only after loginAccount passes the null check, and it must be
        // non-null from then on. The three setters run in a fixed order: nickname, ISO country,
        // service country.
        HwIdLog.info(TAG, "saveUserInfo", true);
        if (userInfo == null || !userInfo.isValid() || loginAccount == null
                || !userId.equals(loginAccount.getUserId())) {
            return;
        }

        setLoginUserName(userInfo.getNickName());
        setIsoCountryCode(userInfo.getIsoCountryCode());
        setServiceCountryCode(userInfo.getServiceCountryCode());
    }

    /**
     * 帐号内存缓存刷新
     */
    public void refreshCache() {
        // The result is discarded; only the repository's own loading takes effect.
        userInfoCache.getUserInfo();
    }

    public void saveUuid() {
        // Skipped without a login account or with an empty uuid; the value is stored encrypted
        // under "UUID".
        if (loginAccount != null && !TextUtils.isEmpty(loginAccount.getUuid())) {
            AccountInfoPreferences.getInstance(this.context).putEncryptedString(
                "UUID", loginAccount.getUuid());
        }
    }

    /**
     * 从内存缓存中获取的用户信息 是我们本地的缓存数据
     *
     * @return UserInfo
     */
    public UserInfo getCurrentUserInfo() {
        return userInfoCache.getUserInfo();
    }

    /**
     * getCachedUserInfo
     *
     * @return UserInfo
     */
    public UserInfo getCachedUserInfo() {
        return userInfoCache.getCachedUserInfo();
    }

    /**
     * getUserLoginInfo
     *
     * @return UserLoginInfo
     */
    public UserLoginInfo getUserLoginInfo() {
        return userInfoCache.getUserLoginInfo();
    }

    /**
     * getDeviceInfoList
     *
     * @return DeviceInfo
     */
    public ArrayList<DeviceInfo> getDeviceInfos() {
        return userInfoCache.getDeviceInfos();
    }

    /**
     * getUserAccountInfoList
     *
     * @return UserAccountInfo
     */
    public ArrayList<UserAccountInfo> getUserAccountInfos() {
        return userInfoCache.getAccountInfos();
    }

    /**
     * getChildrenInfoList
     *
     * @return ChildrenInfo
     */
    public ArrayList<ChildrenInfo> getChildrenInfos() {
        return userInfoCache.getChildrenInfos();
    }

    /**
     * releaseInstance
     */
    public static void releaseInstance() {
        // clearAll runs before the field is nulled, so references obtained earlier point to an
        // instance whose repository is gone.
        synchronized (AccountMemCache.class) {
            if (instance != null) {
                instance.clearAll();
            }
            instance = null;
        }
    }

    /**
     * 清空所有数据
     */
    private void clearAll() {
        loginAccount = null;
        tempAccount = null;

        userInfoCache = null;
    }

}
