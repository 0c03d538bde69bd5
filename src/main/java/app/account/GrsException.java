package app.account;

/** GRS self exception */
public class GrsException extends RuntimeException {

}
