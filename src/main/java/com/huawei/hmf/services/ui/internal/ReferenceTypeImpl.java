/*
 * Provides a Parcelable handle to an object held in the process-wide LongKeyedObjectCache: only
 * the long key crosses the parcel, and get looks the object up under that key. get keeps the first
 * non-null result in a transient field. reset removes the cache entry but leaves that local copy
 * in place, so later get calls on the same instance still return it.
 */
package com.huawei.hmf.services.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.LongKeyedObjectCache;
import app.account.ResettableProvider;

public class ReferenceTypeImpl<T> implements ResettableProvider<T>, Parcelable {
    private Long handle;

    /**
     * Not parcelled; while it stays null, every get call repeats the cache lookup.
     */
    private transient T cachedValue;
    public static final Parcelable.Creator<ReferenceTypeImpl> CREATOR = new Parcelable.Creator() {
        public ReferenceTypeImpl createReference(Parcel parcel) {
            return new ReferenceTypeImpl(parcel);
        }

        public ReferenceTypeImpl[] createReferenceArray(int size) {
            return new ReferenceTypeImpl[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createReference(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createReferenceArray(size);
        }
    };

    public ReferenceTypeImpl() {
    }

    @Override
    public T get() {
        if (this.cachedValue == null) {
            // An unchecked cast: a mismatch between T and the cached object shows up only where
            // the caller uses the result.
            this.cachedValue = (T) LongKeyedObjectCache.getInstance().get(this.handle);
        }

        return this.cachedValue;
    }

    @Override
    public void reset() {
        LongKeyedObjectCache.getInstance().remove(this.handle);
    }


    protected ReferenceTypeImpl(Parcel in) {
        this.handle = in.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.handle);
    }

}
