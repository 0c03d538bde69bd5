/*
 * Holds the authentication, cloud authentication and QR domain hosts, each starting from a
 * built-in default, and lets an XML attribute override them through parseDomainInfo. The caller
 * passes a parser positioned on the element and the instance to fill, and the values go in through
 * the setters. Instances can be passed between components as a Parcelable.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.HwIdLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SiteDefaultInfo implements Parcelable {
    public static final Creator<SiteDefaultInfo> CREATOR = new Creator<SiteDefaultInfo>() {
        public SiteDefaultInfo[] newArray(int size) {
            return new SiteDefaultInfo[size];
        }

        // Reads the two strings in the order writeToParcel writes them, authDomain then
        // cloudAuthDomain; changing one order without the other would swap the two values.
        public SiteDefaultInfo createFromParcel(Parcel in) {
            SiteDefaultInfo siteDefaultInfo = new SiteDefaultInfo();
            siteDefaultInfo.authDomain = in.readString();
            siteDefaultInfo.cloudAuthDomain = in.readString();
            return siteDefaultInfo;
        }
    };
    private String authDomain = "setting.hicloud.com";
    private String cloudAuthDomain = "hwid.vmall.com";
    private String qrDomain = "id.cloud.huawei.com";

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.authDomain);
        out.writeString(this.cloudAuthDomain);
    }

    public void setAuthDomain(String authDomain) {
        this.authDomain = authDomain;
    }

    public String getAuthDomain() {
        return this.authDomain;
    }

    public void setCloudAuthDomain(String cloudAuthDomain) {
        this.cloudAuthDomain = cloudAuthDomain;
    }

    public String getCloudAuthDomain() {
        return this.cloudAuthDomain;
    }

    public void setQrDomain(String qrDomain) {
        HwIdLog.info("SiteDefaultInfo", "qrdemain " + "", true);
        this.qrDomain = qrDomain;
    }

    public String getQrDomain() {
        return this.qrDomain;
    }

    /**
     * Only the first attribute is examined, and when it is named domain its value must be a JSON
     * object with string keys as, cas and qrs, each trimmed before it is stored. The setters run
     * in that order, so a missing key throws JSONException after the earlier fields were set:
     * {"as":" a ","cas":"b"} leaves authDomain as a, cloudAuthDomain as b and qrDomain unchanged.
     * Every failure is logged and swallowed, never rethrown.
     */
    public static void parseDomainInfo(XmlPullParser xmlPullParser, SiteDefaultInfo siteDefaultInfo) {
        try {
            if ("domain".equals(xmlPullParser.getAttributeName(0))) {
                JSONObject jsonObject = new JSONObject(xmlPullParser.getAttributeValue(0));
                siteDefaultInfo.setAuthDomain(jsonObject.getString("as").trim());
                siteDefaultInfo.setCloudAuthDomain(jsonObject.getString("cas").trim());
                siteDefaultInfo.setQrDomain(jsonObject.getString("qrs").trim());
            }
        } catch (JSONException e) {
            HwIdLog.info("SiteDefaultInfo", "parseJSONArrayInfos JSONException: exception", true);
        } catch (Exception e) {
            HwIdLog.info("SiteDefaultInfo", "parseJSONArrayInfos Exception: exception", true);
        }
    }
}
