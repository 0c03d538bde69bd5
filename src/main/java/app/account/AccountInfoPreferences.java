package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes go only to "HwAccount_rky". The other two files are only ever cleared.
 */
public final class AccountInfoPreferences
{
    private static AccountInfoPreferences instance;
    private Context context;
    private SharedPreferences thirdAccountPrefs;
    private SharedPreferences accountPrefs;
    private SharedPreferences encryptedAccountPrefs;

    private AccountInfoPreferences(Context paramContext)
    {
        this.thirdAccountPrefs = paramContext.getSharedPreferences("Third_HwAccount", 0);
        this.accountPrefs = paramContext.getSharedPreferences("HwAccount", 0);
        this.encryptedAccountPrefs = paramContext.getSharedPreferences("HwAccount_rky", 0);
        // The application context is kept so the singleton holds no shorter-lived Context.
        this.context = paramContext.getApplicationContext();
    }

    public static synchronized AccountInfoPreferences getInstance(Context paramContext)
    {
        if (instance == null)
            instance = new AccountInfoPreferences(paramContext);
        return instance;
    }

    /**
     * The stored value, or paramString2 when the key is absent, goes through decryptWithKey. A
     * null context returns "".
     */
    public String getString(String paramString1, String paramString2)
    {
        String str1 = paramString2;
        if (this.context != null)
        {
            if (this.encryptedAccountPrefs != null)
                str1 = CryptoHelper.decryptWithKey(this.context, this.encryptedAccountPrefs.getString(paramString1, paramString2), SignKeyProvider.getEncryptKey(this.context));
        }
        else
            str1 = "";
        return str1;
    }

    /**
     * Longs and ints are stored unencrypted in the same file.
     */
    public long getLong(String paramString, long paramLong)
    {
        if (this.encryptedAccountPrefs != null)
            paramLong = this.encryptedAccountPrefs.getLong(paramString, paramLong);
        return paramLong;
    }

    /**
     * This encrypts with getEncryptKey, the key getString decrypts with. Without a context the
     * value is written as given.
     */
    public void putEncryptedString(String paramString1, String paramString2)
    {
        String str = paramString2;
        SharedPreferences.Editor localEditor = this.encryptedAccountPrefs.edit();
        if (this.context != null)
            str = CryptoHelper.encryptWithKey(this.context, str, SignKeyProvider.getEncryptKey(this.context));
        else
            HwIdLog.info("AccountInfoPreferences", "getString content null", true);
        if (localEditor != null)
            localEditor.putString(paramString1, str).commit();
    }

    public void putLong(String paramString, long paramLong)
    {
        SharedPreferences.Editor localEditor = this.encryptedAccountPrefs.edit();
        if (localEditor != null)
            localEditor.putLong(paramString, paramLong).commit();
    }

    public void putInt(String paramString, int paramInt)
    {
        SharedPreferences.Editor localEditor = this.encryptedAccountPrefs.edit();
        if (localEditor != null)
            localEditor.putInt(paramString, paramInt).commit();
    }

    public void remove(String paramString)
    {
        SharedPreferences.Editor localEditor = this.encryptedAccountPrefs.edit();
        if (localEditor != null)
            localEditor.remove(paramString).commit();
    }

    public boolean clearAccountPrefs()
    {
        boolean b = false;
        if (this.accountPrefs != null)
        {
            b = this.accountPrefs.edit().clear().commit();
        }
        return b;
    }

    public boolean clearThirdAccountPrefs()
    {
        if (this.thirdAccountPrefs != null)
            return this.thirdAccountPrefs.edit().clear().commit();
        return false;
    }

    /**
     * Only the listed keys leave the encrypted file. Other keys and accountPrefs stay.
     */
    public void clearAll()
    {
        clearThirdAccountPrefs();
        clearProtectFlags();
        clearRedTips();
    }

    private void clearProtectFlags()
    {
        remove("account_protect_update_confirm_count");
        remove("account_protect_update_confirm_time");
        remove("show_bind_phone_dialog");
    }

    private void clearRedTips()
    {
        remove("realname_tipclicked");
        remove("cloud_redtip_flag");
        remove("active_redtip_flag");
        remove("birthday_tipclicked");
    }
}
