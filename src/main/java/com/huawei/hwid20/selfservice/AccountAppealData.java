/*
 * Carries self-service page data across a Parcel: URL, account name, country code, extra info, and
 * tip and title resource ids. Writing is left to SelfServiceData.writeToParcel, and the creator
 * rebuilds an instance through the only constructor, which takes a Parcel.
 */
package com.huawei.hwid20.selfservice;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountAppealData extends SelfServiceData implements Parcelable {
    public static final Parcelable.Creator<AccountAppealData> CREATOR = new Parcelable.Creator<AccountAppealData>() {

        @Override
        public AccountAppealData createFromParcel(Parcel parcel) {
            // The superclass constructor reads nothing from the Parcel, so the values are read
            // here. They must come in the order SelfServiceData.writeToParcel writes them: url,
            // account name, country code, extra info, tip id, title id.
            AccountAppealData accountAppealData = new AccountAppealData(parcel);
            accountAppealData.setUrl(parcel.readString());
            accountAppealData.setAccountName(parcel.readString());
            accountAppealData.setCountryCode(parcel.readString());
            accountAppealData.setExtraInfo(parcel.readString());
            accountAppealData.setTipResId(parcel.readInt());
            accountAppealData.setTitleResId(parcel.readInt());
            return accountAppealData;
        }

        @Override
        public AccountAppealData[] newArray(int size) {
            return new AccountAppealData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public AccountAppealData(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
