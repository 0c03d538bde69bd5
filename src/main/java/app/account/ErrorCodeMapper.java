/*
 * Translates a server return code into a client error code.
 */
package app.account;

public class ErrorCodeMapper {
    public ErrorCodeMapper() {
    }


    /**
     * 0 stays 0 and 1 to 4 map to consecutive codes. Anything else, negative values included,
     * gives 907122017.
     */
    public static int toErrorCode(int retCode) {
        switch(retCode) {
            case 0:
                return 0;
            case 1:
                return 907122011;
            case 2:
                return 907122012;
            case 3:
                return 907122013;
            case 4:
                return 907122014;
            default:
                return 907122017;
        }
    }
}
