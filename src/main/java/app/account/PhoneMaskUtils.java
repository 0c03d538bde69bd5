/*
 * Validates account names, emails and phone numbers and masks them for display. maskAccountName
 * sends emails to maskEmail, which masks the local part and the start of the domain. Other strings
 * go to maskMiddle, which replaces a rounded share of characters before a kept tail with
 * asterisks. The phone formatters match a calling code from SiteCountryManager's list at the start
 * of the number, show it as +code, and then mask or separate the rest. Numbers with no match are
 * masked whole or returned as they are.
 */
package app.account;

import android.text.TextUtils;

import com.huawei.hwid.core.datatype.SiteCountryInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.regex.Pattern;

public class PhoneMaskUtils {

    /**
     * Empty input or an empty pattern gives false; otherwise the whole string must match.
     */
    public static boolean matchesPattern(String input, String patternStr) {
        return TextUtils.isEmpty(input) ?
                false :
                TextUtils.isEmpty(patternStr) ?
                        false :
                        Pattern.compile(patternStr).matcher(input).matches();
    }

    public static boolean isValidEmail(String email) {
        // Addresses in this domain do not count as emails, so they get the non-email masking.
        if (email.endsWith("@inner.up.example")) {
            return false;
        }
        return matchesPattern(email, "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w+)\\s*$");
    }

    /**
     * An empty string or one longer than 128 digits gives false.
     */
    public static boolean isDigitsOnly(String str) {
        return str == null ?
                false :
                matchesPattern(str, "^[0-9]{0,128}$");
    }

    private static String maskEmail(String[] account) {
        String name = account[0];
        String domain = account[1];

        String maskedName;
        if (name.length() > 6) {
            if (matchesPattern(name, "[0-9]+")) {
                if (name.length() >= 8) {
                    // Example: 12345678 gives round(4.8)=5, capped at 8-4=4, which becomes
                    // ****5678.
                    maskedName = maskMiddle(name, 0.6D, 4, 3);
                } else {
                    maskedName = maskMiddle(name, 0.5D, 3, 3);
                }
            } else if (name.length() > 8) {
                maskedName = maskMiddle(name, 0.6D, 0, 3);
            } else {
                maskedName = maskMiddle(name, 0.5D, 0, 3);
            }
        } else {
            maskedName = maskMiddle(name, 0.5D, 0, 3);
        }

        // The leading ~30% of the domain is hidden
        int maskCount = (new BigDecimal((domain.length() + 1) * 0.3)).setScale(0, RoundingMode.HALF_UP).intValue();
        // Example: a domain of mail.com (8 chars) gives round(9*0.3)=3, so the result ends in
        // ***l.com.
        StringBuffer maskedDomain = new StringBuffer();
        maskedDomain.append(maskedName);
        maskedDomain.append("@");
        for (int i = 0; i < domain.length(); i++) {
            if (i < maskCount) {
                maskedDomain.append("*");
            } else {
                maskedDomain.append(domain.charAt(i));
            }
        }
        return maskedDomain.toString();
    }

    public static String maskAccountName(String account) {
        if (TextUtils.isEmpty(account)) {
            account = "";
        } else if (!account.contains("*")) {
            if (isValidEmail(account)) {
                String[] emailParts = account.split("@");
                // The email regex admits a single @, so this normally holds; otherwise the whole
                // string is masked and the last two characters are kept.
                if (emailParts.length == 2 && emailParts[0].length() > 0 && emailParts[1].length() > 0) {
                    account = maskEmail(emailParts);
                } else {
                    account = maskMiddle(account, 0.5D, 2, 3);
                }
            } else {
                // Non-email strings shorter than 5 characters become all asterisks.
                account = maskMiddle(account, 0.5D, 2, 5);
            }
        }

        return account;
    }

    public static String maskMiddle(String account, double ratio, int minLength, int maxLength) {
        String masked;
        // Short strings turn fully into asterisks; this relies on maxLength being at most 5, the
        // length of the asterisk literal.
        if (account.length() < maxLength) {
            masked = "*****".substring(0, account.length());
        } else {
            // Example: abcdefgh with 0.5, 2, 5 gives maskCount round(4.0)=4, start 2 and end 6,
            // which becomes ab****gh. The cap keeps at least minLength trailing characters
            // visible.
            int maskCount = (new BigDecimal(account.length() * ratio)).setScale(0, RoundingMode.HALF_UP).intValue();
            if (maskCount > account.length() - minLength) {
                maskCount = account.length() - minLength;
            }

            int startAsterisk = account.length() - minLength - maskCount;
            int endAsterisk = account.length() - minLength;
            StringBuilder maskedBuilder = new StringBuilder();
            maskedBuilder.append(account.substring(0, startAsterisk))
                    .append(repeatString("*", maskCount))
                    .append(account.substring(endAsterisk));
            masked = maskedBuilder.toString();
        }

        return masked;
    }

