/*
 * Parses site and country configuration from XML through SiteConfigParser into shared lists and
 * maps. It answers lookups from that data: site ids by country, server hosts and URLs by site id,
 * and agreement lists, versions and codes by country with a per-site fallback. Each method that
 * reads the fields directly is synchronized on the single instance and calls ensureLoaded first.
 * ensureLoaded parses again whenever the sorted country list, the data version or the per-site
 * agreement map is empty. The parse runs on a worker thread while the caller, still holding the
 * lock, waits for it to finish, so the collections are cleared and refilled only inside
 * reloadData.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.text.TextUtils;

import com.huawei.hwid.core.datatype.AgrCfgInfo;
import com.huawei.hwid.core.datatype.AgreementListInfo;
import com.huawei.hwid.core.datatype.SMSKeyInfo;
import com.huawei.hwid.core.datatype.SiteCountryInfo;
import com.huawei.hwid.core.datatype.SiteDefaultInfo;
import com.huawei.hwid.core.datatype.SiteListInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 站点国家信息数据管理类
 * SiteCountryDataManager
 *
 */

public final class SiteCountryManager {

    /**
     * TAG
     */
    private static final String TAG = "SiteCountryDataManager";

    /**
     * responseCode 10
     */
    public static final String RESPONSE_CODE_10 = "10";

    /**
     * 协议同意
     */
    public static final String RESPONSE_VALUE_AGREE = "agree";

    /**
     * 协议不同意
     */
    public static final String RESPONSE_VALUE_REJECT = "ignore";

    /**
     * 第一版本用户协议
     */
    public static final String AGREEMENT_VERSION_1 = "1";

    /**
     * 第二版本用户协议
     */
    public static final String AGREEMENT_VERSION_2 = "2";

    /**
     * These three values are the only results of getDefaultAgreementCode.
     */
    private static final String ERROR_CODE_12011_OLD = "12011";

    private static final String ERROR_CODE_10004 = "10004";

    private static final String ERROR_CODE_12020 = "12020";

    /**
     * Raw parse output; reloadData derives sortedSiteCountries from it, and the lookups read the
     * sorted list.
     */
    private ArrayList<SiteCountryInfo> siteCountryList = new ArrayList<>();

    /**
     * 初始化默认参数
     */
    private SiteDefaultInfo siteDefaultInfo = new SiteDefaultInfo();

    /**
     * SMS短信信息列表
     */
    public ArrayList<SMSKeyInfo> smsKeyList = new ArrayList<>();

    /**
     * siteListInfoList
     */
    public ArrayList<SiteListInfo> siteListInfoList = new ArrayList<>();

    /**
     * 国家列表
     */
    private ArrayList<SiteCountryInfo> sortedSiteCountries = new ArrayList<>();

    private static final HashMap<String, Boolean> supportedAgreementVersions = new HashMap<String, Boolean>();

    private static final HashMap<String, Boolean> blockedCountries = new HashMap<String, Boolean>();

    /**
     * 用户协议配置信息，Map的key是国家码
     */
    private static Map<String, AgrCfgInfo> agrCfgByCountry = new HashMap<String, AgrCfgInfo>();

    /**
     * 用户协议配置信息，Map的key是站点ID
     */
    private static Map<String, AgrCfgInfo> agrCfgBySiteId = new HashMap<String, AgrCfgInfo>();

    static {
        supportedAgreementVersions.put("1", true);
        supportedAgreementVersions.put("2", true);
        blockedCountries.put("3", true);
    }
    /**
     * 数据版本号
     */
    private String dataVersion = "";

    /**
     * Created lazily in the synchronized getInstance.
     */
    private static SiteCountryManager instance = null;

    /**
     * Nothing is parsed here; data is loaded on the first lookup that calls ensureLoaded.
     */
    private SiteCountryManager() {
    }

    /**
     * 判断协议版本是否为第一版本
     *
     * @param countryCode 国家码
     * @param siteId 站点ID
     * @return boolean
     */
    public static boolean isFirstAgreement(String countryCode, int siteId) {
        // An empty version from getAgreementVersion makes both this check and isSecondAgreement
        // return false.
        return AGREEMENT_VERSION_1.equals(SiteCountryManager.getInstance().
            getAgreementVersion(countryCode, siteId));
    }

    /**
     * 判断协议版本是否为第二版本
     *
     * @param countryCode 国家码
     * @param siteId 站点ID
     * @return boolean
     */
    public static boolean isSecondAgreement(String countryCode, int siteId) {
        return AGREEMENT_VERSION_2.equals(SiteCountryManager.getInstance().
            getAgreementVersion(countryCode, siteId));
    }

