/*
 * Reads one of three config XML files, from the app's assets or its private files directory, and
 * parses the site and country config into lists and maps the caller supplies. parseSiteCountryXml
 * picks whichever copy has the higher version code, then walks the pull-parser events. Each start
 * tag goes first to parseSiteElement, which handles countries, keys, sites, domain info and the
 * data version, and then to handleStartTag, which tracks the agreement section. End tags finish
 * the current country or clear agreement flags. writeFileContent replaces a file in the private
 * files directory.
 */
package app.account;

import android.content.Context;

import com.huawei.hwid.core.datatype.AgrCfgInfo;
import com.huawei.hwid.core.datatype.SMSKeyInfo;
import com.huawei.hwid.core.datatype.SiteCountryInfo;
import com.huawei.hwid.core.datatype.SiteDefaultInfo;
import com.huawei.hwid.core.datatype.SiteListInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the site and country config XML. Parse state lives in static fields, so each parse
 * changes shared state that getDataVersion reads afterwards.
 */
public class SiteConfigParser {
    /**
     * Country being filled between its start and end tags; handleEndTag appends it to the output
     * list only then.
     */
    private static SiteCountryInfo currentCountry = null;
    private static SiteListInfo currentSite = null;
    private static SMSKeyInfo currentKey = null;
    /**
     * Value of an other element's first attribute when that attribute is deviceid3; read later
     * through getDataVersion.
     */
    private static String dataVersion = "";
    /**
     * True between a country's start and end tags; while set, every start tag is also passed to
     * parseCountry.
     */
    private static boolean inCountry = false;
    /**
     * Set at the agreement-cfg start tag and cleared at its end; agreement tags are ignored while
     * it is false.
     */
    private static boolean inAgreementCfg = false;
    /**
     * Open only inside a matched agreement, so agr-country entries are stored only while this and
     * agreementMatched are both set.
     */
    private static boolean inAgrCountryList = false;
    /**
     * Set when an agreement element's version range contains the app's version code; cleared at
     * that agreement's end tag.
     */
    private static boolean agreementMatched = false;
    private static boolean inAgrSiteList = false;

