/*
 * Keeps per-key strings in the "AppMatch" preferences file, each tagged with the yyyyMMddHHmmss
 * time at which it was written. Reads treat a value as absent once that time is 24 hours or more
 * in the past. putString and getValidString are mirror images: one builds the stamped cipher
 * string and the other splits it apart and checks it. Both rely on currentTimestamp and
 * parseTimestamp using the same pattern. getInstance returns a shared instance, but the
 * constructor is public as well.
 */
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
     * This is 14, the length of each stamp written here. It is used to cut the stamp off both the
     * stored string and the decrypted text.
     */
    private final int timestampLength = "yyyyMMddHHmmss".length();

    public AppSignPreferences(Context context)
    {
        this.context = context;
        this.prefs = context.getSharedPreferences("AppMatch", Context.MODE_PRIVATE);
    }

    public static synchronized AppSignPreferences getInstance(Context context)
    {
        if (instance == null)
            instance = new AppSignPreferences(context);
        return instance;
    }

    // Stored as encrypt(value + timestamp) + timestamp; the value is returned only if
    // both timestamps match and are less than 24 hours old.
    public String getValidString(String key, String defaultValue)
    {
        String result = defaultValue;
        if (this.prefs != null)
        {
            String stored = this.prefs.getString(key, result);
            // When the key is absent, stored is defaultValue itself, so a default longer than 14
            // characters also goes through this parsing.
            if ((stored != null) && (stored.length() > this.timestampLength))
            {
                // For a 40-character stored string, characters 0 to 25 are cipher text and
                // characters 26 to 39 are the stamp.
                String cipherText = stored.substring(0, stored.length() - timestampLength);
                String stamp = stored.substring(stored.length() - timestampLength);
                String plainText = CryptoHelper.decrypt(context, cipherText);
                int valueLength = plainText.length() - timestampLength;
                // Decrypted text shorter than a stamp returns "", not defaultValue.
                if (valueLength < 0)
                    return "";
                String innerStamp = plainText.substring(valueLength);
                String value = plainText.substring(0, valueLength);
                // Comparing the clear stamp with the encrypted copy means a stamp edited only in
                // the file fails to match.
                if ((stamp.equals(innerStamp)) && (isStillValid(parseTimestamp(stamp), new Date(), 24)))
                    result = value;
            }
        }
        return result;
    }

    public void putString(String key, String value)
    {
        // The same stamp string is placed inside and outside the cipher text, which is what the
        // equality check on read depends on.
        String stamp = currentTimestamp();
        String plainText = value + stamp;
        String cipherText = CryptoHelper.encrypt(this.context, plainText);
        String stored = cipherText + stamp;
        SharedPreferences.Editor editor = this.prefs.edit();
        if (editor != null)
            editor.putString(key, stored).commit();
    }

    private String currentTimestamp()
    {
        String timestamp = "";
        Date now = new Date();
        // The formatter uses the default time zone, as parseTimestamp does, so a written stamp
        // parses back to the same instant.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            timestamp = format.format(now);
            return timestamp;
        }
        catch (Exception e)
        {
            HwIdLog.error("AppSignPreferences", "format error", true);
        }
        return timestamp;
    }

    private Date parseTimestamp(String timestamp)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try
        {
            // parse throws ParseException on text it cannot read, which leaves date null;
            // isStillValid then returns false.
            date = format.parse(timestamp);
            return date;
        }
        catch (ParseException e)
        {
            HwIdLog.error("AppSignPreferences", "parse error", true);
        }
        return date;
     }

    /**
     * True only when start plus the given hours is strictly after now. A null date, such as a
     * failed parse, gives false.
     */
    private boolean isStillValid(Date start, Date now, int hours)
    {
        if ((start == null) || (now == null))
            return false;
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(start);
        Calendar current = Calendar.getInstance();
        current.setTime(now);
        // With hours at 24 and a start at 10:00, expiry is 10:00 the next day.
        expiry.add(Calendar.HOUR, hours);
        return expiry.after(current);
    }
}
