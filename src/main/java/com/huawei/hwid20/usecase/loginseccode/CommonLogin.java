/*
 * A Parcelable Login with no state of its own: writeToParcel defers to Login, which writes
 * nothing, and the creator builds a fresh instance without reading, so both sides agree.
 */
package com.huawei.hwid20.usecase.loginseccode;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonLogin extends Login implements Parcelable {
    public static final Parcelable.Creator<CommonLogin> CREATOR = new Parcelable.Creator<CommonLogin>() {

        @Override
        public CommonLogin createFromParcel(Parcel parcel) {
            return new CommonLogin();
        }

        @Override
        public CommonLogin[] newArray(int size) {
            return new CommonLogin[size];
        }
    };

    public CommonLogin() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
