/*
 * Android service that hosts an account authenticator for the car account type. onCreate releases
 * and re-obtains the in-memory account cache before building the Authenticator, whose binder is
 * returned only to binds carrying the authenticator action. Several callbacks return empty
 * bundles, while editProperties hands back device details and hasFeatures answers true.
 * updateCredentials reports an error when the requested car account is not registered.
 * getAccountRemovalAllowed refuses removal unless a pending-removal flag is set, then clears that
 * flag and, for a matching car account, wipes local account data.
 */
package com.huawei.hwid.manager.accountmgr;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import app.account.AccountMemCache;
import app.account.LocalDeviceInfo;
import app.account.DeviceUtils;
import app.account.HwIdLog;
import app.account.ImageFileUtils;
import app.account.LocalUserRepository;

public class HwAccMgrService extends Service {

    /**
     * Built in onCreate; the service lifecycle runs onCreate before onBind, which relies on this
     * being non-null.
     */
    private Authenticator authenticator = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Drops any existing cache instance and obtains it again with the application context
        // before the authenticator is created.
        AccountMemCache.releaseInstance();
        AccountMemCache.getInstance(getApplicationContext());
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder returnBinder = null;
        String action = intent.getAction();
        // Any other action, or none, gets a null binder, so the service answers only the account
        // framework's authenticator binding.
        if (!TextUtils.isEmpty(action) && "android.accounts.AccountAuthenticator".equals(action)) {

            returnBinder = authenticator.getIBinder();
        }
        return returnBinder;

    }

    /**
     * Authenticator for the car account type; accountManager is looked up once per instance and
     * used to list the registered accounts of that type.
     */
    class Authenticator extends AbstractAccountAuthenticator {

        private Context context;

        private AccountManager accountManager;

        public Authenticator(Context context) {
            super(context);
            accountManager = AccountManager.get(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            return new Bundle();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
            return new Bundle();
        }

        /**
         * True only for a non-null account equal to one of the registered car-type accounts.
         * Account equality compares name and type, so both must match; a null argument or an empty
         * list gives false.
         */
        private boolean hasCarAccount(Account carAccount) {
            boolean isExist = false;
            if (carAccount != null) {
                Account[] accounts = accountManager.getAccountsByType("com.huawei.hwid.car");
                if (accounts != null && accounts.length > 0) {
                    for (Account account : accounts) {
                        if (carAccount.equals(account)) {
                            isExist = true;
                            break;
                        }
                    }
                }
            }
            return isExist;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            Bundle bundle = new Bundle();
            String deviceId = LocalDeviceInfo.getDeviceId(context);
            bundle.putString("deviceId", deviceId);
            bundle.putString("deviceType", LocalDeviceInfo.getDeviceType(context, deviceId));
            return bundle;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            if (options != null) {
                String callingAppPkgName = options.getString("androidPackageName");
                if (!"com.huawei.hwid.car".equals(callingAppPkgName)) {
                    return new Bundle();
                }
            }
            return new Bundle();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return authTokenType;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            Bundle bundle = new Bundle();
            bundle.putBoolean("booleanResult", true);
            return bundle;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            // Falls back to the first registered car account only when no account is passed.
            Account carAccount = account;
            Account[] accounts = accountManager.getAccountsByType("com.huawei.hwid.car");
            if (carAccount == null && accounts != null && accounts.length > 0) {
                carAccount = accounts[0];
            }
            Bundle bundle = new Bundle();
            // A null account with no registered car account also ends here, since
            // hasCarAccount(null) is false; the error goes through the response while an empty
            // bundle is still returned.
            if (!hasCarAccount(carAccount)) {
                response.onError(5, "request account is not exist");
            }
            return bundle;
        }

        @Override
        public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
            String accountName = account.name;
            boolean hasCarAccount = false;
            Bundle bundle = new Bundle();
            // Starts from the base class answer; if it throws, the empty bundle is kept and the
            // allowed branch returns it without a boolean result.
            try {
                bundle = super.getAccountRemovalAllowed(response, account);
            } catch (NetworkErrorException e) {
                HwIdLog.info("HwAccMgrService", "NetworkErrorException", true);
            }

            // Removal is refused unless the pending flag was set earlier; once through, the flag
            // is cleared, so each setting lets a single check pass.
            if (!DeviceUtils.isRemovalPending(HwAccMgrService.this)) {
                bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                return bundle;

            } else {

                DeviceUtils.setRemovalPending(HwAccMgrService.this, false);

                Account[] carAccounts = accountManager.getAccountsByType("com.huawei.hwid.car");

                // Matches by name against car-type accounts only; an empty name skips the cleanup
                // but still returns the base result.
                if (!TextUtils.isEmpty(accountName)) {

                    if (carAccounts != null && carAccounts.length > 0) {
                        for (Account carAccount : carAccounts) {
                            if (accountName.equals(carAccount.name)) {
                                hasCarAccount = true;
                                break;
                            }
                        }
                    }

                }

                // Cleanup for a matching car account: head pictures and local user data are
                // deleted, the repository singleton is reset, the cache is obtained then released,
                // and the car-removal flag is set if not already set.
                if (hasCarAccount) {
                    ImageFileUtils.deleteHeadPics(getApplicationContext(), null);
                    boolean carRemovalFlag = false;
                    LocalUserRepository.getInstance(HwAccMgrService.this).clearLocalData();
                    LocalUserRepository.reset();
                    carRemovalFlag = DeviceUtils.getCarRemovalFlag(HwAccMgrService.this);
                    AccountMemCache.getInstance(getApplicationContext());
                    AccountMemCache.releaseInstance();
                    if (!carRemovalFlag) {
                        DeviceUtils.setCarRemovalFlag(HwAccMgrService.this, true);
                    }

                }

                return bundle;
            }
        }

    }
}
