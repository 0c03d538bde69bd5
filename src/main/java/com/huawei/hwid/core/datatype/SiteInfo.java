/*
 * Carries one site entry for an account: numeric site id, country codes, site domain, avatar, nick
 * name and login id. A caller walking an XML response calls parseSiteInfoField for each child
 * start tag, passing the tag name, and the matching field is filled from that element's text. The
 * object is Parcelable with a fixed field order, and toString shows only the site id and country
 * code.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

import app.account.HwIdLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SiteInfo implements Parcelable {
    public static final Creator<SiteInfo> CREATOR = new Creator<SiteInfo>() {
        public SiteInfo[] newArray(int size) {
            return new SiteInfo[size];
        }

        // Mirrors writeToParcel exactly, reading one int followed by seven strings in the same
        // order; a change to one side must be made on the other.
        public SiteInfo createFromParcel(Parcel in) {
            SiteInfo siteInfo = new SiteInfo();
            siteInfo.siteId = in.readInt();
            siteInfo.countryCode = in.readString();
            siteInfo.siteDomain = in.readString();
            siteInfo.rCountryCode = in.readString();
            siteInfo.avatar = in.readString();
            siteInfo.nickName = in.readString();
            siteInfo.loginId = in.readString();
            siteInfo.extraInfo = in.readString();
            return siteInfo;
        }
    };
    private String avatar;
    private String countryCode;
    private String extraInfo;
    private String loginId;
    private String nickName;
    private String rCountryCode;
    private int siteId;
    private String siteDomain;

    public int getSiteId() {
        return this.siteId;
    }

    public String getSiteDomain() {
        return this.siteDomain;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setRCountryCode(String rCountryCode) {
        this.rCountryCode = rCountryCode;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setSiteDomain(String siteDomain) {
        this.siteDomain = siteDomain;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.siteId);
        out.writeString(this.countryCode);
        out.writeString(this.siteDomain);
        out.writeString(this.rCountryCode);
        out.writeString(this.avatar);
        out.writeString(this.nickName);
        out.writeString(this.loginId);
        out.writeString(this.extraInfo);
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "[" + this.siteId + "," + this.countryCode + "]";
    }

    /**
     * Expects the parser to sit on the start tag named by name, because nextText reads that
     * element's text and moves to its end tag. Tag names are matched case-sensitively, and an
     * unknown name reads nothing and leaves the parser where it was. Any null argument returns
     * without reading.
     */
    public static void parseSiteInfoField(XmlPullParser parser, SiteInfo siteInfo, String name) throws XmlPullParserException, IOException {
        if (parser == null || siteInfo == null || name == null) {
            return;
        }
        // A non-numeric body such as 12a makes parseInt fail, so the error is logged and siteId is
        // set to 0, replacing any earlier value.
        if ("siteID".equals(name)) {
            int siteID = 0;
            try {
                siteID = Integer.parseInt(parser.nextText());
            } catch (Exception e) {
                HwIdLog.error("SiteDefaultInfo", "rsp siteI Exception", true);
            }
            siteInfo.setSiteId(siteID);
        } else if ("cy".equals(name)) {
            siteInfo.setCountryCode(parser.nextText());
        } else if ("siteDomain".equals(name)) {
            // Null or empty text becomes an empty string and other text is trimmed, so a body of "
            // host " is stored as "host"; the remaining fields keep their text untrimmed.
            String domain = parser.nextText();
            if (TextUtils.isEmpty(domain)) {
                domain = "";
            } else {
                domain = domain.trim();
            }
            siteInfo.setSiteDomain(domain);
        } else if ("rCY".equals(name)) {
            siteInfo.setRCountryCode(parser.nextText());
        } else if ("avatar".equals(name)) {
            siteInfo.setAvatar(parser.nextText());
        } else if ("nickName".equals(name)) {
            siteInfo.setNickName(parser.nextText());
        } else if ("loginID".equals(name)) {
            siteInfo.setLoginId(parser.nextText());
        }
    }
}
