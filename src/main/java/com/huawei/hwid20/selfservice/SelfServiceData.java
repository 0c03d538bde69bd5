/*
 * Holds what a self-service web page needs: a base URL, account name, country code, extra info,
 * and title and tip string resource ids. buildQueryUrl turns the base URL and a login flag into
 * the start of a query string that subclasses extend. writeToParcel flattens the six fields for
 * subclass creators to read back.
 */
package com.huawei.hwid20.selfservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class SelfServiceData implements Parcelable {
    public static final Parcelable.Creator<SelfServiceData> CREATOR = new Parcelable.Creator<SelfServiceData>() {

        @Override
        public SelfServiceData createFromParcel(Parcel parcel) {
            return new SelfServiceData(parcel);
        }

        @Override
        public SelfServiceData[] newArray(int size) {
            return new SelfServiceData[size];
        }
    };
    private String accountName = "";
    private String countryCode = "";
    private String extraInfo = "";
    private int tipResId = 0;
    private int titleResId = 0;
    private String url = "";

    public int describeContents() {
        return 0;
    }

    public SelfServiceData(Context context, String accountName) {
        this.accountName = accountName;
    }

    /**
     * Reads nothing, so the fields keep their empty or zero defaults until subclass creators
     * restore them with setters.
     */
    protected SelfServiceData(Parcel parcel) {
    }

    public int getTitleResId() {
        return this.titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTipResId() {
        return this.tipResId;
    }

    public void setTipResId(int tipResId) {
        this.tipResId = tipResId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String buildQueryUrl(String loginFlag) {
        StringBuffer stringBuffer = new StringBuffer(this.url);
        // The query always ends with an ampersand so that subclasses can append one more pair
        // directly; for url U and flag 0 the result is U?hasUserAccount=0&.
        stringBuffer.append("?").append("hasUserAccount").append("=").append(loginFlag).append("&");
        return stringBuffer.toString();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return new StringBuffer(this.url).toString();
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Subclass creators read these back in this exact order, so a change here must be mirrored
        // in each of them.
        parcel.writeString(this.url);
        parcel.writeString(this.accountName);
        parcel.writeString(this.countryCode);
        parcel.writeString(this.extraInfo);
        parcel.writeInt(this.tipResId);
        parcel.writeInt(this.titleResId);
    }
}
