/*
 * Checked exception with no extra state, which HttpCallSpec's body and header getters may throw.
 */
package app.account;

public class SessionExpiredException extends Exception {

}
