/*
 * Checks phone formatting and the masking of phone numbers and account names; reloadData runs
 * first so the site-country data is loaded before formatting.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.AppTestBase;

public class PhoneMaskUtilsTest extends AppTestBase {
    @Test
    public void phoneNumbersEmailsAndNamesAreMasked() {
        SiteCountryManager.getInstance().reloadData();
        assertEquals("+44 123*****90", PhoneMaskUtils.formatPhone("+441234567890", true));
        assertEquals("+44-1234567890", PhoneMaskUtils.formatPhoneWithSeparator("00441234567890", false, "-"));
        assertEquals("138******78", PhoneMaskUtils.formatPhone("+8613812345678", true));
        assertEquals("abcd******@****ple.com", PhoneMaskUtils.maskAccountName("abcdefghij@example.com"));
        assertEquals("a***", PhoneMaskUtils.maskAccountName("a***"));
        assertEquals("***", PhoneMaskUtils.maskAccountName("bob"));
    }
}
