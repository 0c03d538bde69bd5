/*
 * Fills one entry of a token request through two setters; nothing in this class reads the fields
 * back.
 */
package com.huawei.hms.pushagent.datatype.http.metadata;

/**
 * One package in a token request, with the user it asks for.
 */
public class TokenApplyReqMeta {
    private String pkgName;
    private String userId;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
