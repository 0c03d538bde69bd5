/*
 * Holds the account, site, profile and status fields returned for a login, and moves them through
 * a Parcel. The creator reads the six fields in the same order writeToParcel writes them, so both
 * must change together. The string getters turn null or empty into "". This covers accountId and
 * nickName, which have no initial value, and any null read back from a Parcel.
 */
package com.huawei.hwid20.usecase.loginseccode;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserLoginData implements Parcelable {
    private static final String CLASS_NAME = "UserLoginData";
    public static final Parcelable.Creator<UserLoginData> CREATOR = new Parcelable.Creator<UserLoginData>() {

        @Override
        public UserLoginData createFromParcel(Parcel parcel) {
            UserLoginData userLoginData = new UserLoginData();
            userLoginData.accountId = parcel.readString();
            userLoginData.siteId = parcel.readInt();
            userLoginData.nickName = parcel.readString();
            userLoginData.mobile = parcel.readString();
            userLoginData.email = parcel.readString();
            userLoginData.status = parcel.readInt();
            return userLoginData;
        }

        @Override
        public UserLoginData[] newArray(int size) {
            return new UserLoginData[size];
        }
    };
    private String accountId;
    private String email = "";
    private String mobile = "";
    private String nickName;
    private int siteId;
    private int status = 0;

    public UserLoginData() {
    }

    public String getEmail() {
        return !TextUtils.isEmpty(this.email) ? this.email : "";
    }

    public int getStatus() {
        return this.status;
    }

    public String getMobile() {
        return !TextUtils.isEmpty(this.mobile) ? this.mobile : "";
    }

    public String getAccountId() {
        return !TextUtils.isEmpty(this.accountId) ? this.accountId : "";
    }

    public String getNickName() {
        return !TextUtils.isEmpty(this.nickName) ? this.nickName : "";
    }

    /**
     * siteId is an int, so it reads as 0 rather than missing when never set; UserLoginCase passes
     * it straight to withSession.
     */
    public int getSiteId() {
        return this.siteId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.accountId);
        parcel.writeInt(this.siteId);
        parcel.writeString(this.nickName);
        parcel.writeString(this.mobile);
        parcel.writeString(this.email);
        parcel.writeInt(this.status);
    }

    /**
     * Returns only the class name, so logging an instance prints none of the account or contact
     * fields.
     */
    public String toString() {
        return CLASS_NAME;
    }
}
