package app.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class CommonUtils
{
    /**
     * Returns "" when the package is not found.
     */
    public static String getVersionName(Context paramContext)
    {
        String str = "";
        PackageManager localPackageManager = paramContext.getPackageManager();
        try
        {
            str = localPackageManager.getPackageInfo(paramContext.getPackageName(), 0).versionName;
            HwIdLog.info("CommonUtils", "versionName " + str, true);
            return str;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            HwIdLog.error("CommonUtils", "getVersionTag error exception", true);
        }
        return str;
    }

    /**
     * Two uppercase digits per byte, so {0x1F, -1} gives "1FFF". Null gives null, empty gives "".
     */
    public static String bytesToHex(byte[] paramArrayOfByte)
    {
        if (paramArrayOfByte == null)
            return null;
        if (paramArrayOfByte.length == 0)
            return "";
        char[] arrayOfChar1 = new char[paramArrayOfByte.length * 2];
        char[] arrayOfChar2 = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        for (int i = 0; ; i++)
        {
            if (i >= paramArrayOfByte.length)
                return new String(arrayOfChar1);
            int j = paramArrayOfByte[i];
            // Masking before the shift handles negative bytes: -1 & 0xF0 is 0xF0, and >> 4 gives
            // 15, 'F'.
            arrayOfChar1[(i * 2)] = arrayOfChar2[((j & 0xF0) >> 4)];
            arrayOfChar1[(1 + i * 2)] = arrayOfChar2[(j & 0xF)];
         }
    }

    /**
     * Each char is read alone through Byte.decode("0x"+c). For "1F", 1 << 4 ^ 15 gives 31. An odd
     * trailing char is ignored.
     */
    public static byte[] hexToBytes(String paramString)
    {
        byte[] arrayOfByte1 = new byte[paramString.length() / 2];
        try
        {
            byte[] arrayOfByte2 = paramString.getBytes("UTF-8");
            for (int i = 0; i < arrayOfByte1.length; i++)
            {
                StringBuilder localStringBuilder2 = new StringBuilder().append("0x");
                String str1 = new String(new byte[] { arrayOfByte2[(i * 2)] }, "UTF-8");
                byte b1 = Byte.decode(localStringBuilder2.append(str1).toString()).byteValue();
                StringBuilder localStringBuilder3 = new StringBuilder().append("0x");
                String str2 = new String(new byte[] { arrayOfByte2[(1 + i * 2)] }, "UTF-8");
                byte b2 = Byte.decode(localStringBuilder3.append(str2).toString()).byteValue();
                arrayOfByte1[i] = (byte) (b1 << 4 ^ b2);
             }
            return arrayOfByte1;
        }
        catch (Throwable localThrowable)
        {
            HwIdLog.info("CommonUtils", "hexString2ByteArray error exception", true);
        }
        return arrayOfByte1;
    }

    public static String getFirstKey()
    {
        return "KEY_PART_1_PLACEHOLDER";
    }

    public static String getSecondKey()
    {
        return "KEY_PART_2_PLACEHOLDER";
    }

    /**
     * Adds 2 to each char code, so "ab" gives "cd". Null or empty gives "".
     */
    public static String shiftChars(String paramString)
    {
        if (TextUtils.isEmpty(paramString))
            return "";
        char[] arrayOfChar1 = paramString.toCharArray();
        char[] arrayOfChar2 = new char[arrayOfChar1.length];
        int i = arrayOfChar1.length;
        int j = 0;
        int k = 0;
        while (j < i)
        {
            arrayOfChar2[k] = (char) (2 + arrayOfChar1[j]);
            k++;
            j++;
         }
        return new String(arrayOfChar2);
    }

    /**
     * Two uppercase digits, so (byte) 0x41 gives "41" and -1 gives "FF".
     */
    public static String byteToHex(byte b)
    {
        return bytesToHex(new byte[] { b });
    }
}
