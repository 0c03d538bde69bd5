/*
 * Decides a client's access to an API by passing the client's app id and the API name to the
 * shared ScopeManager; the message argument is ignored.
 */
package com.huawei.hms.auth.api;

import com.huawei.hms.core.common.message.ClientIdentity;

import app.account.ApiMessage;
import app.account.AuthChecker;
import app.account.ScopeManager;

public class DefaultAuthChecker implements AuthChecker {
    @Override
    public int check(ClientIdentity client, String apiName, ApiMessage message) {
        return ScopeManager.getInstance().checkPermission(client.getAppId(), apiName);
    }
}
