package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores the encrypted time of the last user info sync under "sysc_user_info_time".
 */
public final class  SyscUserInfoPreferences
{
    private static SyscUserInfoPreferences instance;
    /**
     * Locking on the class object matches a static synchronized method.
     */
    private static final Class lock = SyscUserInfoPreferences.class;
    private Context context;
    private String lastTime = "";
    private SharedPreferences prefs;

    public SyscUserInfoPreferences(Context paramContext)
    {
        this.context = paramContext;
        this.prefs = paramContext.getSharedPreferences("SyscUserinfo", 0);
    }

    public static SyscUserInfoPreferences getInstance(Context paramContext)
    {
        synchronized (lock)
        {
            if (instance == null)
                instance = new SyscUserInfoPreferences(paramContext);
            return instance;
        }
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
            HwIdLog.error("SyscUserInfoPreferences", "format error", true);
        }
        return str;
    }

    /**
     * Unlike AppSignPreferences, no clear timestamp is appended. lastTime also keeps it in memory.
     */
    public void saveUserInfoTime()
    {
        lastTime = currentTimestamp();
        String str = CryptoHelper.encrypt(this.context, lastTime);
        SharedPreferences.Editor localEditor = this.prefs.edit();
        if (localEditor != null)
            localEditor.putString("sysc_user_info_time", str).commit();
    }
}
