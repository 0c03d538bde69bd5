/*
 * Carries a pair of city strings and a list of string arrays through a Parcel, with the array
 * written before the list and read back in that order.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CityListInfo implements Parcelable {
    private String[] cityPair = new String[2];

    private ArrayList<String[]> cityList = new ArrayList<String[]>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(cityPair);
        dest.writeList(cityList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CityListInfo> CREATOR = new Creator<CityListInfo>() {

        @Override
        public CityListInfo createFromParcel(Parcel source) {
            CityListInfo cityListInfo = new CityListInfo();
            // The array read from the Parcel replaces the initial two-slot array, so its length
            // after unparceling is whatever was written, and a null array stays null.
            cityListInfo.cityPair = source.createStringArray();
            source.readList(cityListInfo.cityList, CityListInfo.class.getClassLoader());
            return cityListInfo;
        }

        @Override
        public CityListInfo[] newArray(int size) {
            return new CityListInfo[size];
        }

    };
}