    /**
     * whichCfgFile 1, 2 or 3 selects one of three asset names; any other value logs and returns
     * "". Lines are joined with their line terminators dropped, so the returned text has no
     * newlines.
     */
    public static String readAssetText(Context context, int whichCfgFile) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            if (1 == whichCfgFile) {
                inputStreamReader = new InputStreamReader(context.getResources().getAssets().open("global_cfg_for_android_car.xml"), "UTF-8");
            } else if (2 == whichCfgFile) {
                inputStreamReader = new InputStreamReader(context.getResources().getAssets().open("globalCityList.xml"), "UTF-8");
            } else if (3 == whichCfgFile) {
                inputStreamReader = new InputStreamReader(context.getResources().getAssets().open("huaweiservicelist.xml"), "UTF-8");
            } else {
                HwIdLog.info("IpCountryUtil", "other", true);
            }
            if (inputStreamReader != null) {
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        sb.append(line);
                    } else {
                        String text = sb.toString();
                        closeQuietly(inputStreamReader, bufferedReader, null);
                        return text;
                    }
                }
            } else {
                closeQuietly(inputStreamReader, bufferedReader, null);
                return "";
            }
        } catch (UnsupportedEncodingException e) {
            HwIdLog.warn("IpCountryUtil", "UnsupportedEncodingExceptionexception", true);
        } catch (IOException e2) {
            HwIdLog.warn("IpCountryUtil", "IOExceptionexception", true);
        } finally {
            // Runs after the early returns as well, so each reader may be closed twice; a second
            // close on these readers has no effect.
            closeQuietly(inputStreamReader, bufferedReader, null);
        }
        // Reached only after a caught exception, so read failures give "" just like an unknown
        // file id.
        return "";
    }

    /**
     * Closes each non-null argument in its own try so one failing close does not skip the rest;
     * asset reads pass a null stream because closing the reader closes the asset stream under it.
     */
    private static void closeQuietly(InputStreamReader reader, BufferedReader bufferedReader, InputStream stream) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                HwIdLog.warn("IpCountryUtil", "IOExceptionexception", true);
            }
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e2) {
                HwIdLog.info("IpCountryUtil", "IOExceptionexception", true);
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e3) {
                HwIdLog.warn("IpCountryUtil", "IOExceptionexception", true);
            }
        }
    }

    /**
     * Same id-to-name mapping as readAssetText, but reads from getFilesDir; a missing file throws
     * FileNotFoundException, a kind of IOException, so it logs and returns "".
     */
    public static String readFileText(Context context, int whichCfgFile) {
        FileInputStream fileStream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            String cfgPath = context.getFilesDir().getAbsolutePath() + "/";
            if (1 == whichCfgFile) {
                fileStream = new FileInputStream(cfgPath + "global_cfg_for_android_car.xml");
            } else if (2 == whichCfgFile) {
                fileStream = new FileInputStream(cfgPath + "globalCityList.xml");
            } else if (3 == whichCfgFile) {
                fileStream = new FileInputStream(cfgPath + "huaweiservicelist.xml");
            } else {
                HwIdLog.info("IpCountryUtil", "other", true);
            }
            if (fileStream != null) {
                reader = new InputStreamReader(fileStream, "UTF-8");
                bufferedReader = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        sb.append(line);
                    } else {
                        String text = sb.toString();
                        closeQuietly(reader, bufferedReader, fileStream);
                        return text;
                    }
                }
            } else {
                closeQuietly(reader, bufferedReader, fileStream);
                return "";
            }
        } catch (UnsupportedEncodingException e) {
            HwIdLog.info("IpCountryUtil", "getFromDataFile UnsupportedEncodingExceptionexception", true);
        } catch (IOException e2) {
            HwIdLog.info("IpCountryUtil", "getFromDataFile IOExceptionexception", true);
        } finally {
            closeQuietly(reader, bufferedReader, fileStream);
        }
        return "";
    }

    /**
     * Appends to the supplied lists and maps without clearing them; a null context returns with
     * them unchanged. If either agreement map is null, all agreement entries are skipped. The
     * lists must be non-null once key, site or country tags appear.
     */
    public static void parseSiteCountryXml(Context context, List<SiteCountryInfo> smsAvailableCountry, List<SMSKeyInfo> smsKeyInfoList, List<SiteListInfo> siteListInfos, SiteDefaultInfo siteDefaultInfo, Map<String, AgrCfgInfo> agrCfgByCountry, Map<String, AgrCfgInfo> agrCfgBySiteId) throws XmlPullParserException, IOException {
        if (context == null) {
            HwIdLog.warn("IpCountryUtil", "parseSiteCountryXML mContext == null", true);
            return;
        }
        HwIdLog.info("IpCountryUtil", "getFromDataFile", true);
        // Resets the per-parse state so an earlier parse's values do not carry into this one.
        // Without an "other" element, dataVersion stays "".
        currentCountry = null;
        currentKey = null;
        currentSite = null;
        inCountry = false;
        inAgreementCfg = false;
        inAgrCountryList = false;
        agreementMatched = false;
        inAgrSiteList = false;
        dataVersion = "";
        // Both copies are read every time; either one is "" when its file is missing or
        // unreadable.
        String fileXml = readFileText(context, 1);
        String assetXml = readAssetText(context, 1);
        String stringXml = "";
        // Parse whichever copy of the config carries the newer version code
        if (parseVersionCode(context, fileXml) >= parseVersionCode(context, assetXml)) {
            stringXml = fileXml;
        } else {
            stringXml = assetXml;
        }
        XmlPullParser parser = XmlHelper.newPullParser(stringXml.getBytes("UTF-8"));

        int eventType = parser.getEventType();
        while (true) {
            // Events other than start and end tags, such as text, are skipped.
            if (XmlPullParser.END_DOCUMENT != eventType) {
                String curTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // parseSiteElement runs before handleStartTag for each start tag, so it
                        // has already set inCountry when a country start tag arrives, and that tag
                        // reaches parseCountry too.
                        parseSiteElement(smsKeyInfoList, parser, siteListInfos, siteDefaultInfo, curTag);
                        handleStartTag(context, parser, curTag, agrCfgByCountry, agrCfgBySiteId);
                        break;
                    case XmlPullParser.END_TAG:
                        handleEndTag(curTag, smsAvailableCountry);
                        break;
                }
                // Malformed XML makes next throw XmlPullParserException to the caller, leaving the
                // outputs partly filled.
                eventType = parser.next();
            } else {
                return;
            }
        }
    }

    private static int parseVersionCode(Context context, String stringXml) {
        return SignKeyProvider.getXmlVersionCode(context, stringXml);
    }

    /**
     * The agreement-cfg tag only opens the section; every other start tag goes on to
     * handleAgreementTag.
     */
    private static void handleStartTag(Context context, XmlPullParser parser, String curTag, Map<String, AgrCfgInfo> agrCfgByCountry, Map<String, AgrCfgInfo> agrCfgBySiteId) throws XmlPullParserException, IOException {
        if ("agreement-cfg".equals(curTag)) {
            inAgreementCfg = true;
        } else {
            handleAgreementTag(context, parser, curTag, agrCfgByCountry, agrCfgBySiteId);
        }
    }

    private static void handleAgreementTag(Context context, XmlPullParser parser, String curTag, Map<String, AgrCfgInfo> agrCfgByCountry, Map<String, AgrCfgInfo> agrCfgBySiteId) throws XmlPullParserException, IOException {
        // With an agreement section not open, or either map null, agreement tags are not handled
        // at all.
        if (!inAgreementCfg || agrCfgByCountry == null || agrCfgBySiteId == null) {
            return;
        }
        // checkAgreementVersion can only set agreementMatched, never clear it; only the agreement
        // end tag clears it.
        if ("agreement".equals(curTag)) {
            checkAgreementVersion(context, parser);
        } else if ("agr-country-list".equals(curTag) && inAgreementCfg) {
            // List tags open only inside a matched agreement, so entries under an agreement whose
            // range excludes this app are dropped.
            if (agreementMatched) {
                inAgrCountryList = true;
            }
        } else if ("agr-site-list".equals(curTag) && inAgreementCfg) {
            if (agreementMatched) {
                inAgrSiteList = true;
            }
        } else {
            handleAgrTag(parser, curTag, agrCfgByCountry, agrCfgBySiteId);
        }
    }

    private static void handleAgrTag(XmlPullParser parser, String curTag, Map<String, AgrCfgInfo> agrCfgByCountry, Map<String, AgrCfgInfo> agrCfgBySiteId) throws XmlPullParserException, IOException {
        if ("agr-country".equals(curTag) && inAgreementCfg) {
            if (agreementMatched && inAgrCountryList) {
                parseAgrCountry(parser, agrCfgByCountry);
            }
        } else if ("agr-site".equals(curTag) && inAgreementCfg) {
            if (agreementMatched && inAgrSiteList) {
                parseAgrSite(parser, agrCfgBySiteId);
            }
        }
    }

    /**
     * The else-if chain changes at most one piece of state per end tag, and each branch checks its
     * flag, so an end tag with nothing open does nothing.
     */
    private static void handleEndTag(String curTag, List<SiteCountryInfo> smsAvailableCountry) {
        if ("country".equals(curTag)) {
            // A country is kept only if it was created and its site id is above zero.
            if (!(currentCountry == null || currentCountry.getSiteId() <= 0)) {
                smsAvailableCountry.add(currentCountry);
            }
            // currentCountry is not cleared here; the next country start tag replaces it with a
            // new object.
            inCountry = false;
        } else if ("agr-country-list".equals(curTag) && inAgrCountryList) {
            inAgrCountryList = false;
        } else if ("agr-site-list".equals(curTag) && inAgrSiteList) {
            inAgrSiteList = false;
        } else if ("agreement".equals(curTag) && agreementMatched) {
            agreementMatched = false;
        } else if ("agreement-cfg".equals(curTag) && inAgreementCfg) {
            inAgreementCfg = false;
        }
    }

    /**
     * Handles site-level tags whatever the agreement state is. Key and site entries are parsed
     * into new objects and appended at once, while a country is appended only at its end tag after
     * its children are parsed.
     */
    private static void parseSiteElement(List<SMSKeyInfo> smsKeyInfoList, XmlPullParser parser, List<SiteListInfo> siteListInfos, SiteDefaultInfo siteDefaultInfo, String curTag) throws XmlPullParserException, IOException {
        if ("country".equals(curTag)) {
            currentCountry = new SiteCountryInfo();
            inCountry = true;
        } else if ("key".equals(curTag)) {
            currentKey = new SMSKeyInfo();
            SMSKeyInfo.parseKey(parser, currentKey, curTag);
            smsKeyInfoList.add(currentKey);
        } else if ("site".equals(curTag)) {
            currentSite = new SiteListInfo();
            SiteListInfo.parseSite(parser, currentSite, curTag);
            siteListInfos.add(currentSite);
        } else if ("other".equals(curTag)) {
            // Only attribute index 0 is checked, so the version is taken only when deviceid3 is
            // the first attribute of the other tag.
            if ("deviceid3".equals(parser.getAttributeName(0))) {
                dataVersion = parser.getAttributeValue(0);
            }
        } else if ("site-list".equals(curTag)) {
            // site-list fills the caller's single SiteDefaultInfo in place rather than adding to a
            // list.
            SiteDefaultInfo.parseDomainInfo(parser, siteDefaultInfo);
        }
        // While inside a country, every start tag goes to SiteCountryInfo.parseCountry, including
        // the country tag itself.
        if (inCountry) {
            SiteCountryInfo.parseCountry(parser, currentCountry, curTag);
        }
    }

    /**
     * An attribute that is missing stays "", which parseIntOrZero turns into 0; a missing max
     * therefore means no upper bound, and a missing min allows any version code of 0 or more.
     */
    private static void checkAgreementVersion(Context context, XmlPullParser parser) {
        String minVersionCode = "";
        String maxVersionCode = "";
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("min-version-code".equals(parser.getAttributeName(i))) {
                minVersionCode = parser.getAttributeValue(i);
            } else if ("max-version-code".equals(parser.getAttributeName(i))) {
                maxVersionCode = parser.getAttributeValue(i);
            }
        }
        HwIdLog.info("IpCountryUtil", "minVersionCode: " + minVersionCode + "maxVersionCode: " + maxVersionCode, true);
        if (isVersionInRange(context, parseIntOrZero(minVersionCode), parseIntOrZero(maxVersionCode))) {
            agreementMatched = true;
        }
    }

    /**
     * Any parse failure, including null or non-numeric text, gives 0.
     */
    private static int parseIntOrZero(String version) {
        int versionCode = 0;
        try {
            versionCode = Integer.parseInt(version);
        } catch (Exception e) {
            HwIdLog.info("IpCountryUtil", "e = exception", true);
        }
        return versionCode;
    }

    /**
     * Both bounds are inclusive, and a max of 0 turns off the upper check. For example, with
     * version code 12: min 10 and max 0 match, min 10 and max 11 fail because 12 > 11, and min 13
     * fails.
     */
    private static boolean isVersionInRange(Context context, int minVersionCode, int maxVersionCode) {
        int curVersionCode = DeviceUtils.getVersionCode(context);
        if (curVersionCode < minVersionCode || (maxVersionCode != 0 && curVersionCode > maxVersionCode)) {
            return false;
        }
        return true;
    }

    /**
     * Uses iso-2code as the key and agreements as the value. A missing attribute leaves "", so
     * such entries share one key, and put overwrites any earlier entry with the same key.
     */
    private static void parseAgrCountry(XmlPullParser parser, Map<String, AgrCfgInfo> agrCfgByCountry) throws XmlPullParserException, IOException {
        if (agrCfgByCountry != null) {
            String key = "";
            String value = "";
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if ("iso-2code".equals(parser.getAttributeName(i))) {
                    key = parser.getAttributeValue(i);
                } else if ("agreements".equals(parser.getAttributeName(i))) {
                    value = parser.getAttributeValue(i);
                }
            }
            agrCfgByCountry.put(key, new AgrCfgInfo(value));
        }
    }

    /**
     * Same as parseAgrCountry, but keyed by the id attribute.
     */
    private static void parseAgrSite(XmlPullParser parser, Map<String, AgrCfgInfo> agrCfgBySiteId) throws XmlPullParserException, IOException {
        if (agrCfgBySiteId != null) {
            String key = "";
            String value = "";
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if ("id".equals(parser.getAttributeName(i))) {
                    key = parser.getAttributeValue(i);
                } else if ("agreements".equals(parser.getAttributeName(i))) {
                    value = parser.getAttributeValue(i);
                }
            }
            agrCfgBySiteId.put(key, new AgrCfgInfo(value));
        }
    }

    /**
     * Deletes path in the private files directory and then recreates it with the UTF-8 bytes of
     * content, so a failed write can leave no file at all. Returns true on success and false on
     * FileNotFoundException or IOException; any other throwable is rethrown after the stream is
     * closed.
     */
    public static boolean writeFileContent(Context context, String path, String content) {
        boolean isWriteSuccess = true;
        FileOutputStream fos = null;
        try {
            context.deleteFile(path);
            // path must be a bare file name, because openFileOutput rejects path separators.
            fos = context.openFileOutput(path, Context.MODE_PRIVATE);
            fos.write(content.getBytes("UTF-8"));
            fos.close();
            // The stream was already closed just above; closing a FileOutputStream a second time
            // has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    HwIdLog.error("IpCountryUtil", "IOException", true);
                }
            }
            return isWriteSuccess;
        } catch (FileNotFoundException e2) {
            isWriteSuccess = false;
            HwIdLog.error("IpCountryUtil", "writeSMSAvailableCountryXML FileNotFoundException", true);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    HwIdLog.error("IpCountryUtil", "IOException", true);
                }
            }
        } catch (IOException e3) {
            isWriteSuccess = false;
            HwIdLog.error("IpCountryUtil", "writeSMSAvailableCountryXML IOException", true);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    HwIdLog.error("IpCountryUtil", "IOException", true);
                }
            }
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e4) {
                    HwIdLog.error("IpCountryUtil", "IOException", true);
                }
            }
            throw th;
        }
        return isWriteSuccess;
    }

    /**
     * Returns the value set by the latest parseSiteCountryXml, or "" if none has run or it found
     * no other tag whose first attribute is deviceid3.
     */
    public static String getDataVersion() {
        return dataVersion;
    }
}
