/*
 * Describes a child account by id and account name and crosses processes in one step:
 * writeToParcel writes the whole object with Java serialization, and CREATOR reads it back and
 * casts it, so both fields always travel together.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A child account under the user's guardianship, as the account server returns it.
 */
public class ChildrenInfo implements Parcelable, Serializable {
    /**
     * Fixed so that serialized objects still read back after compatible changes to the class; a
     * mismatched value makes deserialization fail.
     */
    private static final long serialVersionUID = 1L;

    public static final Creator<ChildrenInfo> CREATOR = new Creator<ChildrenInfo>() {
        @Override
        public ChildrenInfo createFromParcel(Parcel in) {
            return (ChildrenInfo) in.readSerializable();
        }

        @Override
        public ChildrenInfo[] newArray(int size) {
            return new ChildrenInfo[size];
        }
    };

    private String userId;
    private String userAccount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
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
