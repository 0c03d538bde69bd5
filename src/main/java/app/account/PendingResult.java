/*
 * Empty abstract base, typed by a response extending ResponseBase.
 */
package app.account;

public abstract class PendingResult<R extends ResponseBase> {

}
