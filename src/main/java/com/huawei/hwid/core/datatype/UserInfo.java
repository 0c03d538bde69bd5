/*
 * Holds the user's profile fields as plain strings with getters and setters. The whole object goes
 * into a Parcel as one Serializable, so every field crosses process and bundle boundaries
 * together. isValid decides whether a profile is usable at all, and getStatus exposes the user
 * state under another name.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The user's profile as the account server returns it; stored by EncryptedUserInfoStore.
 */
public class UserInfo implements Parcelable, Serializable {
    /**
     * The fixed serial version keeps earlier serialized forms readable after fields are added;
     * removing a field or changing its type can still break reading them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Reading back relies on writeToParcel having written this object with writeSerializable, so
     * both sides must change together.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return (UserInfo) in.readSerializable();
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private String userId;
    private String nickName;
    private String headPictureUrl;
    private String userState;
    private String userAccount;
    private String loginUserName;
    private String guardianUserId;
    private String guardianAccount;
    private String languageCode;
    private String isoCountryCode;
    private String serviceCountryCode;
    private String gender;

    /** A user info is kept only when it names its user. */
    public boolean isValid() {
        // Null and empty user ids both count as missing, so a profile with only a nickname is
        // invalid.
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPictureUrl() {
        return headPictureUrl;
    }

    public void setHeadPictureUrl(String headPictureUrl) {
        this.headPictureUrl = headPictureUrl;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    public String getGuardianUserId() {
        return guardianUserId;
    }

    public void setGuardianUserId(String guardianUserId) {
        this.guardianUserId = guardianUserId;
    }

    public String getGuardianAccount() {
        return guardianAccount;
    }

    public void setGuardianAccount(String guardianAccount) {
        this.guardianAccount = guardianAccount;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public String getServiceCountryCode() {
        return serviceCountryCode;
    }

    public void setServiceCountryCode(String serviceCountryCode) {
        this.serviceCountryCode = serviceCountryCode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /** The sign-in answer's STATUS: the user state under another name. */
    public String getStatus() {
        // Reads the same userState field, so setUserState also changes what getStatus returns.
        return userState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All twelve fields go at once and the flags are not used; the parcel holds exactly one
        // serializable value.
        out.writeSerializable(this);
    }
}
