/*
 * Saves the account list, user info and login info into the local user repository, each only when
 * it is non-null and always in that order. Saving user info also notifies observers with code
 * 1003. Success is then reported with an empty bundle; this use case has no error path.
 * RequestValues carries the three values through a Parcel.
 */
package com.huawei.hwid20.usecase;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.datatype.UserLoginInfo;
import com.huawei.hwid20.UseCase;

import java.util.ArrayList;

import app.account.LocalUserRepository;
import app.account.NotifierManager;
import app.account.UserRepository;

public class SaveUserInfoCase extends UseCase<SaveUserInfoCase.RequestValues> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        UserRepository repository = LocalUserRepository.getInstance(context);
        if (requestValues.accountsInfo != null) {
            repository.saveAccountInfos(requestValues.accountsInfo);
        }
        if (requestValues.userInfo != null) {
            repository.saveUserInfo(requestValues.userInfo);
            // Observers are told only after saveUserInfo returns, and never for account list or
            // login info saves.
            NotifierManager.getInstance().notifyObservers(1003);
        }
        if (requestValues.userLoginInfo != null) {
            repository.saveLoginInfo(requestValues.userLoginInfo);
        }
        // Reported even when all three values are null and nothing was saved.
        getUseCaseCallback().onSuccess(new Bundle());
    }

    public static final class RequestValues extends UseCase.RequestValues {

        private ArrayList<UserAccountInfo> accountsInfo;
        private UserInfo userInfo;
        private UserLoginInfo userLoginInfo;

        public RequestValues(UserInfo userInfo, UserLoginInfo userLoginInfo, ArrayList<UserAccountInfo> accountsInfo) {
            this.userInfo = userInfo;
            this.userLoginInfo = userLoginInfo;
            this.accountsInfo = accountsInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is userInfo, userLoginInfo, accountsInfo. The Parcel constructor reads
            // them back in that order using each type's class loader and the UserAccountInfo
            // CREATOR.
            dest.writeParcelable(userInfo, flags);
            dest.writeParcelable(userLoginInfo, flags);
            dest.writeTypedList(accountsInfo);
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
            // interface; parseParcel builds the typed value.
            @Override
            public Object createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }
        };

        protected RequestValues(Parcel in) {
            userInfo = in.readParcelable(UserInfo.class.getClassLoader());
            userLoginInfo = in.readParcelable(UserLoginInfo.class.getClassLoader());
            accountsInfo = in.createTypedArrayList(UserAccountInfo.CREATOR);
        }
    }
}
