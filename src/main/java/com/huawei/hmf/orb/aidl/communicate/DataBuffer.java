/*
 * Carries a name, a version, a data Bundle and an optional extras Bundle across a Parcel.
 * writeToParcel and readFromParcel use the same order, version then name then data then extras, so
 * a change to one must be made in the other. Bundles are read with this object's class loader.
 */
package com.huawei.hmf.orb.aidl.communicate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DataBuffer implements Parcelable {
    /**
     * Stays 1 unless the two-argument constructor or an incoming parcel sets it.
     */
    private int version = 1;

    public String name;

    public Bundle data = null;

    private Bundle extras = null;

    /**
     * The raw Creator's methods delegate to typed helpers, so createFromParcel always builds a
     * DataBuffer through the private parcel constructor.
     */
    public static final Parcelable.Creator<DataBuffer> CREATOR = new Parcelable.Creator() {
        public DataBuffer createDataBuffer(Parcel parcel) {
            return new DataBuffer(parcel);
        }

        public DataBuffer[] createDataBufferArray(int size) {
            return new DataBuffer[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createDataBuffer(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createDataBufferArray(size);
        }
    };

    public DataBuffer() {
    }

    private DataBuffer(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    public DataBuffer(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public DataBuffer setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    /**
     * Returns 1 when extras is set and 0 when it is null, as an int rather than a boolean.
     */
    public int hasExtras() {
        return this.extras == null ? 0 : 1;
    }

    private void readFromParcel(Parcel parcel) {
        this.version = parcel.readInt();
        this.name = parcel.readString();
        this.data = parcel.readBundle(classLoaderOf(getClass()));
        this.extras = parcel.readBundle(classLoaderOf(getClass()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.version);
        parcel.writeString(this.name);
        parcel.writeBundle(this.data);
        parcel.writeBundle(this.extras);
    }

    public int getVersion() {
        return this.version;
    }

    private static ClassLoader classLoaderOf(Class clazz) {
        if (clazz == null) {
            return ClassLoader.getSystemClassLoader();
        } else {
            return clazz.getClassLoader();
        }
    }

}
