/*
 * Returns the OAID from OpenDeviceManager unless tracking is limited; when tracking is limited or
 * any exception is thrown, it logs and returns an empty string instead.
 */
package app.account;

public class OaidUtil {
    public static String getOaid() {
        // Starts as "" so the limited-tracking branch and both catch paths return an empty string,
        // not null.
        String oaid = "";
        try {
            if (!OpenDeviceManager.getInstance().isTrackLimited()) {
                HwIdLog.info("OpenDeviceUtil", "getOaid(), isLimitTracking::false", true);
                oaid = OpenDeviceManager.getInstance().getOaid();
            } else {
                HwIdLog.info("OpenDeviceUtil", "getOaid(), isLimitTracking::true", true);
            }
        } catch (OpenDeviceException e) {
            HwIdLog.error("OpenDeviceUtil", "getOaid(), OpenDeviceException", true);
        } catch (Exception e) {
            HwIdLog.error("OpenDeviceUtil", "getOaid(), Exceptionexception", true);
        }
        return oaid;
    }
}
