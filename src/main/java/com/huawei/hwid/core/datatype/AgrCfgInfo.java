/*
 * Holds an agreement configuration parsed from a JSON string: a layout identifier plus a list of
 * AgreementListInfo entries, built one per element of the agreements array. Parsing failures are
 * logged and leave whatever was read before the failure. The object can be passed through a
 * Parcel, where the layout id and the list are written and read back in the same order.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import app.account.HwIdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgrCfgInfo implements Parcelable {

    private String layoutId;

    private ArrayList<AgreementListInfo> agreements;

    public AgrCfgInfo() {
        this.layoutId = "";
        this.agreements = new ArrayList<AgreementListInfo>();
    }

    public AgrCfgInfo(String jsonInfo) {
        this.layoutId = "";
        this.agreements = new ArrayList<AgreementListInfo>();

        // Null or empty input yields an empty list and an empty layout id, without logging.
        if (TextUtils.isEmpty(jsonInfo)) {
            return;
        }
        jsonInfo = jsonInfo.trim();
        resetAgreements();
        try {
            JSONObject infoObj = new JSONObject(jsonInfo);
            // Agreements are read before layout_id, so if layout_id is missing the parsed entries
            // are kept and layoutId stays empty. If an array element is not an object, the entries
            // before it stay in the list.
            JSONArray agreementsObj = infoObj.getJSONArray("agreements");
            for (int i = 0; i < agreementsObj.length(); i++) {
                JSONObject agrObj = agreementsObj.getJSONObject(i);
                AgreementListInfo agr = new AgreementListInfo(agrObj);
                agreements.add(agr);
            }
            layoutId = infoObj.getString("layout_id");
        } catch (JSONException e) {
            HwIdLog.info("AgrCfgInfo", "genAgrListInfo JSONException: exception", true);
        } catch (Exception e) {
            HwIdLog.info("AgrCfgInfo", "genAgrListInfo Exception: exception", true);
        }
        if (layoutId == null) {
            layoutId = "1";
        }
    }

    private void resetAgreements() {
        if (agreements == null) {
            agreements = new ArrayList<AgreementListInfo>();
        } else {
            agreements.clear();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layoutId);
        dest.writeList(agreements);
    }

    public static final Parcelable.Creator<AgrCfgInfo> CREATOR = new Creator<AgrCfgInfo>() {

        @Override
        public AgrCfgInfo createFromParcel(Parcel source) {
            AgrCfgInfo agrCfgInfo = new AgrCfgInfo();
            agrCfgInfo.layoutId = source.readString();
            // readList appends into the list created by the no-argument constructor and needs the
            // class loader to rebuild each AgreementListInfo that writeList stored.
            source.readList(agrCfgInfo.agreements, AgreementListInfo.class.getClassLoader());
            return agrCfgInfo;
        }

        @Override
        public AgrCfgInfo[] newArray(int size) {
            return new AgrCfgInfo[size];
        }

    };

    public String getLayoutId() {
        return layoutId;
    }

    public ArrayList<AgreementListInfo> getAgreements() {
        return agreements;
    }

}
