/*
 * Packs an OpLogReq XML body from the type, an optional report level and the log text, posts it to
 * the op-log path under getAppKey's base, and reads only the common result. packRequest reads the
 * fields when it runs, so setType and setReportLevel must be called before the body is packed.
 */
package app.account;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Uploads the collected operation logs to the account server: the type (2: the first record
 * succeeded, 3: it failed), an optional report level and the records' text.
 */
public class OpLogRequest extends BaseRequest {
    private final String requestUrl = getAppKey() + "/IUserInfoMng/opLogReport";

    private final String info;

    /**
     * Stays 0 when setType is not called, and 0 is then sent as the type.
     */
    private int type;

    private int reportLevel;

    public OpLogRequest(String info) {
        this.info = info;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReportLevel(int reportLevel) {
        this.reportLevel = reportLevel;
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("OpLogReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "opLogType", String.valueOf(type));
            // The tag is left out for 0 and for negative levels, so a record's default level of 0
            // sends no reportLevel.
            if (reportLevel > 0) {
                XmlHelper.writeTextTag(serializer, "reportLevel", String.valueOf(reportLevel));
            }
            XmlHelper.writeTextTag(serializer, "opLogInfo", info);
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        parseResult(content);
    }

    /**
     * The upload is not itself logged: RequestTask records an op log only for requests that say
     * so, and logging the upload would start another upload.
     */
    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    protected String getLanguageCode(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }

    @Override
    public String getBaseUrl() {
        return requestUrl;
    }
}
