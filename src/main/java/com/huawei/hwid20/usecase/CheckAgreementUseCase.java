/*
 * Asks the server to check an account's agreement status. It sends a service-token auth request
 * built from the account's token and site id, with a fixed last argument of "1", on the serial
 * executor. AgreementCallback is an inner class so it can reach the use case's callback. On
 * success it logs the account name and forwards the bundle; on failure it first rewrites a generic
 * -1 error into a network or data error.
 */
package com.huawei.hwid20.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.ServiceTokenAuthRequest;
import app.account.DeviceUtils;
import app.account.HwIdLog;
import app.account.RequestExecutor;
import app.account.RequestTask;

public class CheckAgreementUseCase extends UseCase {
    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        // Callers must pass this class's RequestValues; any other type fails the cast.
        executeAgreementCheck((RequestValues) requestValues);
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
         * Parceled whole, so HwAccount must itself be Parcelable; it is read back with HwAccount's
         * class loader.
         */
        HwAccount account;

        public int describeContents() {
            return 0;
        }

        public RequestValues(HwAccount hwAccount) {
            this.account = hwAccount;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(this.account, flags);
        }

        protected RequestValues(Parcel parcel) {
            this.account = parcel.readParcelable(HwAccount.class.getClassLoader());
        }
    }

    protected void executeAgreementCheck(RequestValues requestValues) {
        // Built from the account's service token and site id, so the request values must carry a
        // non-null account.
        ServiceTokenAuthRequest agreementCheck = new ServiceTokenAuthRequest(this.context, requestValues.account.getServiceToken(), requestValues.account.getSiteId(), "1");
        // The callback receives the same account so that the success log can name it.
        RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, agreementCheck, new AgreementCallback(this.context, requestValues.account)).build());
    }

    final class AgreementCallback extends AuthCallbackBase {
        private HwAccount account;

        public AgreementCallback(Context context, HwAccount hwAccount) {
            super(context);
            this.account = hwAccount;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            HwIdLog.info("CheckAgreementUseCase", "hwAccount" + this.account.getAccountName(), false);
            CheckAgreementUseCase.this.getUseCaseCallback().onSuccess(bundle);
        }

        @Override
        public void onError(Bundle bundle) {
            if (bundle != null) {
                ErrorStatus errorStatus = bundle.getParcelable("requestError");
                // Only the -1 code is rewritten, and only when both the bundle and its
                // requestError entry are present; other errors pass through unchanged. The
                // replacement depends on connectivity when the callback runs: with no network it
                // is 1007 with the network-connect-error text, otherwise 4097 with the
                // unable-to-get-data text.
                if (errorStatus != null && -1 == errorStatus.getErrorCode()) {
                    // Marks the request as failed in the bundle alongside the replaced error.
                    bundle.putBoolean("isRequestSuccess", false);
                    if (!DeviceUtils.isNetworkAvailable(this.context)) {
                        errorStatus = new ErrorStatus(1007, this.context.getString(R.string.CS_network_connect_error));
                    } else {
                        errorStatus = new ErrorStatus(4097, this.context.getString(R.string.CS_ERR_for_unable_get_data));
                    }
                    bundle.putParcelable("requestError", errorStatus);
                }
            }
            // Runs in every case, so a null bundle is forwarded as null.
            CheckAgreementUseCase.this.getUseCaseCallback().onError(bundle);
        }
    }
}
