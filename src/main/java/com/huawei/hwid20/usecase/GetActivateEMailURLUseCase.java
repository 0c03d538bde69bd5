/*
 * Requests an email activation through ActivateEmailRequest on the serial executor. The response
 * bundle is passed to the use-case callback unchanged on both success and error. The email comes
 * from the request values, which hold only that string and can only be created from a Parcel.
 */
package com.huawei.hwid20.usecase;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import app.account.ActivateEmailRequest;
import app.account.AuthCallbackBase;
import app.account.RequestExecutor;
import app.account.RequestTask;

public class GetActivateEMailURLUseCase extends UseCase {
    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        executeActivateUrl((RequestValues) requestValues);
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
         * Written and read as a single string, so a null email survives the Parcel round trip.
         */
        String email;

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.email);
        }

        protected RequestValues(Parcel parcel) {
            this.email = parcel.readString();
        }
    }

    protected void executeActivateUrl(RequestValues requestValues) {
        // Takes the email from getRequestValues() rather than from the parameter, so the values
        // stored on the use case must be this RequestValues type. The same email fills two
        // arguments, with an empty Bundle and 0 for the rest.
        ActivateEmailRequest activateEmailRequest = new ActivateEmailRequest(this.context, ((RequestValues) getRequestValues()).email, ((RequestValues) getRequestValues()).email, new Bundle(), 0);
        // The anonymous callback is bound to this use case, so results reach whatever callback it
        // holds when the response arrives.
        RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, activateEmailRequest, new AuthCallbackBase(this.context) {

            @Override
            public void onSuccess(Bundle bundle) {
                GetActivateEMailURLUseCase.this.getUseCaseCallback().onSuccess(bundle);
            }

            @Override
            public void onError(Bundle bundle) {
                GetActivateEMailURLUseCase.this.getUseCaseCallback().onError(bundle);
            }
        }).build());
    }
}
