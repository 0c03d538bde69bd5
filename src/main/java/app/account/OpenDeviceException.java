/*
 * Raised by OpenDeviceManager.getOaid when it cannot return an OAID.
 */
package app.account;

/**
 * The device's OAID could not be read or kept.
 */
public class OpenDeviceException extends Exception {
    public OpenDeviceException(String message) {
        super(message);
    }
}
