/*
 * Parses a GRS answer once, at construction, and exposes the result code, the raw body and an
 * absolute expiry time for the cache. The body constructor is the only success path. The
 * two-string constructor only logs and leaves the defaults (-1, "", ""), so a failure never
 * carries a body.
 */
package app.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of one GRS server query. A body that parses as JSON is a success (code 0); a failure
 * code such as "client10005", or a body that is not JSON, is a failure (code -1).
 */
public class GrsResult extends KeyValuePair {
    private int resultCode = -1;
    private String jsonResult = "";
    private String expireTime = "";

    /**
     * GrsRequest adds expireTime (a duration in ms from the cache headers) and lastReqTime (when
     * the answer came); the expiry kept here is their sum, the absolute time that GrsCacheManager
     * compares with the clock. Without cache headers it stays "", which reads as expired.
     */
    public GrsResult(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // jsonResult and resultCode are set only after parsing has succeeded, so a parse
            // failure leaves the failure defaults in place.
            jsonResult = body;
            resultCode = 0;
            if (json.has("lastReqTime")) {
                // Example: a lastReqTime of 1000000 and an expireTime of 60000 store "1060000". A
                // missing expireTime counts as 0, so the answer expires at its own request time.
                expireTime = String.valueOf(json.getLong("lastReqTime") + json.optLong("expireTime"));
            }
        } catch (JSONException e) {
            GrsLogger.logError("GrsResult body is not JSON.", false);
        }
    }

    public GrsResult(String code, String message) {
        GrsLogger.logError("GrsResult failure " + code + ": " + message, false);
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
