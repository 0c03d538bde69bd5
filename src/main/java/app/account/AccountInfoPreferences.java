/*
 * Holds one process-wide instance over three SharedPreferences files. Reads, writes and key
 * removals all go to the "HwAccount_rky" handle, where strings are encrypted with the key
 * SignKeyProvider returns and longs and ints are stored in plain form. The other two files are
 * only ever cleared as a whole. The first Context given to getInstance fixes all three handles,
 * and later calls ignore their argument. clearAll empties the "Third_HwAccount" file and removes
 * seven fixed keys from the encrypted file, but leaves the "HwAccount" file untouched.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccountInfoPreferences
{
    private static AccountInfoPreferences instance;
    private Context context;
    private SharedPreferences thirdAccountPrefs;
    private SharedPreferences accountPrefs;
    private SharedPreferences encryptedAccountPrefs;

    private AccountInfoPreferences(Context context)
    {
        this.thirdAccountPrefs = context.getSharedPreferences("Third_HwAccount", 0);
        this.accountPrefs = context.getSharedPreferences("HwAccount", 0);
        this.encryptedAccountPrefs = context.getSharedPreferences("HwAccount_rky", 0);
        // The application context is stored rather than the caller's context, so the singleton
        // does not keep a reference to a short-lived context. The three handles above are opened
        // from the caller's context before this line.
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountInfoPreferences getInstance(Context context)
    {
        if (instance == null)
            instance = new AccountInfoPreferences(context);
        return instance;
    }

    /**
     * The stored value, or defValue when the key is absent, goes through decryptWithKey. A
     * null context returns "".
     */
    public String getString(String key, String defValue)
    {
        String value = defValue;
        if (this.context != null)
        {
            // When the encrypted handle is null, defValue is returned as given, without going
            // through decryption.
            if (this.encryptedAccountPrefs != null)
                value = CryptoHelper.decryptWithKey(this.context, this.encryptedAccountPrefs.getString(key, defValue), SignKeyProvider.getEncryptKey(this.context));
        }
        else
            value = "";
        return value;
    }

    public long getLong(String key, long defValue)
    {
        // Longs are stored unencrypted, so nothing is decrypted here, and a missing key yields
        // defValue.
        if (this.encryptedAccountPrefs != null)
            defValue = this.encryptedAccountPrefs.getLong(key, defValue);
        return defValue;
    }

    /**
     * This encrypts with getEncryptKey, the key getString decrypts with. Without a context the
     * value is written as given.
     */
    public void putEncryptedString(String key, String value)
    {
        String stored = value;
        SharedPreferences.Editor editor = this.encryptedAccountPrefs.edit();
        if (this.context != null)
            stored = CryptoHelper.encryptWithKey(this.context, stored, SignKeyProvider.getEncryptKey(this.context));
        else
            HwIdLog.info("AccountInfoPreferences", "getString content null", true);
        // commit writes synchronously, and its boolean result is discarded.
        if (editor != null)
            editor.putString(key, stored).commit();
    }

    public void putLong(String key, long value)
    {
        // Ints and longs go into the same file as the encrypted strings but are written in plain
        // form.
        SharedPreferences.Editor editor = this.encryptedAccountPrefs.edit();
        if (editor != null)
            editor.putLong(key, value).commit();
    }

    public void putInt(String key, int value)
    {
        SharedPreferences.Editor editor = this.encryptedAccountPrefs.edit();
        if (editor != null)
            editor.putInt(key, value).commit();
    }

    public void remove(String key)
    {
        SharedPreferences.Editor editor = this.encryptedAccountPrefs.edit();
        if (editor != null)
            editor.remove(key).commit();
    }

    /**
     * Returns commit's result, or false when the handle is null.
     */
    public boolean clearAccountPrefs()
    {
        boolean cleared = false;
        if (this.accountPrefs != null)
        {
            cleared = this.accountPrefs.edit().clear().commit();
        }
        return cleared;
    }

    public boolean clearThirdAccountPrefs()
    {
        if (this.thirdAccountPrefs != null)
            return this.thirdAccountPrefs.edit().clear().commit();
        return false;
    }

    /**
     * Each step commits on its own, so clearing is not one atomic write across the files.
     */
    public void clearAll()
    {
        clearThirdAccountPrefs();
        clearProtectFlags();
        clearRedTips();
    }

    private void clearProtectFlags()
    {
        // Each remove is a separate edit and commit, so these keys are deleted one at a time.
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
