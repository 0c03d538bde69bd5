/*
 * Carries the account name, verification code and token for a login through a Parcel. The fields
 * start as empty strings, but readString can return null after unparceling, so every getter maps
 * null or empty to "". The creator reads the three strings in the same order writeToParcel writes
 * them.
 */
package com.huawei.hwid20.usecase.loginseccode;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.account.ErrorFormatter;
import app.account.PhoneMaskUtils;

public class AuthData implements Parcelable {
    public static final Parcelable.Creator<AuthData> CREATOR = new Parcelable.Creator<AuthData>() {

        @Override
        public AuthData createFromParcel(Parcel parcel) {
            // Built through the no-arg constructor so each field holds a value before the reads
            // overwrite it.
            AuthData authData = new AuthData();
            authData.accountName = parcel.readString();
            authData.verifyCode = parcel.readString();
            authData.token = parcel.readString();
            return authData;
        }

        @Override
        public AuthData[] newArray(int size) {
            return new AuthData[size];
        }
    };
    private String accountName;
    private String token;
    private String verifyCode;

    public AuthData() {
        this.accountName = "";
        this.verifyCode = "";
        this.token = "";
    }

    public String getAccountName() {
        return !TextUtils.isEmpty(this.accountName) ? this.accountName : "";
    }

    public String getVerifyCode() {
        return !TextUtils.isEmpty(this.verifyCode) ? this.verifyCode : "";
    }

    public String getToken() {
        return !TextUtils.isEmpty(this.token) ? this.token : "";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.accountName);
        parcel.writeString(this.verifyCode);
        parcel.writeString(this.token);
    }

    /**
     * The account name passes through phone masking and ErrorFormatter; the verification code and
     * token are left out, so no log or message shows them.
     */
    public String toString() {
        return "[" + ErrorFormatter.format(PhoneMaskUtils.formatPhone(this.accountName, true)) + "]";
    }
}
