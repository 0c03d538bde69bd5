/*
 * Static helpers shared by the sign-in and logout flows: parsing redirect URLs into Bundles,
 * building the Intents placed in responses, joining and splitting space-separated scope lists, and
 * turning low-level error codes into JSON status strings and result codes. genErrorMessage and
 * mapErrorCode use the same code table, so changing one usually means changing the other.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.hwid.SignInResp;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUtils {
    public static Bundle parseUrlParams(String url) {
        int start;
        Bundle bundle = null;
        if (!TextUtils.isEmpty(url)) {
            start = url.indexOf('?');
            if (start < 0) {
                start = url.indexOf('#');
            }
            if (start > 0) {
                bundle = parseQuery(url.substring(start + 1));
            }
        }
        HwIdLog.info("Utils", "parseUrl", true);
        return bundle;
    }

    public static Bundle parseQuery(String query) {
        Bundle result = new Bundle();
        if (query != null) {
            // Only pieces with exactly one '=' and non-empty sides are kept. "a=" splits to one
            // element and "a=b=c" to three, so both are dropped, as is any value whose raw text
            // holds '='. Decoding happens after splitting, so encoded %26 and %3D stay inside
            // values. A repeated key keeps its last value.
            String[] keyValues = query.split("&");
            for (String string : keyValues) {
                String[] keyValue = string.split("=");
                if (keyValue.length == 2) {
                    String key = keyValue[0];
                    String value = keyValue[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        result.putString(urlDecode(key), urlDecode(value));
                    }
                }
            }
        }
        return result;
    }

    public static String urlDecode(String str) {
        try {
            // URLDecoder also turns '+' into a space; if UTF-8 were unsupported the raw text would
            // be returned.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HwIdLog.error("Utils", "exception", true);
            return str;
        }
    }

    public static Intent buildLoginByQrIntent(String clientId, String packageName) {
        Intent intent = new Intent();
        // Setting both the package and the class makes the Intent name that one activity
        // explicitly; it carries 2001 as RET_CODE.
        intent.setPackage("com.huawei.hwid.car");
        intent.setClassName("com.huawei.hwid.car", LoginByQRActivity.class.getName());
        intent.putExtra("RET_CODE", 2001);
        intent.putExtra("KEY_APP_ID", clientId);
        intent.putExtra("KEY_PACKAGE_NAME", packageName);
        return intent;
    }

    public static Intent buildNoLoginIntent(String clientId, String packageName, List<String> scopes, List<String> permissionInfo) {
        return buildWebAuthIntent(clientId, packageName, scopes, permissionInfo, "NO_LOGIN", 2001);
    }

    public static Intent buildChangePwdIntent(String clientId, String packageName, List<String> scopes, List<String> permissionInfo,
            boolean frcLogin) {
        // frcLogin false gives RET_CODE 2002; true gives 2004.
        return buildWebAuthIntent(clientId, packageName, scopes, permissionInfo, "CHANGE_PWD", !frcLogin ? 2002 : 2004);
    }

    /**
     * Lists are flattened with joinWithSpaces, so ["a","b"] is stored as "a b". The finished
     * Intent comes from IntentBuilder with code 120 set.
     */
    public static Intent buildWebAuthIntent(String clientId, String packageName, List<String> scopes, List<String> permissionInfo, String type,
            int retCode) {
        Intent intent = new Intent();
        intent.setAction("com.huawei.hwid.ACTION.WEBAUTH");
        intent.putExtra("RET_CODE", retCode);
        intent.putExtra("EXTRA_KEY", type);
        intent.putExtra("client_id", clientId);
        intent.putExtra("scope", joinWithSpaces(scopes));
        intent.putExtra("packageName", packageName);
        intent.putExtra("permission_info", joinWithSpaces(permissionInfo));
        return IntentBuilder.of(intent).withCode(120).build();
    }

    /**
     * Mutates and returns the same SignInResp, overwriting its data and forcing retCode 2002.
     */
    public static SignInResp setAuthorizationResult(SignInResp infoParcel, Intent data) {
        HwIdLog.debug("Utils", "getAuthorizationRetrun", true);
        infoParcel.setData(data);
        infoParcel.setRetCode(2002);
        HwIdLog.info("Utils", "return getAuthorizationRetrun response", true);
        return infoParcel;
    }

    /**
     * A null or empty list gives "". The final trim removes the trailing space and any leading
     * spaces of the first item.
     */
    public static String joinWithSpaces(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (String scope : list) {
                sb.append(scope).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Rough inverse of joinWithSpaces: duplicates collapse, order is lost, and a double space
     * yields an empty-string element.
     */
    public static Set<String> splitToSet(String scope) {
        List<String> scopeList;
        Set<String> scopeSet;
        if (TextUtils.isEmpty(scope)) {
            scopeSet = new HashSet<>();
        } else {
            scopeList = Arrays.asList(scope.split(" "));
            scopeSet = new HashSet(scopeList);
        }
        return scopeSet;
    }

    public static String genStatusMessage(int errCode, String errMsg, String serviceTag, int httpStatusCode, String serverErrDesc) {
        HwIdLog.info("Utils", "errCode: " + errCode, true);
        JSONObject jsonObject = new JSONObject();
        try {
            // A non-empty serverErrDesc replaces errCode with 2501. http_status_code is always
            // written, so (2509, "other exception", "tag", 0, "") gives err_code 2509, that
            // err_msg, request "tag" and http_status_code 0.
            if (!TextUtils.isEmpty(serverErrDesc)) {
                jsonObject.put("err_code", 2501);
            } else {
                jsonObject.put("err_code", errCode);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                jsonObject.put("err_msg", errMsg);
            }
            if (!TextUtils.isEmpty(serviceTag)) {
                jsonObject.put("request", serviceTag);
            }
            if (!TextUtils.isEmpty(serverErrDesc)) {
                jsonObject.put("http_status_code", httpStatusCode);
                jsonObject.put("server_err_desc", serverErrDesc);
            } else {
                jsonObject.put("http_status_code", httpStatusCode);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            HwIdLog.info("Utils", "genStatusMessage JSONException", true);
            // Callers receive an empty string when building the JSON fails.
            return "";
        }
    }

    /**
     * Maps transport codes to sub codes, with a default message when errMsg is empty, and keeps
     * the original code as http_status_code. Example: 3008 with no message becomes err_code 2505,
     * "SSL exception", http_status_code 3008. Unknown codes are passed through as both values.
     */
    public static String genErrorMessage(int errCode, String errMsg, String serviceTag, String serverErrDesc) {
        int subErrCode = 0;
        HwIdLog.info("Utils", "errCode: " + errCode, true);
        if (1005 == errCode) {
            subErrCode = 2504;
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "socket connect exception";
            }
        } else if (3503 == errCode) {
            subErrCode = 2503;
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "unknownHost exception";
            }
        } else if (3008 == errCode) {
            subErrCode = 2505;
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "SSL exception";
            }
        } else if (1008 == errCode) {
            subErrCode = 2506;
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "socket timeout exception";
            }
        } else if (3001 == errCode || errCode == 0) {
            subErrCode = 2509;
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "other exception";
            }
        } else {
            HwIdLog.info("Utils", "errCode: " + errCode, true);
            subErrCode = errCode;
        }
        return genStatusMessage(subErrCode, errMsg, serviceTag, errCode, serverErrDesc);
    }

    /**
     * Uses the same table as genErrorMessage, except that 3001 and 0 fall to the default 2509. Any
     * other unknown code becomes 2502 only while the network is down; for example 4000 with the
     * network up gives 2509. The context is read only for that last check.
     */
    public static int mapErrorCode(Context context, int subErrCode) {
        int retCode = 2509;
        if (1005 == subErrCode) {
            retCode = 2504;
        } else if (3503 == subErrCode) {
            retCode = 2503;
        } else if (3008 == subErrCode) {
            retCode = 2505;
        } else if (1008 == subErrCode) {
            retCode = 2506;
        } else if (3001 != subErrCode && subErrCode != 0 && !DeviceUtils.isNetworkAvailable(context)) {
            retCode = 2502;
        }
        return retCode;
    }
}
