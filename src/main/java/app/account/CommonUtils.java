/*
 * Stateless static helpers. They read the app's version name from PackageManager, convert between
 * byte arrays and uppercase hex strings, return two fixed key-part strings, and shift every
 * character code up by 2. The only internal call is byteToHex, which wraps bytesToHex.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class CommonUtils
{
    public static String getVersionName(Context context)
    {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        // If the package is not found, the error is logged and "" is returned.
        try
        {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            HwIdLog.info("CommonUtils", "versionName " + versionName, true);
            return versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            HwIdLog.error("CommonUtils", "getVersionTag error exception", true);
        }
        return versionName;
    }

    public static String bytesToHex(byte[] bytes)
    {
        if (bytes == null)
            return null;
        if (bytes.length == 0)
            return "";
        char[] hexChars = new char[bytes.length * 2];
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        for (int i = 0; ; i++)
        {
            if (i >= bytes.length)
                return new String(hexChars);
            int value = bytes[i];
            // value is sign-extended, but the 0xF0 and 0xF masks keep only the byte's two nibbles.
            // For example, -86 becomes "AA".
            hexChars[(i * 2)] = digits[((value & 0xF0) >> 4)];
            hexChars[(1 + i * 2)] = digits[(value & 0xF)];
         }
    }

    public static byte[] hexToBytes(String hex)
    {
        // A null hex throws here, outside the try. An odd final character is ignored, because
        // result holds length/2 entries.
        byte[] result = new byte[hex.length() / 2];
        try
        {
            byte[] hexBytes = hex.getBytes("UTF-8");
            for (int i = 0; i < result.length; i++)
            {
                StringBuilder highBuilder = new StringBuilder().append("0x");
                String highDigit = new String(new byte[] { hexBytes[(i * 2)] }, "UTF-8");
                // Byte.decode accepts upper and lower case hex digits. A non-hex character throws
                // NumberFormatException, which is caught below, and the array comes back filled
                // only up to that point.
                byte high = Byte.decode(highBuilder.append(highDigit).toString()).byteValue();
                StringBuilder lowBuilder = new StringBuilder().append("0x");
                String lowDigit = new String(new byte[] { hexBytes[(1 + i * 2)] }, "UTF-8");
                byte low = Byte.decode(lowBuilder.append(lowDigit).toString()).byteValue();
                // high is at most 15, so high << 4 ^ low equals high*16+low. For example, "7F"
                // gives 127 and "FF" gives 255, which the cast turns into -1.
                result[i] = (byte) (high << 4 ^ low);
             }
            return result;
        }
        catch (Throwable t)
        {
            HwIdLog.info("CommonUtils", "hexString2ByteArray error exception", true);
        }
        return result;
    }

    public static String getFirstKey()
    {
        return "KEY_PART_1_PLACEHOLDER";
    }

    public static String getSecondKey()
    {
        return "KEY_PART_2_PLACEHOLDER";
    }

    public static String shiftChars(String text)
    {
        // Both null and empty text give "".
        if (TextUtils.isEmpty(text))
            return "";
        char[] chars = text.toCharArray();
        char[] shifted = new char[chars.length];
        int length = chars.length;
        int j = 0;
        int k = 0;
        while (j < length)
        {
            // For example, "abc" becomes "cde". The cast to char wraps, so U+FFFF becomes U+0001.
            shifted[k] = (char) (2 + chars[j]);
            k++;
            j++;
         }
        return new String(shifted);
    }

    /**
     * Two uppercase digits, so (byte) 0x41 gives "41" and -1 gives "FF".
     */
    public static String byteToHex(byte b)
    {
        return bytesToHex(new byte[] { b });
    }
}
