/*
 * Builds a JSON description of an app's service addresses from locally loaded configuration and
 * hands it to a LocalQueryCallback. startLocalQuery checks its inputs and initialises the shared
 * context holder, then queryLocalGrs loads configuration through ResourceMgr and lists the app's
 * services. Each service is routed through its own AddressRouter using country parameters from
 * RouterRequest, and non-empty address maps are collected under their service names. Failures end
 * the query with error code -601, -602 or -603; success yields the JSON text followed by "_" and a
 * time value.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * query local grs server
 */
public class LocalQueryMgr {

    /**
     * app name
     */
    private String appName;

    /**
     * register country.
     */
    private String regCountry;

    /**
     * servers country.
     */
    private String serCountry;

    /**
     * issue country.
     */
    private String issueCountry;

    /**
     * Private no-argument constructor, so instances can only be made with the four values of the
     * public constructor.
     */
    private LocalQueryMgr() {}

    /**
     * query local grs server construct method.
     *
     * @param appName app name.
     * @param regCountry register country.
     * @param serCountry servers country.
     * @param issueCountry issue country.
     */
    public LocalQueryMgr(String appName, String regCountry, String serCountry, String issueCountry) {
        this.appName = appName;
        this.regCountry = regCountry;
        this.serCountry = serCountry;
        this.issueCountry = issueCountry;
    }

    /**
     * start query local grs service.
     *
     * @param context context.
     * @param callback callback.
     */
    public void startLocalQuery(Context context, LocalQueryCallback callback) {

        // A null callback or a null context ends the query without invoking any callback, so the
        // caller receives neither a result nor an error.
        if (callback == null) {
            GrsLogger.logError("GrsLoacalQueryMgr startLoacalQuery iLocalQueryGrsCallBack is null.", false);
            return;
        }

        if (context == null) {
            GrsLogger.logError("GrsLoacalQueryMgr startLoacalQuery context is null.", false);
            return;
        }

        // init application context.
        GrsContextHolder.getInstance().init(context);

        // query local grs service
        queryLocalGrs(callback);
    }

    /**
     * query local grs service
     * @param callback callback.
     */
    private void queryLocalGrs(LocalQueryCallback callback){

        if (callback == null) {
            GrsLogger.logError("queryLocalGrs iLocalQueryGrsCallBack is null.", false);
            return;
        }

        // step 1: load resource data.
        ResourceMgr resourceMgr = new ResourceMgr();
        // Code -601 means ResourceMgr obtained no configuration manager; nothing further is
        // attempted.
        boolean isLoadDataSuccess = resourceMgr.loadData();
        GrsLogger.logInfo("isLoadDataSuccess "+isLoadDataSuccess, false);
        if (isLoadDataSuccess) {
            GrsLogger.logInfo("queryLocalGrs "+" LoadData success.", false);
        } else {
            callback.onError(-601);
            return;
        }

        // step 2: build router request and get service names.
        RouterRequest routerRequest = new RouterRequest(appName, regCountry, serCountry, issueCountry);
        List<String> serviceNames = resourceMgr.getServiceNames(appName);
        // A null or empty service list ends the query with -602.
        if (serviceNames == null || serviceNames.size() == 0) {
            GrsLogger.logError("serviceNames is null.", false);
            callback.onError(-602);
            return;
        } else {
            GrsLogger.logInfo("serviceNames size " + serviceNames.size(), false);
        }

        // step 3: resolve addresses for each service.
        Map<String, String> addresses;
        JSONObject servicesJson = new JSONObject();
        for (String serviceName : serviceNames) {
            ServiceInfo serviceInfo = resourceMgr.getServiceInfo(appName, serviceName);
            // A fresh router and a fresh parameter map are made for each service; all services
            // share the same three country values.
            AddressRouter addressRouter = new AddressRouter(serviceInfo);
            Map<String, String> params = routerRequest.buildParams();
            addresses = addressRouter.getAddresses(params);
            // Services whose routing gives null or no addresses are left out of the result rather
            // than failing the query.
            if (addresses != null && !addresses.isEmpty()) {
                JSONObject addressesJson = new JSONObject();
                try {
                    for (Map.Entry<String, String> entry : addresses.entrySet()) {
                        addressesJson.put(entry.getKey(), entry.getValue());
                    }
                    servicesJson.put(serviceName, addressesJson);
                } catch (JSONException e) {
                    // A JSON error drops only this service, because servicesJson is updated only
                    // after all of the service's entries are added.
                    GrsLogger.logErrorWithThrowable("queryLocalGrs JSONException: ", e, false);
                }

            } else {
                GrsLogger.logError("xMap is null.", false);
            }
        }

        // If no service produced addresses, the query fails with -603.
        if (servicesJson.length() == 0) {
            GrsLogger.logError("queryLocalGrs jObjectService is null.", false);
            callback.onError(-603);
            return;
        }

        String serviceResult = servicesJson.toString();
        if (TextUtils.isEmpty(serviceResult)) {
            GrsLogger.logError("queryLocalGrs serviceResult is null.", false);
            callback.onError(-603);
            return;
        } else {
            GrsLogger.logError("queryLocalGrs serviceResult is not null.", false);
            GrsLogger.logInfo("queryLocalGrs serviceResult  " + serviceResult, true);
        }

        // step 4: return result to user.
        long sysTime = System.currentTimeMillis();
        long timestamp = resourceMgr.getTimestamp(appName);
        StringBuffer resultStr = new StringBuffer();
        resultStr.append(serviceResult).append("_").append(String.valueOf(timestamp * 1000L + sysTime));
        callback.onResult(resultStr.toString());
    }
}
