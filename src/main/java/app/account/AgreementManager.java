/*
 * A singleton that holds agreement defaults and the request codes "10" to "13", with two orderings
 * over those codes. descComparator puts "13" first and then "12". ascComparator moves "12" to the
 * front and "10" to the back. getCountryCode is the only method that reads outside state: it
 * fetches the login account from AccountMemCache and caches the account's ISO country code in
 * countryCode.
 */
package app.account;

import android.content.Context;

import com.huawei.hwid.core.datatype.Agreement;
import com.huawei.hwid.core.datatype.AgreementVersion;
import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 用户协议管理类
 * AgreementManager
 */
public final class AgreementManager {
    /**
     * Starting values for the fields below that share these names.
     */
    private static final String DEFAULT_MODE = "3";

    private static final int DEFAULT_COUNT = 0;

    private static final String DEFAULT_COUNTRY_CODE = "";

    private static final String DEFAULT_LANGUAGE = "";

    private static final boolean DEFAULT_PENDING = false;

    /**
     * Both comparators test these codes by string equality, so codes with other spellings fall
     * into their "other" branches.
     */
    public static final String REQ_CODE_USER_AND_PRIVACY_AGREEMENT_UPDATE = "13";

    public static final String REQ_CODE_PRIVACY_AGREEMENT_UPDATE = "12";

    public static final String REQ_CODE_PRIVACY_AGREEMENT = "10";

    public static final String REQ_CODE_USER_AGREEMENT = "11";

    private Context appContext;

    private String mode = DEFAULT_MODE;

    private int count = DEFAULT_COUNT;

    private boolean pending = DEFAULT_PENDING;

    // 国家码以及语言标识
    private String countryCode = DEFAULT_COUNTRY_CODE;

    private String language = DEFAULT_LANGUAGE;

    private boolean checked = false;

    private ArrayList<Agreement> agreements = null;

    private List<AgreementVersion> versions = null;

    private List<Object> pendingObjects = new ArrayList<Object>();

    private List<String> pendingNames = new ArrayList<String>();

    private boolean ready = false;

    // 协议编码排序规则：13、12优先
    private static Comparator<String> descComparator = new Comparator<String>() {

        @Override
        public int compare(String code1, String code2) {
            return compareDesc(code1, code2);
        }

        // Worked case: compare("12", "13") returns 1 because code2 is "13", while compare("13",
        // "12") returns -1 because code1 is "13", so "13" sorts before "12".
        int compareDesc(String code1, String code2) {
            // code1 is placed before code2 unless code2 is "13", or code2 is "12" while code1 is not "13". So
            // "13" comes first, then "12", then the other codes.
            if (!REQ_CODE_USER_AND_PRIVACY_AGREEMENT_UPDATE.equals(code2)
                    && (REQ_CODE_USER_AND_PRIVACY_AGREEMENT_UPDATE.equals(code1) || !REQ_CODE_PRIVACY_AGREEMENT_UPDATE
                    .equals(code2))) {
                return -1;
            }
            return 1;
        }
    };

    // 协议编码排序规则：12、13、10靠后
    private static Comparator<String> ascComparator = new Comparator<String>() {

        @Override
        public int compare(String code1, String code2) {
            return compareAsc(code1, code2);
        }

        // Worked case: compare("10", "11") returns 1 and compare("11", "10") returns -1, so "10"
        // sorts after "11".
        int compareAsc(String code1, String code2) {
            // code1 goes after code2 when code2 is "12", when code1 is "11" and code2 is "13", or when code1 is "10"
            // and code2 is anything else. So "12" moves ahead of every code, "13" ahead of "11", and
            // "10" behind the rest.
            if (REQ_CODE_PRIVACY_AGREEMENT_UPDATE.equals(code2)
                    || (REQ_CODE_USER_AGREEMENT.equals(code1) && REQ_CODE_USER_AND_PRIVACY_AGREEMENT_UPDATE
                    .equals(code2))
                    || (REQ_CODE_PRIVACY_AGREEMENT.equals(code1) && !REQ_CODE_PRIVACY_AGREEMENT.equals(code2))) {
                return 1;
            }
            return -1;
        }
    };

    /**
     * Only the application context is kept, because the instance lives for the whole process.
     */
    private AgreementManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    // 取单例对象
    public static AgreementManager getInstance(Context context) {
        synchronized (AgreementManager.class) {
            if (instance == null) {
                instance = new AgreementManager(context);
            }
            return instance;
        }
    }

    /**
     * The field is static, so declaring it after getInstance makes no difference to
     * initialisation.
     */
    private static AgreementManager instance = null;

    // The agreement country is the signed-in account's.
    public String getCountryCode() {
        // The cached value is overwritten only when an account with a non-null code exists.
        // Example: an account with "DE" followed later by no account still returns "DE"; with no
        // account ever seen, the result is "".
        HwAccount account = AccountMemCache.getInstance(appContext).getLoginAccount();
        if (account != null && account.getIsoCountryCode() != null) {
            countryCode = account.getIsoCountryCode();
        }
        return countryCode;
    }

}
