/*
 * Carries help-page self-service data across a Parcel, with no behavior of its own beyond
 * SelfServiceData. Its only constructor takes a Parcel. The creator then sets url, account name,
 * country code, extra info, tip id and title id from the Parcel, in the order
 * SelfServiceData.writeToParcel writes them.
 */
package com.huawei.hwid20.selfservice;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpData extends SelfServiceData implements Parcelable {
    public static final Parcelable.Creator<HelpData> CREATOR = new Parcelable.Creator<HelpData>() {

        @Override
        public HelpData createFromParcel(Parcel parcel) {
            HelpData helpData = new HelpData(parcel);
            helpData.setUrl(parcel.readString());
            helpData.setAccountName(parcel.readString());
            helpData.setCountryCode(parcel.readString());
            helpData.setExtraInfo(parcel.readString());
            helpData.setTipResId(parcel.readInt());
            helpData.setTitleResId(parcel.readInt());
            return helpData;
        }

        @Override
        public HelpData[] newArray(int size) {
            return new HelpData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public HelpData(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