    /**
     * getInstance
     *
     * @return SiteCountryDataManager
     */
    public static synchronized SiteCountryManager getInstance() {
        if (instance == null) {
            instance = new SiteCountryManager();
        }
        return instance;
    }

    /**
     * 获取国家码所对应的站点ID
     *
     * @param countryCode countryCode
     * @return siteID
     */
    public synchronized int getSiteId(String countryCode) {
        // An empty country returns 0 without loading data; 0 is also the result when no entry
        // matches. Matching ignores case.
        if(TextUtils.isEmpty(countryCode)){
            return 0;
        }
        ensureLoaded();

        for (SiteCountryInfo info : sortedSiteCountries) {
            if (info.getCountryCode().equalsIgnoreCase(countryCode)) {
                return info.getSiteId();
            }
        }

        return 0;
    }

    /**
     * 获取SiteCountry
     *
     * @return List<SiteCountryInfo>
     */
    public synchronized ArrayList<SiteCountryInfo> getSiteCountryList() {
        // Returns the field itself, which reloadData clears and refills in place, so a caller
        // holding it sees later reloads.
        ensureLoaded();
        return sortedSiteCountries;
    }

    private synchronized void ensureLoaded() {
        // Any one of the three being empty triggers a full reparse. A configuration that leaves
        // agrCfgBySiteId empty therefore causes a reparse on every lookup.
        if (sortedSiteCountries.isEmpty() || TextUtils.isEmpty(dataVersion) || agrCfgBySiteId.isEmpty()) {
            reloadData();
        }

    }

