/*
 * A single-method lookup contract that fixes no result for an unknown service or key.
 */
package app.account;

public interface GrsQueryApi {
    /**
     * Looks up the value for service and key under serCountry.
     */
    String query(String serCountry, String service, String key);
}
