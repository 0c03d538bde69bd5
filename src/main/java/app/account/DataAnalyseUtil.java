/*
 * Reports a static flag that starts false and is never changed here, logging its value on each
 * read.
 */
package app.account;

public class DataAnalyseUtil
{
    private static boolean overseaUniversalFlag = false;
    private static String placeholder = "";

    public static boolean isOverseaUniversal()
    {
        HwIdLog.debug("DataAnalyseUtil", "overSeaUniversalFlag is " + overseaUniversalFlag, true);
        return overseaUniversalFlag;
    }
}
