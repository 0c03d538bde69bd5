/*
 * Fetches a JSON document over HTTP GET for one app and stamps it with caching metadata. The
 * constructor sets a user-agent header on a DefaultHttpConnection; requestServer, also reached
 * through execute, builds the URL from the server config and request parameters, runs the request,
 * parses a 200 body as JSON and lets addHeadersToResult add expireTime and lastReqTime from the
 * response headers. Errors are logged rather than thrown, and the connection is closed after every
 * attempt so the same instance can request again.
 */
package app.account;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grs请求具体逻辑实现
 * 包括URL拼接、请求报头拼接以及http返回报文的解析等
 */

public class GrsRequest extends RemoteCall {

    /**
     * http请求参数
     */
    private RequestInfo params;

    /**
     * application配置
     */
    private GrsServerBean config;

    /**
     * HttpConnection
     */
    private HttpConnection connection = null;

    /**
     * params must be non-null. The user-agent is "appName/appVersion", or just the app name when the
     * app version is empty; app name "hms" with version "123" gives "hms/123".
     */
    public GrsRequest(RequestInfo params, GrsServerBean config) {
        this.params = params;
        this.config = config;
        Map<String, String> properties = new HashMap<String, String>();
        if (!TextUtils.isEmpty(this.params.getAppVersion())) {
            properties.put("user-agent", new StringBuilder().append(this.params.getAppName()).append("/").append(this.params.getAppVersion()).toString());
        } else {
            properties.put("user-agent", this.params.getAppName());
        }
        // The header map is fixed here, so every request from this instance carries the same
        // user-agent.
        connection = new DefaultHttpConnection(properties);
    }

    @Override
    public String execute() throws JSONException, IOException, TimeoutException {
        return requestServer();
    }

    /**
     * 请求服务获取数据
     *
     * @return 请求数据的state结果
     */
    public String requestServer() {
        String resultState = null;
        StringBuilder indexUrl = new StringBuilder();
        // Base URL and endpoint are joined with no separator added, so any slash must come from
        // the config values.
        indexUrl.append(config.getBaseUrl());
        // The query endpoint is a format pattern filled with the app name; a pattern such as
        // "/q/%s" with "hms" becomes "/q/hms".
        indexUrl.append(String.format(config.getQueryEndpoint(), params.getAppName()));
        // An empty parameter string adds no "?", leaving the URL as base plus endpoint.
        String urlAfter = GrsUtils.getGrsReqParamJoint(params, false, false);
        if (!TextUtils.isEmpty(urlAfter)) {
            indexUrl.append("?");
            indexUrl.append(urlAfter);
        }
        GrsLogger.logInfo("req str--->" + indexUrl.toString(), true);
        String url = indexUrl.toString();
        // The connection fills this only on a 200 response; addHeadersToResult reads it
        // afterwards.
        Map<String, String> headers = new HashMap<String, String>();
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            int statusCode = connection.request(url, out, headers);
            GrsLogger.logInfo("obtainGrsRooter statusCode---->" + statusCode, false);
            if (200 == statusCode) {
                // resultState holds the raw body before parsing, so if the JSONObject constructor
                // throws, that raw text is what the method returns; on a non-200 status or a
                // failure before this point it stays null.
                resultState = new String(out.toByteArray(), "UTF-8");
                GrsLogger.logInfo("server  result--->" + resultState, true);
                JSONObject grsJsonObject = new JSONObject(resultState);
                addHeadersToResult(grsJsonObject, headers);
                resultState = grsJsonObject.toString();
            } else {
                GrsLogger.logError("obtainGrsRooter resp fail statusCode---->" + statusCode, false);
            }
        } catch (UnsupportedEncodingException e) {
            GrsLogger.logErrorWithThrowable("obtainGrsRooter UnsupportedEncodingException: ", e, false);
        } catch (IllegalArgumentException e) {
            GrsLogger.logErrorWithThrowable("obtainGrsRooter IllegalArgumentException: ", e, false);
        } catch (IllegalStateException e) {
            GrsLogger.logErrorWithThrowable("obtainGrsRooter IllegalStateException: ", e, false);
        } catch (IOException e) {
            GrsLogger.logErrorWithThrowable("obtainGrsRooter IOException: ", e, false);
        } catch (JSONException e) {
            GrsLogger.logErrorWithThrowable("obtainGrsRooter JSONException: ", e, false);
        } finally {
            IoUtil.closeQuietly(out);
            // Closing in finally resets the connection's open state even after an exception, so a
            // later call opens a fresh connection.
            connection.close();
        }
        return resultState;
    }

    
    /**
     * 根据Cache-Control的max-age或Expires与Date计算过期时间，并写入结果
     */
    private void addHeadersToResult(JSONObject grsJsonObject, Map<String, String> headers) throws JSONException {
        // expireTime ends up 0 when neither header yields a usable value, yet both fields are
        // still written whenever any header was copied.
        long expireValue = 0;
        if (headers != null && headers.size() > 0) {
            // Lookups use exact key case, and Cache-Control wins even without max-age, in which
            // case Expires is not consulted.
            if (headers.containsKey("Cache-Control")) {
                String grsTime = headers.get("Cache-Control");
                if (grsTime.contains("max-age=")) {
                    try {
                        // Everything after "max-age=" must be a bare number: "max-age=3600" gives
                        // 3600 seconds, while "max-age=3600, public" throws NumberFormatException
                        // and leaves 0.
                        expireValue = Long.parseLong(grsTime.substring(grsTime.indexOf("max-age=") + "max-age=".length()));
                        GrsLogger.logInfo("Cache-Control value-->" + expireValue, false);
                    } catch (NumberFormatException e) {
                        GrsLogger.logError("addHeadersToResult NumberFormatException,", false);
                    }
                }
            } else if (headers.containsKey("Expires")) {
                String serverExpiresTime = headers.get("Expires");
                GrsLogger.logInfo("expires-->" + serverExpiresTime, false);
                // The pattern expects the HTTP date form with English day and month names and a
                // literal GMT suffix, hence Locale.US and the GMT zone.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String currentTime = null;
                if (headers.containsKey("Date")) {
                    currentTime = headers.get("Date");
                    GrsLogger.logInfo("dateStr-->" + currentTime, false);
                }
                try {
                    Date expireValueDate = sdf.parse(serverExpiresTime);
                    Date currentDate = null;
                    // Without a Date header the device clock supplies the current time, so device
                    // clock skew then shifts the result.
                    if (TextUtils.isEmpty(currentTime)) {
                        currentDate = new Date();
                    } else {
                        currentDate = sdf.parse(currentTime);
                    }
                    // Seconds between the two dates: an Expires one hour after Date gives 3600,
                    // and an Expires earlier than Date gives a negative value.
                    expireValue = (expireValueDate.getTime() - currentDate.getTime()) / 1000;
                } catch (ParseException e) {
                    GrsLogger.logError("addHeadersToResult ParseException.", false);
                }
            }
            // Both branches produce seconds, converted here to milliseconds, so 3600 becomes
            // 3,600,000.
            expireValue = expireValue * 1000;
            GrsLogger.logInfo("convert expireTime--->" + expireValue, false);
            grsJsonObject.put("expireTime", expireValue);
            // lastReqTime is the device time in milliseconds when the result was built.
            grsJsonObject.put("lastReqTime", System.currentTimeMillis());
        }
    }
}
