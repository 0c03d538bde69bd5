/*
 * Describes a device: fromContext builds one for this device, writeXml writes its identity fields
 * as XML, and the parcel carries the whole object through Java serialization. Only id, type,
 * terminal type and alias name go into the XML, while property and lock state are kept but never
 * written there. Fields without setters can only be filled by fromContext or by deserialization.
 */
package com.huawei.hwid.core.datatype;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.LocalDeviceInfo;
import app.account.XmlHelper;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

/**
 * A device bound to the user, as the account server lists it and as this device describes itself.
 */
public class DeviceInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return (DeviceInfo) in.readSerializable();
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private String deviceId;
    private String deviceType;
    private String terminalType;
    private String deviceAliasName;
    private String deviceProperty;
    private String lockState;

    /** This device: its id and type, model as terminal type and alias. */
    public static DeviceInfo fromContext(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = LocalDeviceInfo.getDeviceId(context);
        // Must run after deviceId is set, because the type is looked up from that id; swapping
        // these lines would pass null.
        info.deviceType = LocalDeviceInfo.getDeviceType(context, info.deviceId);
        info.terminalType = Build.MODEL;
        // The alias starts as the model name as well, and this class has no setter to change it.
        info.deviceAliasName = Build.MODEL;
        return info;
    }

    /** Writes the device's fields as the children of a {@code <deviceInfo>} element. */
    public static void writeXml(XmlSerializer serializer, DeviceInfo info) throws IOException {
        // A null info writes no children, which leaves the caller's deviceInfo element empty.
        if (info == null) {
            return;
        }
        XmlHelper.writeTextTag(serializer, "deviceID", info.deviceId);
        XmlHelper.writeTextTag(serializer, "deviceType", info.deviceType);
        XmlHelper.writeTextTag(serializer, "terminalType", info.terminalType);
        XmlHelper.writeTextTag(serializer, "deviceAliasName", info.deviceAliasName);
    }

    /** Sets the device property when one is given, and the lock state. */
    public void updateInfo(String property, String lockState) {
        // A null property keeps the old value, but a null lockState overwrites the stored one, so
        // callers pass the current state every time.
        if (property != null) {
            this.deviceProperty = property;
        }
        this.lockState = lockState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getDeviceAliasName() {
        return deviceAliasName;
    }

    public String getDeviceProperty() {
        return deviceProperty;
    }

    public void setDeviceProperty(String deviceProperty) {
        this.deviceProperty = deviceProperty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the whole object as one Serializable, matching readSerializable in CREATOR;
        // deviceProperty and lockState travel as well, although writeXml leaves them out.
        out.writeSerializable(this);
    }
}
