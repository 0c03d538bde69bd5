package app.account;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Agreement code lists; SUPPORTED_CODES holds the agreement types the app handles.
 */
public abstract class AgreementCodes {
    /**
     * retry codes
     */
    public static final List<String> RETRY_CODES =
            Collections.unmodifiableList(
                    Arrays.asList(
                            "2",
                            "0",
                            "7",
                            "9999",
                            "9999",
                            "10",
                            "11",
                            "12",
                            "13",
                            "9999",
                            "16",
                            "17"));

    /**
     * supported error codes
     */
    public static final List<String> SUPPORTED_CODES =
            Collections.unmodifiableList(
                    Arrays.asList(
                            "2", "0", "7", "10",
                            "11", "12", "13",
                            "16", "17"));

    /**
     * report codes
     */
    public static final List<String> REPORT_CODES =
            Collections.unmodifiableList(Arrays.asList("10", "11", "12", "13", "17"));
}
