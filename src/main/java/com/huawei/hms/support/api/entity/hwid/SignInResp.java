/*
 * Holds a sign-in answer in two groups. retCode, data and commonStatus are message fields with
 * accessors that the handler sets. The mapped profile fields have no accessors at all, and only
 * buildSignInResp fills them.
 */
package com.huawei.hms.support.api.entity.hwid;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.client.Status;

import app.account.ApiField;
import app.account.FieldMapping;

/**
 * Answer of hwid.signin and hwid.signinbackend: the result code, the data Intent (the signed-in
 * fields the caller may see, or the web authorization intent) and, for 2005, the status. The
 * mapped fields are declared here and copied into the Intent by RespDataHandler: each under its
 * key, when the caller asked for its scope (ppi) or permission (scope) and holds that permission.
 */
public class SignInResp implements IHwIDRespEntity {
    /**
     * The base scope shared by most mapped fields; the access-token and service-auth-code scopes
     * are this value plus a suffix, so changing it changes them too.
     */
    private static final String PROFILE = "https://www.huawei.com/auth/account/base.profile";

    private static final String GET_COUNTRY = "com.huawei.android.hms.account.getCountry";

    @ApiField
    private int retCode;

    @ApiField
    private Intent data;

    @ApiField
    private Status commonStatus;

    @FieldMapping(key = "USER_ID", ppi = PROFILE)
    private String userId;

    @FieldMapping(key = "OPEN_ID", scope = "com.huawei.android.hms.account.getOpenID", ppi = PROFILE)
    private String openId;

    @FieldMapping(key = "UNION_ID", scope = "com.huawei.android.hms.account.getUnionId")
    private String unionId;

    @FieldMapping(key = "DISPLAY_NAME", ppi = PROFILE)
    private String displayName;

    @FieldMapping(key = "PHOTO_URL", ppi = PROFILE)
    private String photoUrl;

    @FieldMapping(key = "ACCESSTOKEN", scope = PROFILE + "/accesstoken")
    private String accessToken;

    @FieldMapping(key = "STATUS", ppi = PROFILE)
    private String status;

    @FieldMapping(key = "GENDER", ppi = PROFILE)
    private String gender;

    /**
     * Carries only a key, so its mapping names no scope or permission for RespDataHandler to
     * check.
     */
    @FieldMapping(key = "SCOPE")
    private String scope;

    /**
     * Both country fields name the same GET_COUNTRY permission, so they are gated together.
     */
    @FieldMapping(key = "SERVICE_COUNTRY_CODE", scope = GET_COUNTRY)
    private String serviceCountryCode;

    @FieldMapping(key = "COUNTRY_CODE", scope = GET_COUNTRY)
    private String countryCode;

    @FieldMapping(key = "SERVICE_AUTH_CODE", scope = PROFILE + "/serviceauthcode")
    private String serviceAuthCode;

    /** The mapped fields from a bundle under their keys (as AuthTokenDs.getRetInfoFromBundle gives them). */
    public static SignInResp buildSignInResp(Bundle bundle) {
        // Starts from a fresh object, so retCode is 0 and data and commonStatus are null until the
        // caller sets them; a null bundle throws at the first getString.
        SignInResp resp = new SignInResp();
        // Bundle.getString returns null for a missing key, so an absent value leaves its field
        // null; each key here must match its FieldMapping key above.
        resp.userId = bundle.getString("USER_ID");
        resp.openId = bundle.getString("OPEN_ID");
        resp.unionId = bundle.getString("UNION_ID");
        resp.displayName = bundle.getString("DISPLAY_NAME");
        resp.photoUrl = bundle.getString("PHOTO_URL");
        resp.accessToken = bundle.getString("ACCESSTOKEN");
        resp.status = bundle.getString("STATUS");
        resp.gender = bundle.getString("GENDER");
        resp.scope = bundle.getString("SCOPE");
        resp.serviceCountryCode = bundle.getString("SERVICE_COUNTRY_CODE");
        resp.countryCode = bundle.getString("COUNTRY_CODE");
        resp.serviceAuthCode = bundle.getString("SERVICE_AUTH_CODE");
        return resp;
    }

    @Override
    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public Intent getData() {
        return data;
    }

    @Override
    public void setData(Intent data) {
        this.data = data;
    }

    public Status getCommonStatus() {
        return commonStatus;
    }

    public void setCommonStatus(Status commonStatus) {
        this.commonStatus = commonStatus;
    }
}
