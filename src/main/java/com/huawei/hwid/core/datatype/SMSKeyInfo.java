/*
 * Holds one key string read from a site-config key element; parseKey fills an existing instance
 * while the caller walks the XML, and getKey reads it back.
 */
package com.huawei.hwid.core.datatype;

import org.xmlpull.v1.XmlPullParser;

/**
 * A {@code <key value="..">} entry of the site config.
 */
public class SMSKeyInfo {
    private String key = "";

    public static void parseKey(XmlPullParser parser, SMSKeyInfo info, String tag) {
        // Other tags and a null target are ignored, so a caller can hand every start tag here.
        if (!"key".equals(tag) || info == null) {
            return;
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // If several value attributes appeared, the last one read is kept.
            if ("value".equals(parser.getAttributeName(i))) {
                info.key = parser.getAttributeValue(i);
            }
        }
    }

    public String getKey() {
        return key;
    }
}
