/*
 * Carries a named, typed payload across a Binder call as a Parcelable. The int type, the name and
 * two optional Bundles are written in that order. The private Parcel constructor, which CREATOR
 * calls, reads them back in the same order.
 */
package com.huawei.hms.core.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DataBuffer implements Parcelable {

    public static final Creator<DataBuffer> CREATOR = new Creator<DataBuffer>() {
        @Override
        public DataBuffer createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public DataBuffer[] newArray(int size) {
            return newDataBufferArray(size);
        }

        public DataBuffer parseParcel(Parcel parcel) {
            return new DataBuffer(parcel);
        }

        public DataBuffer[] newDataBufferArray(int size) {
            return new DataBuffer[size];
        }
    };

    public final int type;

    public final String name;

    /**
     * May stay null, since Parcel.writeBundle and readBundle carry a null Bundle through as null.
     */
    public Bundle bundle = null;

    public Bundle extraBundle = null;

    private DataBuffer(Parcel parcel) {
        // The read order must match writeToParcel exactly, or every later field is read from the
        // wrong position.
        type = parcel.readInt();
        name = parcel.readString();
        bundle = parcel.readBundle(classLoaderOf(Bundle.class));
        extraBundle = parcel.readBundle(classLoaderOf(Bundle.class));
    }

    public DataBuffer(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(name);
        parcel.writeBundle(bundle);
        parcel.writeBundle(extraBundle);
    }

    private static ClassLoader classLoaderOf(Class<?> type) {
        return (type == null) ? ClassLoader.getSystemClassLoader() : type.getClassLoader();
    }
}
