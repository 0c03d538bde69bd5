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
    public static boolean isEnabled() {
        return Boolean.getBoolean("hms.debug.ping");
    }
}