    /**
     * Everything is cleared before parsing, so a parse that throws leaves the collections empty or
     * partly filled, while dataVersion keeps its earlier value.
     */
    public synchronized void reloadData() {
        HwIdLog.info(TAG, "start countDownLatch innerinit", true);
        // The count is 1 and countDown sits in finally, so the wait ends whether parsing succeeds
        // or throws.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final Thread innerInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HwIdLog.info(TAG, "start thread innerinit", true);

                try {
                    siteCountryList.clear();
                    smsKeyList.clear();
                    siteListInfoList.clear();
                    sortedSiteCountries.clear();
                    agrCfgByCountry.clear();
                    agrCfgBySiteId.clear();
                    // The application context comes from CoreApplication because this class stores
                    // no context of its own.
                    SiteConfigParser.parseSiteCountryXml(CoreApplication.getAppContext(),
                        siteCountryList, smsKeyList, siteListInfoList, siteDefaultInfo,
                        agrCfgByCountry, agrCfgBySiteId);

                    SiteCountryInfo.filterBySites(siteCountryList, sortedSiteCountries,
                        siteListInfoList);

                    // Entries with a longer calling code come first, e.g. length 5 before length 3,
                    // and getSiteId and getSiteCountryInfo return the first match in this order.
                    Collections.sort(sortedSiteCountries, siteCountryComparator);

                    // Reached only when parsing and sorting finish without an exception.
                    dataVersion = SiteConfigParser.getDataVersion();
                } catch (XmlPullParserException e) {
                    HwIdLog.info(TAG, "XmlPullParserException = exception", true);
                } catch (IOException e) {
                    HwIdLog.info(TAG, "IOException = exception", true);
                } catch (RuntimeException e) {
                    HwIdLog.error(TAG, "RuntimeException error:exception", true);
                } catch (Exception e) {
                    HwIdLog.info(TAG, "Exception = exception", true);
                } finally {
                    // 线程运行结束释放
                    HwIdLog.info(TAG, "finish thread innerinit", true);
                    countDownLatch.countDown();
                }
            }
        });

        // 启动线程，等待3秒后记录超时，再等到线程结束
        innerInitThread.start();
        boolean awaitValue = false;

        try {
            // false means 3 seconds passed. The wait then goes on until the worker ends, so no
            // other caller reads the shared lists while the worker clears and fills them.
            awaitValue = countDownLatch.await(3, TimeUnit.SECONDS);
            if (!awaitValue) {
                countDownLatch.await();
            }
        } catch (InterruptedException e) {
        }

        // awaitValue is false when the 3-second wait ran out, even though the second await then
        // waited for the worker. After an interrupt it is also false, and the method returns
        // without waiting any longer.
        HwIdLog.info(TAG, "end countDownLatch innerinit awaitValue:" + awaitValue, true);
    }

    /**
     * isSiteIdValid
     *
     * @param siteId siteId
     * @return boolean
     */
    public synchronized boolean isSiteIdValid(int siteId) {
        // Data is loaded even for a siteId of 0 or below, which then returns false. null entries
        // are skipped.
        ensureLoaded();

        if (siteId > 0) {
            for (SiteListInfo s : siteListInfoList) {
                if (s != null && s.getSiteId() == siteId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * getSiteCountryInfo
     *
     * @param countryCode countryCode
     * @return SiteCountryInfo
     */
    public synchronized SiteCountryInfo getSiteCountryInfo(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            // An empty country and a country with no match both return a new empty
            // SiteCountryInfo, never null.
            return new SiteCountryInfo();
        }

        ensureLoaded();

        for (SiteCountryInfo siteCountryInfo : sortedSiteCountries) {
            if (siteCountryInfo.getCountryCode().equalsIgnoreCase(countryCode)) {
                return siteCountryInfo;
            }
        }

        return new SiteCountryInfo();
    }

    /**
     * getAccountServerUrl
     *
     * @param siteId siteId
     * @return String
     */
    public synchronized String getAccountServerUrl(int siteId) {
        // Adds the scheme in front of the host from getAccountHost and the AccountServer path
        // after it.
        return "https://" + this.getAccountHost(siteId) + "/AccountServer";

    }

    /**
     * getQrServerUrl
     *
     * @param siteId siteId
     * @return String
     */
    public synchronized String getQrServerUrl(int siteId) {
        return "https://" + this.getQrHost(siteId);
    }

    /**
     * getQrHost
     *
     * @param siteId siteId
     * @return String
     */
    public synchronized String getQrHost(int siteId) {
        this.ensureLoaded();

        // The default QR domain is used unless an entry matches. A matching entry's QR host
        // replaces it even when that host is empty.
        String qrHost = siteDefaultInfo.getQrDomain();

        if (siteId > 0) {
            for (SiteListInfo s : siteListInfoList) {
                if (s != null && s.getSiteId() == siteId) {
                    qrHost = s.getQrHost();
                    break;
                }
            }
        }

        return qrHost;
    }

    /**
     * getAccountHost,Account Server的site域名
     *
     * @param siteId 站点ID
     * @return String
     */
    public synchronized String getAccountHost(int siteId) {
        // A non-empty name in SiteNameCache is returned straight away, without loading the site
        // data or checking the site list.
        String accountHost = SiteNameCache.getInstance()
            .getSiteName(siteId);
        if (TextUtils.isEmpty(accountHost)) {

            ensureLoaded();

            if (siteId > 0) {
                for (SiteListInfo s : siteListInfoList) {
                    if (s != null && s.getSiteId() == siteId) {
                        accountHost = s.getAccountHost();
                        break;
                    }
                }

                // A positive site id with no entry, or with an empty host, gets a host built from
                // the id and starts SiteListUpdater with a null second argument.
                if (TextUtils.isEmpty(accountHost)) {
                    accountHost = "setting" + siteId + ".hicloud.com";
                    SiteListUpdater.update(CoreApplication.getAppContext(), null);
                }
            } else {
                if (TextUtils.isEmpty(accountHost)) {
                    accountHost = siteDefaultInfo.getAuthDomain();
                }
            }
        }

        return accountHost;
    }

    /**
     * getCasServerUrl
     *
     * @param siteId siteId
     * @return String
     */
    public synchronized String getCasServerUrl(int siteId) {
        return "https://" + this.getCasHost(siteId) + "/CAS";

    }

    /**
     * getCasHost,CAS Server的site域名
     *
     * @param siteId 站点ID
     * @return String
     */
    public synchronized String getCasHost(int siteId) {
        // A positive id that matches no entry, or whose CAS host is empty, gets a host built from
        // the id and starts SiteListUpdater.
        String casHost = "";

        this.ensureLoaded();

        if (siteId > 0) {
            for (SiteListInfo s : siteListInfoList) {
                if (s.getSiteId() == siteId) {
                    casHost = s.getCasHost();
                    HwIdLog.info(TAG, "getCASServerUrlBySiteID "
                        + "mSiteListInfoList find the site id " + siteId, true);
                    break;
                }
            }

            if (TextUtils.isEmpty(casHost)) {
                casHost = "hwid" + siteId + ".vmall.com";
                SiteListUpdater.update(CoreApplication.getAppContext(), null);
            }
        } else {
            if (TextUtils.isEmpty(casHost)) {
                // A siteId of 0 or below always takes siteDefaultInfo.getCloudAuthDomain().
                casHost = siteDefaultInfo.getCloudAuthDomain();
            }
        }

        return casHost;
    }

    /**
     * 判断数据版本号是否为1
     *
     * @return 数据版本号是否为1
     */
    public synchronized boolean isCountryListEnabled() {
        // Loads data only while dataVersion is empty; true only for exactly "1".
        if (TextUtils.isEmpty(dataVersion)) {
            ensureLoaded();
        }
        return "1".equals(dataVersion);
    }

    /**
     * 获取用户协议数据列表
     *
     * @param countryCode 通过国家码
     * @param siteId      通过站点id
     * @return 返回用户协议对象数组
     */
    public synchronized ArrayList<AgreementListInfo> getAgreementList(String countryCode, int siteId) {
        // Resolution order: the country's list if it is non-empty, then the site's list if it is
        // non-empty, then a new empty list, so the result is never null. An empty country skips
        // the site fallback. Example: "de" looks up "DE", and if that list is empty while site 8
        // has a configuration, site 8's list is returned. Found lists are the stored objects
        // themselves.
        HwIdLog.info(TAG, " siteId: " + siteId, true);
        this.ensureLoaded();
        ArrayList<AgreementListInfo> result = null;
        if (TextUtils.isEmpty(countryCode)) {
            result = new ArrayList<AgreementListInfo>();
        } else {
            // Keys are looked up upper-cased, so only country keys stored in that form match.
            AgrCfgInfo agrCfgInfo = agrCfgByCountry.get(countryCode.toUpperCase(Locale.ENGLISH));
            if (agrCfgInfo != null) {
                result = agrCfgInfo.getAgreements();
                if (result == null || result.isEmpty()) {
                    AgrCfgInfo agrCfgInfoSite = agrCfgBySiteId.get(String.valueOf(siteId));
                    if (agrCfgInfoSite != null) {
                        //国家配置中协议列表为空取站点配置中的协议列表
                        result = agrCfgInfoSite.getAgreements();
                        if (result == null || result.isEmpty()) {
                            //协议列表为空
                            result = new ArrayList<AgreementListInfo>();
                        }
                    } else {
                        //协议列表为空
                        result = new ArrayList<AgreementListInfo>();
                    }
                }
            } else {
                AgrCfgInfo agrCfgInfoSite = agrCfgBySiteId.get(String.valueOf(siteId));
                if (agrCfgInfoSite != null) {
                    //无国家配置时取站点配置中的协议列表
                    result = agrCfgInfoSite.getAgreements();
                    if (result == null || result.isEmpty()) {
                        //协议列表为空
                        result = new ArrayList<AgreementListInfo>();
                    }
                } else {
                    //无国家配置也无站点配置
                    result = new ArrayList<AgreementListInfo>();
                }
            }

        }
        return result;
    }

    /**
     * 获取用户协议 ID 列表
     *
     * @param countryCode 国家码
     * @param siteId 站点ID
     * @return 返回protocolId列表
     */
    public ArrayList<String> getAgreementIds(String countryCode, int siteId) {
        // IDs keep the list order; getAgreementList loads the data again if needed.
        this.ensureLoaded();
        ArrayList<AgreementListInfo> info = this.getAgreementList(countryCode, siteId);
        ArrayList<String> agreementList = new ArrayList<String>();
        for (AgreementListInfo agreementListInfo : info) {
            agreementList.add(agreementListInfo.getId());
        }
        return agreementList;
    }

    /**
     * 获取协议 errcode
     *
     * @param protocolID 协议ID
     * @param siteId 站点ID
     * @param countryCode 国家码
     * @return 协议code
     */
    public String getAgreementCode(String protocolID, int siteId, String countryCode) {
        // Returns the version of the first entry whose id equals protocolID. A null entry found
        // before any match, no match at all, or an empty protocolID all fall back to
        // getDefaultAgreementCode.
        this.ensureLoaded();

        ArrayList<AgreementListInfo> info = this.getAgreementList(countryCode, siteId);
        if (!TextUtils.isEmpty(protocolID)) {
            for (AgreementListInfo agreementListInfo : info) {
                if (agreementListInfo == null) {
                    return getDefaultAgreementCode(countryCode, protocolID, siteId);
                }
                if (protocolID.equals(agreementListInfo.getId())) {
                    return agreementListInfo.getVersion();
                }
            }
        }
        return getDefaultAgreementCode(countryCode, protocolID, siteId);

    }

    /**
     * 获取协议版本
     *
     * @param countryCode 国家码
     * @param siteId 站点ID
     * @return String
     */
    public synchronized String getAgreementVersion(String countryCode, int siteId) {
        // Same fallback as getAgreementList, using the layout id as the version: country first,
        // then site, else "". The result is never null, and an empty country returns "" without
        // trying the site.
        this.ensureLoaded();
        String agreementVersion = "";
        if (!TextUtils.isEmpty(countryCode)) {
            AgrCfgInfo agrCfgInfo = agrCfgByCountry.get(countryCode.toUpperCase(Locale.ENGLISH));
            if (agrCfgInfo == null) {
                AgrCfgInfo agrCfgInfoSite = agrCfgBySiteId.get(String.valueOf(siteId));
                if (agrCfgInfoSite != null) {
                    //无国家配置时取站点配置中的协议版本
                    agreementVersion = agrCfgInfoSite.getLayoutId();
                    if (TextUtils.isEmpty(agreementVersion)) {
                        //协议版本为空
                        agreementVersion = "";
                    }
                } else {
                    //无国家配置也无站点配置
                    agreementVersion = "";
                }
            } else {
                agreementVersion = agrCfgInfo.getLayoutId();
                if (TextUtils.isEmpty(agreementVersion)) {
                    AgrCfgInfo agrCfgInfoSite = agrCfgBySiteId.get(String.valueOf(siteId));
                    if (agrCfgInfoSite != null) {
                        //国家配置中协议版本为空取站点配置中的协议版本
                        agreementVersion = agrCfgInfoSite.getLayoutId();
                        if (TextUtils.isEmpty(agreementVersion)) {
                            //协议版本为空
                            agreementVersion = "";
                        }
                    } else {
                        //无站点配置
                        agreementVersion = "";
                    }
                }
            }
        }
        return agreementVersion;
    }

    /**
     * 获取新老协议下默认的errCode
     *
     * @param countryCode 国家码
     * @param agreementId 协议ID
     * @param siteId 站点ID
     * @return String
     */
    private String getDefaultAgreementCode(String countryCode, String agreementId, int siteId) {
        String errCode;
        // Only agreementId "12" is affected by the version. Version "1" gives
        // ERROR_CODE_12011_OLD, version "2" gives ERROR_CODE_10004, and every other case gives
        // ERROR_CODE_12020.
        if (isFirstAgreement(countryCode, siteId)
                && AgreementManager.REQ_CODE_PRIVACY_AGREEMENT_UPDATE.equals(agreementId)) {
            errCode = ERROR_CODE_12011_OLD;
        } else if (isSecondAgreement(countryCode, siteId)
                && AgreementManager.REQ_CODE_PRIVACY_AGREEMENT_UPDATE.equals(agreementId)) {
            errCode = ERROR_CODE_10004;
        } else {
            errCode = ERROR_CODE_12020;
        }
        return errCode;
    }

    /**
     * 判断是否是拒绝国家
     *
     * @param countryCode countryCode
     * @return boolean false:国家不拒绝;true:国家拒绝
     */
    public boolean isBlockedCountry(String countryCode) {

        // Membership in AgreementCodes.REPORT_CODES alone decides; the site configuration is not
        // loaded.
        return AgreementCodes.REPORT_CODES.contains(countryCode);
    }

    /**
     * 获取用户协议状态
     *
     * @return String返回‘agree‘或者’ignore‘
     */
    public String getAgreementState(String countryCode) {
        this.ensureLoaded();
        String state = RESPONSE_VALUE_REJECT;
        // The site id comes from the same country through getSiteId; a country that has no site
        // yields 0, and that is used as the site key for the fallback.
        ArrayList<AgreementListInfo> info = this.getAgreementList(countryCode, getInstance().getSiteId(countryCode));
        for (AgreementListInfo agreementListInfo : info) {
            // The first entry with id "10" decides: checked "1" gives "agree", anything else
            // "ignore". Without such an entry the result is "ignore".
            if (RESPONSE_CODE_10.equals(agreementListInfo.getId())) {
                if (AGREEMENT_VERSION_1.equals(agreementListInfo.getChecked())) {
                    state = RESPONSE_VALUE_AGREE;
                    break;
                } else {
                    state = RESPONSE_VALUE_REJECT;
                    break;
                }
            }
        }
        return state;
    }

    private static Comparator<SiteCountryInfo> siteCountryComparator = new Comparator<SiteCountryInfo>() {
        @Override
        public int compare(SiteCountryInfo o1, SiteCountryInfo o2) {
            return compareByLength(o1, o2);
        }

        private int compareByLength(SiteCountryInfo o1, SiteCountryInfo o2) {
            // Descending by calling code length. Equal lengths compare as 0 and keep their parsed
            // order, since Collections.sort is stable.
            return o2.getCallingCode().length() - o1.getCallingCode().length();
        }
    };
}
