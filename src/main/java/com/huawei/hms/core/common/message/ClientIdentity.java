/*
 * Describes the client behind a request and moves it across processes as a Parcelable. It is built
 * either from a RequestHeader or from just an app id and package name. The private constructor
 * used by CREATOR restores all six fields in the order writeToParcel writes them. Only appId can
 * be changed after construction.
 */
package com.huawei.hms.core.common.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.core.aidl.RequestHeader;

import java.util.ArrayList;
import java.util.List;

public final class ClientIdentity implements Parcelable {

    public static final Creator<ClientIdentity> CREATOR = new Creator<ClientIdentity>() {
        @Override
        public ClientIdentity createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public ClientIdentity[] newArray(int size) {
            return newClientIdentityArray(size);
        }

        public ClientIdentity parseParcel(Parcel parcel) {
            String appId = parcel.readString();
            String hostAppId = parcel.readString();
            String packageName = parcel.readString();
            String sessionId = parcel.readString();
            // sdkVersion travels as a long, although the RequestHeader form only supplies an int.
            long sdkVersion = parcel.readLong();
            List<String> apiNames = new ArrayList<String>();
            parcel.readList(apiNames, apiNames.getClass().getClassLoader());
            return new ClientIdentity(appId, hostAppId, packageName, sessionId, sdkVersion, apiNames);
        }

        public ClientIdentity[] newClientIdentityArray(int size) {
            return new ClientIdentity[size];
        }
    };

    private String appId;

    /**
     * Both public constructors set this to the same value as appId. It cannot change later, so
     * after setAppId the two can differ.
     */
    private final String hostAppId;

    private final String packageName;

    private final String sessionId;

    private final long sdkVersion;

    private final List<String> apiNames;

    public ClientIdentity(RequestHeader header) {
        this.appId = header.getAppID();
        this.hostAppId = header.getAppID();
        this.packageName = header.getPackageName();
        this.sessionId = header.getSessionId();
        this.sdkVersion = header.getSdkVersion();
        // Copies the header's API names into a new list, so later changes to the header's list do
        // not reach this identity. A null list becomes an empty one.
        this.apiNames = new ArrayList<String>();
        if (header.getApiNameList() != null) {
            apiNames.addAll(header.getApiNameList());
        }
    }

    public ClientIdentity(String  appId, String packageName) {
        this.appId = appId;
        this.hostAppId = appId;
        this.packageName = packageName;
        // This form has no header, so session id, SDK version and API names get fixed defaults.
        this.sessionId = "";
        this.sdkVersion = 0;
        this.apiNames = new ArrayList<String>();
    }

    private ClientIdentity(String appId, String hostAppId, String packageName, String sessionId, long sdkVersion, List<String> apiNames) {
        this.appId = appId;
        this.hostAppId = hostAppId;
        this.packageName = packageName;
        this.sessionId = sessionId;
        this.sdkVersion = sdkVersion;
        // Keeps the given list itself rather than a copy.
        this.apiNames = apiNames;
    }

    @Override
    public String toString() {
        // Leaves out sessionId and apiNames.
        return "{appId: " + appId + ", hostAppID: " + hostAppId + ", packageName: " + packageName + ", sdkVersion: " + sdkVersion + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSessionId() {
        return passThrough(sessionId);
    }

    public long getSdkVersion() {
        return passThrough(sdkVersion);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.appId);
        parcel.writeString(this.hostAppId);
        parcel.writeString(this.packageName);
        parcel.writeString(this.sessionId);
        parcel.writeLong(this.sdkVersion);
        parcel.writeList(this.apiNames);
    }

    /**
     * True only when packageName equals one fixed package name, and a null packageName gives
     * false.
     */
    public boolean isHwidCar() {
        return "com.huawei.hwid.car".equals(this.packageName);
    }

    private static <T> T passThrough(T returnValue) {
        return returnValue;
    }
}
