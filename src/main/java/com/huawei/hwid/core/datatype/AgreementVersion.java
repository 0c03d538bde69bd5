/*
 * Holds an agreement's id, version and site code and moves them between XML, Parcels and lists.
 * writeVersions serialises an array as AgrVer elements, and parseVersionTag fills one object from
 * child tags. toArrayWithSiteCode narrows a list to the supported codes through filterSupported,
 * then stamps a site code on each survivor.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.account.AgreementCodes;
import app.account.XmlHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AgreementVersion implements Parcelable {

    private String id;

    private String version;

    private String siteCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is id, version, siteCode, not the field declaration order;
        // createFromParcel reads it back in this same order.
        dest.writeString(id);
        dest.writeString(version);
        dest.writeString(siteCode);
    }

    public static final Parcelable.Creator<AgreementVersion> CREATOR = new Creator<AgreementVersion>() {

        @Override
        public AgreementVersion createFromParcel(Parcel source) {
            AgreementVersion version = new AgreementVersion();
            version.id = source.readString();
            version.version = source.readString();
            version.siteCode = source.readString();
            return version;
        }

        @Override
        public AgreementVersion[] newArray(int size) {
            return new AgreementVersion[size];
        }

    };

    @Override
    public String toString() {
        // Produces "[id,version,siteCode]"; a null field appears as the text "null", as in
        // "[10,null,null]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(id);
        builder.append(",");
        builder.append(version);
        builder.append(",");
        builder.append(siteCode);
        builder.append("]");
        return builder.toString();
    }

    public static void writeVersions(XmlSerializer xmlSerializer, AgreementVersion[] versions)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // A null serializer, a null array or an empty array writes nothing.
        if (xmlSerializer == null || versions == null || versions.length == 0) {
            return;
        }

        for (AgreementVersion version : versions) {
            xmlSerializer.startTag(null, "AgrVer");
            XmlHelper.writeTextTag(xmlSerializer, "ver", version.getVersion());
            // String.valueOf turns a null id into the text "null", while version and site code are
            // passed through as they are.
            XmlHelper.writeTextTag(xmlSerializer, "id", String.valueOf(version.getId()));
            XmlHelper.writeTextTag(xmlSerializer, "siteC", version.getSiteCode());
            xmlSerializer.endTag(null, "AgrVer");
        }
    }

    /**
     * Uses the same tag mapping as Agreement.parseVersionTag. On a start tag of id, siteC or ver,
     * nextText consumes the element text; other tags leave the parser untouched.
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
     * Filters the argument and returns a list of the supported agreements.
     */
    public static List<AgreementVersion> filterSupported(List<AgreementVersion> allAgrList) {
        List<String> supported = AgreementCodes.SUPPORTED_CODES;
        // We add the elements to the filteredAgrs in the order defined
        // by the supported List.
        List<AgreementVersion> filteredAgrs = new ArrayList<AgreementVersion>();
        // Each supported code contributes at most one element, the first match in the input, so
        // input duplicates are dropped along with unsupported ids. If the codes were A then B and
        // the input held B, A, A, the result would be A, B. allAgrList must not be null;
        // toArrayWithSiteCode checks that before calling.
        for (String id : supported) {
            for (AgreementVersion agreementVersion : allAgrList) {
                if (id.equals(agreementVersion.getId())) {
                    filteredAgrs.add(agreementVersion);
                    break;
                }
            }
        }
        return filteredAgrs;
    }

    public static AgreementVersion[] toArrayWithSiteCode(List<AgreementVersion> allAgrList, String siteCode) {
        AgreementVersion[] versions = null;
        // Returns null for a null list and an empty array when no element is supported.
        if (allAgrList != null) {
            List<AgreementVersion> filteredAgrs = AgreementVersion.filterSupported(allAgrList);

            versions = new AgreementVersion[filteredAgrs.size()];
            int index = 0;
            for (AgreementVersion agreementVersion : filteredAgrs) {
                // The site code is set on the same objects held in the caller's list, so the input
                // elements change too.
                agreementVersion.setSiteCode(siteCode);
                versions[index] = agreementVersion;
                index++;
            }
        }
        return versions;
    }
}
