/*
 * Carries one account name with its type and state. It travels as a Parcelable by writing the
 * whole object as a single Serializable, and getAccountByType picks a name out of a list of these
 * records.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One account name linked to the user (type "1" e-mail, "2" phone, ...).
 */
public class UserAccountInfo implements Parcelable, Serializable {
    /**
     * Keeping the serial version fixed lets forms written before a field change still be read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * CREATOR reads back the Serializable that writeToParcel wrote, so the two must stay paired,
     * and any new field must itself be serializable.
     */
    public static final Creator<UserAccountInfo> CREATOR = new Creator<UserAccountInfo>() {
        @Override
        public UserAccountInfo createFromParcel(Parcel in) {
            return (UserAccountInfo) in.readSerializable();
        }

        @Override
        public UserAccountInfo[] newArray(int size) {
            return new UserAccountInfo[size];
        }
    };

    private String accountType;
    private String userAccount;
    private String accountState;

    public UserAccountInfo() {
    }

    public UserAccountInfo(String accountType, String userAccount) {
        this.accountType = accountType;
        this.userAccount = userAccount;
    }

    /** The account name of the first entry of the given type, or null. */
    public static String getAccountByType(ArrayList<UserAccountInfo> infos, String accountType) {
        // A null list, a null type or no match all give null, and null entries are skipped; with
        // entries of types "2" then "1", asking for "1" returns the second entry's name.
        if (infos != null && accountType != null) {
            for (UserAccountInfo info : infos) {
                if (info != null && accountType.equals(info.accountType)) {
                    return info.userAccount;
                }
            }
        }
        return null;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setAccountState(String accountState) {
        this.accountState = accountState;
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
