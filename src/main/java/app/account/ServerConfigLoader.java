/*
 * Reads the GRS server settings from the "grs_sdk_server_config.json" configuration content and
 * builds a new GrsServerBean on each call. Empty content or any JSON problem gives null, so
 * callers must handle a missing server configuration.
 */
package app.account;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigLoader {

    /**
     * Load GrsServerBean from configuration file.
     *
     * @return GrsServerBean, or null if the file is empty or invalid.
     */
    public static GrsServerBean loadServerConfig() {
        String serverResult = GrsUtils.getConfigContent("grs_sdk_server_config.json");

        if (TextUtils.isEmpty(serverResult)) {
            GrsLogger.logError("getGrsServerBean serverResult is null.", false);
            return null;
        }

        try {
            // All three keys under "grs_server" are required: getString and getInt throw
            // JSONException when one is missing, so a partly filled bean is never returned.
            JSONObject js_grs_server = (new JSONObject(serverResult)).getJSONObject("grs_server");
            String baseUrl = js_grs_server.getString("grs_base_url");
            String queryEndpoint = js_grs_server.getString("grs_query_endpoint");
            int queryTimeout = js_grs_server.getInt("grs_query_timeout");

            GrsServerBean grsServerBean = new GrsServerBean();
            grsServerBean.setBaseUrl(baseUrl);
            grsServerBean.setQueryEndpoint(queryEndpoint);
            grsServerBean.setQueryTimeout(queryTimeout);
            return grsServerBean;

        } catch (JSONException e) {
            GrsLogger.logErrorWithThrowable("getGrsServerBean JSONException: ", e, false);
        }
        return null;
    }
}
