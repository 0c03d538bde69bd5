/*
 * Pairs an identifier type with its value; both are set in the constructor and only read
 * afterwards.
 */
package app.account;

public class DeviceIdResult {

    private DeviceIdType type;
    private String value;

    public DeviceIdResult(DeviceIdType type, String value) {
        this.type = type;
        this.value = value;
    }

    public DeviceIdType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
