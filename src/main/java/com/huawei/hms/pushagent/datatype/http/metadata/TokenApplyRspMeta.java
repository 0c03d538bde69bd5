/*
 * Sorts one package's result three ways: valid when ret is 0 with a token, removable when ret is 1
 * to 4, or neither, as for ret 5 or ret 0 with an empty token.
 */
package com.huawei.hms.pushagent.datatype.http.metadata;

import android.text.TextUtils;

/**
 * The server's answer for one package: ret 0 with a token, or an error code.
 */
public class TokenApplyRspMeta {
    private String pkgName;
    private String userId;
    private String token;
    private int ret;

    public boolean isValid() {
        // A null token also fails here, since TextUtils.isEmpty treats null as empty.
        return ret == 0 && !TextUtils.isEmpty(token);
    }

    /**
     * Errors 1 to 4 are final for the package, so it stops waiting; any other error may pass.
     */
    public boolean isRemoveAble() {
        return ret >= 1 && ret <= 4;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getRet() {
        return ret;
    }
}
