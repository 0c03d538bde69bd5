/*
 * Carries an app name and three country values, and turns the countries into the router parameter
 * map read by AddressRouter and the country resolvers.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class RouterRequest {

    private String appName;

    private String regCountry;

    private String serCountry;

    private String issueCountry;

    public RouterRequest(String appName, String regCountry, String serCountry, String issueCountry) {
        this.appName = appName;
        this.regCountry = regCountry;
        this.serCountry = serCountry;
        this.issueCountry = issueCountry;
        GrsLogger.logInfo("RouterReq appName "+this.appName, true);
    }

    /**
     * Returns a new map on every call, so one caller's changes never reach another; null country
     * values are stored as null entries.
     */
    public Map<String, String> buildParams(){
        Map<String, String> params = new HashMap<>();
        params.put("reg_country", regCountry);
        params.put("ser_country", serCountry);
        params.put("issue_country", issueCountry);
        return params;
    }


}
