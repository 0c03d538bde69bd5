/*
 * Keeps one process-wide holder for two country records, both looked up through
 * SiteCountryManager. The account country comes from the logged-in account's ISO code and is read
 * only once, when the instance is built. The site country is set later through setSiteCountry.
 * getInstance creates the instance lazily under the class lock, and reset clears it so the next
 * call rebuilds it from the login account current at that time.
 */
package app.account;

import android.content.Context;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.SiteCountryInfo;

public final class AccountCountryCache {

    private static AccountCountryCache cache = null;

    private Context mContext;

    private SiteCountryInfo siteCountry;

    private SiteCountryInfo accountCountry;

    private boolean isCountryInit = false;

    private static int hashMode = 1;

    private static int hashSeed = 0;

    private static int hashValue = -1;

    private AccountCountryCache(Context context) {
        // Stores the application context, because the instance lives on in a static field.
        this.mContext = context.getApplicationContext();
        HwAccount account = AccountMemCache.getInstance(this.mContext).getLoginAccount();
        // With no logged-in account, accountCountry stays null.
        if (account != null) {
            String countryCode = account.getIsoCountryCode();
            this.accountCountry = SiteCountryManager.getInstance().getSiteCountryInfo(countryCode);
        }

    }

    public static AccountCountryCache getInstance(Context context) {
        synchronized(AccountCountryCache.class) {
            if (cache == null) {
                cache = new AccountCountryCache(context);
            }
            return cache;
        }
    }

    public static synchronized void reset() {
        cache = null;
    }

    public void setSiteCountry(String countryCode) {
        this.siteCountry = SiteCountryManager.getInstance().getSiteCountryInfo(countryCode);
    }
}
