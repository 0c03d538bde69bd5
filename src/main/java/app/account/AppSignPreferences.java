package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppSignPreferences
{
    private static AppSignPreferences instance;
    private Context context;
    private SharedPreferences prefs;
    /**
     * 14, the length of the "yyyyMMddHHmmss" pattern, which every formatted timestamp also has.
     */
    private final int timestampLength = "yyyyMMddHHmmss".length();

    public AppSignPreferences(Context context)
    {
        this.context = context;
        this.prefs = context.getSharedPreferences("AppMatch", 0);
    }

    /**
     * Keeps the first caller's Context for the process lifetime. The public constructor creates
     * separate instances.
     */
    public static synchronized AppSignPreferences getInstance(Context paramContext)
    {
        if (instance == null)
            instance = new AppSignPreferences(paramContext);
        return instance;
    }

    // Stored as encrypt(value + timestamp) + timestamp; the value is returned only if
    // both timestamps match and are less than 24 hours old.
    public String getValidString(String paramString1, String paramString2)
    {
        String str1 = paramString2;
        if (this.prefs != null)
        {
            String str2 = this.prefs.getString(paramString1, str1);
            if ((str2 != null) && (str2.length() > this.timestampLength))
            {
                String str3 = str2.substring(0, str2.length() - timestampLength);
                String str4 = str2.substring(str2.length() - timestampLength);
                String str5 = CryptoHelper.decrypt(context, str3);
                int i = str5.length() - timestampLength;
                // Decrypted text shorter than 14 chars returns "", not the default.
                if (i < 0)
                    return "";
                String str6 = str5.substring(i);
                String str7 = str5.substring(0, i);
                // The clear trailing stamp must equal the one sealed inside the ciphertext. For
                // example, "abc" stored with stamp S decrypts to "abc"+S and yields "abc".
                if ((str4.equals(str6)) && (isStillValid(parseTimestamp(str4), new Date(), 24)))
                    str1 = str7;
            }
        }
        return str1;
    }

    public void putString(String paramString1, String paramString2)
    {
        // The same stamp goes inside the ciphertext and in clear after it, which getValidString
        // compares.
        String str1 = currentTimestamp();
        String str2 = paramString2 + str1;
        String str3 = CryptoHelper.encrypt(this.context, str2);
        String str4 = str3 + str1;
        SharedPreferences.Editor localEditor = this.prefs.edit();
        if (localEditor != null)
            localEditor.putString(paramString1, str4).commit();
    }

    private String currentTimestamp()
    {
        String str = "";
        Date localDate = new Date();
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            str = localSimpleDateFormat.format(localDate);
            return str;
        }
        catch (Exception localException)
        {
            HwIdLog.error("AppSignPreferences", "format error", true);
        }
        return str;
    }

    private Date parseTimestamp(String paramString)
    {
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date localDate1 = null;
        try
        {
            Date localDate2 = localSimpleDateFormat.parse(paramString);
            localDate1 = localDate2;
            return localDate1;
        }
        catch (ParseException localParseException)
        {
            HwIdLog.error("AppSignPreferences", "parse error", true);
        }
        return localDate1;
     }

    /**
     * True only when paramDate1 plus paramInt hours is strictly after paramDate2. A null date,
     * such as a failed parse, gives false.
     */
    private boolean isStillValid(Date paramDate1, Date paramDate2, int paramInt)
    {
        if ((paramDate1 == null) || (paramDate2 == null))
            return false;
        Calendar localCalendar1 = Calendar.getInstance();
        localCalendar1.setTime(paramDate1);
        Calendar localCalendar2 = Calendar.getInstance();
        localCalendar2.setTime(paramDate2);
        // Field 10 is Calendar.HOUR, so paramInt counts hours.
        localCalendar1.add(10, paramInt);
        return localCalendar1.after(localCalendar2);
    }
}
