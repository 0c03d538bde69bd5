package app.account;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;

public class GrsApiImpl implements GrsQueryApi {
    private static final String TAG = "GRSApiImpl";

    GrsApiImpl() {
    }

    @Override
    public String query(String serCountry, String service, String key) {
        // Both entry points reject the main thread and a null service or key with runtime
        // exceptions.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must not be called on the UI thread");
        } else if (service == null || key == null) {
            throw new IllegalArgumentException("service, key must not be null");
        } else {
            Context context = CoreApplication.getAppContext();
            RequestInfo requestInfo = new RequestInfo();
            // Setter names do not match what they carry; describeParams shows each pairing, such
            // as the Android release in packageName.
            requestInfo.setPackageName(Build.VERSION.RELEASE);
            requestInfo.setVersion(Build.MODEL);
            requestInfo.setSignature(SdkInfo.romVersion);
            // A null or empty serCountry falls back to "CN".
            if (TextUtils.isEmpty(serCountry)) {
                serCountry = "CN";
            }
            requestInfo.setAccessKey(serCountry);
            requestInfo.setClientId(PackageUtils.getVersionName(context));
            return queryWithParams(requestInfo, service, key);
        }
    }

    public String queryWithParams(RequestInfo params, String service, String key) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must not be called on the UI thread");
        } else if (params == null || service == null || key == null) {
            throw new IllegalArgumentException("params, service, key must not be null");
        } else {
            // Overwrites any caller-set country, mutating the caller's params before the copy is
            // made.
            params.setCountry("hms");
            return doQuery(sanitizeParams(params), service, key);
        }
    }

    private static String doQuery(RequestInfo params, String service, String key) {
        Logger.debug(TAG, "Query GRS service: " + service + ", key: " + key + "params: " + describeParams(params));
        // GrsApi is initialised again on every query with the current params.
        GrsApi.init(CoreApplication.getAppContext().getApplicationContext(), params);
        String urlResult = GrsApi.getUrl(service, key);
        // Null or empty results come back as "", so this path never returns null.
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
        result.setPackageName(stripWhitespace(params.getPackageName()));
        result.setCountry(stripWhitespace(params.getCountry()));
        result.setVersion(stripWhitespace(params.getVersion()));
        result.setLanguage(stripWhitespace(params.getLanguage()));
        result.setRegionCode(stripWhitespace(params.getRegionCode()));
        result.setSignature(stripWhitespace(params.getSignature()));
        result.setAccessKey(stripWhitespace(params.getAccessKey()));
        result.setAppName(stripWhitespace(params.getAppName()));
        result.setClientId(stripWhitespace(params.getClientId()));
        return result;
    }

    static String stripWhitespace(String param) {
        // Removes whitespace anywhere, not just at the ends: "Mate 20\n" becomes "Mate20".
        return param != null ? param.replaceAll("\\s", "") : "";
    }

    private static String describeParams(RequestInfo params) {
        // Labels follow the values query stores, e.g. getCountry holds the app name "hms".
        return "AppName: " + params.getCountry() + ", AndroidVersion: " + params.getPackageName() + ", DeviceModel   : " + params.getVersion() + ", IssueCountry  : " + params.getLanguage() + ", RegCountry    : " + params.getRegionCode() + ", RomVersion    : " + params.getSignature() + ", SerCountry    : " + params.getAccessKey() + ", VersionName   : " + params.getClientId();
    }
}
