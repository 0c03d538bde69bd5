/*
 * Holds one agreement entry read from a JSON object: id, type, mandatory, checked and version, all
 * defaulting to the empty string. The fields survive a Parcel round trip in the order written. The
 * getters for id, checked and version turn null or empty values into empty strings.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.account.HwIdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementListInfo implements Parcelable {

    private String id = "";

    private String type = "";

    private String mandatory = "";

    private String checked = "";

    private String version = "";

    public AgreementListInfo() {

    }

    public AgreementListInfo(JSONObject jsonObj) {
        // The four fields share one try block, so the first missing key stops the rest. Without
        // "type", for example, id is set but type, mandatory and checked keep their empty
        // defaults. A null jsonObj ends in the generic catch and is logged.
        try {
            id = jsonObj.getString("id");
            type = jsonObj.getString("type");
            mandatory = jsonObj.getString("mandatory");
            checked = jsonObj.getString("checked");
        } catch (JSONException e) {
            // missing fields keep their defaults
        } catch (Exception e) {
            HwIdLog.info("AgreementsListInfo", "AgreementsListInfo Exception: exception", true);
        }
        // Version is read in its own block so that a failure above does not prevent it from being
        // read.
        try {
            version = jsonObj.getString("ver");
        } catch (JSONException e) {
            // missing version keeps its default
        } catch (Exception e) {
            HwIdLog.info("AgreementsListInfo", "mVer Exception: exception", true);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(mandatory);
        dest.writeString(checked);
        dest.writeString(version);
    }

    public static final Parcelable.Creator<AgreementListInfo> CREATOR = new Creator<AgreementListInfo>() {

        @Override
        public AgreementListInfo createFromParcel(Parcel source) {
            AgreementListInfo agreementInfo = new AgreementListInfo();
            agreementInfo.id = source.readString();
            agreementInfo.type = source.readString();
            agreementInfo.mandatory = source.readString();
            agreementInfo.checked = source.readString();
            agreementInfo.version = source.readString();
            return agreementInfo;
        }

        @Override
        public AgreementListInfo[] newArray(int size) {
            return new AgreementListInfo[size];
        }

    };

    public String getId() {
        // Parcel reads can yield null, so the check maps both null and empty to the empty string.
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public String getChecked() {
        return TextUtils.isEmpty(checked) ? "" : checked;
    }

    public String getVersion() {
        return TextUtils.isEmpty(version) ? "" : version;
    }

}
