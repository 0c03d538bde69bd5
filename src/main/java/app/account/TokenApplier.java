/*
 * Requests push tokens from the server for the packages in the pending store and, when needed, for
 * the fixed agent package, then processes the server's per-package results. apply checks the TRS
 * configuration first, and requestToken builds and sends the request on a pool thread.
 * handleResponse, also called directly for decoupled messages, stores valid tokens, clears pending
 * entries for valid and removable results, and reports the result for pkgName to the callback.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.pushagent.datatype.http.metadata.TokenApplyReqMeta;
import com.huawei.hms.pushagent.datatype.http.metadata.TokenApplyRspMeta;
import com.huawei.hms.pushagent.datatype.http.server.TokenApplyReq;
import com.huawei.hms.pushagent.datatype.http.server.TokenApplyRsp;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.util.ArrayList;
import java.util.List;

public class TokenApplier {
    /**
     * Application context of the given one; a null context makes the constructor throw.
     */
    private Context appContext;
    /**
     * May be null. handleResponse then still stores tokens but reports nothing and never saves a
     * self token.
     */
    private ResponseCallback callback;
    /**
     * Package whose result is reported. Null matches no response entry, so the reported code stays
     * 907122017.
     */
    private String pkgName;

    public TokenApplier(Context context, String pkgName, ResponseCallback callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        this.pkgName = pkgName;
    }

    public static void apply(Context context, String pkgName, ResponseCallback callback) {
        // An invalid TRS config starts a query and returns. No token is requested, and the
        // callback is not called for this attempt.
        if (!TrsConfig.getInstance(context).isValid()) {
            LogFacade.info("PushLogAC3201", "apply token: TRS is invalid, so need to query TRS");
            TrsQuery.getInstance(context).query(false, false);
            return;
        }
        new TokenApplier(context, pkgName, callback).requestToken();
    }

    public void requestToken() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Without network, or with nothing to request, the task ends silently and the
                // callback is not called.
                if (DeviceUtils.isNetworkAvailable(TokenApplier.this.appContext)) {
                    DeviceTypeInfo deviceTypeInfo = DeviceTypeInfo.getInstance(TokenApplier.this.appContext);
                    String hmsAid = TrsConfig.getInstance(TokenApplier.this.appContext).getAid();
                    int cloudDataType = deviceTypeInfo.getDeviceType();
                    List<TokenApplyReqMeta> requestMetaList = TokenApplier.this.buildRequestMetas();
                    int cloudDataSource = deviceTypeInfo.getDataSource();
                    if (requestMetaList.size() != 0) {
                        // A device id is sent only when it is not disabled and the device type is
                        // 2, the value the device-type log labels GDPR.
                        String deviceId = (PushUtil.isDeviceIdDisabled() || 2 != cloudDataType) ? null : new PushDeviceIdProvider().getDeviceId();
                        TokenApplyRsp applyRspServer = new ServerRequest(TokenApplier.this.appContext, new TokenApplyReq(hmsAid, cloudDataType, requestMetaList, cloudDataSource, deviceId)).send();
                        // A null response means the HTTP request failed, and the callback is then
                        // not called.
                        if (null == applyRspServer) {
                            LogFacade.warn("PushLogAC3201", "fail to apply token, http level failed");
                        } else {
                            TokenApplier.this.handleResponse(applyRspServer);
                        }
                    }
                }
            }
        });
    }

    public void handleResponse(TokenApplyRsp applyRspServer) {
        // A short 100 ms wake lock covers storing the results.
        PushUtil.acquireWakeLock(this.appContext, 100L);
        List<TokenApplyRspMeta> rets = applyRspServer.getRets();
        // A null or empty result list does nothing, not even a callback.
        if (rets != null && rets.size() != 0) {
            // Example with pkgName p: entries [valid p with token t1, removable p with ret 2]
            // leave tokenApplied as t1 and errorCode as 907122012. A later entry for p overwrites
            // the code but not the token.
            String tokenApplied = "";
            int errorCode = 907122017;
            // tokenApplied changes only on a valid entry for pkgName, and errorCode only on an
            // entry for pkgName.
            for (TokenApplyRspMeta metaRsp : rets) {
                if (metaRsp != null) {
                    String metaPkgName;
                    String token;
                    if (metaRsp.isValid()) {
                        metaPkgName = metaRsp.getPkgName();
                        token = metaRsp.getToken();
                        // Valid and removable entries drop their package from the pending store,
                        // so it is not requested again.
                        unregisterPackage(metaPkgName, metaRsp.getUserId());
                        LogFacade.debug("PushLogAC3201", "pushSrv response register token to " + metaPkgName);
                        // Every valid token is stored, whichever package it belongs to.
                        TokenStore.getInstance(this.appContext).saveToken(metaPkgName, token);
                        if (metaPkgName.equals(this.pkgName)) {
                            errorCode = 0;
                        } else {
                            token = tokenApplied;
                        }
                    } else if (metaRsp.isRemoveAble()) {
                        metaPkgName = metaRsp.getPkgName();
                        int ret = metaRsp.getRet();
                        String userId = metaRsp.getUserId();
                        LogFacade.warn("PushLogAC3201", "apply token error, package:" + metaPkgName + ", ErrCode: " + ret);
                        unregisterPackage(metaPkgName, userId);
                        token = tokenApplied;
                        if (metaPkgName.equals(this.pkgName)) {
                            errorCode = ErrorCodeMapper.toErrorCode(ret);
                            token = tokenApplied;
                        }
                    } else {
                        // Neither valid nor removable, so the package stays pending.
                        // TextUtils.equals also matches a null entry package with a null pkgName.
                        LogFacade.warn("PushLogAC3201", "apply token error, errorCode is: " + metaRsp.getRet());
                        if (TextUtils.equals(metaRsp.getPkgName(), this.pkgName)) {
                            errorCode = 907122017;
                        }
                        token = tokenApplied;
                    }
                    tokenApplied = token;
                }
            }
            if (this.callback != null) {
                TokenResp tokenResp = new TokenResp();
                tokenResp.setToken(tokenApplied);
                tokenResp.setRetCode(errorCode);
                this.callback.sendResponse(tokenResp);
                // The token is kept as the self token only when pkgName is this app's own package.
                if (this.appContext.getPackageName().equals(this.pkgName)) {
                    PushUtil.saveSelfToken(this.appContext, this.pkgName, tokenApplied);
                }
            }
        }
    }

    /**
     * Removes the pending entry only when it exists with a non-empty value; empty package names
     * are skipped.
     */
    private void unregisterPackage(String pkgNameApply, String userId) {
        if (!TextUtils.isEmpty(pkgNameApply) && !TextUtils.isEmpty(PendingTokenStore.getInstance(this.appContext).get(pkgNameApply))) {
            PendingTokenStore.getInstance(this.appContext).remove(pkgNameApply);
        }
    }

    /**
     * Builds one entry per pending package, all with the current user id, then adds the agent
     * entry if needed. An empty result makes requestToken send nothing.
     */
    private List<TokenApplyReqMeta> buildRequestMetas() {
        List<TokenApplyReqMeta> requestMetaList = new ArrayList<>();
        String userId = UserUtil.getUserIdString(UserUtil.getCurrentUser());
        for (String pkgName : PendingTokenStore.getInstance(this.appContext).getPackageNames()) {
            TokenApplyReqMeta meta = new TokenApplyReqMeta();
            meta.setPkgName(pkgName);
            meta.setUserId(userId);
            requestMetaList.add(meta);
        }
        TokenApplyReqMeta selfMeta = buildSelfMeta();
        if (selfMeta != null) {
            requestMetaList.add(selfMeta);
        }
        return requestMetaList;
    }

    private TokenApplyReqMeta buildSelfMeta() {
        String userId = UserUtil.getUserIdString(UserUtil.getCurrentUser());
        TokenApplyReqMeta tokenApplyReqMeta = null;
        // Added only when the agent package is installed and has no stored token yet.
        if (PushUtil.isPackageInstalled(this.appContext, "com.huawei.android.pushagent") && TextUtils.isEmpty(TokenStore.getInstance(this.appContext).getToken("com.huawei.android.pushagent"))) {
            tokenApplyReqMeta = new TokenApplyReqMeta();
            tokenApplyReqMeta.setPkgName("com.huawei.android.pushagent");
            tokenApplyReqMeta.setUserId(userId);
        }
        return tokenApplyReqMeta;
    }
}
