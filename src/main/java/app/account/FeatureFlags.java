/*
 * Each call rereads the system property, so a value set at runtime applies on the next check. When
 * a property is missing, the ping is off, analytics is on and the country is empty.
 */
package app.account;

/**
 * Switches read from the process's system properties.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * The diagnostic ping after a failed scope fetch: on with -Dhms.debug.ping=true.
     */
    public static boolean isDebugPingEnabled() {
        return Boolean.getBoolean("hms.debug.ping");
    }

    /**
     * Analytics reporting: on unless -Dhms.analytics=false.
     */
    public static boolean isAnalyticsEnabled() {
        // Any value other than exactly "false", such as "FALSE" or "0", leaves analytics on.
        return !"false".equals(System.getProperty("hms.analytics"));
    }

    /**
     * The serving country of the analytics route lookup (-Dhms.grs.country); empty lets the lookup
     * use its default.
     */
    public static String getGrsCountry() {
        return System.getProperty("hms.grs.country", "");
    }
}
