/*
 * Holds the shared LogBase instance that HwIdLog's level methods write to.
 */
package app.account;

public class LogHolder {

    public static final LogBase logger = new LogBase("HwIDCAR_APK_log", 0) {
    };
}
