/*
 * Sends a service-token auth request built from the token and site id given at construction, plus
 * the token carried by the request values. The request goes to the serial executor with a
 * ServiceTokenCallback wrapping the use-case callback. That wrapper passes the success or error
 * bundle through unchanged.
 */
package com.huawei.hwid20.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.ServiceTokenAuthRequest;
import app.account.HwIdLog;
import app.account.RequestExecutor;
import app.account.RequestTask;

/**
 * Checks the service token of the site fixed at construction; the request value is the
 * agreement-flag check asked for with it. The result goes
 * straight to the use-case callback.
 */
public class CheckServiceTokenCase extends UseCase {
    private final String serviceToken;
    private final int siteId;

    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        // The cast means callers must pass this class's RequestValues.
        executeTokenCheck((RequestValues) requestValues);
    }

    public static final class RequestValues extends UseCase.RequestValues {
        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {

            @Override
            public RequestValues createFromParcel(Parcel parcel) {
                return new RequestValues(parcel);
            }

            @Override
            public RequestValues[] newArray(int size) {
                return new RequestValues[size];
            }
        };
        /**
         * Sent as the last argument of ServiceTokenAuthRequest, the slot that
         * CheckAgreementUseCase fills with the string "1".
         */
        private String token;

        public int describeContents() {
            return 0;
        }

        public RequestValues(String token) {
            this.token = token;
        }

        public String getToken() {
            return this.token;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.token);
        }

        protected RequestValues(Parcel parcel) {
            this.token = parcel.readString();
        }
    }

    /**
     * Static, so it keeps the callback it was given rather than looking it up on the use case when
     * the response arrives.
     */
    static class ServiceTokenCallback extends AuthCallbackBase {
        private UseCase.UseCaseCallback callback;

        public ServiceTokenCallback(Context context, UseCase.UseCaseCallback useCaseCallback) {
            super(context);
            this.callback = useCaseCallback;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            this.callback.onSuccess(bundle);
        }

        @Override
        public void onError(Bundle bundle) {
            this.callback.onError(bundle);
        }
    }

    /**
     * The service token and site cannot change after construction, so every check from this
     * instance checks the same token.
     */
    public CheckServiceTokenCase(String serviceToken, int siteId) {
        this.serviceToken = serviceToken;
        this.siteId = siteId;
    }

    protected void executeTokenCheck(RequestValues requestValues) {
        HwIdLog.info("CheckServiceTokenCase", "CheckServiceTokenCase", true);
        // A null token is passed on as is; nothing here checks it.
        String token = requestValues.getToken();
        ServiceTokenAuthRequest request = new ServiceTokenAuthRequest(this.context, this.serviceToken, this.siteId, token);
        // getUseCaseCallback() is read at this point, so the callback must be set before the use
        // case runs. Replacing it later does not redirect this response.
        RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, request, new ServiceTokenCallback(this.context, getUseCaseCallback())).build());
    }
}
