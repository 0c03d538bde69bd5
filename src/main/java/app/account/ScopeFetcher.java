/*
 * Fetches an app's scope list from the remote gateway and turns the outcome into a ResultInfo
 * code. invokeOpenGW sends a ScopeRequest through ScopeRequestTask, checks the parsed
 * ScopeResponse, builds a permission-to-scope map and stores it through ScopeCache.updateScope.
 * Any nonzero result also starts an asynchronous connectivity probe that appends to the failure
 * and reports it.
 */
package app.account;

import android.text.TextUtils;

import app.account.ScopeResponse.ScopeEntry;

import com.huawei.hms.auth.scope.bean.ResultInfo;
import com.huawei.hms.auth.scope.bean.Scope;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScopeFetcher {

    /**
     * Blocks the calling thread until the request completes. Returns 0 on success; 907135700
     * covers transport and response failures, and 907135701 to 907135703 cover the content checks.
     */
    public static int invokeOpenGW(String appID, boolean isH5) {
        Logger.info("OpenGWTask","invokeOpenGW");
        ResultInfo resultInfo = requestScope(new ScopeRequest(appID), isH5);
        int retCode = resultInfo.getResultCode();
        if (retCode != 0) {
            PingTask.getInstance().pingAsync(resultInfo, appID);
        }
        return retCode;
    }

    private static ResultInfo requestScope(ScopeRequest request, boolean isH5) {
        ResultInfo resultInfo = new ResultInfo(0);
        String appId = request.getAppId();

        try {
            ScopeRequestTask scopeRequestTask = new ScopeRequestTask();
            ScopeResponse scopeResponse = scopeRequestTask.send(request);

            // A failed response passes its retry delay as the second value, while the exception
            // branches below pass a local error number in that position.
            if (!scopeResponse.isSuccess()) {
                resultInfo.setResultInfo(907135700,
                        scopeResponse.getRetryDelay(), scopeResponse.describeResult());
            } else {
                resultInfo = handleScopeResponse(isH5, appId, scopeResponse);
            }
        } catch (UnknownHostException e) {
            setFailure(resultInfo, 10001, "UnknownHostException");
        } catch (SocketTimeoutException e) {
            setFailure(resultInfo, 10002, "SocketTimeoutException");
        } catch (ConnectException e) {
            setFailure(resultInfo, 10003, "ConnectException");
        } catch (SocketException e) {
            setFailure(resultInfo, 10004, "SocketException");
        } catch (IOException e) {
            setFailure(resultInfo, 10005, "IOException");
        } catch (SslSetupException e) {
            setFailure(resultInfo, 10007, "HmsSecurityException");
        } catch (Exception e) {
            setFailure(resultInfo, 10006, "Exception");
        }

        return resultInfo;
    }

    /**
     * Checks run in this order: a non-empty scope list, then at least one certificate fingerprint
     * unless the app is H5, then a non-empty permission map. The first failing check sets
     * 907135701, 907135702 or 907135703 and nothing is cached. Only full success updates the
     * cache, with the fingerprints joined by semicolons.
     */
    private static ResultInfo handleScopeResponse(boolean isH5, String appId, ScopeResponse scopeResponse) {
        ResultInfo resultInfo;
        resultInfo = new ResultInfo(0);
        List<ScopeEntry> scopes = scopeResponse.getScopes();
        if (scopes != null && scopes.size() > 0) {
            if (!isH5 && scopeResponse.getCertFingerprints().isEmpty()) {
                String resultDesc = "onPostExecute, get scope failed, certFingerprint is empty, appID:"
                        + appId
                        + ", resultDesc:" + scopeResponse.describeResult();
                Logger.error("OpenGWTask", resultDesc);
                resultInfo.setResultInfo(907135702, 0,
                        resultDesc);
            } else {
                Map<String, Scope> permissionMap = buildPermissionMap(scopes);
                if (permissionMap.isEmpty()) {
                    String resultDesc = "onPostExecute, get scope failed, permission is empty, appID:"
                            + appId
                            + ", resultDesc:" + scopeResponse.describeResult();
                    Logger.error("OpenGWTask", resultDesc);
                    resultInfo.setResultInfo(907135703,
                            0, resultDesc);
                    return resultInfo;
                }
                // 更新进缓存
                ScopeManager.getInstance().getScopeCache().updateScope(appId,
                        scopeResponse.joinCertFingerprints(), permissionMap,
                        scopeResponse.getVenderCode(), isH5);
            }
        } else {
            String resultDesc = "onPostExecute, get scope failed, scope is empty, appID:" + appId
                    + ", resultDesc:" + scopeResponse.describeResult();
            Logger.error("OpenGWTask", resultDesc);
            resultInfo.setResultInfo(907135701, 0,
                    resultDesc);
        }
        return resultInfo;
    }

    /**
     * Keys are permission names, and all permissions of one entry share one Scope object. When two
     * entries list the same permission, the later entry wins: A with [p1, p2] followed by B with
     * [p2] maps p1 to A and p2 to B.
     */
    private static Map<String, Scope> buildPermissionMap(List<ScopeEntry> scopes) {
        Map<String, Scope> permissionMap = new HashMap<String, Scope>();
        for (ScopeEntry entry : scopes) {
            putScopePermissions(permissionMap, entry);
        }
        return permissionMap;
    }

    private static void putScopePermissions(Map<String, Scope> permissionMap, ScopeEntry entry) {
        // Entries with an empty URI or no permissions are skipped, and empty permission strings
        // are ignored; this is how the map can end up empty.
        if (!TextUtils.isEmpty(entry.getUri()) && !entry.getPermissions().isEmpty()) {
            Scope scope = new Scope();
            scope.setName(entry.getName());
            scope.setURI(entry.getUri());
            scope.setDefault(entry.isDefault());
            for (String permission : entry.getPermissions()) {
                if (!TextUtils.isEmpty(permission)) {
                    permissionMap.put(permission, scope);
                }
            }
        }

    }

    private static void setFailure(ResultInfo resultInfo, int errorNo, String resultMessage) {
        Logger.error("OpenGWTask", resultMessage);
        resultInfo.setResultInfo(907135700, errorNo, resultMessage);
    }

}
