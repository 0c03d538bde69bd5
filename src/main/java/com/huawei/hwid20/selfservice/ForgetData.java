/*
 * Builds the data for the password-retrieval self-service page and carries it across a Parcel. The
 * context constructor fills in the URL, the device country code and the retrieve-password title
 * and tip. buildQueryUrl adds a scene pair to the base query, and the creator restores the six
 * values that SelfServiceData.writeToParcel writes.
 */
package com.huawei.hwid20.selfservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;

import app.account.AccountMemCache;
import app.account.DeviceUtils;
import app.account.SiteCountryManager;
import app.account.VersionManagerAccess;

public class ForgetData extends SelfServiceData implements Parcelable {
    public static final Parcelable.Creator<ForgetData> CREATOR = new Parcelable.Creator<ForgetData>() {

        @Override
        public ForgetData createFromParcel(Parcel parcel) {
            // Reads the values in the order SelfServiceData.writeToParcel writes them.
            ForgetData forgetData = new ForgetData(parcel);
            forgetData.setUrl(parcel.readString());
            forgetData.setAccountName(parcel.readString());
            forgetData.setCountryCode(parcel.readString());
            forgetData.setExtraInfo(parcel.readString());
            forgetData.setTipResId(parcel.readInt());
            forgetData.setTitleResId(parcel.readInt());
            return forgetData;
        }

        @Override
        public ForgetData[] newArray(int size) {
            return new ForgetData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public ForgetData(Context context, String accountName) {
        super(context, accountName);
        int siteId;
        // With no logged-in account, site 0 is used for both the server URL and the name lookup.
        HwAccount loginAccount = AccountMemCache.getInstance(context).getLoginAccount();
        if (loginAccount != null) {
            siteId = loginAccount.getSiteId();
        } else {
            siteId = 0;
        }
        // Joins the site's CAS server URL with the name for that site and strips every question
        // mark, so the one later added by buildQueryUrl is the only one in the final URL.
        setUrl((SiteCountryManager.getInstance().getCasServerUrl(siteId) + VersionManagerAccess.getVersionManager().getNameAt(siteId)).replace("?", ""));
        setCountryCode(DeviceUtils.getCountryCode(context));
        setTitleResId(R.string.hwid_retrieve_password);
        setTipResId(R.string.hwid_find_password_tip);
    }

    public ForgetData(Parcel parcel) {
        super(parcel);
    }

    public static ForgetData create(Context context, String accountName) {
        return new ForgetData(context, accountName);
    }

    @Override
    public String buildQueryUrl(String loginFlag) {
        StringBuffer stringBuffer = new StringBuffer(super.buildQueryUrl(loginFlag));
        // Relies on the base result ending in an ampersand: for url U and flag 1 the result is
        // U?hasUserAccount=1&sceneID=1.
        stringBuffer.append("sceneID").append("=").append("1");
        return stringBuffer.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
