/*
 * Binder service that gives callers in other processes the OAID and the track-limited flag from
 * OpenDeviceManager. Before it returns the OAID, getOaid records an analytics event that names the
 * caller's package, found from the Binder calling UID; isTrackLimited records nothing. The
 * constructor fetches the context and package manager once and only logs an exception, which
 * leaves packageManager null.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;

import com.huawei.hms.app.CoreApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放设备标识服务的Binder实现
 */
public class OpenDeviceIdentifierService extends IOpenDeviceIdentifierService.Stub {
    private PackageManager packageManager;

    private Context context;

    public OpenDeviceIdentifierService() {
        try {
            context = CoreApplication.getAppContext().getApplicationContext();
            packageManager = context.getPackageManager();
        } catch (Exception e) {
            Logger.warn("OpenDeviceIdentifierServiceImpl", "exception in get PackageManager");
        }
    }

    /**
     * Returns the first package for the calling UID. It returns an empty string when there is no
     * package manager or no package. A shared UID can map to several packages, and only the first
     * is reported.
     */
    private String getCallingPackageName() {
        if (packageManager == null) {
            return "";
        }
        int uid = Binder.getCallingUid();
        String[] packageNames = packageManager.getPackagesForUid(uid);
        if (packageNames != null && packageNames.length > 0) {
            return packageNames[0];
        }
        return "";
    }

    private void reportApiCall(String apiName) {
        try {
            JSONObject data = new JSONObject();
            data.put("appid", "thirdpart");
            data.put("appname", getCallingPackageName());
            data.put("service", "opendevice");
            data.put("apiname", apiName);
            // JSON and other exceptions are caught here, so a report that fails does not stop
            // getOaid from returning.
            AnalyticsTracker.getInstance().onEvent(context, "HMS_API_CALLED", data.toString());
        } catch (JSONException e) {
            Logger.warn("OpenDeviceIdentifierServiceImpl", "trackReport JSONException");
        } catch (Exception e) {
            Logger.warn("OpenDeviceIdentifierServiceImpl", "trackReport " + e.getClass().getSimpleName());
        }
    }

    /**
     * 获取OAID
     *
     * @return OAID
     */
    @Override
    public String getOaid() throws RemoteException {
        try {
            reportApiCall("getoaid");
            return OpenDeviceManager.getInstance().getOaid();
        } catch (OpenDeviceException e) {
            Logger.warn("OpenDeviceIdentifierServiceImpl", "getOaid OpenDeviceException");
        }
        // Reached only when OpenDeviceManager throws OpenDeviceException, so the caller gets null
        // instead of a remote error.
        return null;
    }

    /**
     * 获取是否开启跟踪属性
     *
     * @return 是否开启了跟踪（true：系统要求限制追踪，false：系统不要求限制追踪）
     */
    @Override
    public boolean isTrackLimited() throws RemoteException {
        return OpenDeviceManager.getInstance().isTrackLimited();
    }
}
