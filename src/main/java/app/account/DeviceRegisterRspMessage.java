/*
 * Carries the single result byte of a device-register answer under the fixed command byte 0x41,
 * and exposes it as is for callers to compare with 0.
 */
package app.account;

/**
 * The push server's answer to the device register (command 0x41). Result 0 means registered.
 */
public class DeviceRegisterRspMessage extends PushMessage {
    private final byte result;

    public DeviceRegisterRspMessage(byte result) {
        super((byte) 0x41);
        this.result = result;
    }

    public byte getResult() {
        return result;
    }
}
