package app.account;

public interface GrsApi2 {
    /**
     * Looks up the value for service and key under serCountry.
     */
    String query(String serCountry, String service, String key);
}
