/*
 * Sends one poll for the given qrSiteId and forwards its answer unchanged to the use case's
 * callback, reusing GetQrInfoUseCase's forwarding callback.
 */
package com.huawei.hwid20.qrCode;

import android.os.Parcel;

import com.huawei.hwid20.UseCase;

import app.account.LoginByQrRequest;
import app.account.RequestExecutor;
import app.account.RequestTask;

/**
 * One long poll of the QR server for the state of the code it issued (LoginByQrRequest); the
 * server's answer is in errorCode of the success bundle. Runs in parallel so that the poll does
 * not hold up the serial requests.
 */
public class GetLoginByQrResultUseCase extends UseCase<GetLoginByQrResultUseCase.RequestValues> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The callback is read at this point, so it must be set before run; success and error
        // bundles reach it as they arrive.
        RequestExecutor.getInstance(context).executeParallel(new RequestTask.Builder(context,
                new LoginByQrRequest(requestValues.qrSiteId), new GetQrInfoUseCase.ForwardCallback(context, getUseCaseCallback())).build());
    }

    public static final class RequestValues extends UseCase.RequestValues {
        private final String qrSiteId;

        public RequestValues(String qrSiteId) {
            this.qrSiteId = qrSiteId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(qrSiteId);
        }
    }
}
