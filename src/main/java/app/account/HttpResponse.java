package app.account;

/**
 * Http response interface
 */
public interface HttpResponse {
}
