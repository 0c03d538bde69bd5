/*
 * Helpers for building request parameter strings, reading a bundled config file, making timestamps
 * and checking the thread. getGrsParamsKey wraps getGrsReqParamJoint, which appends fields in a
 * fixed order and then hands its buffer to appendDeviceParams for the device fields and the stored
 * cp value. The two flags change how the uid is written and whether cp is included.
 * getConfigContent and getCpValue both use the context held by GrsContextHolder.
 */
package app.account;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrsUtils {

    /**
     * Each character is tested on its own; a match means it takes part in the alternation in
     * maskUid.
     */
    private static final Pattern MASK_PATTERN = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    /**
     * The key is "app_name=<app name>" followed by "&" and the joint parameters. A null request
     * gives "". Requests with the same fields and flags give the same key.
     */
    public static String getGrsParamsKey(RequestInfo requestInfo, boolean isSupportMaskParam, boolean isSupportUriParam) {
        String str = "";
        if (requestInfo == null) {
            GrsLogger.logDebug("getGrsParamsKey grsParams is null.", false);
        } else {
            StringBuffer buffer = new StringBuffer();
            String appName = requestInfo.getAppName();
            // With no app name, the key begins directly with "&" and the joint parameters.
            if (!TextUtils.isEmpty(appName)) {
                buffer.append("app_name");
                buffer.append("=");
                buffer.append(appName);
            }
            String grsReqParamJoint = getGrsReqParamJoint(requestInfo, isSupportMaskParam, isSupportUriParam);
            if (!TextUtils.isEmpty(grsReqParamJoint)) {
                buffer.append("&");
                buffer.append(grsReqParamJoint);
            }
            str = buffer.toString();
        }
        return str;
    }

    /**
     * Joins non-empty fields in a fixed order: app_version, uid, reg_country, ser_country,
     * issue_country, then the device fields. A "&" is added only when something comes before it,
     * so empty fields leave no gaps. Example: app version "1.0" and reg country "CN" alone give
     * "app_version=1.0&reg_country=CN".
     */
    public static String getGrsReqParamJoint(RequestInfo requestInfo, boolean isSupportMaskParam, boolean isSupportUriParam) {
        String str = "";
        if (requestInfo == null) {
            GrsLogger.logDebug("getGrsReqParamJoint mGrsParams is null.", false);
        } else {
            StringBuffer buffer = new StringBuffer();
            String appVersion = requestInfo.getAppVersion();
            if (!TextUtils.isEmpty(appVersion)) {
                buffer.append("app_version");
                buffer.append("=");
                buffer.append(appVersion);
            }
            String uid = requestInfo.getUid();
            if (!TextUtils.isEmpty(uid)) {
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append("&");
                }
                buffer.append("uid");
                buffer.append("=");
                // Masking wins over digesting. With both flags set the uid is masked; it is
                // digested only when just the URI flag is set, and written raw otherwise.
                if (isSupportMaskParam) {
                    buffer.append(maskUid(uid));
                } else if (isSupportUriParam) {
                    buffer.append(DigestUtil.digest(uid, ""));
                } else {
                    buffer.append(uid);
                }
            }
            String regCountry = requestInfo.getRegCountry();
            if (!TextUtils.isEmpty(regCountry)) {
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append("&");
                }
                buffer.append("reg_country");
                buffer.append("=");
                buffer.append(regCountry);
            }
            String serCountry = requestInfo.getSerCountry();
            if (!TextUtils.isEmpty(serCountry)) {
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append("&");
                }
                buffer.append("ser_country");
                buffer.append("=");
                buffer.append(serCountry);
            }
            String issueCountry = requestInfo.getIssueCountry();
            if (!TextUtils.isEmpty(issueCountry)) {
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append("&");
                }
                buffer.append("issue_country");
                buffer.append("=");
                buffer.append(issueCountry);
            }
            // The same buffer is passed on, so the device fields continue the separator logic of
            // the fields above.
            str = appendDeviceParams(requestInfo, buffer, isSupportUriParam).toString();
        }
        return str;
    }

    private static StringBuffer appendDeviceParams(RequestInfo requestInfo, StringBuffer buffer, boolean isSupportUriParam) {
        String androidVersion = requestInfo.getAndroidVersion();
        if (!TextUtils.isEmpty(androidVersion)) {
            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append("&");
            }
            buffer.append("android_version");
            buffer.append("=");
            buffer.append(androidVersion);
        }
        String romVersion = requestInfo.getRomVersion();
        if (!TextUtils.isEmpty(romVersion)) {
            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append("&");
            }
            buffer.append("rom_version");
            buffer.append("=");
            buffer.append(romVersion);
        }
        String deviceModel = requestInfo.getDeviceModel();
        if (!TextUtils.isEmpty(deviceModel)) {
            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append("&");
            }
            buffer.append("device_model");
            buffer.append("=");
            buffer.append(deviceModel);
        }
        String cpValue = getCpValue();
        // cp is left out whenever the URI flag is set; otherwise it is URL-encoded as UTF-8.
        if (!TextUtils.isEmpty(cpValue) && !isSupportUriParam) {
            try {
                String cpNew = URLEncoder.encode(cpValue, "UTF-8");
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append("&");
                }
                buffer.append("cp");
                buffer.append("=");
                buffer.append(cpNew);
            } catch (UnsupportedEncodingException e) {
                GrsLogger.logInfo("cp UnsupportedEncodingException.", false);
            }
        }
        return buffer;
    }

    /**
     * Masks every second letter, digit or CJK character of the uid.
     *
     * @param uid uid
     * @return maskUid
     */
    private static String maskUid(String uid) {

        if (TextUtils.isEmpty(uid)) {
            return uid;
        }

        int length = uid.length();
        // A single character is always hidden, even one the pattern would not match.
        if (1 == length) {
            return "*";
        }
        // num counts only matching characters, so other characters are never masked and do not
        // shift the alternation. Example: "ab-12" becomes "a*-1*".
        int num = 1;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < uid.length(); i++) {
            String charVal = uid.charAt(i) + "";
            Matcher matcher = MASK_PATTERN.matcher(charVal);
            if (matcher.matches()) {
                if (num % 2 == 0) {
                    charVal = "*";
                }
                num++;
            }
            buffer.append(charVal);
        }
        uid = buffer.toString();
        return uid;
    }
 /**
     * Get the content of the configured file, file put in assets.
     *
     * @param fileName Name of the configuration file, include suffix name
     * @return content of the file, or an empty string on failure
     */
    public static String getConfigContent(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            GrsLogger.logError("getConfigContent fileName is null.", false);
            return "";
        }
    InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            Context context = GrsContextHolder.getInstance().getContext();
            AssetManager assets = context.getAssets();
            try {
                // The stream comes from a static method named "e", invoked reflectively with the
                // asset manager and the file name. A failure inside that call is unwrapped to its
                // cause and rethrown, so an IOException cause reaches the IOException handler
                // below and yields "".
                inputStream = (InputStream) ((Class) ReflectUtils.resolve(4, '\u603d', 0))
                        .getMethod("e", AssetManager.class, String.class).invoke(null, assets, fileName);
            }catch (Throwable th2) {
                Throwable targetException = th2.getCause();
                throw targetException != null ? targetException : th2;
            }
            byte[] buffer = new byte[1024];
            int length;
            while (true) {
                // Bytes are collected in 1024-byte chunks and decoded only once at the end, so a
                // multibyte UTF-8 character split across two chunks stays intact.
                length = inputStream.read(buffer);
                if (-1 == length) {
                    break;
                } else {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
            }

            byteArrayOutputStream.flush();
            String result = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            return result;
        } catch (IOException e) {
            GrsLogger.logErrorWithThrowable("getConfigContent IOException: ", e, false);
            return "";
        } catch (Throwable th) {
            throw sneakyThrow(th);
        } finally {
            // A failure while closing is logged and does not replace the content already returned.
            try {
                byteArrayOutputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
                GrsLogger.logErrorWithThrowable("getConfigContent final IOException: ", e2, false);
            }
        }
    }

    /**
     * The input parameter is not null and the length is greater than 0
     *
     * @param map map
     * @return Boolean
     */
    public static boolean isMapNotEmpty(Map<String, String> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * @return cp
     */
    private static String getCpValue() {
        // Read from the "cp" key in RouteSpStore with a default of "", so appendDeviceParams skips
        // it when nothing is stored.
        return RouteSpStore.getInstance(GrsContextHolder.getInstance().getContext()).getString("cp", "");
    }

    /**
     * get UTC timestamp
     *
     * @return UTC timestamp
     */
    public static String getCurrentTimestamp() {
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // The local zone and daylight offsets are subtracted so that formatting in the default
        // zone prints UTC wall time. Example: at 16:00 local in a +8 hour zone with no daylight
        // saving, 28,800,000 ms are removed and "T08:00:00.000" is printed, with no zone suffix.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        Date date = new Date(cal.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return sdf.format(date);
    }

    /**
     * Whether the thread is the main thread
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Rethrows a throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the caller's T be inferred as RuntimeException, so a checked
        // throwable passes without a throws clause. The method never returns; callers write "throw
        // sneakyThrow(...)" only to satisfy flow analysis.
        throw (T) thrown;
    }
}
