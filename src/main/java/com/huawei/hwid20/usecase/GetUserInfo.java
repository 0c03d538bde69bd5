/*
 * Gets user info from one of three sources chosen by RequestValues.source. Source 3 asks the
 * server. Source 1 reads the local repository and, when its data has expired, also starts a server
 * refresh whose result is only logged. Source 0 hands back the repository's UserInfo at once. For
 * server requests, fromCaseType selects extra setup: site id, session or device check. Except in
 * case 4, UserInfoCallback compares the logged-in account with the returned account list. When the
 * name differs, the stored account is replaced and the name change is broadcast before success is
 * reported; otherwise success is reported at once. The updatingDb field carries that choice
 * between the helpers.
 */
package com.huawei.hwid20.usecase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid20.UseCase;

import java.util.ArrayList;
import java.util.Locale;

import app.account.AccountMemCache;
import app.account.AccountOperationCallback;
import app.account.AccountStorage;
import app.account.AccountStorageProvider;
import com.huawei.hms.app.CoreApplication;
import app.account.AuthCallbackBase;
import app.account.BaseRequest;
import app.account.BroadcastUtil;
import app.account.DeviceUtils;
import app.account.HwIdLog;
import app.account.LocalUserRepository;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.UserInfoServerRequest;
import app.account.UserRepository;

public class GetUserInfo extends UseCase<GetUserInfo.RequestValues> {

    /**
     * Optional bundle from the second constructor. applyRequestOptions reads isBackendRequest,
     * siteId and userName from it.
     */
    private Bundle extras = null;
    /**
     * When non-null, case 3 binds the task to this account and uses its site.
     */
    private HwAccount account = null;

    public GetUserInfo() {
    }

    /**
     * Copied from RequestValues on each execute and read later by UserInfoCallback, so the request
     * and its callback share it through this field.
     */
    private int fromCase;

    public GetUserInfo(Bundle extras) {
        this.extras = extras;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // A source other than 3, 1 or 0 matches no branch, so no callback is ever called.
        int source = requestValues.getSource();
        fromCase = requestValues.getFromCase();
        HwIdLog.info("GetUserInfo", "executeUseCase " + "source:" + source, true);
        // 3: query the server
        if (source == 3) {
            BaseRequest request = new UserInfoServerRequest(context, requestValues.userId, requestValues.getQueryRangeFlag());
            // false here; the background refresh in source 1 sets true instead.
            request.setUiHandlerAllErrCode(false);
            RequestTask.Builder builder = new RequestTask.Builder(context,
                    request, new UserInfoCallback(context));
            // With fromCaseType 0 the request and the builder are used exactly as constructed.
            if (fromCase != 0) {
                applyRequestOptions(request, requestValues, builder);
            }
            RequestTask requestTask = builder.build();
            RequestExecutor.getInstance(context).executeBackground(requestTask);
        // 1: local file, refreshed from the server in the background when outdated
        } else if (source == 1) {
            UserRepository userRepository = LocalUserRepository.getInstance(context);
            // The repository answers through this callback. A null error bundle is replaced by an
            // empty one, so the use case callback always gets a Bundle on this path.
            userRepository.queryData(requestValues.getQueryRangeFlag(), new UserRepository.UserRepositoryCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    getUseCaseCallback().onSuccess(bundle);
                }

                @Override
                public void onError(Bundle bundle) {
                    if (bundle == null) {
                        getUseCaseCallback().onError(new Bundle());
                    } else {
                        getUseCaseCallback().onError(bundle);
                    }
                }
            });
            HwIdLog.info("GetUserInfo", "source == SOURCE_LOCAL_FILE:", true);
            // Checked straight after queryData is called, whatever the local query returns. The
            // refresh uses BackendCallback, so its result never reaches the use case callback.
            if (userRepository.isUserInfoExpired()) {
                HwIdLog.info("GetUserInfo", "local info is beyond a day,"
                        + " get user info from net in backend", true);
                BaseRequest request = new UserInfoServerRequest(context, requestValues.userId, requestValues.getQueryRangeFlag());
                request.setUiHandlerAllErrCode(true);
                RequestTask.Builder builder = new RequestTask.Builder
                       (context, request, new BackendCallback(context));
                if (requestValues.getFromCase() != 0) {
                    applyRequestOptions(request, requestValues, builder);
                }
                RequestTask requestTask = builder.build();
                RequestExecutor.getInstance(context).executeBackground(requestTask);
            }

