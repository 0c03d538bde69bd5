package app.account;

/**
 * Description: Identification type for the device
 * <p>
 */
public enum DeviceIdType {
    /**
     * EMPTY marks a result where no source gave an id. Its value is then empty or null.
     */
    IMEI, UDID, SN, EMPTY
}
