/*
 * Base type for login variants; it parcels nothing, so the callback field is lost across a Parcel.
 */
package com.huawei.hwid20.usecase.loginseccode;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.Marker;

public abstract class Login implements Parcelable {
    protected Marker callback = null;

    protected Login() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
    }
}
