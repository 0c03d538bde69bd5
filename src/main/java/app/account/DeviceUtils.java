/*
 * Static helpers over device, account and app state: flags in a private preferences file, account
 * presence through AccountManager and AccountMemCache, locale and time text for server requests,
 * and parsing of account names. Flag setters write with commit, so the value is stored before the
 * call returns.
 */
package app.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hwid.core.datatype.HwAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and app state helpers.
 */
public final class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static final String PREFS = "hwid_device_flags";

    private DeviceUtils() {
    }

    /**
     * Always uses the application context's preferences, so any Context passed in reaches the same
     * file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Set by the account store before it removes an account; the authenticator allows removal only then. */
    public static boolean isRemovalPending(Context context) {
        return prefs(context).getBoolean("removal_pending", false);
    }

    public static void setRemovalPending(Context context, boolean pending) {
        // commit writes synchronously, so the authenticator reads the new flag right after this
        // returns.
        prefs(context).edit().putBoolean("removal_pending", pending).commit();
    }

    public static boolean getCarRemovalFlag(Context context) {
        return prefs(context).getBoolean("car_removal", false);
    }

    public static void setCarRemovalFlag(Context context, boolean removed) {
        prefs(context).edit().putBoolean("car_removal", removed).commit();
    }

    /** The stored account data needs migrating only when a car account is stored. */
    public static boolean shouldUpdateVipDb(Context context) {
        return AccountManager.get(context).getAccountsByType("com.huawei.hwid.car").length > 0;
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads versionCode of this app's own package; 0 means the package manager could not
            // find it, not a real version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            HwIdLog.error(TAG, "getVersionCode NameNotFoundException", true);
            return 0;
        }
    }

    /** The region the ROM is built for (system property ro.product.locale.region), or "". */
    public static String getRomRegion() {
        try {
            // Calls the hidden SystemProperties.get(key, default) by reflection. Any reflection or
            // runtime failure, or a null result, yields an empty string.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class)
                .invoke(null, "ro.product.locale.region", "");
            return value == null ? "" : value.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            HwIdLog.warn(TAG, "getDeviceValue failed", true);
            return "";
        }
    }

    /** The account's shown data changed: tells the observers (code 1003) to reload it. */
    public static void refresh(Context context) {
        // Goes through the shared NotifierManager, so every registered observer gets code 1003
        // whatever context is passed.
        NotifierManager.getInstance().notifyObservers(1003);
    }

    /** True in the stand-alone account app, whose own authorizations are not cleared from here. */
    public static boolean isHwIdSelf(Context context) {
        return "com.huawei.hwid".equals(context.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no context, no connectivity service, no active network, or the
        // active network is not connected.
        return info != null && info.isConnected();
    }

    /** Now as text for request and response times of the op log, e.g. "20240102030405123". */
    public static String getCurrentTime() {
        // A new formatter on each call keeps this usable from any thread, as SimpleDateFormat
        // instances are not thread-safe. The default time zone sets the fields.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date());
    }

    /** The site of the logged-in account, or 0 (the default site) when no one is logged in. */
    public static int getSiteId(Context context) {
        HwAccount account = AccountMemCache.getInstance(context).getLoginAccount();
        return account == null ? 0 : account.getSiteId();
    }

    /** The device language as the account server takes it, e.g. "en-us". */
    public static String getLanguageCode(Context context) {
        Locale locale = Locale.getDefault();
        // Joins language and country from the default locale and lowercases the result: en_US
        // gives "en-us", and a locale without a country gives e.g. "fr-".
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ENGLISH);
    }

    public static boolean hasLoggedInAccount(Context context) {
        return AccountMemCache.getInstance(context).getLoginAccount() != null;
    }

    /** EMUI 5.0 or later (its ROM SDK level 11); no vendor ROM counts as older. */
    public static boolean isEmui5() {
        return SdkInfo.emuiInfo.sdkInt >= 11;
    }

    /** The account type of an account name: "1" e-mail, "2" phone number, "0" other. */
    public static String getAccountType(String userAccount) {
        if (userAccount == null) {
            return "0";
        }
        // Any "@" makes it an e-mail before digits are checked. Otherwise an optional leading "+"
        // followed only by digits is a phone, so "+441234" is "2" while "44 1234", which has a
        // blank, is "0".
        return userAccount.contains("@") ? "1" : userAccount.matches("\\+?[0-9]+") ? "2" : "0";
    }

    /** A phone number in one form for comparing: no blanks or dashes, "+" as "00". */
    public static String normalize(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[\\s-]", "");
        // For example, "+44 20-1234" loses its blank and dash to become "+44201234", then
        // "0044201234"; null gives "".
        return digits.startsWith("+") ? "00" + digits.substring(1) : digits;
    }

    public static void setDbUpdating(Context context, boolean updating) {
        prefs(context).edit().putBoolean("db_updating", updating).commit();
    }

    /** The country of the device's locale, e.g. "GB". */
    public static String getCountryCode(Context context) {
        // Upper-cases with an English locale so locale-specific case rules don't change the code.
        // A locale without a country yields "".
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }

    /** Lays the screen out again on return, e.g. after the display or font size changed. */
    public static void refreshDisplay(Activity activity) {
        // Only asks the decor view for a new layout pass; the activity is not recreated.
        activity.getWindow().getDecorView().requestLayout();
    }

    /** True on a phone-sized screen, where the entry screens stay upright. */
    public static boolean needsPortraitLock() {
        // Reads the system resources, so the 600dp smallest-width limit is measured on the whole
        // screen, not the activity's window.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static String getDeviceId(Context context) {
        return LocalDeviceInfo.getDeviceId(context);
    }

    /** The app's version name, or the default when it cannot be read. */
    public static String getAppVersion(Context context, String defaultValue) {
        String version = PackageUtils.getVersionName(context);
        // A null or empty version name both fall back to defaultValue.
        return version == null || version.isEmpty() ? defaultValue : version;
    }

    /** An account name as shown: a phone number in its 00-prefixed form, anything else as is. */
    public static String getDisplayName(Context context, String accountName) {
        // Uses the same phone test as getAccountType, so "+4412" shows as "004412", while "44 12"
        // (type "0") stays as given.
        return "2".equals(getAccountType(accountName)) ? normalize(accountName) : accountName;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3.5dp at density 2.0 gives 7, and 1.25dp at density 1.5
        // (1.875) gives 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The screens use the current look; the old one drew its own field backgrounds. */
    public static boolean isNewUi() {
        return true;
    }

    public static boolean isLandscapeSupported(Context context) {
        return true;
    }

    /**
     * True when the account server's agreement flags (one per agreement, "1" = a newer version
     * waits for the user's consent) ask for an update.
     */
    public static boolean needUpdateAgreement(String agrFlags, String countryCode, boolean checkAll) {
        // Any "1" anywhere in agrFlags counts: "0010" asks for an update, while "000" or null does
        // not. The country and checkAll arguments do not change the result.
        return agrFlags != null && agrFlags.contains("1");
    }

    /** True when the device still holds the account app's account, which sign-in stands on. */
    public static boolean isSupportedDevice(Context context) {
        // The same check as shouldUpdateVipDb: at least one account of the car type is registered
        // with AccountManager.
        return AccountManager.get(context).getAccountsByType("com.huawei.hwid.car").length > 0;
    }
}
