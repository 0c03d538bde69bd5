/*
 * Holds one app's authorization as a message whose every field is marked ApiField. All fields have
 * a plain getter and setter except venderCode, which can only be set. Values are stored exactly as
 * given, and the scope list is kept by reference, not copied.
 */
package com.huawei.hms.support.api.entity.auth;

import java.util.List;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The tokens an app holds for the signed-in account, with their scopes and expiry.
 */
public class AppAuthInfo implements ApiMessage {
    @ApiField
    private String appID;

    @ApiField
    private String clientID;

    @ApiField
    private String clientSecret;

    @ApiField
    private String accessToken;

    @ApiField
    private String refreshToken;

    @ApiField
    private String openID;

    @ApiField
    private String unionID;

    /**
     * A primitive long, so an unset expiry reads as 0 rather than null; no unit is enforced here.
     */
    @ApiField
    private long expiredTime;

    /**
     * Null until set; the getter returns this same list, so a caller who changes it changes the
     * stored scopes.
     */
    @ApiField
    private List<String> scopeList;

    /**
     * Written by setVenderCode and carried as a field, but no getter exposes it and toString
     * leaves it out.
     */
    @ApiField
    private String venderCode;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getUnionID() {
        return unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public List<String> getScopeList() {
        return scopeList;
    }

    public void setScopeList(List<String> scopeList) {
        this.scopeList = scopeList;
    }

    public void setVenderCode(String venderCode) {
        this.venderCode = venderCode;
    }

    /**
     * Tokens are left out of this text.
     */
    @Override
    public String toString() {
        // Besides the tokens, clientSecret, openID, unionID and venderCode are also missing from
        // this text.
        return "{appID: " + appID + ", clientID: " + clientID + ", expiredTime: " + expiredTime + ", scopeList: " + scopeList + "}";
    }
}
