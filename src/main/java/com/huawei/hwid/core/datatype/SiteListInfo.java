/*
 * Each site record is filled by parseSite from the attributes of one site element. Its id links it
 * to the countries whose site-id names it, and callers read its three host strings.
 */
package com.huawei.hwid.core.datatype;

import org.xmlpull.v1.XmlPullParser;

/**
 * A site of the site config: its id and the hosts of its account, CAS and QR-login servers.
 */
public class SiteListInfo {
    /**
     * siteId stays 0 until an id attribute is parsed, and each host stays an empty string if its
     * attribute is missing.
     */
    private int siteId;
    private String accountHost = "";
    private String casHost = "";
    private String qrHost = "";

    /** Reads a {@code <site id=".." as=".." cas=".." qrs="..">} element. */
    public static void parseSite(XmlPullParser parser, SiteListInfo info, String tag) {
        // Other tags and a null target leave nothing changed, so the same parser loop can offer
        // every tag here.
        if (!"site".equals(tag) || info == null) {
            return;
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i).trim();
            if ("id".equals(name)) {
                try {
                    info.siteId = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // A non-numeric id is stored as 0 and parsing goes on with the remaining
                    // attributes.
                    info.siteId = 0;
                }
            } else if ("as".equals(name)) {
                info.accountHost = value;
            } else if ("cas".equals(name)) {
                info.casHost = value;
            } else if ("qrs".equals(name)) {
                info.qrHost = value;
            }
        }
    }

    public int getSiteId() {
        return siteId;
    }

    public String getAccountHost() {
        return accountHost;
    }

    public String getCasHost() {
        return casHost;
    }

    /** The host of the site's QR-login server. */
    public String getQrHost() {
        return qrHost;
    }
}
