/*
 * Keeps the signed-in account's fields and converts them through toBundle and fromBundle: to a
 * Bundle of strings keyed by KEYS, to a parcel holding that Bundle, and back. siteId is the only
 * non-string field; the Bundle stores it as decimal text and fromBundle parses it back. create is
 * the one place that assigns every field, so fromBundle and CREATOR both pass through it.
 */
package com.huawei.hwid.core.datatype;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The signed-in account as the account store keeps it (one entry of type com.huawei.hwid.car in
 * AccountManager, its fields as the account's user data).
 */
public class HwAccount implements Parcelable {
    public static final Creator<HwAccount> CREATOR = new Creator<HwAccount>() {
        @Override
        public HwAccount createFromParcel(Parcel in) {
            return fromBundle(in.readBundle(HwAccount.class.getClassLoader()));
        }

        @Override
        public HwAccount[] newArray(int size) {
            return new HwAccount[size];
        }
    };

    /** Keys of the fields, used for the parcel and as the account's user data in AccountManager. */
    public static final String[] KEYS = {"accountName", "appId", "serviceToken", "userId", "siteId", "authKey",
        "deviceType", "deviceId", "displayName", "accountType", "nickName", "loginUserName", "isoCountryCode",
        "sessionId", "uuid", "serviceCountryCode"};

    private String accountName;
    private String appId;
    private String serviceToken;
    private String userId;
    private int siteId;
    private String authKey;
    private String deviceType;
    private String deviceId;
    private String displayName;
    private String accountType;
    private String nickName;
    private String loginUserName;
    private String isoCountryCode;
    private String sessionId;
    private String uuid;
    private String serviceCountryCode;

    /**
     * Builds an account from a login result. The two unnamed values of the login result are not
     * kept.
     */
    public static HwAccount create(String accountName, String appId, String serviceToken, String userId, int siteId,
            String authKey, String deviceType, String deviceId, String displayName, String accountType,
            String nickName, String loginUserName, String isoCountryCode, String sessionId, String uuid,
            String unused1, String unused2, String serviceCountryCode) {
        // Arguments are positional, and seventeen strings plus an int make a swapped argument
        // compile without complaint; fromBundle passes null for unused1 and unused2.
        HwAccount account = new HwAccount();
        account.accountName = accountName;
        account.appId = appId;
        account.serviceToken = serviceToken;
        account.userId = userId;
        account.siteId = siteId;
        account.authKey = authKey;
        account.deviceType = deviceType;
        account.deviceId = deviceId;
        account.displayName = displayName;
        account.accountType = accountType;
        account.nickName = nickName;
        account.loginUserName = loginUserName;
        account.isoCountryCode = isoCountryCode;
        account.sessionId = sessionId;
        account.uuid = uuid;
        account.serviceCountryCode = serviceCountryCode;
        return account;
    }

    /** The fields by {@link #KEYS}; siteId as its decimal text. */
    public Bundle toBundle() {
        // Listed in KEYS order because the loop pairs the two arrays by index. A new field must go
        // at the same position in both, or values land under the wrong keys. If this array is
        // shorter than KEYS, the loop throws ArrayIndexOutOfBoundsException.
        String[] values = {accountName, appId, serviceToken, userId, String.valueOf(siteId), authKey, deviceType,
            deviceId, displayName, accountType, nickName, loginUserName, isoCountryCode, sessionId, uuid,
            serviceCountryCode};
        Bundle bundle = new Bundle();
        // Null values are put too, so a missing field still appears as a key that maps to null.
        for (int i = 0; i < KEYS.length; i++) {
            bundle.putString(KEYS[i], values[i]);
        }
        return bundle;
    }

    /**
     * Reads the keys that toBundle writes; a null bundle throws NullPointerException at the first
     * lookup.
     */
    public static HwAccount fromBundle(Bundle bundle) {
        // A stored siteId of "12" gives 12. A missing key, or a null stored under it, reads as "0"
        // and gives 0. Text such as "abc" lands in the catch and also gives 0.
        int siteId = 0;
        try {
            siteId = Integer.parseInt(bundle.getString("siteId", "0"));
        } catch (NumberFormatException e) {
            siteId = 0;
        }
        return create(bundle.getString("accountName"), bundle.getString("appId"), bundle.getString("serviceToken"),
            bundle.getString("userId"), siteId, bundle.getString("authKey"), bundle.getString("deviceType"),
            bundle.getString("deviceId"), bundle.getString("displayName"), bundle.getString("accountType"),
            bundle.getString("nickName"), bundle.getString("loginUserName"), bundle.getString("isoCountryCode"),
            bundle.getString("sessionId"), bundle.getString("uuid"), null, null, bundle.getString("serviceCountryCode"));
    }

    /** The token values handed to a service: every stored field of the account. */
    public Bundle getTokenBundle() {
        // When serviceToken is null or empty, the result is an empty Bundle, never null; otherwise
        // it is the full toBundle output with all sixteen keys.
        return TextUtils.isEmpty(serviceToken) ? new Bundle() : toBundle();
    }

    /** An account can be stored when it has a name, a user id and a service token. */
    public boolean isValid() {
        // All three must be non-null and non-empty, so a named account with a token but an empty
        // userId fails; siteId and the other fields are not checked.
        return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(serviceToken);
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getUserId() {
        return userId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getServiceCountryCode() {
        return serviceCountryCode;
    }

    public void setServiceCountryCode(String serviceCountryCode) {
        this.serviceCountryCode = serviceCountryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the Bundle, which CREATOR reads back through fromBundle using this class's
        // loader, so a round trip keeps all sixteen fields, siteId included through its text form.
        out.writeBundle(toBundle());
    }
}
