/*
 * Fetches site information for an account in one network request. executeUseCase casts its
 * argument and passes it to requestSiteId, which builds a SiteIdRequest and submits it serially.
 * The request uses the account name, an account type derived from that name, the site id and the
 * request id. SiteIdCallback forwards the reply bundle to the use-case callback.
 */
package com.huawei.hwid20.usecase.accountcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.DeviceUtils;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.SiteIdRequest;

public class GetUserSiteIDCase extends UseCase {
    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        // The cast throws ClassCastException for any other RequestValues subtype; a null argument
        // passes the cast and is handled in requestSiteId.
        requestSiteId((RequestValues) requestValues);
    }

    protected void requestSiteId(RequestValues requestValues) {
        // A null input reports an error with an empty bundle instead of sending a request.
        if (requestValues == null) {
            getUseCaseCallback().onError(new Bundle());
            return;
        }
        SiteIdRequest siteIdRequest = new SiteIdRequest(requestValues.accountName, DeviceUtils.getAccountType(requestValues.accountName), requestValues.siteId, requestValues.requestId);
        RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, siteIdRequest, new SiteIdCallback(this.context, getUseCaseCallback())).build());
    }

    /**
     * The class is final and its only constructor reads a Parcel, so values can only arrive by
     * unparceling.
     */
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
        private String accountName;
        private String requestId;
        private String siteId;

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.accountName);
            parcel.writeString(this.siteId);
            parcel.writeString(this.requestId);
        }

        protected RequestValues(Parcel parcel) {
            this.accountName = parcel.readString();
            this.siteId = parcel.readString();
            this.requestId = parcel.readString();
        }
    }

    static class SiteIdCallback extends AuthCallbackBase {
        private UseCase.UseCaseCallback callback;

        public SiteIdCallback(Context context, UseCase.UseCaseCallback callback) {
            super(context);
            this.callback = callback;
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
}
