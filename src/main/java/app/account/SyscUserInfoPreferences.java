/*
 * Records the time of the last user-info save in the "SyscUserinfo" preferences file under one
 * key. saveUserInfoTime formats the current time as yyyyMMddHHmmss, keeps the clear text in
 * lastTime, encrypts it with CryptoHelper and commits it. getInstance guards creation with a lock
 * on the class object, but the constructor is public too.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class  SyscUserInfoPreferences
{
    private static SyscUserInfoPreferences instance;
    /**
     * The class object serves as the monitor, which is the same one a static synchronized method
     * would use.
     */
    private static final Class lock = SyscUserInfoPreferences.class;
    private Context context;
    private String lastTime = "";
    private SharedPreferences prefs;

    public SyscUserInfoPreferences(Context context)
    {
        this.context = context;
        this.prefs = context.getSharedPreferences("SyscUserinfo", 0);
    }

    public static SyscUserInfoPreferences getInstance(Context context)
    {
        synchronized (lock)
        {
            if (instance == null)
                instance = new SyscUserInfoPreferences(context);
            return instance;
        }
    }

    private String currentTimestamp()
    {
        String timestamp = "";
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            timestamp = dateFormat.format(date);
            return timestamp;
        }
        catch (Exception e)
        {
            HwIdLog.error("SyscUserInfoPreferences", "format error", true);
        }
        return timestamp;
    }

    public void saveUserInfoTime()
    {
        // lastTime holds the clear stamp in memory only, while the file receives the encrypted
        // form. If formatting fails, lastTime is "" and that empty string is what gets encrypted
        // and stored.
        lastTime = currentTimestamp();
        String encryptedTime = CryptoHelper.encrypt(this.context, lastTime);
        SharedPreferences.Editor editor = this.prefs.edit();
        if (editor != null)
            editor.putString("sysc_user_info_time", encryptedTime).commit();
    }
}
