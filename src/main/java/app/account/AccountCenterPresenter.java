/*
 * Drives the account center view by running use cases through the UseCaseHandler and request tasks
 * through RequestExecutor, then reporting each result back to the view. handleIntent and
 * loadUserInfo feed refreshUserInfo, whose result flows through onUserInfoLoaded into the user
 * card, the head picture download and checkAgreement. checkAgreement stores the bundle that
 * updateUserAgreements later requires, and the agreement path then runs getUserAgreements,
 * UserAgreementsCallback, onAgreementsLoaded and submitUserAgreements. verifyPassword must run
 * first when the user state is "2", because submitUserAgreements then sends the encrypted password
 * it stored.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.Agreement;
import com.huawei.hwid.core.datatype.AgreementVersion;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.UseCase;
import com.huawei.hwid20.accountCenter.AboutAccountActivity;
import com.huawei.hwid20.accountCenter.LogoutUseCase;
import com.huawei.hwid20.usecase.CheckAgreementUseCase;
import com.huawei.hwid20.usecase.CheckServiceTokenCase;
import com.huawei.hwid20.usecase.DownloadPhotoCase;
import com.huawei.hwid20.usecase.GetUserInfo;
import com.huawei.hwid20.usecase.UpdateUserAgrsCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountCenterPresenter extends AccountCenterContract.AccountCenterPresenterBase {
    private AccountCenterContract.AccountCenterView view;
    private String accountName;
    private String accessToken;
    private int siteId;
    private UserInfo userInfo;
    private UseCaseHandler useCaseRunner;
    /**
     * Set only by a successful checkAgreement; while it is null, updateUserAgreements logs and
     * returns early.
     */
    private Bundle checkAgreementBundle;
    /**
     * Result of the last verifyPassword call; it stays null until that method runs.
     */
    private String encryptedPassword;
    /**
     * Passed to VerifyPasswordRequest; nothing in this class changes the initial 7.
     */
    private int requestType = 7;
    /**
     * UserAgreementsCallback proceeds only while this is 1, and nothing in this class assigns
     * another value.
     */
    private int agreementMode = 1;
    /**
     * Reused by each UserAgreementsCallback success: it is cleared, filled from two bundles, then
     * passed to onAgreementsLoaded.
     */
    private Bundle mergedBundle = new Bundle();

    public AccountCenterPresenter(HwAccount account, UserInfo userInfo, UseCaseHandler useCaseRunner, String accountName, String accessToken, int siteId, AccountCenterContract.AccountCenterView view) {
        super(account);
        this.accountName = accountName;
        this.accessToken = accessToken;
        this.userInfo = userInfo;
        this.useCaseRunner = useCaseRunner;
        this.siteId = siteId;
        this.view = view;
    }

    @Override
    public void logout() {
        this.view.showProgress();
        // Both callbacks hide progress and report result code 0 with no intent, so the view sees
        // the same outcome whether the logout request succeeds or fails.
        this.useCaseRunner.execute(new LogoutUseCase(), new LogoutUseCase.RequestValues(this.accountName, this.accessToken, this.siteId), new UseCase.UseCaseCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                AccountCenterPresenter.this.view.hideProgress();
                AccountCenterPresenter.this.view.onResultCode(0, null);
            }

            @Override
            public void onError(Bundle bundle) {
                AccountCenterPresenter.this.view.hideProgress();
                AccountCenterPresenter.this.view.onResultCode(0, null);
            }
        });
    }

    @Override
    public void checkServiceToken() {
        // The check is sent with a null request value, and a successful check needs no further
        // action.
        this.useCaseRunner.execute(new CheckServiceTokenCase(this.accessToken, this.siteId), new CheckServiceTokenCase.RequestValues((String)null), new UseCase.UseCaseCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onError(Bundle bundle) {
                boolean requestSuccess = bundle.getBoolean("isRequestSuccess", false);
                ErrorStatus error = bundle.getParcelable("requestError");
                // The password prompt appears only when isRequestSuccess is true, an ErrorStatus
                // is present and its code is one of the two listed. A missing flag defaults to
                // false, so every other error, including one without an ErrorStatus, goes to
                // onBundleReceived.
                if (error != null && requestSuccess && (70002015 == error.getErrorCode() || 70002016 == error.getErrorCode())) {
                    AccountCenterPresenter.this.view.onPasswordRequired();
                } else {
                    AccountCenterPresenter.this.view.onBundleReceived(bundle);
                }

            }
        });
    }

    private void refreshUserInfo(boolean refresh) {
        UserInfo cachedInfo = AccountMemCache.getInstance(CoreApplication.getAppContext()).getCachedUserInfo();
        ArrayList<UserAccountInfo> cachedAccounts = AccountMemCache.getInstance(CoreApplication.getAppContext()).getUserAccountInfos();
        // When both the cached user info and the account list exist, the view is filled from them
        // at once, before the fetch below. The fetch result calls onUserInfoLoaded again, so the
        // view can be updated twice.
        if (cachedInfo != null && cachedAccounts != null) {
            this.onUserInfoLoaded(cachedInfo, cachedAccounts);
        }

        // The third request value is 1 when refresh is true (loadUserInfo) and 3 when it is false
        // (handleIntent). Errors go to onBundleReceived and leave the data already shown in place.
        this.useCaseRunner.execute(new GetUserInfo(), new GetUserInfo.RequestValues(this.account.getUserId(), 1111001000, refresh ? 1 : 3), new UseCase.UseCaseCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                AccountCenterPresenter.this.onUserInfoLoaded(bundle.getParcelable("userInfo"), bundle.getParcelableArrayList("accountsInfo"));
            }

            @Override
            public void onError(Bundle bundle) {
                AccountCenterPresenter.this.view.onBundleReceived(bundle);
            }
        });
    }

    /** Shows the locally kept user info at once and refreshes it when it is out of date. */
    @Override
    public void loadUserInfo() {
        this.refreshUserInfo(true);
    }

    public void onUserInfoLoaded(UserInfo info, ArrayList<UserAccountInfo> accountInfos) {
        // A null info is ignored, leaving the previous userInfo and the view unchanged.
        if (info != null) {
            // The field is set first because updateUserCard and loadHeadPic read this.userInfo
            // rather than the argument.
            this.userInfo = info;
            this.updateUserCard(accountInfos);
            this.loadHeadPic(this.userInfo.getHeadPictureUrl());
            this.checkAgreement(this.userInfo.getUserState());
        }

    }

    private void updateUserCard(ArrayList<UserAccountInfo> accountInfos) {
        if (this.userInfo != null) {
            String fallbackAccount = "";
            String preferredAccount = "";
            // Only account type "0" scans the list. A later type "2" entry with a non-empty
            // account overrides an earlier one, and a type "1" account is used only when no type
            // "2" was found. For example, entries [type 1 "a", type 2 "b"] show "b", and [type 1
            // "a"] shows "a".
            if ("0".equals(this.account.getAccountType()) && accountInfos != null) {
                Iterator iterator = accountInfos.iterator();

                while(iterator.hasNext()) {
                    UserAccountInfo info = (UserAccountInfo)iterator.next();
                    if ("2".equals(info.getAccountType()) && !TextUtils.isEmpty(info.getUserAccount())) {
                        preferredAccount = info.getUserAccount();
                    }

                    if ("1".equals(info.getAccountType()) && !TextUtils.isEmpty(info.getUserAccount())) {
                        fallbackAccount = info.getUserAccount();
                    }
                }

                if (TextUtils.isEmpty(preferredAccount)) {
                    preferredAccount = fallbackAccount;
                }
            }

            // If no entry qualifies, or the account type is not "0", the account name is shown
            // instead.
            String displayAccount = TextUtils.isEmpty(preferredAccount) ? this.account.getAccountName() : preferredAccount;
            this.view.showUserCard(this.userInfo.getNickName(), this.userInfo.getHeadPictureUrl(), displayAccount);
        }
    }

    private void loadHeadPic(final String headPicUrl) {
        // On success the view gets headPicUrl, the argument. A failed download is only logged, and
        // the view is not told.
        this.useCaseRunner.execute(new DownloadPhotoCase(), new DownloadPhotoCase.RequestValues(this.userInfo.getHeadPictureUrl(), 1), new UseCase.UseCaseCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                AccountCenterPresenter.this.view.showHeadPic(headPicUrl);
            }

            @Override
            public void onError(Bundle bundle) {
                HwIdLog.info("AccountCenterPresenter", "downloadHeadPic failed", true);
            }
        });
    }

    @Override
    public void handleIntent(Intent intent) {
        HwIdLog.info("AccountCenterPresenter", "init", true);
        // The intent itself is not read; it only starts the user info load with refresh set to
        // false.
        this.refreshUserInfo(false);
    }

    private void checkAgreement(final String userState) {
        this.useCaseRunner.execute(new CheckAgreementUseCase(), new CheckAgreementUseCase.RequestValues(this.account), new UseCase.UseCaseCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                HwIdLog.info("AccountCenterPresenter", "checkAgreement onSuccess", true);
                // Stored before the flag check, so updateUserAgreements and UserAgreementsCallback
                // can read agrFlags and merge this bundle even when no update is shown now.
                AccountCenterPresenter.this.checkAgreementBundle = bundle;
                String countryCode = AccountCenterPresenter.this.account.getIsoCountryCode();
                if (DeviceUtils.needUpdateAgreement(bundle.getString("agrFlags"), countryCode, true)) {
                    HwIdLog.info("AccountCenterPresenter", "needUpdateAgreement", true);
                    // Guardian info is passed before showAgreementUpdate, so the view already
                    // holds the user info when it shows the update.
                    AccountCenterPresenter.this.view.setGuardianInfo(AccountCenterPresenter.this.userInfo);
                    AccountCenterPresenter.this.view.showAgreementUpdate(userState);
                } else {
                    HwIdLog.info("AccountCenterPresenter", "no need to update Agreement", true);
                }

            }

            @Override
            public void onError(Bundle bundle) {
                HwIdLog.info("AccountCenterPresenter", "checkAgreement onError", true);
                AccountCenterPresenter.this.view.onBundleReceived(bundle);
            }
        });
    }

    @Override
    public void verifyPassword(String userId, String userAccount, String password) {
        Context context = CoreApplication.getAppContext();
        // The field is overwritten on every call, with null when encryption yields null, so a
        // later submitUserAgreements sends the latest result.
        this.encryptedPassword = RsaHelper.getInstance(context).encryptRsa(password);
        // When the encrypted password or the account is null, only a warning is logged. No
        // progress is shown and the view gets no verify callback.
        if (this.encryptedPassword != null && userAccount != null) {
            this.verifyPasswordWithContext(userId, userAccount, this.encryptedPassword, context);
        } else {
            HwIdLog.warn("AccountCenterPresenter", "mPasswdEnc is null err", true);
        }

    }

    @Override
    public void openAboutAccount() {
        // Builds the intent from the account's user id and name and hands it to the view with code
        // 0, rather than starting it here.
        Intent intent = AboutAccountActivity.createIntent(this.account.getUserId(), this.account.getAccountName());
        this.view.onResultIntent(0, intent);
    }

    /**
     * Shows the progress dialog, and VerifyPasswordCallback hides it on success and on failure.
     */
    private void verifyPasswordWithContext(String userId, String userAccount, String encryptedPassword, Context context) {
        this.view.showProgress();
        HwIdLog.info("AccountCenterPresenter", "verifyPassword", true);
        // The request carries the encrypted password, not the plain one, together with the app id
        // string, "1" and requestType.
        BaseRequest request = new VerifyPasswordRequest(context, userAccount, "com.huawei.hwid", encryptedPassword, "1", this.requestType);
        HwAccount cachedAccount = AccountMemCache.getInstance(context).getCachedAccount();
        // The site id is taken from the cached account only when one exists; otherwise the request
        // keeps the value it was built with.
        if (cachedAccount != null) {
            request.setSiteId(cachedAccount.getSiteId());
        }

        RequestTask task = (new RequestTask.Builder(context, request, new VerifyPasswordCallback(context))).build();
        // The task runs through RequestExecutor's serial queue, and VerifyPasswordCallback handles
        // the result.
        RequestExecutor.getInstance(context).executeSerial(task);
    }

    @Override
    public void updateUserAgreements() {
        // Both the checkAgreement result and the user info are required; without them the call
        // logs and returns without showing progress.
        if (this.checkAgreementBundle == null || this.userInfo == null) {
            HwIdLog.info("AccountCenterPresenter", "null == mCheckAgreementBundle", true);
            return;
        }

        Context context = CoreApplication.getAppContext();
        String agrFlags = this.checkAgreementBundle.getString("agrFlags");
        String userState = this.userInfo.getUserState();
        // agrFlags and userState are read now and handed on to the callback, while the check
        // bundle itself is read again when the callback merges it.
        this.getUserAgreements(context, this.account.getUserId(), this.account, agrFlags, userState);
    }

    /**
     * With an empty userId, only a warning is logged and no progress dialog is shown.
     */
    private void getUserAgreements(Context context, String userId, HwAccount hwAccount, String agrFlags, String userState) {
        if (!TextUtils.isEmpty(userId)) {
            HwIdLog.info("AccountCenterPresenter", "getUserAgrs", true);
            BaseRequest request = new GetUserAgrsRequest(userId);
            // fromAccount ties the task to hwAccount, and the callback receives the flags and the
            // user state captured above.
            RequestTask task = (new RequestTask.Builder(context, request, new AccountCenterPresenter.UserAgreementsCallback(context, hwAccount, agrFlags, userState))).fromAccount(hwAccount).build();
            RequestExecutor.getInstance(context).executeSerial(task);
            // Progress is shown after queueing and hidden by UserAgreementsCallback.onError or by
            // the submitUserAgreements callbacks.
            this.view.showProgress();
        } else {
            HwIdLog.warn("AccountCenterPresenter", "userid is null ", true);
        }

    }

    // True when the flags contain a '1' and the sixth flag is '1'
    private boolean hasAgreementFlag(String agrFlags) {
        // At least seven characters are needed. "000001" is false even though its sixth character
        // is '1'. "0000010" passes every check: indexOf finds index 5, the length is 7 and
        // substring(5, 6) is "1".
        return !TextUtils.isEmpty(agrFlags) && agrFlags.indexOf("1") >= 0 && agrFlags.length() > 6 && "1".equals(agrFlags.substring(5, 6));
    }

    private void onAgreementsLoaded(Bundle bundle, HwAccount hwAccount, String userState) {
        // With a null account nothing is stored or submitted.
        if (hwAccount != null) {
            String countryIsoCode = bundle.getString("countryIsoCode");
            // The country from the merged bundle is recorded before the agreements under new_agrs
            // are submitted.
            AccountCountryCache.getInstance(CoreApplication.getAppContext()).setSiteCountry(countryIsoCode);
            ArrayList newAgreements = bundle.getParcelableArrayList("new_agrs");
            this.submitUserAgreements(hwAccount, newAgreements, userState);
        }

    }

    private void submitUserAgreements(HwAccount hwAccount, List<AgreementVersion> agreements, String userState) {
        // For user state "2" the request includes the user account and the encrypted password from
        // the last verifyPassword, which is null if that method never ran; any other state sends
        // empty strings for both. The user id, site and country come from this presenter's
        // account, while hwAccount and the agreement list are passed as given.
        UpdateUserAgrsCase.RequestValues values = new UpdateUserAgrsCase.RequestValues(this.account.getUserId(), this.siteId, this.account.getIsoCountryCode(), -1, "2", "2".equals(userState) ? this.userInfo.getUserAccount() : "", "2".equals(userState) ? this.encryptedPassword : "", 1, hwAccount, agreements);
        this.useCaseRunner.execute(new UpdateUserAgrsCase(), values, new UseCase.UseCaseCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Success only hides progress and logs; on error the bundle is also passed to the
                // view.
                AccountCenterPresenter.this.view.hideProgress();
                HwIdLog.info("AccountCenterPresenter", "updateUserAgrs onSuccess", true);
            }

            @Override
            public void onError(Bundle bundle) {
                HwIdLog.info("AccountCenterPresenter", "updateUserAgrs onFail", true);
                AccountCenterPresenter.this.view.hideProgress();
                AccountCenterPresenter.this.view.onBundleReceived(bundle);
            }
        });
    }

    class UserAgreementsCallback extends AuthCallbackBase {
        private HwAccount account;
        /**
         * Computed once in the constructor from the flags passed in, so later changes to
         * checkAgreementBundle do not affect it.
         */
        private boolean needAgreementUpdate = false;
        private String userState;

        public UserAgreementsCallback(Context context, HwAccount account, String agrFlags, String userState) {
            super(context);
            this.account = account;
            this.userState = userState;
            this.needAgreementUpdate = AccountCenterPresenter.this.hasAgreementFlag(agrFlags);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            ArrayList userAgrs = bundle.getParcelableArrayList("useragrs");
            // The shared bundle is cleared so that no keys from an earlier response remain.
            AccountCenterPresenter.this.mergedBundle.clear();
            // The advert status is added only when the response has a useragrs list and the flags
            // call for an update; otherwise the bundles are merged without it.
            if (userAgrs != null && this.needAgreementUpdate) {
                HwIdLog.warn("AccountCenterPresenter", "null != userAgrs", true);
                // An empty status from the agreement list falls back to the site's agreement state
                // for the account's country.
                String advertStatus = Agreement.findAgreeStatusForIdTen(userAgrs);
                if (TextUtils.isEmpty(advertStatus)) {
                    advertStatus = SiteCountryManager.getInstance().getAgreementState(this.account.getIsoCountryCode());
                }

                if (AccountCenterPresenter.this.agreementMode == 1) {
                    // checkAgreementBundle is merged first and the response second, so response
                    // keys replace same-named keys from the check. Nothing proceeds unless
                    // agreementMode is 1.
                    AccountCenterPresenter.this.mergedBundle.putAll(AccountCenterPresenter.this.checkAgreementBundle);
                    AccountCenterPresenter.this.mergedBundle.putAll(bundle);
                    AccountCenterPresenter.this.mergedBundle.putString("keyAdvertAgreeStatus", advertStatus);
                    AccountCenterPresenter.this.onAgreementsLoaded(AccountCenterPresenter.this.mergedBundle, this.account, this.userState);
                }
            } else if (AccountCenterPresenter.this.agreementMode == 1) {
                AccountCenterPresenter.this.mergedBundle.putAll(AccountCenterPresenter.this.checkAgreementBundle);
                AccountCenterPresenter.this.mergedBundle.putAll(bundle);
                AccountCenterPresenter.this.onAgreementsLoaded(AccountCenterPresenter.this.mergedBundle, this.account, this.userState);
            }

        }

        @Override
        public void onError(Bundle bundle) {
            // On error only progress is hidden; the view is not told.
            AccountCenterPresenter.this.view.hideProgress();
            HwIdLog.error("AccountCenterPresenter", "getUserAgrs error", true);
        }
    }

    class VerifyPasswordCallback extends AuthCallbackBase {
        public VerifyPasswordCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            HwIdLog.info("AccountCenterPresenter", "verifyPassword onSuccess", true);
            AccountCenterPresenter.this.view.hideProgress();
            AccountCenterPresenter.this.view.onVerifySuccess();
        }

        @Override
        public void onError(Bundle bundle) {
            AccountCenterPresenter.this.view.hideProgress();
            HwIdLog.info("AccountCenterPresenter", "verifyPassword onFail", true);
            boolean requestSuccess = bundle.getBoolean("isRequestSuccess", false);
            ErrorStatus error = bundle.getParcelable("requestError");
            // onVerifyFailed is called only for a completed request that carries one of the three
            // listed codes. Other failures only hide progress, which already happened above.
            if (requestSuccess && error != null && (error.getErrorCode() == 70002003 || error.getErrorCode() == 70002057 || error.getErrorCode() == 70001201)) {
                AccountCenterPresenter.this.view.onVerifyFailed();
            }

        }
    }
}
