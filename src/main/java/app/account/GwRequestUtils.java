/*
 * Static helpers that flatten a gateway JSON response into a Bundle of strings, read its error and
 * sub_error fields as integers, and test for 3xx or 5xx codes.
 */
package app.account;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GwRequestUtils {
    public static boolean hasError(Bundle resp) {
        return resp.containsKey("error");
    }

    /**
     * A missing key or a value that is not an integer gives defaultErrorCode; the second case is
     * also logged.
     */
    public static int getErrorCode(Bundle resp, int defaultErrorCode) {
        int errCode = defaultErrorCode;
        if (resp.containsKey("error")) {
            String errCodeStr = resp.getString("error");

            try {
                errCode = Integer.parseInt(errCodeStr);
            } catch (NumberFormatException e) {
                HwIdLog.error("GwRequestUtils", "parse opengw errorcode NumberFormatException:" + errCodeStr, true);
            }
        }

        return errCode;
    }

    /**
     * Returns 0 when the key is absent or not an integer, and callers treat 0 as no sub-error.
     */
    public static int getSubErrorCode(Bundle resp) {
        int subErrCode = 0;
        String temp = null;
        if (resp.containsKey("sub_error")) {
            temp = resp.getString("sub_error");

            try {
                subErrCode = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                HwIdLog.error("GwRequestUtils", "parse opengw subErrCode NumberFormatException:" + temp, true);
            }
        }

        return subErrCode;
    }

    /**
     * 300 to 399 and 500 to 599 inclusive return true; 400 and 600 do not.
     */
    public static boolean isRedirectOrServerError(int httpCode) {
        return httpCode >= 300 && httpCode < 400 || httpCode >= 500 && httpCode < 600;
    }

    /**
     * Only top-level keys are copied, each through String.valueOf, so {"error":1101} stores "1101"
     * and nested objects become JSON text; empty or invalid input returns null.
     */
    public static Bundle parseResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                Bundle bundle = new Bundle();
                Iterator it = json.keys();

                while (it.hasNext()) {
                    String key = (String) it.next();
                    bundle.putString(key, String.valueOf(json.get(key)));
                }

                return bundle;
            } catch (JSONException e) {
                HwIdLog.error("GwRequestUtils", "parse response to json error", true);
            }
        }

        return null;
    }
}
