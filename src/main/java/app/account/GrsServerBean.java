/*
 * Plain holder for the GRS server base URL, query endpoint and query timeout. ServerConfigLoader
 * fills all three from configuration, and GrsQueryService.query receives the bean. Fields stay
 * null, null and 0 until their setters run.
 */
package app.account;

/**
 * GRS server info.
 */
public class GrsServerBean {

    /**
     * grs base url.
     */
    private String baseUrl;

    /**
     * grs query endpoint.
     */
    private String queryEndpoint;

    /**
     * grs query timeout.
     */
    private int queryTimeout;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getQueryEndpoint() {
        return queryEndpoint;
    }

    public void setQueryEndpoint(String queryEndpoint) {
        this.queryEndpoint = queryEndpoint;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public void setQueryTimeout(int queryTimeout) {
        this.queryTimeout = queryTimeout;
    }
}
