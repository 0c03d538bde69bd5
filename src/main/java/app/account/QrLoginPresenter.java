/*
 * Runs QR-code sign-in as a singleton presenter that reports to whichever View was passed last.
 * requestQrCode fetches a code, shows it, and starts a polling loop plus a 180000 ms timeout on a
 * main-thread Handler. pollLoginResult sends the request again while the server answers 103000200
 * and branches on the other codes. On success, handleLoginResult checks the site, gives the View a
 * first HwAccount, then fetches user details so saveAccountInfo can build the final account for
 * onLoginSuccess. A synchronized stopped flag, set by cancelLogin and onTimeout and cleared by
 * requestQrCode, halts polling.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid20.UseCase;
import com.huawei.hwid20.qrCode.GetLoginByQrResultUseCase;
import com.huawei.hwid20.qrCode.GetQrInfoUseCase;
import com.huawei.hwid20.usecase.GetUserInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class QrLoginPresenter implements LoginContracts.Presenter {

    /**
     * Shared across screens: getInstance rebinds view instead of creating a new presenter, so
     * every field below carries over from one login to the next.
     */
    private static QrLoginPresenter instance = null;
    private LoginContracts.View view;

    private String userId;
    private String serviceToken;
    private String userAccount;
    private String serviceCountryCode;
    private String isoCountryCode;

    private String deviceType;
    private String deviceId;
    private String displayName;
    private String sessionId;
    private String uuid;
    private String unused1;
    private String nickName;
    private String unused2;

    /**
     * Sent with every QR info request, together with the caller's site id.
     */
    private String appId = "7000700";
    private String accountType;
    /**
     * Applied after each code is shown and again after code 103000202. 180000 ms is three minutes.
     */
    private int timeoutMillis = 180000;
    /**
     * 0 before any login. It keeps its previous value when the login result's site text cannot be
     * parsed.
     */
    private int siteId = 0;

    private boolean stopped = false;
    /**
     * Only the most recently posted timeout is tracked, so only that one can be removed from the
     * handler.
     */
    private Runnable timeoutTask = null;
    private Handler handler = null;

    private QrLoginPresenter(LoginContracts.View view) {
        uuid = "";
        unused1 = "";
        unused2 = "";
        nickName = "";
        // Bound to the main looper, so onTimeout and its View calls run on the UI thread whichever
        // thread posted the timeout.
        handler = new Handler(Looper.getMainLooper());
        setView(view);
    }

    public static synchronized QrLoginPresenter getInstance(LoginContracts.View view) {
        if (instance == null) {
            instance = new QrLoginPresenter(view);
        } else {
            instance.setView(view);
        }
        return instance;
    }

    private void setView(LoginContracts.View view) {
        this.view = view;
    }

    @Override
    public void setLoginParams(String loginChannel, String deviceType, String deviceId, String displayName, String sessionId) {
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.displayName = displayName;
        this.sessionId = sessionId;
    }

    private Runnable createTimeoutTask() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };
        return timeoutTask;
    }

    /**
     * Removes the last pending timeout before posting a new one, so only one can fire. A timeout
     * of 0 makes onTimeout run on the next turn of the main loop. Any Throwable is logged and
     * swallowed.
     */
    private void startTimeout(final int timeout) {
        try {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            handler.postDelayed(createTimeoutTask(), (long) timeout);
            HwIdLog.info("LoginByQRPresenter", "postDelayedTimeOut " + timeout, true);
        } catch (Throwable e) {
            HwIdLog.info("LoginByQRPresenter", "time out except", true);
        }
    }

    private synchronized boolean isRunnable() {
        // the flag marks a stopped polling session
        if (stopped) {
            HwIdLog.info("LoginByQRPresenter", "canRun false", true);
            return false;
        } else {
            return true;
        }
    }

    private synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Marks the session stopped so pollLoginResult sends no further request, then tells the View
     * the code timed out.
     */
    public void onTimeout() {
        setStopped(true);
        view.hideLoading();
        view.showQrTimeout();
    }

    public void onLoginError() {
        view.hideLoading();
        view.showLoginFailed();
    }

    public void refreshQrCode() {
        view.hideLoading();
        view.showQrExpired();
    }

    public void showLoginError() {
        view.hideLoading();
        view.showNetworkError();
    }

    /**
     * Each 103000200 answer sends the next request at once from the callback. The loop ends when
     * stopped is set or a different code arrives. A code not listed ends polling without any View
     * call. A result Bundle with no errorCode reads as 0 and takes the signed-in branch.
     */
    private synchronized void pollLoginResult(final String qrSiteId) {
        if (!isRunnable()) {
            HwIdLog.info("LoginByQRPresenter", "asynQrLoginResult out", true);
        } else {
            new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()).execute(new GetLoginByQrResultUseCase(),
                    new GetLoginByQrResultUseCase.RequestValues(qrSiteId),
                    new UseCase.UseCaseCallback() {
                        @Override
                        public void onSuccess(Bundle result) {
                            int errorCode = result.getInt("errorCode");
                            switch (errorCode) {
                                case 0:
                                    // Signed in: the code's pending timeout no longer applies.
                                    QrLoginPresenter.this.handler.removeCallbacks(QrLoginPresenter.this.timeoutTask);
                                    QrLoginPresenter.this.handleLoginResult(result);
                                    return;
                                case 103000200:
                                    QrLoginPresenter.this.pollLoginResult(qrSiteId);
                                    return;
                                // Code 103000201 ends polling and fires the timeout path at once
                                // through a zero delay.
                                case 103000201:
                                    QrLoginPresenter.this.startTimeout(0);
                                    return;
                                case 103000202:
                                    // Shows the expired state, keeps polling for the same code,
                                    // and restarts the full 180000 ms timeout.
                                    QrLoginPresenter.this.refreshQrCode();
                                    QrLoginPresenter.this.pollLoginResult(qrSiteId);
                                    QrLoginPresenter.this.startTimeout(QrLoginPresenter.this.timeoutMillis);
                                    return;
                                default:
                                    return;
                            }
                        }

                        @Override
                        public void onError(Bundle result) {
                            // A failed request ends polling, because no further request is sent.
                            HwIdLog.info("LoginByQRPresenter", "asynQrLoginResult error " + "", true);
                            QrLoginPresenter.this.showLoginError();
                        }
                    });
        }
    }

    @Override
    public synchronized void requestQrCode(final int siteID) {
        // The stop flag is cleared when a code is asked for, so a cancel made before it arrives
        // stands.
        setStopped(false);
        new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()).execute(new GetQrInfoUseCase(),
                new GetQrInfoUseCase.RequestValues(appId, siteID), new UseCase.UseCaseCallback() {
                    @Override
                    public void onSuccess(Bundle result) {
                        // Passed to the View as it is: if the key is absent, showQrCode receives
                        // null.
                        String qrCode = result.getString("qrinfo");
                        view.showQrCode(qrCode);
                        String qrSiteID = result.getString("qrSiteID", "");
                        // After a cancel neither polling nor the timeout starts. A missing
                        // qrSiteID is polled as an empty string.
                        if (QrLoginPresenter.this.isRunnable()) {
                            QrLoginPresenter.this.pollLoginResult(qrSiteID);
                            QrLoginPresenter.this.startTimeout(QrLoginPresenter.this.timeoutMillis);
                        }
                    }

                    @Override
                    public void onError(Bundle result) {
                        HwIdLog.info("LoginByQRPresenter", "getQrInfo error " + "", true);
                        // A failed code request reports a login failure, and neither polling nor
                        // the timeout is started.
                        QrLoginPresenter.this.onLoginError();
                    }
                });
    }

    @Override
    public void cancelLogin() {
        // Only sets the flag. Requests already sent still call back, and polling stops at its next
        // isRunnable check.
        setStopped(true);
    }

    /**
     * Parse of qrcode login result.
     */
    private synchronized void handleLoginResult(Bundle loginResultBundle) {
        /**
         * Parse login result and save.
         */
        userId = loginResultBundle.getString("userID");
        try {
            // Parses the site text, for example "5" gives 5. A missing or non-numeric value
            // throws, is logged, and leaves siteId at its previous value, which isSiteIdValid then
            // judges.
            siteId = Integer.parseInt(loginResultBundle.getString("siteID"));
        } catch (Throwable e) {
            HwIdLog.info("LoginByQRPresenter", "site = " + siteId, true);
        }

        // For an unsupported site the View is told and nothing is stored beyond userId and siteId.
        // No account is built and no user info is fetched.
        if (!SiteCountryManager.getInstance().isSiteIdValid(siteId)) {
            HwIdLog.info("LoginByQRPresenter", "not support login " + siteId, true);
            view.showUnsupportedSite();
        } else {
            serviceToken = loginResultBundle.getString("token");
            userAccount = loginResultBundle.getString("userAccount");
            accountType = loginResultBundle.getString("accountType");
            // Built before user details are fetched, so the last login's country codes and
            // nick name are dropped first.
            isoCountryCode = null;
            serviceCountryCode = null;
            nickName = "";
            // userAccount is passed as both the account name and the user account. The country
            // codes and nick name are the cleared values above until saveAccountInfo replaces
            // them.
            HwAccount hwAccount = HwAccount.create(userAccount, "com.huawei.hwid.car",
                    serviceToken, userId, siteId, "", deviceType, deviceId,
                    displayName, accountType, nickName, userAccount, isoCountryCode,
                    sessionId, uuid, unused1, unused2, serviceCountryCode);
            view.onAccountReady(hwAccount);
            /**
             * Save accountInfo.
             */
            // The user-info request reads the site as the int "siteId"; the login result holds it
            // as the text "siteID".
            loginResultBundle.putInt("siteId", siteId);
            // GetUserInfo also receives the login result Bundle with siteId added. If the request
            // fails or saveAccountInfo throws, the View has had onAccountReady but never gets
            // onLoginSuccess.
            new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()).execute(new GetUserInfo(loginResultBundle),
                    new GetUserInfo.RequestValues(userId, String.valueOf(1111001000), 3, 4),
                    new UseCase.UseCaseCallback() {
                        @Override
                        public void onSuccess(Bundle result) {
                            try {
                                saveAccountInfo(result);
                            } catch (Throwable e) {
                                HwIdLog.info("LoginByQRPresenter", "saveAccountInfo error ", true);
                            }
                        }

                        @Override
                        public void onError(Bundle result) {
                            HwIdLog.info("LoginByQRPresenter", "getUseInfo error " + "", true);
                        }
                    });
        }
    }

    /**
     * Picks the entry matching accountType, or the one whose user account equals userAccount when
     * accountType is empty. With no match, the login-result values are kept.
     */
    private synchronized void saveAccountInfo(Bundle infoResultBundle) {
        UserAccountInfo userAccountInfo;
        String accountName = userAccount;

        UserInfo userInfo = infoResultBundle.getParcelable("userInfo");
        // accountsInfo must be present: a null list throws in the loop, and the callback's catch
        // swallows it, so onLoginSuccess is skipped.
        ArrayList<UserAccountInfo> accountsInfo = infoResultBundle.getParcelableArrayList("accountsInfo");

        // Example: accountType "typeB" with entries of type "typeA" then "typeB" picks the second
        // entry. Any later entry of the same type is never checked.
        if (!TextUtils.isEmpty(accountType)) {
            Iterator<UserAccountInfo> accountIterator = accountsInfo.iterator();
            while (true) {
                if (!accountIterator.hasNext()) {
                    userAccountInfo = null;
                    break;
                }
                userAccountInfo = accountIterator.next();
                if (accountType.equals(userAccountInfo.getAccountType())) {
                    break;
                }
            }
        } else {
            Iterator<UserAccountInfo> accountIterator = accountsInfo.iterator();
            while (true) {
                if (!accountIterator.hasNext()) {
                    userAccountInfo = null;
                    break;
                }
                userAccountInfo = accountIterator.next();
                if (userAccount.equals(userAccountInfo.getUserAccount())) {
                    break;
                }
            }
        }

        // A match replaces the account name, type and user account. Without a match the
        // login-result values stay, so accountName equals userAccount.
        if (userAccountInfo != null) {
            accountName = userAccountInfo.getUserAccount();
        }
        // Without userInfo the country codes stay null and the nick name stays empty, as cleared
        // in handleLoginResult.
        if (userInfo != null) {
            isoCountryCode = userInfo.getIsoCountryCode();
            nickName = userInfo.getNickName();
            serviceCountryCode = userInfo.getServiceCountryCode();
        }
        if (userAccountInfo != null) {
            accountType = userAccountInfo.getAccountType();
            userAccount = userAccountInfo.getUserAccount();
        }

        HwAccount hwAccount = HwAccount.create(accountName,
                "com.huawei.hwid.car", serviceToken, userId,
                siteId, "", deviceType, deviceId, displayName, accountType,
                nickName, userAccount, isoCountryCode, sessionId, uuid,
                unused1, unused2, serviceCountryCode);
        view.onLoginSuccess(hwAccount);
    }
}
