/*
 * Parses the scope lookup reply once, in the constructor, into a success flag, scope entries,
 * certificate fingerprints, a vendor code or error text, and a retry delay. isSuccess needs a good
 * HTTP status, a good NSP status header and a clean parse. describeResult and toString render
 * these values for logs.
 */
package app.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScopeResponse implements HttpResponse {

    private final String appId;
    private final int httpCode;
    private final int nspStatus;
    private final String body;
    /**
     * Stays 0 on success and is set in the constructor only when the response failed.
     */
    private int retryDelay = 0;

    // 0: OK, 1: json empty, 2: json exception
    private int parseStatus = 0;

    public ScopeResponse(String appId, int httpCode, String nspStatus, String body) {
        this.appId = appId;
        this.httpCode = httpCode;
        this.nspStatus = parseNspStatus(nspStatus);
        this.body = body;

        // An empty body is marked json empty before anything else. Error JSON is parsed only when
        // there is a body but HTTP 200 and NSP status 0 do not both hold.
        if (TextUtils.isEmpty(this.body)) {
            parseStatus = 1;
        } else if ((this.httpCode == 200) && (this.nspStatus == 0)) {
            parseScopeJson();
        } else {
            parseErrorJson();
        }

        // Example: HTTP 503 gives 20503, while HTTP 200 with a nonzero NSP status or a parse
        // failure gives 30000.
        if (!isSuccess()) {
            retryDelay = this.httpCode == 200 ? 30000 : httpCode
                    + 20000;
            Logger.error("GetAppScopeResponse", "Failed when getting scopes, httpCode:" + httpCode + " nspStatus:"
                    + nspStatus + " jsonResult:" + parseStatus);
        }
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public boolean isSuccess() {
        return ((httpCode == 200) && (nspStatus == 0) && (parseStatus == 0));
    }

    /**
     * Parse status 0, 1 and 2 map to the texts below, and any other value leaves jsonResult empty.
     */
    public String describeResult() {
        StringBuilder buf = new StringBuilder(512 * 3);
        buf.append("httpCode=").append(httpCode);
        buf.append(",nspStatus=").append(nspStatus);
        buf.append(",errorText=").append(errorText);

        String jsonResult = "";
        switch (parseStatus) {
        case 0:
            jsonResult = "OK";
            break;
        case 1:
            jsonResult = "json empty";
            break;
        case 2:
            jsonResult = "json exception";
            break;
        default:
            break;
        }
        buf.append(",jsonResult=").append(jsonResult);
        return buf.toString();
    }

    /**
     * These initializers are declared after the constructor but run before its body, so the lists
     * already exist when the parse methods fill them.
     */
    private List<ScopeEntry> scopes = new ArrayList<ScopeEntry>();
    private List<String> certFingerprints = new ArrayList<String>();
    private String venderCode = "";
    private String errorText = "";

    public List<ScopeEntry> getScopes() {
        return scopes;
    }

    public List<String> getCertFingerprints() {
        return certFingerprints;
    }

    /**
     * A semicolon follows every fingerprint, the last one included: [A, B] becomes "A;B;", and an
     * empty list gives an empty string.
     */
    public String joinCertFingerprints() {
        StringBuilder buf = new StringBuilder();
        for (String certFingerprint : certFingerprints) {
            buf.append(certFingerprint).append(';');
        }
        return buf.toString();
    }

    public String getVenderCode() {
        return venderCode;
    }

    public static class ScopeEntry {
        private String name;
        private String uri;
        private List<String> permissions = new ArrayList<String>();

        ScopeEntry(JSONObject json) throws JSONException {
            parseScope(json);
        }

        /**
         * uri and permissions are required, because getString and getJSONArray throw JSONException
         * when a key is missing, and that fails the whole response with parse status 2. name is
         * optional and stays null when absent.
         */
        void parseScope(JSONObject json) throws JSONException {
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            this.uri = json.getString("uri");

            final JSONArray jsonPermissionsArray = json.getJSONArray("permissions");
            if (jsonPermissionsArray != null) {
                for (int i = 0; i < jsonPermissionsArray.length(); ++i) {
                    this.permissions.add(jsonPermissionsArray.getString(i));
                }
            }
        }

        public String getName() {
            return name;
        }

        public String getUri() {
            return uri;
        }

        public List<String> getPermissions() {
            return permissions;
        }

        /**
         * Marks the entry as default only when its URI equals one fixed address exactly.
         */
        public boolean isDefault() {
            return "https://www.vendor.example/default/scopes".equals(uri);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder(512 * 3);
            buf.append("name=").append(this.name).append("\n");
            buf.append("uri=").append(this.uri).append("\n");

            for (String permission : this.permissions) {
                buf.append("permissions=").append(permission).append(",");
            }

            return buf.toString();
        }
    }

    /**
     * A missing or empty header counts as 0, the success value, while text that is not an integer
     * becomes 1 and counts as failure. Examples: null gives 0, "5" gives 5 and "abc" gives 1.
     */
    static int parseNspStatus(String nspStatus) {
        int result = 1;
        if (TextUtils.isEmpty(nspStatus)) {
            return 0;
        }

        try {
            result = Integer.parseInt(nspStatus);
        } catch (NumberFormatException e) {
            // Do nothing here
        }

        return result;
    }

    /**
     * scopes and certFingerprint are required keys, while certFingerprintExtra and venderCode are
     * optional. On a JSONException, entries already added stay in the lists, but parse status 2
     * makes isSuccess false.
     */
    void parseScopeJson() {
        try {
            final JSONObject json = new JSONObject(body);

            // 解析scopes列表
            final JSONArray jsonScopes = json.getJSONArray("scopes");
            if (jsonScopes != null) {
                final int length = jsonScopes.length();
                for (int i = 0; i < length; ++i) {
                    scopes.add(new ScopeEntry(jsonScopes.getJSONObject(i)));
                }
            }

            // 解析第1个cert指纹
            final String cert = json.getString("certFingerprint");
            if (!TextUtils.isEmpty(cert)) {
                certFingerprints.add(cert);
            }

            // 解析其它cert指纹
            if (json.has("certFingerprintExtra")) {
                final String multiCerts = json.getString("certFingerprintExtra");
                // Example: certFingerprint "A" with extra "B;;C" gives [A, B, C], because the
                // empty piece is skipped; an empty extra adds nothing.
                final String[] arrayCerts = splitFingerprints(multiCerts);
                for (int i = 0; i < arrayCerts.length; ++i) {
                    if (!TextUtils.isEmpty(arrayCerts[i])) {
                        certFingerprints.add(arrayCerts[i]);
                    }
                }
            }

            // 解析VenderCode
            if (json.has("venderCode")) {
                this.venderCode = json.getString("venderCode");
            }
        } catch (JSONException e) {
            Logger.error("GetAppScopeResponse", "In parse, Failed to parse json for get-app-scope response.");
            parseStatus = 2;
        }
    }

    static String[] splitFingerprints(String multiCerts) {
        if (TextUtils.isEmpty(multiCerts)) {
            return new String[0];
        } else {
            return multiCerts.split(";");
        }
    }

    /**
     * Only the error key is read. If it is missing or the body is not JSON, the parse status
     * becomes 2.
     */
    void parseErrorJson() {
        try {
            final JSONObject json = new JSONObject(body);
            errorText = json.getString("error");
        } catch (JSONException e) {
            Logger.error("GetAppScopeResponse", "In parse, Failed to parse error-json for get-app-scope response.");
            parseStatus = 2;
        }
    }

    /**
     * Pretty-prints the body with two-space indentation when it parses as a JSON object, and
     * otherwise appends it as it is.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(512 * 3);
        buf.append("HTTP_CODE=").append(this.httpCode).append("\n");
        buf.append("NSP_STATUS=").append(this.nspStatus).append("\n");
        buf.append("BODY=");
        if (body == null) {
            buf.append("[null]");
        } else {
            try {
                JSONObject json = new JSONObject(body);
                buf.append(json.toString(2));
            } catch (JSONException e) {
                buf.append(body);
            }
        }
        return buf.toString();
    }

}
