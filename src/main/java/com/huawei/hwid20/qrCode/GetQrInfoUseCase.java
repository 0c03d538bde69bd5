/*
 * Builds a QrInfoRequest for the given app id and site, queues it on the serial executor, and
 * passes the answer through ForwardCallback to the use case's callback. GetLoginByQrResultUseCase
 * uses the same ForwardCallback.
 */
package com.huawei.hwid20.qrCode;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.QrInfoRequest;
import app.account.RequestExecutor;
import app.account.RequestTask;

/**
 * Asks the QR server for a new login code (QrInfoRequest); success carries qrinfo, qrSiteID,
 * qrCode and qrToken.
 */
public class GetQrInfoUseCase extends UseCase<GetQrInfoUseCase.RequestValues> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        QrInfoRequest request = new QrInfoRequest(context, requestValues.appId);
        // The site is set before queuing, so the request is complete when the executor takes it.
        request.setSiteId(requestValues.siteID);
        RequestExecutor.getInstance(context).executeSerial(
                new RequestTask.Builder(context, request, new ForwardCallback(context, getUseCaseCallback())).build());
    }

    /** Hands a request's result on to the use case's callback. */
    static final class ForwardCallback extends AuthCallbackBase {
        /**
         * Held from construction, so a request that is already queued does not see a callback
         * changed on the use case afterwards.
         */
        private final UseCaseCallback callback;

        ForwardCallback(Context context, UseCaseCallback callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // Bundles are passed on as they are, with no copying or checking.
            callback.onSuccess(bundle);
        }

        @Override
        public void onError(Bundle bundle) {
            callback.onError(bundle);
        }
    }

    public static final class RequestValues extends UseCase.RequestValues {
        private final String appId;
        private final int siteID;

        public RequestValues(String appId, int siteID) {
            this.appId = appId;
            this.siteID = siteID;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as appId and then siteID; anything that reads these values back must use the
            // same order.
            dest.writeString(appId);
            dest.writeInt(siteID);
        }
    }
}
