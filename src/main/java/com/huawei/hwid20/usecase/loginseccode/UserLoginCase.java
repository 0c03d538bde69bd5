/*
 * Sends a user login request and relays the result. executeUseCase casts its argument and calls
 * executeLogin, which requires login data and builds a UserLoginRequest with or without AuthData.
 * The request is submitted serially with a session keyed by the login data's account id and site
 * id. An anonymous callback logs success or error and forwards it to the use-case callback.
 */
package com.huawei.hwid20.usecase.loginseccode;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.HwIdLog;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.UserLoginRequest;

public class UserLoginCase extends UseCase {
    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        executeLogin((RequestValues) requestValues);
    }

    protected void executeLogin(RequestValues requestValues) {
        UserLoginRequest userLoginRequest;
        // Missing values or missing login data only log and return, so no request is sent and the
        // use-case callback is not called.
        if (requestValues == null || requestValues.getLoginData() == null) {
            HwIdLog.error("GetUserInfo", "UserLoginCase executeUseCase requestValues or extrabundle == null", true);
            return;
        }
        AuthData authData = requestValues.getAuthData();
        UserLoginData loginData = requestValues.getLoginData();
        // AuthData is optional; when present, the request is built with the constructor that also
        // takes it.
        if (authData != null) {
            userLoginRequest = new UserLoginRequest(this.context, loginData, authData);
        } else {
            userLoginRequest = new UserLoginRequest(this.context, loginData);
        }
        RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, userLoginRequest, new AuthCallbackBase(this.context) {
            // Captured when the callback object is created, so it holds the use-case callback that
            // was current at submission time.
            private UseCase.UseCaseCallback callback = UserLoginCase.this.getUseCaseCallback();

            @Override
            public void onSuccess(Bundle bundle) {
                HwIdLog.debug("GetUserInfo", "onSuccess", true);
                this.callback.onSuccess(bundle);
            }

            @Override
            public void onError(Bundle bundle) {
                HwIdLog.debug("GetUserInfo", "onFail", true);
                this.callback.onError(bundle);
            }
        }).withSession(requestValues.getLoginData().getAccountId(), requestValues.getLoginData().getSiteId()).build());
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
        private AuthData authData;
        private UserLoginData loginData;

        public AuthData getAuthData() {
            return this.authData;
        }

        public UserLoginData getLoginData() {
            return this.loginData;
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(this.authData, 0);
            parcel.writeParcelable(this.loginData, 0);
        }

        protected RequestValues(Parcel parcel) {
            this.authData = parcel.readParcelable(AuthData.class.getClassLoader());
            this.loginData = parcel.readParcelable(UserLoginData.class.getClassLoader());
        }
    }
}
