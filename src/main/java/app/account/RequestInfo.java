package app.account;

/**
 * Plain holder of the parameters passed to GrsQueryService.query. No setter validates or checks
 * its argument, so any field may be null, and the values are only stored and returned here. Fields
 * are read only through the getters, and none is derived from another.
 */
public class RequestInfo {

    private String country; // country abbreviation.
    private String appName; // app Name.
    private String regionCode; // region code.
    private String language; // language.
    private String packageName; // app package name.
    private String signature;
    private String version;
    private String clientId;
    private String accessKey;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }
}
