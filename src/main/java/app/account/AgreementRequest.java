/*
 * Asks the account server for the current version of each listed agreement code in one country.
 * packRequest writes the codes as an agrIDs list together with the country and language; while the
 * reply is parsed, readTag opens a new AgreementVersion for every AgrVer tag and hands each
 * following tag to that entry, and getBundle returns the collected entries.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.AgreementVersion;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The agreement query: the account server's current version of each agreement code, for a
 * country (bundle "new_agrs", never null).
 */
public class AgreementRequest extends BaseRequest {
    private final String requestUrl = getAppKey() + "/IUserInfoMng/getAgreementVersion";

    private final Context context;

    private final String[] codes;

    private final String countryCode;

    /**
     * Entries stay in reply order and the list is handed out as is under "new_agrs", so it is
     * empty rather than null when no AgrVer came back.
     */
    private final ArrayList<AgreementVersion> versions = new ArrayList<>();

    /** The version entry the tags being read belong to. */
    private AgreementVersion version;

    public AgreementRequest(Context context, String[] codes, String countryCode) {
        this.context = context;
        // A null code array becomes empty, so packRequest writes an empty agrIDs element instead
        // of failing.
        this.codes = codes == null ? new String[0] : codes;
        this.countryCode = countryCode;
    }

    /** The site whose agreements are asked for. */
    public void setSessionType(int siteId) {
        setSiteId(siteId);
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("GetAgreementVersionReq", serializer -> {
            serializer.startTag(null, "agrIDs");
            for (String code : codes) {
                XmlHelper.writeTextTag(serializer, "id", code);
            }
            serializer.endTag(null, "agrIDs");
            XmlHelper.writeTextTag(serializer, "countryCode", countryCode);
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(context));
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        parseResult(content);
    }

    @Override
    protected void readTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        // Tags are matched by name only. Each AgrVer starts a fresh entry, so with two AgrVer
        // blocks the fields read after the second land in the second entry.
        if ("AgrVer".equals(tag)) {
            version = new AgreementVersion();
            versions.add(version);
        } else {
            AgreementVersion.parseVersionTag(parser, version, tag);
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putParcelableArrayList("new_agrs", versions);
        return bundle;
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
