/*
 * Bundles the device identity and the list of package entries into one request whose fields are
 * final; nothing in this class reads them back.
 */
package com.huawei.hms.pushagent.datatype.http.server;

import com.huawei.hms.pushagent.datatype.http.metadata.TokenApplyReqMeta;

import java.util.List;

/**
 * A token request to the push token server, sent as JSON.
 */
public class TokenApplyReq {
    private final String aid;
    private final int deviceType;
    private final List<TokenApplyReqMeta> metas;
    private final int dataSource;
    private final String deviceId;

    public TokenApplyReq(String aid, int deviceType, List<TokenApplyReqMeta> metas, int dataSource, String deviceId) {
        this.aid = aid;
        this.deviceType = deviceType;
        // The caller's list is kept by reference, so later changes to that list show up in this
        // request.
        this.metas = metas;
        this.dataSource = dataSource;
        this.deviceId = deviceId;
    }
}
