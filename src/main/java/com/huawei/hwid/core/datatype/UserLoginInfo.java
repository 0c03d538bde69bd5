/*
 * Holds only the user id of a login record and travels as one Serializable inside a Parcel;
 * isValid rejects a record that has no user id.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The user's login record as the account server returns it.
 */
public class UserLoginInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Must stay paired with writeToParcel, which writes the object as a single Serializable.
     */
    public static final Creator<UserLoginInfo> CREATOR = new Creator<UserLoginInfo>() {
        @Override
        public UserLoginInfo createFromParcel(Parcel in) {
            return (UserLoginInfo) in.readSerializable();
        }

        @Override
        public UserLoginInfo[] newArray(int size) {
            return new UserLoginInfo[size];
        }
    };

    private String userId;

    /** A login record is kept only when it names its user. */
    public boolean isValid() {
        // Null and empty ids both make the record invalid.
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(this);
    }
}
