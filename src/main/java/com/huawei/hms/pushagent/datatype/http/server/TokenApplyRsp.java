/*
 * Holds the per-package results; the field is null unless something fills it, so check getRets
 * before iterating.
 */
package com.huawei.hms.pushagent.datatype.http.server;

import com.huawei.hms.pushagent.datatype.http.metadata.TokenApplyRspMeta;

import java.util.List;

/**
 * The push token server's answer: one entry per package asked for.
 */
public class TokenApplyRsp {
    private List<TokenApplyRspMeta> rets;

    public List<TokenApplyRspMeta> getRets() {
        return rets;
    }
}
