/*
 * Copies a request's report Bundle and reads it back for OpLogStore's upload. isSuccess decides
 * the outcome from the error and exception fields, and toJson writes a fixed set of keys, with
 * missing strings written as empty.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One operation-log entry: a request's times, detail, URL, site and outcome, as
 * BaseRequest.buildReportBundle (and the gateway and web-auth requests) put them in a Bundle.
 */
public class OpLogRecord {
    private final Bundle data;

    public OpLogRecord(Bundle data, Context context) {
        // The copy keeps later puts into the caller's bundle out of the record; the context
        // argument is not kept.
        this.data = new Bundle(data);
    }

    /**
     * The bundles carry no report level, so a record asks for none.
     */
    public int getReportLevel() {
        return 0;
    }

    /**
     * Not a request exception, and no error other than "0".
     */
    public boolean isSuccess() {
        String error = data.getString("error");
        // Example: error "0" with no exception flag counts as success, while error "1" or an
        // exception flag of true counts as failure.
        return !data.getBoolean("isRequestException", false) && (TextUtils.isEmpty(error) || "0".equals(error));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("opID", data.getString("opID", ""))
                .put("reqTime", data.getString("reqTime", ""))
                .put("rspTime", data.getString("rspTime", ""))
                .put("opDetail", data.getString("opDetail", ""))
                .put("url", data.getString("url", ""))
                .put("siteID", data.getInt("siteID"))
                .put("error", data.getString("error", ""));
    }
}
