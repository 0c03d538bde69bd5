/*
 * Represents one agreement record with nine string fields, filled either from XML by
 * parseAgreementTag or from a Parcel by CREATOR. Most setters are private, so outside this class
 * the fields change only through those two paths plus setAgreeStatus. The static helpers also
 * include parseVersionTag, which fills an AgreementVersion from the same tag names, and a lookup
 * of the status for the entry whose id is "10".
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Agreement implements Parcelable {
    private String id;

    private String client;

    private String version;

    private String terminal;

    private String dateTime;

    private String ip;

    private String siteCode;

    private String deviceId;

    private String agreeStatus;

    public String getId() {
        return id;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    private void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    private void setClient(String client) {
        this.client = client;
    }

    private void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAgreeStatus() {
        return agreeStatus;
    }

    public void setAgreeStatus(String agreeStatus) {
        this.agreeStatus = agreeStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel field for field; changing
        // one side without the other shifts every later value.
        out.writeString(id);
        out.writeString(client);
        out.writeString(version);
        out.writeString(terminal);
        out.writeString(dateTime);
        out.writeString(ip);
        out.writeString(siteCode);
        out.writeString(deviceId);
        out.writeString(agreeStatus);
    }

    /**
     * Expects the parser positioned on the start tag named tagName; nextText returns that
     * element's text and moves to its end tag. Unknown tag names are skipped without advancing the
     * parser.
     */
    public static void parseVersionTag(XmlPullParser parser, AgreementVersion agreementVersion, String tagName)
            throws XmlPullParserException, IOException {
        if (parser == null || agreementVersion == null || tagName == null) {
            return;
        }
        if ("id".equals(tagName)) {
            agreementVersion.setId(parser.nextText());
        } else if ("siteC".equals(tagName)) {
            agreementVersion.setSiteCode(parser.nextText());
        } else if ("ver".equals(tagName)) {
            agreementVersion.setVersion(parser.nextText());
        }
    }

    /**
     * Maps one child element to a field by tag name; for example, a dt tag sets dateTime and a
     * siteC tag sets siteCode. Any null argument makes it a no-op. Tags outside the nine names
     * leave the parser where it was, so the caller has to move past them itself.
     */
    public static void parseAgreementTag(XmlPullParser parser, Agreement agr, String tagName)
            throws XmlPullParserException, IOException {
        if (parser == null || agr == null || tagName == null) {
            return;
        }
        if ("client".equals(tagName)) {
            agr.setClient(parser.nextText());
        } else if ("id".equals(tagName)) {
            agr.setId(parser.nextText());
        } else if ("deviceID".equals(tagName)) {
            agr.setDeviceId(parser.nextText());
        } else if ("ver".equals(tagName)) {
            agr.setVersion(parser.nextText());
        } else if ("dt".equals(tagName)) {
            agr.setDateTime(parser.nextText());
        } else if ("ip".equals(tagName)) {
            agr.setIp(parser.nextText());
        } else if ("siteC".equals(tagName)) {
            agr.setSiteCode(parser.nextText());
        } else if ("terminal".equals(tagName)) {
            agr.setTerminal(parser.nextText());
        } else if ("agreeStatus".equals(tagName)) {
            agr.setAgreeStatus(parser.nextText());
        }
    }

    public static final Parcelable.Creator<Agreement> CREATOR = new Creator<Agreement>() {

        @Override
        public Agreement createFromParcel(Parcel source) {
            Agreement agr = new Agreement();
            agr.id = source.readString();
            agr.client = source.readString();
            agr.version = source.readString();
            agr.terminal = source.readString();
            agr.dateTime = source.readString();
            agr.ip = source.readString();
            agr.siteCode = source.readString();
            agr.deviceId = source.readString();
            agr.agreeStatus = source.readString();
            return agr;
        }

        @Override
        public Agreement[] newArray(int size) {
            return new Agreement[size];
        }

    };

    /**
     * Returns the status of the first element whose id equals "10" and stops there; with no match
     * it returns the empty string. For a list holding ids "7" and then "10" with status "1", the
     * result is "1". The list must not be null, since the loop iterates it directly.
     */
    public static String findAgreeStatusForIdTen(ArrayList<Agreement> agreeList) {
        String agreeStatus = "";
        for (Agreement agreement : agreeList) {
            if ("10".equals(agreement.getId())) {
                agreeStatus = agreement.getAgreeStatus();
                break;
            }
        }
        return agreeStatus;
    }
}
