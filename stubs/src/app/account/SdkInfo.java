/*
 * Stand-in for the vendor ROM information that the device's system properties give. This host has
 * no vendor ROM: the versions are 0 and the version strings empty.
 */
package app.account;

public final class SdkInfo {
    public static final class Version {
        public static int sdkInt = 0;
    }

    public static final Version emuiInfo = new Version();

    public static String emuiVersion = "";

    public static String romVersion = "";

    private SdkInfo() {
    }
}
