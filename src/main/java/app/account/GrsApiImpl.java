/*
 * Resolves a URL for a service and key through GrsApi. query builds a RequestInfo from the device
 * build, ROM and app version and a service country defaulting to CN; queryWithParams forces the
 * app name to hms and strips whitespace from every field into a fresh copy; doQuery initialises
 * GrsApi with that copy and looks the URL up. Both public entry points refuse to run on the main
 * thread and reject a null service or key, and an empty lookup result comes back as an empty
 * string rather than null.
 */
package app.account;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;

public class GrsApiImpl implements GrsQueryApi {
    private static final String TAG = "GRSApiImpl";

    /**
     * Package-private, so instances are made inside this package, such as the shared one in
     * GrsApiHolder.
     */
    GrsApiImpl() {
    }

    @Override
    public String query(String serCountry, String service, String key) {
        // Checked before the arguments, so a main-thread call throws IllegalThreadStateException
        // even with null arguments.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must not be called on the UI thread");
        } else if (service == null || key == null) {
            throw new IllegalArgumentException("service, key must not be null");
        } else {
            Context context = CoreApplication.getAppContext();
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setAndroidVersion(Build.VERSION.RELEASE);
            requestInfo.setDeviceModel(Build.MODEL);
            requestInfo.setRomVersion(SdkInfo.romVersion);
            // Null or empty serCountry falls back to CN.
            if (TextUtils.isEmpty(serCountry)) {
                serCountry = "CN";
            }
            requestInfo.setSerCountry(serCountry);
            requestInfo.setAppVersion(PackageUtils.getVersionName(context));
            // Goes through queryWithParams, which repeats the thread and null checks.
            return queryWithParams(requestInfo, service, key);
        }
    }

    public String queryWithParams(RequestInfo params, String service, String key) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must not be called on the UI thread");
        } else if (params == null || service == null || key == null) {
            throw new IllegalArgumentException("params, service, key must not be null");
        } else {
            // Overwrites any caller-set app name, mutating the caller's params before the copy is
            // made.
            params.setAppName("hms");
            return doQuery(sanitizeParams(params), service, key);
        }
    }

    private static String doQuery(RequestInfo params, String service, String key) {
        Logger.debug(TAG, "Query GRS service: " + service + ", key: " + key + "params: " + describeParams(params));
        // GrsApi is initialised again on every query with the current params.
        GrsApi.init(CoreApplication.getAppContext().getApplicationContext(), params);
        String urlResult = GrsApi.getUrl(service, key);
        // Null and empty URLs both become "", so callers get a non-null string.
        if (TextUtils.isEmpty(urlResult)) {
            Logger.error(TAG, "Query GRS returns a null or an empty.");
            urlResult = "";
        } else {
            Logger.debug(TAG, "Query GRS success, url: " + urlResult);
        }
        return urlResult;
    }

    // Copies every field with all whitespace removed; null fields become empty strings.
    static RequestInfo sanitizeParams(RequestInfo params) {
        RequestInfo result = new RequestInfo();
        result.setAndroidVersion(stripWhitespace(params.getAndroidVersion()));
        result.setAppName(stripWhitespace(params.getAppName()));
        result.setDeviceModel(stripWhitespace(params.getDeviceModel()));
        result.setIssueCountry(stripWhitespace(params.getIssueCountry()));
        result.setRegCountry(stripWhitespace(params.getRegCountry()));
        result.setRomVersion(stripWhitespace(params.getRomVersion()));
        result.setSerCountry(stripWhitespace(params.getSerCountry()));
        result.setUid(stripWhitespace(params.getUid()));
        result.setAppVersion(stripWhitespace(params.getAppVersion()));
        return result;
    }

    /**
     * \\s removes spaces, tabs and line breaks anywhere in the value, so "a b\tc" becomes "abc".
     */
    static String stripWhitespace(String param) {
        return param != null ? param.replaceAll("\\s", "") : "";
    }

    /**
     * Used only for the debug log line in doQuery.
     */
    private static String describeParams(RequestInfo params) {
        return "AppName: " + params.getAppName() + ", AndroidVersion: " + params.getAndroidVersion() + ", DeviceModel   : " + params.getDeviceModel() + ", IssueCountry  : " + params.getIssueCountry() + ", RegCountry    : " + params.getRegCountry() + ", RomVersion    : " + params.getRomVersion() + ", SerCountry    : " + params.getSerCountry() + ", VersionName   : " + params.getAppVersion();
    }
}