        // 0: user info the repository already holds
        } else if (source == 0) {
            // No request is made: the repository's current UserInfo is returned at once under the
            // key userInfo.
            UserRepository userDataRepository = LocalUserRepository.getInstance(context);
            Bundle userInfoBundle = new Bundle();
            UserInfo userInfo = userDataRepository.getUserInfo();
            userInfoBundle.putParcelable("userInfo", userInfo);
            getUseCaseCallback().onSuccess(userInfoBundle);
        }
    }

    /**
     * Case 2 sets the device-check skip from extras; case 1 uses the cached account's site; case 3
     * uses account when set, otherwise siteId and userName from extras for both site and session;
     * case 4 sets the site from extras. Any other value changes nothing.
     */
    private void applyRequestOptions(BaseRequest request, RequestValues requestValues, RequestTask.Builder builder) {
        HwIdLog.info("GetUserInfo", "checkOtherCase getFromCase== " + requestValues.getFromCase(), true);
        if (requestValues.getFromCase() == 2) {
            if (extras != null) {
                // Bundle.getBoolean returns false for a missing key, so the device check is not
                // skipped unless extras says so.
                builder.setSkipDeviceCheck(extras.getBoolean("isBackendRequest"));
            }
        } else if (requestValues.getFromCase() == 1) {
            HwAccount hwAccount = AccountMemCache.getInstance(context).getCachedAccount();
            if (hwAccount != null) {
                request.setSiteId(hwAccount.getSiteId());
            }
        } else if (requestValues.getFromCase() == 3) {
            if (account != null) {
                request.setSiteId(account.getSiteId());
                builder.fromAccount(account);
            } else {
                if (extras != null) {
                    // Bundle.getInt returns 0 for a missing key, and that 0 then becomes both the
                    // request site and the session site.
                    int siteId = extras.getInt("siteId");
                    String userName = extras.getString("userName");
                    request.setSiteId(siteId);
                    builder.withSession(userName, siteId);
                }
            }
        } else if (requestValues.getFromCase() == 4) {
            request.setSiteId(extras.getInt("siteId"));
        }
    }

    /**
     * Reset to false at the start of each result and set to true when an account update starts.
     * While true, handleUserInfoResult leaves the success report to the update's completion
     * callback, so success is sent once.
     */
    private boolean updatingDb = false;

    class UserInfoCallback extends AuthCallbackBase {

        UserInfoCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // Case 4 skips the account comparison and returns the server bundle unchanged.
            if (fromCase == 4) {
                getUseCaseCallback().onSuccess(bundle);
            } else {
                handleUserInfoResult(bundle);
            }
        }

        @Override
        public void onError(Bundle bundle) {
            getUseCaseCallback().onError(bundle);
        }
    }

    /**
     * Example: the login account has type "2", and the server list holds a type "2" entry whose
     * normalized name matches. No update starts, updatingDb stays false, and success is sent from
     * here with the bundle unchanged.
     */
    private void handleUserInfoResult(Bundle bundle) {

        updatingDb = false;
        UserInfo userInfo = bundle.getParcelable("userInfo");
        ArrayList<UserAccountInfo> accountsInfo = bundle.getParcelableArrayList("accountsInfo");
        final HwAccount hwAccount = AccountMemCache.
                getInstance(CoreApplication.getAppContext()).getLoginAccount();

        // Without a login account or an account list, no comparison happens and the result is
        // reported as received.
        if (hwAccount != null && accountsInfo != null) {
            HwIdLog.info("GetUserInfo", "GetUserInfoCallback onSuccess getAccountType ", true);
            boolean findSameType = findSameAccountType(hwAccount, accountsInfo, userInfo, bundle);
            HwIdLog.info("GetUserInfo", "findSameType:" + findSameType, true);

            if (!findSameType) {
                updateAccountByOtherType(hwAccount, accountsInfo, userInfo, bundle);
            }
        }

        // Skipped when an update started, because its completion callback reports success with
        // is_account_name_changed set to true.
        if (!updatingDb) {
            HwIdLog.info("GetUserInfo", "getUseCaseCallback().onSuccess "
                    + "updateDb false ", true);
            getUseCaseCallback().onSuccess(bundle);
        }
    }

    /**
     * Stops at the first entry whose type matches the login account's type, ignoring case, and
     * returns true even when that entry needs no update. A null login account type never matches.
     */
    private boolean findSameAccountType(final HwAccount hwAccount, ArrayList<UserAccountInfo> accountsInfo, UserInfo userInfo, Bundle bundle) {
        boolean findSameAccountType = false;
        for (UserAccountInfo accountInfo : accountsInfo) {
            if (hwAccount.getAccountType() != null
                    && hwAccount.getAccountType().equalsIgnoreCase(accountInfo.getAccountType())) {
                findSameAccountType = true;
                HwIdLog.info("GetUserInfo", "findSameType:true hwAccount.getAccountType() "
                        + hwAccount.getAccountType(), true);
                boolean needUpdate = needUpdateAccountName(hwAccount, accountInfo);
                if (needUpdate) {
                    updatingDb = true;
                    updateAccountDb(hwAccount, accountInfo, userInfo, new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            HwIdLog.info("GetUserInfo", "updateAccountDb "
                                    + "findSameType true finish " + Thread.currentThread().getName(), true);
                            bundle.putBoolean("is_account_name_changed", true);
                            getUseCaseCallback().onSuccess(bundle);
                        }
                    });
                }
                break;
            }
        }
        return findSameAccountType;
    }

    // Account type "2" is a phone account, "1" an e-mail account.
    private void updateAccountByOtherType(final HwAccount hwAccount, ArrayList<UserAccountInfo> accountsInfo, UserInfo userInfo, Bundle bundle) {
        // Reached only when no entry has the login account's own type. A phone login takes the
        // first e-mail entry with a non-empty account, and an e-mail login takes the first phone
        // entry; any other type is only logged. If no entry qualifies, updatingDb stays false and
        // the caller reports success.
        if ("2".equalsIgnoreCase(hwAccount.getAccountType())) {
            for (UserAccountInfo accountInfo : accountsInfo) {
                if ("1".equalsIgnoreCase(accountInfo.getAccountType())
                        && !TextUtils.isEmpty(accountInfo.getUserAccount())) {
                    HwIdLog.warn("GetUserInfo", "findSameType false updateAccountDb TYPE_EMAIL", true);
                    updatingDb = true;
                    updateAccountDb(hwAccount, accountInfo, userInfo, new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            HwIdLog.warn("GetUserInfo", "updateAccountDb "
                                    + "findSameType false ,use TYPE_EMAIL finish ", true);
                            bundle.putBoolean("is_account_name_changed", true);
                            getUseCaseCallback().onSuccess(bundle);
                        }
                    });
                    break;
                }
            }
        } else if ("1".equalsIgnoreCase(hwAccount.getAccountType())) {
            for (UserAccountInfo accountInfo : accountsInfo) {
                if ("2".equalsIgnoreCase(accountInfo.getAccountType())
                        && !TextUtils.isEmpty(accountInfo.getUserAccount())) {
                    HwIdLog.warn("GetUserInfo", "findSameType false updateAccountDb TYPE_PHONE", true);
                    updatingDb = true;
                    updateAccountDb(hwAccount, accountInfo, userInfo, new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            HwIdLog.warn("GetUserInfo", "updateAccountDb "
                                    + "findSameType false ,use TYPE_PHONE finish ", true);
                            bundle.putBoolean("is_account_name_changed", true);
                            getUseCaseCallback().onSuccess(bundle);
                        }
                    });
                    break;
                }
            }
        } else {
            HwIdLog.error("GetUserInfo", "findSameType false Exception", true);
        }
    }

    /**
     * Phone accounts compare the login user name with the server account after
     * DeviceUtils.normalize, ignoring case. Other types compare the account name directly,
     * ignoring case. Any mismatch returns true.
     */
    private boolean needUpdateAccountName(HwAccount hwAccount, UserAccountInfo accountInfo) {
        boolean needUpdate = true;
        if ("2".equalsIgnoreCase(hwAccount.getAccountType())) {
            String curLoginName = hwAccount.getLoginUserName();
            String loginNameFromServer = accountInfo.getUserAccount();
            if (DeviceUtils.normalize(curLoginName).equalsIgnoreCase(DeviceUtils.normalize(loginNameFromServer))) {
                needUpdate = false;
            }
            HwIdLog.info("GetUserInfo", "needUpdateAccountName:" + needUpdate, true);
        } else {
            if (hwAccount.getAccountName().equalsIgnoreCase(accountInfo.getUserAccount())) {
                needUpdate = false;
            }
        }
        return needUpdate;
    }

    /**
     * With an empty account name, completion runs at once and nothing is stored. Otherwise the
     * stored account is removed first. Only in the remove callback is the filled account saved,
     * the name-change broadcast sent and completion run, so success follows the save.
     */
    private void updateAccountDb(final HwAccount hwAccount, final UserAccountInfo accountInfo,
                                    final UserInfo userInfo, final CompletionCallback callback) {
        DeviceUtils.setDbUpdating(CoreApplication.getAppContext(), false);
        AccountStorage accountStorage = AccountStorageProvider
                .getAccountStorage(CoreApplication.getAppContext());
        if (TextUtils.isEmpty(hwAccount.getAccountName())) {
            callback.onComplete();
        } else {
            HwIdLog.info("GetUserInfo", "updateAccountDb start remove", true);
            accountStorage.removeAccount(CoreApplication.getAppContext(), hwAccount.getAccountName(), null, new AccountOperationCallback(CoreApplication.getAppContext()) {
                @Override
                public void onFinished() {
                    HwIdLog.info("GetUserInfo", "updateAccountDb remove finished " + updatingDb, true);
                    // Builds the stored account from the old account, the matched server entry and
                    // the user info.
                    AccountMemCache.getInstance(CoreApplication.getAppContext()).fillAndSaveAccount(hwAccount, accountInfo, userInfo);
                    Intent intent = new Intent();
                    BroadcastUtil.sendAccountNameChangeBroadcast(CoreApplication.getAppContext(), intent);
                    DeviceUtils.refresh(CoreApplication.getAppContext());
                    HwIdLog.info("GetUserInfo", "sendAccountNameChangeBroadcast updateAccountDb save finished ", true);
                    callback.onComplete();
                }
            });
        }
    }

    /**
     * Run once the account store holds the updated account, or at once when the account name is
     * empty. Each caller uses it to report success.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Static, with no access to the use case callback, so the source-1 background refresh only
     * logs its outcome.
     */
    static class BackendCallback extends AuthCallbackBase {

        BackendCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            HwIdLog.info("GetUserInfo", "GetUserInfoCallbackBackEnd onSuccess", true);
        }

        @Override
        public void onError(Bundle bundle) {
            HwIdLog.info("GetUserInfo", "GetUserInfoCallbackBackEnd onFail", true);
        }
    }

    public static final class RequestValues extends UseCase.RequestValues {

        /**
         * Passed as a string to both UserInfoServerRequest and the repository's queryData.
         */
        private String queryRangeFlag;
        private String userId;
        private int source;
        /**
         * Defaults to 0, which skips applyRequestOptions and, in UserInfoCallback, leads to the
         * account comparison.
         */
        private int fromCaseType = 0;

        /**
         * Written as queryRangeFlag, userId, source, fromCaseType; the Parcel constructor reads
         * them in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(queryRangeFlag);
            dest.writeString(userId);
            dest.writeInt(source);
            dest.writeInt(fromCaseType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<RequestValues> CREATOR
            = new Parcelable.Creator() {
            public RequestValues parseParcel(Parcel in) {
                return new RequestValues(in);
            }

            public RequestValues[] createArray(int size) {
                return new RequestValues[size];
            }

            @Override
            public Object createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }
        };

        protected RequestValues(Parcel in) {
            queryRangeFlag = in.readString();
            userId = in.readString();
            source = in.readInt();
            fromCaseType = in.readInt();
        }

        /**
         * queryRangeFlag is zero-padded to ten digits to form the flag: 42 gives "0000000042" and
         * -42 gives "-000000042". Locale.ENGLISH keeps the digits ASCII. fromCaseType stays 0, so
         * no request options apply.
         */
        public RequestValues(String userId, int queryRangeFlag, int source) {
            this.userId = userId;
            this.queryRangeFlag = String.format(Locale.ENGLISH, "%010d", queryRangeFlag);
            this.source = source;
        }

        /**
         * Uses the flag string as given, with no padding, and sets fromCaseType for
         * applyRequestOptions and UserInfoCallback.
         */
        public RequestValues(String userId, String queryRangeFlag, int source, int fromCaseType) {
            this.userId = userId;
            this.queryRangeFlag = queryRangeFlag;
            this.source = source;
            this.fromCaseType = fromCaseType;
        }

        String getQueryRangeFlag() {
            return queryRangeFlag;
        }

        int getSource() {
            return source;
        }

        int getFromCase() {
            return fromCaseType;
        }
    }
}
