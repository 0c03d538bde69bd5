/*
 * Abstract description of the running app's version and server settings. Subclasses supply every
 * getter, and the authorize URL is the only value that changes at run time.
 */
package app.account;

public abstract class AppVersionInfo {
    /**
     * Every field starts as the empty string, so a subclass that never assigns one reads "" rather
     * than null.
     */
    protected String brand = "";
    protected String build = "";
    protected String channel = "";
    protected String code = "";
    protected String detail = "";
    protected String label = "";
    protected String model = "";
    protected String name = "";
    protected String region = "";
    protected String release = "";
    protected String revision = "";
    protected String signature = "";
    protected String source = "";
    protected String tag = "";
    protected String title = "";
    protected String type = "";

    public abstract String getBrand();

    public abstract String getCode();

    public abstract String getName();

    public abstract String getNameAt(int i);

    public abstract String getTitle();

    public abstract String getType();

    public abstract void setTitle(String str);

    /** The version of the account protocol. */
    public abstract String getVersion();

    /** The path the account server's request paths start with. */
    public abstract String getAppKey();

    public abstract String getDomain();

    public abstract String getAppSecret();

    /** The OAuth authorize page the OAuth server last named; the web authorization page starts there. */
    private String authorizeUrl;

    /**
     * Returns null until setAuthorizeUrl has been called; each later call replaces the value.
     */
    public String getAuthUrl() {
        return authorizeUrl;
    }

    public void setAuthorizeUrl(String url) {
        authorizeUrl = url;
    }
}
