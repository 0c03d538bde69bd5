/*
 * Mutable holder of the parameters for a GRS address query, passed to GrsQueryService.query. Every
 * field starts null and changes only through its setter; nothing is validated or derived. Besides
 * app and user identity, it carries the registration, issue and serving country values, plus
 * device and version details.
 */
package app.account;

public class RequestInfo {

    private String appName; // app name.
    private String uid; // user id.
    private String regCountry; // country of registration.
    private String issueCountry; // country of issue.
    private String androidVersion; // Android release.
    private String romVersion;
    private String deviceModel;
    private String appVersion;
    /**
     * Serving country. Together with regCountry and issueCountry, it mirrors the three country
     * values that LocalQueryMgr passes to RouterRequest. Like the other country fields, it stays
     * null if never set.
     */
    private String serCountry;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRegCountry() {
        return regCountry;
    }

    public void setRegCountry(String regCountry) {
        this.regCountry = regCountry;
    }

    public String getIssueCountry() {
        return issueCountry;
    }

    public void setIssueCountry(String issueCountry) {
        this.issueCountry = issueCountry;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSerCountry() {
        return serCountry;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }
}
