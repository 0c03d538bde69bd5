/*
 * Builds the send list request from the user id, account type, user account, scene id and a
 * frequent-device flag, then runs it in the background through RequestExecutor. The task carries
 * no session binding. SendListCallback forwards success untouched. On error it checks the
 * requestError status, replacing a -1 code with one of two network error codes chosen by current
 * connectivity, before passing the same bundle on. RequestValues round-trips its five fields
 * through a Parcel.
 */
package com.huawei.hwid20.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.R;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.AuthCodeSendListRequest;
import app.account.DeviceUtils;
import app.account.HwIdLog;
import app.account.RequestExecutor;
import app.account.RequestTask;

/**
 * Requests the auth code send list for a user and scene and forwards the result. Error code -1
 * is rewritten into a network error on the way.
 */
public class GetAuthCodeSendListUseCase extends UseCase<GetAuthCodeSendListUseCase.RequestValues> {

    /**
     * Used only as text in the success log line.
     */
    private String successTag = "onSuccess";

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // The request takes the frequent-device check as the string "1" or "0".
        String checkFrequently = (requestValues.checkFrequentlyDev ? "1" : "0");
        // The request constructor takes userId before context, an order that differs from the
        // other argument lists.
        AuthCodeSendListRequest request = new AuthCodeSendListRequest(requestValues.userId,
                context, requestValues.accountType, requestValues.userAccount,
                requestValues.sceneId, checkFrequently);
        // Unlike the requests in GetAuthCode, this task is built without withSession and without
        // setSiteId, so it carries no account session or site.
        RequestTask requestTask = new RequestTask.Builder(context,
                request, new SendListCallback(context, getUseCaseCallback())).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    public static final class RequestValues extends UseCase.RequestValues {
        String userId;
        private String accountType;
        private String userAccount;
        private String sceneId;
        private boolean checkFrequentlyDev;

        public RequestValues(String userId, String accountType, String userAccount, String sceneId,
                boolean checkFrequentlyDev) {
            this.userId = userId;
            this.accountType = accountType;
            this.userAccount = userAccount;
            this.sceneId = sceneId;
            this.checkFrequentlyDev = checkFrequentlyDev;
        }

        /**
         * The Parcel constructor reads the fields back in this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeString(accountType);
            dest.writeString(userAccount);
            dest.writeString(sceneId);
            dest.writeInt(checkFrequentlyDev ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields back in write order; checkFrequentlyDev is true only when the stored
         * int is 1.
         */
        protected RequestValues(Parcel in) {
            userId = in.readString();
            accountType = in.readString();
            userAccount = in.readString();
            sceneId = in.readString();
            checkFrequentlyDev = in.readInt() == 1;
        }

        public static final Parcelable.Creator<RequestValues> CREATOR
                = new Parcelable.Creator() {
            public RequestValues parseParcel(Parcel in) {
                return new RequestValues(in);
            }

            public RequestValues[] createArray(int size) {
                return new RequestValues[size];
            }

            // The return type is Object because the anonymous class implements the raw Creator
            // interface; parseParcel does the real work.
            @Override
            public Object createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }
        };
    }

    /**
     * Keeps the use case callback passed in at construction rather than reading it when the result
     * arrives.
     */
    class SendListCallback extends AuthCallbackBase {

        private UseCase.UseCaseCallback callback;

        public SendListCallback(Context context, UseCase.UseCaseCallback authCodeSendListCallback) {
            super(context);
            this.callback = authCodeSendListCallback;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            HwIdLog.info("GetUserInfo", "GetAuthCodeSendListCallback " + successTag, true);
            callback.onSuccess(bundle);
        }

        @Override
        public void onError(Bundle bundle) {
            HwIdLog.info("GetUserInfo", "GetAuthCodeSendListCallback onFail", true);

            // A null bundle is passed on as null. Only a requestError status with code -1 is
            // rewritten; any other code passes through untouched.
            if (bundle != null) {
                ErrorStatus errorStatus = bundle.getParcelable("requestError");
                if (errorStatus != null && (-1 == errorStatus.getErrorCode())) {
                    // isRequestSuccess is forced to false only on this rewritten path.
                    bundle.putBoolean("isRequestSuccess", false);
                    // Both branches use the same network connection error text and differ only in
                    // code: 1007 when no network is available, 4098 when it is.
                    if (!DeviceUtils.isNetworkAvailable(context)) {
                        errorStatus = new ErrorStatus(
                                    1007,
                                    context.getString(R.string.CS_network_connect_error));
                    } else {
                        errorStatus = new ErrorStatus(
                                        4098,
                                        context.getString(R.string.CS_network_connect_error));
                    }
                    // Put back under the same key, so the caller reads the replacement in place of
                    // the -1 status.
                    bundle.putParcelable("requestError", errorStatus);
                }

            }

            callback.onError(bundle);
        }
    }
}
