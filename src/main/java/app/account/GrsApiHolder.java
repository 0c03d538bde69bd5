/*
 * Holds one shared GrsQueryApi instance, a GrsApiImpl created when the class initialises.
 */
package app.account;

public final class GrsApiHolder {
    public static final GrsQueryApi instance = new GrsApiImpl();
}
