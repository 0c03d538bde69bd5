/*
 * Pairs an integer code with an optional message and carries both across processes as a
 * Parcelable: writeToParcel writes the code and then the message, and CREATOR reads them back in
 * that same order. Only code 0 counts as success, so any other value, -1 included, fails
 * isSuccess.
 */
package com.huawei.hms.support.api.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result code of an API call, with an optional message; carried in response entities.
 */
public final class Status implements Parcelable {
    /**
     * Success: code 0.
     */
    public static final Status SUCCESS = new Status(0);

    /**
     * A result no status has been set on yet.
     */
    public static final Status FAILURE = new Status(-1);

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            // Reads the int first and the string second, mirroring writeToParcel; swapping the
            // order on either side would misread the parcel.
            return new Status(in.readInt(), in.readString());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private final int statusCode;

    private final String statusMessage;

    public Status(int statusCode) {
        // A status built this way has a null message, which toString prints as null.
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
        out.writeString(statusMessage);
    }

    @Override
    public String toString() {
        return "{statusCode: " + statusCode + ", statusMessage: " + statusMessage + "}";
    }
}