    private static String formatPhoneParts(String phoneNum, String prefix, boolean maskNumber, String separator) {
        // The masked form always uses a single space and ignores separator. An unmasked prefix of
        // 0044 shows as +44 followed by separator.
        return maskNumber ?
                prefix.replace("00", "+") + " " + maskAccountName(phoneNum) :
                prefix.replace("00", "+") + separator + phoneNum;
    }

    private static String formatPhoneWithCode(String phone, boolean maskPhone, String separator) {
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        } else if (!phone.contains("@") &&
                SiteCountryManager.getInstance().getSiteCountryList() != null &&
                SiteCountryManager.getInstance().getSiteCountryList().size() > 0) {
            // Normalises a leading + to 00 so it compares with the calling codes, which get the
            // same normalisation below.
            if (phone.startsWith("+")) {
                phone = phone.replace("+", "00");
            }

            // Numbers with the 0086 prefix lose it and skip the country-code match, so they are
            // masked or returned as a whole.
            if (phone.startsWith("0086")) {
                phone = phone.replaceFirst("0086", "");
            }

            // The first list entry whose code prefixes the number wins, so list order decides
            // between overlapping codes. Example: +441234567890 becomes 00441234567890, matches
            // +44 as 0044 and is split into 0044 and 1234567890.
            if (phone.startsWith("00")) {
                Iterator<SiteCountryInfo> iterator = SiteCountryManager.getInstance().getSiteCountryList().iterator();

                while (iterator.hasNext()) {
                    SiteCountryInfo countryInfo = iterator.next();
                    String itemCode = countryInfo.getCallingCode();
                    if (itemCode.startsWith("+")) {
                        itemCode = itemCode.replace("+", "00");
                    }

                    if (!itemCode.startsWith("00")) {
                        itemCode = "00" + itemCode;
                    }

                    if (phone.startsWith(itemCode)) {
                        return formatPhoneParts(phone.replaceFirst(itemCode, ""), itemCode, maskPhone, separator);
                    }
                }
            }
        }

        if (maskPhone) {
            phone = maskAccountName(phone);
        }

        return phone;
    }

    /**
     * Unlike formatPhoneWithCode, there is no + normalisation or 0086 stripping here; only numbers
     * that already start with 00 are matched.
     */
    public static String formatPhoneWithSeparator(String phone, boolean maskPhone, String formatSeparator) {
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        } else {
            if (!phone.contains("@") &&
                    SiteCountryManager.getInstance().getSiteCountryList() != null &&
                    SiteCountryManager.getInstance().getSiteCountryList().size() > 0 &&
                    phone.startsWith("00")) {
                Iterator<SiteCountryInfo> iterator = SiteCountryManager.getInstance().getSiteCountryList().iterator();

                while (iterator.hasNext()) {
                    SiteCountryInfo country = iterator.next();
                    String code = country.getCallingCode();
                    if (code.startsWith("+")) {
                        code = code.replace("+", "00");
                    }

                    if (!code.startsWith("00")) {
                        code = "00" + code;
                    }

                    if (phone.startsWith(code)) {
                        String localPhone = phone.replaceFirst(code, "");
                        if (maskPhone) {
                            return code.replace("00", "+") + " " + maskAccountName(localPhone);
                        }

                        return code.replace("00", "+") + formatSeparator + localPhone;
                    }
                }
            }

            if (maskPhone) {
                phone = maskAccountName(phone);
            }
        }

        return phone;
    }

    /**
     * Uses one space between the code and the local number when not masking.
     */
    public static String formatPhone(String phone, boolean maskPhone) {
        return formatPhoneWithCode(phone, maskPhone, " ");
    }

    private static String repeatString(String str, int count) {
        StringBuffer repeated = new StringBuffer();

        for (int i = 0; i < count; ++i) {
            repeated.append(str);
        }

        return repeated.toString();
    }

    /**
     * Example: a 25-character string gives its last 20 characters; null or shorter strings come
     * back unchanged.
     */
    public static String truncateToLast20(String str) {
        return !TextUtils.isEmpty(str) && str.length() > 20 ? str.substring(str.length() - 20) : str;
    }
}
