package com.huawei.hwid20.selfservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Page URL, account name, country code, extra info and title and tip string resource ids for a
 * self-service page. Strings default to "" and ids to 0.
 */
public class SelfServiceData implements Parcelable {
    public static final Parcelable.Creator<SelfServiceData> CREATOR = new Parcelable.Creator<SelfServiceData>() {

        @Override
        public SelfServiceData createFromParcel(Parcel parcel) {
            return new SelfServiceData(parcel);
        }

        @Override
        public SelfServiceData[] newArray(int i) {
            return new SelfServiceData[i];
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

    public SelfServiceData(Context context, String str) {
        this.accountName = str;
    }

    /**
     * Reads nothing. Subclass CREATORs fill the fields through setters after this constructor
     * returns.
     */
    protected SelfServiceData(Parcel parcel) {
    }

    public int getTitleResId() {
        return this.titleResId;
    }

    public void setTitleResId(int i) {
        this.titleResId = i;
    }

    public int getTipResId() {
        return this.tipResId;
    }

    public void setTipResId(int i) {
        this.tipResId = i;
    }

    public void setExtraInfo(String str) {
        this.extraInfo = str;
    }

    public void setCountryCode(String str) {
        this.countryCode = str;
    }

    public String buildQueryUrl(String str) {
        StringBuffer stringBuffer = new StringBuffer(this.url);
        // Always adds "?" and a trailing "&". For example, url "X" with "1" gives
        // "X?hasUserAccount=1&", so subclasses can append more pairs directly.
        stringBuffer.append("?").append("hasUserAccount").append("=").append(str).append("&");
        return stringBuffer.toString();
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public String getUrl() {
        return new StringBuffer(this.url).toString();
    }

    public void setAccountName(String str) {
        this.accountName = str;
    }

    /**
     * This order is the layout every subclass CREATOR reads back: the four strings first, then the
     * tip id before the title id.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.url);
        parcel.writeString(this.accountName);
        parcel.writeString(this.countryCode);
        parcel.writeString(this.extraInfo);
        parcel.writeInt(this.tipResId);
        parcel.writeInt(this.titleResId);
    }
}
