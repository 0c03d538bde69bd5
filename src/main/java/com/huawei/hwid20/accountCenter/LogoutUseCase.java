package com.huawei.hwid20.accountCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import app.account.AccountMemCache;
import app.account.AccountOperationCallback;
import app.account.AccountStorageProvider;
import app.account.AuthCallbackBase;
import app.account.BroadcastUtil;
import app.account.HwIdLog;
import app.account.LogoutRequest;
import app.account.RequestExecutor;
import app.account.RequestTask;

/**
 * Logs the account out on the server, then deletes the local login account and reports onSuccess
 * once; when the server fails, the account stays and onError is reported.
 */
public class LogoutUseCase extends UseCase<LogoutUseCase.RequestValues> {

    private String tag = "LogoutUseCase";

    @Override
    protected void executeUseCase(LogoutUseCase.RequestValues requestValue) {
        LogoutRequest logoutRequest = new LogoutRequest(requestValue.accountName, "com.huawei.hwid",
            requestValue.sessionToken);
        logoutRequest.setSiteId(requestValue.siteId);
        RequestExecutor.getInstance(context).executeSerial(
            new RequestTask.Builder(context, logoutRequest, new ServiceLogoutCallback(context))
                .build());
    }

    /**
     * writeToParcel and the Parcel constructor must keep the same field order (accountName,
     * sessionToken, siteId), or fields are read back into the wrong slots.
     */
    public static final class RequestValues extends UseCase.RequestValues {
        private String accountName;

        private String sessionToken;

        private int siteId;

        public RequestValues(String accountName, String sessionToken, int siteId) {
            this.accountName = accountName;
            this.sessionToken = sessionToken;
            this.siteId = siteId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.accountName);
            dest.writeString(this.sessionToken);
            dest.writeInt(this.siteId);
        }

        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {
            @Override
            public RequestValues createFromParcel(Parcel in) {
                return new RequestValues(in);
            }

            @Override
            public RequestValues[] newArray(int size) {
                return new RequestValues[size];
            }
        };

        protected RequestValues(Parcel in) {
            this.accountName = in.readString();
            this.sessionToken = in.readString();
            this.siteId = in.readInt();
        }
    }

    /**
     * Only the server's success removes the local account; a failure is passed on and the account
     * stays.
     */
    class ServiceLogoutCallback extends AuthCallbackBase {
        ServiceLogoutCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            HwIdLog.info(tag, "ServiceLogoutRequest succes", true);
            removeAccount();
        }

        @Override
        public void onError(Bundle bundle) {
            // The server did not log the account out: the local account stays.
            HwIdLog.info(tag, "ServiceLogoutRequest fail", true);
            getUseCaseCallback().onError(bundle);
        }
    }

    private void removeAccount() {
        // With no logged-in account there is nothing to delete, but the caller still gets
        // onSuccess with an empty Bundle.
        if (null == AccountMemCache.getInstance(context).getLoginAccount()) {
            HwIdLog.info(tag, "no account", true);
            getUseCaseCallback().onSuccess(new Bundle());
        } else {
            AccountStorageProvider.getAccountStorage(context).removeAccount(context,
                AccountMemCache.getInstance(context).getLoginAccount().getAccountName(),
                "com.huawei.hwid.car", new AccountOperationCallback(context) {
                    @Override
                    public void onFinished() {
                        // The order is broadcast, then release the cache, then report success, so
                        // the cache is released before the caller's onSuccess runs.
                        HwIdLog.info(tag, "afterRemoved", true);
                        BroadcastUtil.sendAccountRemoveBroadcast(appContext);
                        AccountMemCache.releaseInstance();
                        getUseCaseCallback().onSuccess(new Bundle());
                    }
                });
        }
    }
}
