/*
 * Each country record is filled by parseCountry from the attributes of one country element.
 * filterBySites then keeps only the records whose site id matches a parsed site, so a country that
 * points at a site missing from the list is dropped.
 */
package com.huawei.hwid.core.datatype;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * A country of the site config: its ISO code, calling code and the site that serves it.
 */
public class SiteCountryInfo {
    private String countryCode = "";
    private String callingCode = "";
    private int siteId;

    /** Reads a {@code <country iso-2code=".." calling-code=".." site-id="..">} element. */
    public static void parseCountry(XmlPullParser parser, SiteCountryInfo info, String tag) {
        if (!"country".equals(tag) || info == null) {
            return;
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            // Values are trimmed before use, so padded attributes still compare and parse.
            String value = parser.getAttributeValue(i).trim();
            if ("iso-2code".equals(name)) {
                info.countryCode = value;
            } else if ("calling-code".equals(name)) {
                info.callingCode = value;
            } else if ("site-id".equals(name)) {
                try {
                    info.siteId = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // A site id that is not a number becomes 0, which then matches only a site
                    // whose id was also parsed as 0.
                    info.siteId = 0;
                }
            }
        }
    }

    /** Copies to {@code out} the parsed countries whose site is one of {@code sites}. */
    public static void filterBySites(List<SiteCountryInfo> parsed, List<SiteCountryInfo> out,
            List<SiteListInfo> sites) {
        // For example, countries with site ids 1, 2 and 1, checked against sites 1 and 3, put the
        // first and third country in out, in their parsed order.
        for (SiteCountryInfo country : parsed) {
            for (SiteListInfo site : sites) {
                if (site != null && site.getSiteId() == country.siteId) {
                    out.add(country);
                    // Leaving at the first match adds a country once, even when several sites
                    // share its id.
                    break;
                }
            }
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCallingCode() {
        return callingCode;
    }

    public int getSiteId() {
        return siteId;
    }
}
